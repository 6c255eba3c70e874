// Stand-in for the app's backend, which can't be had: see the class comment below and README.md.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: the REST API under /controllers/consumer/ and
 * /controllers/consumerV2/ (https, 127.0.0.1:443), the VirtualHub device uploads under
 * /Controllers/*.ashx (http, 127.0.0.1:80), Google's reverse geocoder, uploaded media and the
 * help/terms pages. State lives in memory, loaded from stubserver/data.json and changed by what
 * the app sends. The certificate is target/stub/server.jks (made by the build with keytool; the
 * path can be set with -Dstubserver.keystore). The JVM's hosts file and trust store point the
 * app's host names at it (see the pom's surefire argLine).
 */
public class StubServer {
    static final Gson GSON = new Gson();
    private static final String STOP_KEY = "stubserver.stop";
    private static StubServer running;
    static boolean verbose;

    /** Data file as loaded, then changed by the app's calls. */
    public JsonObject data;
    public final Api api = new Api(this);
    public final Devices devices = new Devices(this);
    final Map<String, Object[]> media = new HashMap<>();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;
    private final Runnable stopHook = this::close;

    /** Returns the listening stand-in, started anew when none of this class loader's is; every call resets its state to the data file. */
    public static synchronized StubServer start() throws Exception {
        Object listening = System.getProperties().get(STOP_KEY);
        if (running == null || listening != running.stopHook) {
            // A server started by another class loader (e.g. another Robolectric sandbox) holds the ports.
            if (listening instanceof Runnable) {
                ((Runnable) listening).run();
            }
            StubServer s = new StubServer();
            s.listen();
            running = s;
            System.getProperties().put(STOP_KEY, s.stopHook);
        }
        running.reset();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            System.getProperties().remove(STOP_KEY);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        System.out.println("Stand-in server on https://127.0.0.1:443 and http://127.0.0.1:80 (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** Forgets everything the app sent and reloads the data file. */
    public synchronized void reset() throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        media.clear();
        api.reset();
        devices.reset();
    }

    private void listen() throws Exception {
        char[] pw = System.getProperty("stubserver.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub/server.jks"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.1"), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.1"), 80), 50);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    private void close() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            String p = r.path.toLowerCase(Locale.ROOT);
            Object out;
            synchronized (this) {
                if (p.startsWith("/controllers/consumer/")) {
                    out = api.call(p.substring(22), false, r);
                } else if (p.startsWith("/controllers/consumerv2/")) {
                    out = api.call(p.substring(24), true, r);
                } else if (p.startsWith("/controllers/") && p.endsWith(".ashx")) {
                    out = devices.call(p.substring(13), r);
                } else if (p.equals("/maps/api/geocode/json")) {
                    // Only the latlng field reaches the geocoder here, so any key, language or
                    // result-type fields the app sends are dropped, whereas Google's reverse
                    // geocoding API also reads those.
                    out = api.geocode(r.get("latlng"));
                } else if (p.startsWith("/pages/") && data.getAsJsonObject("pages").has(p.substring(7))) {
                    out = new Object[]{"text/html; charset=utf-8", str(data.getAsJsonObject("pages"), p.substring(7)).getBytes(StandardCharsets.UTF_8)};
                } else {
                    out = media.get(p.startsWith("/media/") ? p.substring(7) : "");
                }
            }
            int status = out == null ? 404 : 200;
            String type = "application/json; charset=utf-8";
            byte[] body;
            if (out instanceof JsonElement) {
                body = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof byte[]) {
                type = "application/octet-stream";
                body = (byte[]) out;
            } else if (out instanceof Object[]) {
                type = (String) ((Object[]) out)[0];
                body = (byte[]) ((Object[]) out)[1];
            } else {
                body = "Not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
            if (verbose) {
                System.out.println(r.method + " " + r.host + r.path + " -> " + status + " " + body.length + " bytes");
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Stores an upload and returns its absolute URL on the host the request came to. */
    String store(Req r, byte[] bytes, String ext) {
        String name = (media.size() + 1) + "." + ext;
        media.put(name, new Object[]{ext.equals("jpg") ? "image/jpeg" : "application/octet-stream", bytes});
        return r.base + "/media/" + name;
    }

    // ---- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("success", true, "message", "");
        JsonObject rest = obj(kv);
        for (Map.Entry<String, JsonElement> e : rest.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    static JsonObject fail(String message) {
        return obj("success", false, "message", message);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** One request: form, multipart and query fields by lower-cased name (so AuthToken = authToken), files, raw body. */
    static class Req {
        final String method, path, host, base;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "127.0.0.1" : h;
            base = (ex instanceof HttpsExchange ? "https://" : "http://") + host;
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bo.write(buf, 0, n);
            }
            body = bo.toByteArray();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        String get(String name) {
            String v = fields.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v.trim();
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double getDouble(String name) {
            try {
                return Double.parseDouble(get(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private void parseForm(String s) throws Exception {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(k.toLowerCase(Locale.ROOT), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            Pattern file = Pattern.compile("filename=\"([^\"]*)\"");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Matcher n = name.matcher(head);
                if (n.find()) {
                    String key = n.group(1).toLowerCase(Locale.ROOT);
                    if (file.matcher(head).find()) {
                        files.put(key, content);
                    } else {
                        fields.put(key, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
