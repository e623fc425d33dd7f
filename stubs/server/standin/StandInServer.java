/*
 * Stand-in for the e-learning backend (account, API, pay, upload, upgrade, report and push hosts),
 * which can't be had here. A small HTTP server on a free loopback port: it answers each request
 * path from the file of that path in the data folder it is given (path, or path + ".json"), with
 * byte ranges for downloads, records every request, and signs each JSON reply the way the app
 * checks replies: a "signatureServer" field, the RSA signature of the reply's MD5 made with this
 * server's own key pair, or, for a request with an "appKey" header whose secret it was given,
 * Base64(MD5(reply + secret)). Missing paths get 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class StandInServer {
    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File dataDir;
    private final KeyPair keyPair;
    private final Map<String, String> appSecrets = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port with no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The key the app checks this server's replies with. */
    public PublicKey publicKey() {
        return keyPair.getPublic();
    }

    /** Replies to requests with this "appKey" header are signed with the secret. */
    public void addAppSecret(String appKey, String secret) {
        appSecrets.put(appKey, secret);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits up to timeoutMillis for a request to the path; null when none came. */
    public synchronized Request awaitRequest(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    return r;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    new HashMap<>(exchange.getRequestHeaders()), body);
            synchronized (this) {
                requests.add(request);
                notifyAll();
            }
            File file = new File(dataDir, path);
            if (!file.isFile()) {
                file = new File(dataDir, path + ".json");
            }
            if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                send(exchange, 404, "application/json", "{\"resultCode\":1,\"errorDesc\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] content = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                String json = sign(new String(content, StandardCharsets.UTF_8).trim(), request.header("appKey"));
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? content.length - 1 : Math.min(content.length - 1, Integer.parseInt(m.group(2)));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
                byte[] part = new byte[Math.max(0, to - from + 1)];
                System.arraycopy(content, from, part, 0, part.length);
                send(exchange, 206, "application/octet-stream", part);
                return;
            }
            send(exchange, 200, "application/octet-stream", content);
        } catch (RuntimeException | GeneralSecurityException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Adds the "signatureServer" field as the reply's last field. */
    String sign(String json, String appKey) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String signature;
        String secret = appKey == null ? null : appSecrets.get(appKey);
        if (secret != null) {
            signature = Base64.getEncoder().encodeToString(md5.digest((json + secret).getBytes(StandardCharsets.UTF_8)));
        } else {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate());
            signature = Base64.getEncoder().encodeToString(cipher.doFinal(md5.digest(json.getBytes(StandardCharsets.UTF_8))));
        }
        int end = json.lastIndexOf('}');
        return json.substring(0, end) + ",\"signatureServer\":\"" + signature + "\"" + json.substring(end);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
