/*
 * Stand-in for the e-learning backend (account, API, pay, upload, upgrade, report and push hosts),
 * which can't be had here. A small HTTP server (OkHttp's MockWebServer, which takes the raw '{' and
 * '}' the client sends in query strings) on a free loopback port: it answers each request
 * path from the file of that path in the data folder it is given (path, or path + ".json"), with
 * byte ranges for downloads, records every request, and signs each JSON reply the way the app
 * checks replies: a "signatureServer" field, the RSA signature of the reply's MD5 made with this
 * server's own key pair, or, for a request with an "appKey" header whose secret it was given,
 * Base64(MD5(reply + secret)). A report strategy (path + ".policy.xml", its {baseUrl} this server's
 * base URL) is answered as the report strategy server wraps it: gzipped, Base64, AES with the app's
 * key, hex, in a response's policyContent. Missing paths get 404.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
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
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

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
    private MockWebServer server;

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
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        return this;
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** http://127.0.0.1:port with no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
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

    private MockResponse handle(RecordedRequest received) {
        try {
            String target = received.getPath();
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Request request = new Request(received.getMethod(), path, q < 0 ? null : target.substring(q + 1),
                    received.getHeaders().toMultimap(), received.getBody().readByteArray());
            synchronized (this) {
                requests.add(request);
                notifyAll();
            }
            File file = new File(dataDir, path);
            if (!file.isFile()) {
                file = new File(dataDir, path + ".json");
            }
            if (!file.isFile()) {
                file = new File(dataDir, path + ".policy.xml");
            }
            if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                return reply(404, "application/json", "{\"resultCode\":1,\"errorDesc\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
            byte[] content = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                String json = sign(new String(content, StandardCharsets.UTF_8).trim(), request.header("appKey"));
                return reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
            if (file.getName().endsWith(".policy.xml")) {
                String policy = policy(new String(content, StandardCharsets.UTF_8).replace("{baseUrl}", baseUrl()));
                return reply(200, "text/xml; charset=utf-8", policy.getBytes(StandardCharsets.UTF_8));
            }
            String range = request.header("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? content.length - 1 : Math.min(content.length - 1, Integer.parseInt(m.group(2)));
                byte[] part = new byte[Math.max(0, to - from + 1)];
                System.arraycopy(content, from, part, 0, part.length);
                return reply(206, "application/octet-stream", part)
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
            }
            return reply(200, "application/octet-stream", content);
        } catch (RuntimeException | IOException | GeneralSecurityException e) {
            return reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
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

    /** The strategy server's reply around a strategy: hex(AES(Base64(gzip(strategy)))). */
    private static String policy(String strategy) throws GeneralSecurityException, IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(strategy.getBytes(StandardCharsets.UTF_8));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("AES_IV__16_BYTES".getBytes(StandardCharsets.UTF_8)));
        byte[] encrypted = cipher.doFinal(Base64.getEncoder().encodeToString(zipped.toByteArray()).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            hex.append(String.format("%02x", b));
        }
        return "<response><resultCode>0</resultCode><policyContent>" + hex + "</policyContent></response>";
    }

    private static MockResponse reply(int code, String type, byte[] bytes) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(new Buffer().write(bytes));
    }
}
