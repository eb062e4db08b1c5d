package com.androidbridge.nokia;

import java.util.Arrays;

/**
 * Stand-in for the MMS library's message part (no registry serves it): its bytes, Content-ID and
 * content type.
 */
public class MMContent {
    byte[] content = new byte[0];
    String contentId;
    String type;

    public void setContent(byte[] buf, int offset, int length) { content = Arrays.copyOfRange(buf, offset, offset + length); }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public void setType(String type) { this.type = type; }
}
