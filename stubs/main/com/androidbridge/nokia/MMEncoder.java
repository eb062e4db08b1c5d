package com.androidbridge.nokia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MMS library's encoder (no registry serves it): writes an MMMessage as an
 * m-send-req PDU of the MMS encapsulation format: the header fields, Content-Type last, then the
 * multipart body with each part's content type, Content-ID and bytes.
 */
public class MMEncoder {
    private static final Map<String, Integer> WELL_KNOWN_TYPES = new HashMap<>();
    private static final Map<String, Integer> WELL_KNOWN_CHARSETS = new HashMap<>();
    static {
        WELL_KNOWN_TYPES.put("text/html", 0x02);
        WELL_KNOWN_TYPES.put("text/plain", 0x03);
        WELL_KNOWN_TYPES.put("image/jpeg", 0x1E);
        WELL_KNOWN_TYPES.put("application/vnd.wap.multipart.mixed", 0x23);
        WELL_KNOWN_CHARSETS.put("euc-kr", 38);
        WELL_KNOWN_CHARSETS.put("utf-8", 106);
    }

    private MMMessage message;
    private byte[] encoded;

    public void setMessage(MMMessage message) { this.message = message; }

    public byte[] getMessage() { return encoded; }

    public void encodeMessage() {
        if (message.toAddresses.isEmpty()) throw new IllegalStateException("no recipient");
        if (message.contentType == null) throw new IllegalStateException("no content type");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C); // X-Mms-Message-Type
        out.write(message.messageType);
        out.write(0x98); // X-Mms-Transaction-Id
        writeText(out, message.transactionId);
        out.write(0x8D); // X-Mms-MMS-Version
        out.write(message.version);
        if (message.date != null) {
            out.write(0x85); // Date: seconds as a Long-integer
            writeLongInteger(out, message.date.getTime() / 1000);
        }
        out.write(0x89); // From
        if (message.from != null) {
            byte[] address = textBytes(message.from);
            writeValueLength(out, address.length + 1);
            out.write(0x80); // Address-present-token
            out.write(address, 0, address.length);
        } else {
            out.write(1);
            out.write(0x81); // Insert-address-token
        }
        for (String to : message.toAddresses) {
            out.write(0x97); // To
            writeText(out, to);
        }
        out.write(0x86); // X-Mms-Delivery-Report
        out.write(message.deliveryReport ? 0x80 : 0x81);
        out.write(0x90); // X-Mms-Read-Report
        out.write(message.readReply ? 0x80 : 0x81);
        if (message.senderVisibility != 0) {
            out.write(0x94); // X-Mms-Sender-Visibility
            out.write(message.senderVisibility);
        }
        if (message.messageClass != 0) {
            out.write(0x8A); // X-Mms-Message-Class
            out.write(message.messageClass);
        }
        if (message.priority != 0) {
            out.write(0x8F); // X-Mms-Priority
            out.write(message.priority);
        }
        out.write(0x84); // Content-Type, the last header: the body follows
        writeContentType(out, message.contentType);

        writeUintvar(out, message.contents.size());
        for (MMContent part : message.contents) {
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            writeContentType(headers, part.type == null ? "application/octet-stream" : part.type);
            if (part.contentId != null) {
                headers.write(0xC0); // Content-ID, as a Quoted-string
                headers.write('"');
                writeText(headers, part.contentId);
            }
            writeUintvar(out, headers.size());
            writeUintvar(out, part.content.length);
            out.write(headers.toByteArray(), 0, headers.size());
            out.write(part.content, 0, part.content.length);
        }
        encoded = out.toByteArray();
    }

    /** Media type alone, or Value-length, media type and parameters (a known charset as a number). */
    private static void writeContentType(ByteArrayOutputStream out, String type) {
        String[] pieces = type.split(";");
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        String media = pieces[0].trim().toLowerCase();
        Integer known = WELL_KNOWN_TYPES.get(media);
        if (known != null) {
            value.write(0x80 | known);
        } else {
            writeText(value, media);
        }
        boolean hasParameters = false;
        for (int i = 1; i < pieces.length; i++) {
            int equals = pieces[i].indexOf('=');
            if (equals < 0) continue;
            hasParameters = true;
            String name = pieces[i].substring(0, equals).trim().toLowerCase();
            String parameter = pieces[i].substring(equals + 1).trim().replace("\"", "");
            Integer charset = WELL_KNOWN_CHARSETS.get(parameter.toLowerCase());
            if (name.equals("charset") && charset != null) {
                value.write(0x81); // Charset
                value.write(0x80 | charset);
            } else {
                writeText(value, name);
                writeText(value, parameter);
            }
        }
        if (hasParameters) writeValueLength(out, value.size());
        out.write(value.toByteArray(), 0, value.size());
    }

    private static byte[] textBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Text-string: quoted when it starts with a byte of 0x80 or more, ended by 0x00. */
    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = textBytes(text);
        if (bytes.length > 0 && (bytes[0] & 0xFF) >= 0x80) out.write(0x7F);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private static void writeValueLength(ByteArrayOutputStream out, int length) {
        if (length <= 30) {
            out.write(length);
        } else {
            out.write(0x1F);
            writeUintvar(out, length);
        }
    }

    private static void writeLongInteger(ByteArrayOutputStream out, long value) {
        int octets = 1;
        while (octets < 8 && (value >>> (8 * octets)) != 0) octets++;
        out.write(octets);
        for (int i = octets - 1; i >= 0; i--) out.write((int) (value >>> (8 * i)));
    }

    /** Seven bits an octet, most significant first, the high bit set on all but the last. */
    private static void writeUintvar(ByteArrayOutputStream out, long value) {
        int groups = 1;
        while (groups < 5 && (value >>> (7 * groups)) != 0) groups++;
        for (int i = groups - 1; i >= 0; i--) {
            int bits = (int) (value >>> (7 * i)) & 0x7F;
            out.write(i > 0 ? bits | 0x80 : bits);
        }
    }
}
