package com.androidbridge.nokia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MMS library's sender (no registry serves it): POSTs an encoded PDU to the MMS
 * centre, through the APN's proxy when one is set.
 */
public class MMSender {
    private String mmscUrl;

    public void setMMSCURL(String mmscUrl) { this.mmscUrl = mmscUrl; }

    public MMResponse send(byte[] pdu, boolean isProxySet, String proxyHost, int proxyPort) throws IOException {
        URL url = new URL(mmscUrl);
        HttpURLConnection conn = (HttpURLConnection) (isProxySet
                ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)))
                : url.openConnection());
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
            conn.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
            conn.setFixedLengthStreamingMode(pdu.length);
            OutputStream out = conn.getOutputStream();
            out.write(pdu);
            out.close();

            MMResponse response = new MMResponse(conn.getResponseCode());
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null) { // the status line has no name
                    response.headers.put(header.getKey(), String.join(", ", header.getValue()));
                }
            }
            InputStream in = response.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.readAllBytes(); // the m-send-conf itself is not read by the callers
                in.close();
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }
}
