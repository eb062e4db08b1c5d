package stubs;

import com.androidbridge.SendMMS3.APNHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the carrier's MMS centre, a server that can't be had here: listens where
 * mms-apns.properties points the APNs, takes each posted m-send-req PDU, keeps it for whoever
 * runs it to read, and answers 200 with an m-send-conf.
 */
public class MmsCentre {
    private final HttpServer server;
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    private MmsCentre(URL url) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] pdu = exchange.getRequestBody().readAllBytes();
            if (!exchange.getRequestMethod().equals("POST")
                    || !"application/vnd.wap.mms-message".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            received.add(pdu);
            byte[] conf = sendConf(pdu);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
            exchange.sendResponseHeaders(200, conf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(conf);
            }
        });
        server.start();
    }

    public static MmsCentre start() throws IOException {
        return new MmsCentre(new URL(new APNHelper(null).getMMSApns(1).get(0).MMSCenterUrl));
    }

    /** The next PDU received, waiting up to millis for it; null when none came. */
    public byte[] poll(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    /** m-send-conf: the request's transaction id, response status Ok and a message id. */
    private static byte[] sendConf(byte[] request) {
        ByteArrayOutputStream conf = new ByteArrayOutputStream();
        conf.write(0x8C);
        conf.write(0x81);
        conf.write(0x98);
        // the transaction id follows the message type, as the sender writes it
        for (int i = 3; request.length > 2 && (request[2] & 0xFF) == 0x98 && i < request.length && request[i] != 0; i++) {
            conf.write(request[i]);
        }
        conf.write(0);
        conf.write(0x8D);
        conf.write(0x90);
        conf.write(0x92);
        conf.write(0x80);
        conf.write(0x8B);
        byte[] messageId = ("mms-" + System.nanoTime()).getBytes();
        conf.write(messageId, 0, messageId.length);
        conf.write(0);
        return conf.toByteArray();
    }
}
