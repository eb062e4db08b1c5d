package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server at https://sms-service.example and https://smsapp.example (both
 * names point at this machine through stubs/hosts), a server that can't be had here. It answers
 * sms/app/app.php and sms/app/upload/ from the data that whoever runs it puts in: the callback
 * settings of each device, the latest message of each caller and the images.
 */
public class AppServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final Map<String, JSONObject> callbacks = new ConcurrentHashMap<>();
    private final Map<String, Integer> callbackCounts = new ConcurrentHashMap<>();
    private final Map<String, String> latestMessages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private AppServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/sms/app/app.php", this::app);
        server.createContext("/sms/app/upload/", exchange -> {
            byte[] image = images.get(exchange.getRequestURI().getPath().substring("/sms/app/upload/".length()));
            respond(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        });
        server.start();
    }

    public static AppServer start() throws Exception {
        return new AppServer();
    }

    public void stop() {
        server.stop(0);
    }

    public void putCallback(String deviceId, String subject, String msg, String msgBujae, String image) throws Exception {
        callbacks.put(deviceId, new JSONObject().put("subject", subject).put("msg", msg)
                .put("msg_bujae", msgBujae).put("image", image));
    }

    public void putLatestMessage(String hp, String message) {
        latestMessages.put(digits(hp), message);
    }

    public void putImage(String name, byte[] bytes) {
        images.put(name, bytes);
    }

    public int callbackCount(String deviceId) {
        return callbackCounts.getOrDefault(deviceId, 0);
    }

    private void app(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String deviceId = query.getOrDefault("device_id", "");
        String body;
        switch (query.getOrDefault("mode", "")) {
            case "getcallback":
                JSONObject callback = callbacks.get(deviceId);
                body = (callback == null ? new JSONArray() : new JSONArray().put(callback)).toString();
                break;
            case "callback":
                body = String.valueOf(callbackCounts.merge(deviceId, 1, Integer::sum));
                break;
            case "latest_message":
                String message = latestMessages.get(digits(query.getOrDefault("hp", "")));
                body = message == null ? "0" : "1\n" + message;
                break;
            default:
                respond(exchange, 400, new byte[0]);
                return;
        }
        respond(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A caller's number is kept by its digits, however the phone formats it. */
    private static String digits(String hp) {
        return hp.replaceAll("[^0-9]", "");
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
