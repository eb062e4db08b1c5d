package com.androidbridge.nokia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stand-in for the MMS library's answer of the MMS centre (no registry serves it): the HTTP
 * status and the response headers.
 */
public class MMResponse {
    private final int responseCode;
    /**
     * Only the status and headers are kept; the library's MMResponse also holds the response body.
     */
    final Hashtable<String, String> headers = new Hashtable<>();

    MMResponse(int responseCode) { this.responseCode = responseCode; }

    public int getResponseCode() { return responseCode; }
    public Enumeration getHeadersList() { return headers.keys(); }
    public String getHeaderValue(String key) { return headers.get(key); }
}
