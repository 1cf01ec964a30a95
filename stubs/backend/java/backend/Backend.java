package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The backend's replacement: stand-in servers for the app's backend (backend.example, api.example,
 * api.shop.example, api.coupon.example, apiv2.shop.example, apiv2.coupons.example: one backend, one
 * set of data), the video API (open.k.360kan.com) and the ad server (ads.example), plus the
 * placeholder files (a PNG for every image URL, also those on 203.0.113.10, a small video, an APK, H5 pages), and
 * the auction web app's site (auction.example).
 * The app's URLs stay as they are: the JVM's proxy settings point them here, and the server answers
 * by host and path. Data: the JSON files in stubs/backend/data/; the users and what they do live in
 * memory.
 */
public class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String DATA = "stubs/backend/data/";
    private static final List<String> BACKEND_HOSTS = Arrays.asList("backend.example", "api.example",
            "api.shop.example", "api.coupon.example", "apiv2.shop.example", "apiv2.coupons.example");

    private static HttpServer server;
    private static int port;
    /** the CONNECT tunnel to the HTTPS side (Tls) */
    private static int tunnelPort;
    private static final Map<String, byte[]> images = new HashMap<>();
    /** Answers tests set (fault): URL part -> status and body; status 0 drops the connection. */
    private static final Map<String, Object[]> faults = new LinkedHashMap<>();
    /** Every request's URL, in order (count). */
    private static final List<String> log = new ArrayList<>();

    /** One request: host, path, the query, form and JSON body fields in one map, and the user its token names. */
    static class Req {
        String host, path, url, token, type;
        Map<String, String> p = new HashMap<>();
        /** the files of a multipart/form-data body, by field name */
        Map<String, byte[]> files = new HashMap<>();
        /** every file of a multipart/form-data body, in order (several may share a field name) */
        List<byte[]> uploads = new ArrayList<>();
        Users.User user;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            try {
                return (int) Double.parseDouble(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Starts the server once per JVM on a free port and points the JVM's HTTP proxy at it. */
    public static synchronized int start() {
        if (server == null) {
            listen(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnelPort));
            System.setProperty("javax.net.ssl.trustStore", Tls.KEYSTORE);
            System.setProperty("javax.net.ssl.trustStorePassword", Tls.PASSWORD);
        }
        return port;
    }

    public static void main(String[] args) {
        listen(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend listening on port " + port
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ") and " + tunnelPort
                + " (the HTTPS proxy: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + tunnelPort
                + " -Djavax.net.ssl.trustStore=" + Tls.KEYSTORE + " -Djavax.net.ssl.trustStorePassword=" + Tls.PASSWORD + ")");
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String smsCode(String phone) {
        return Users.smsCodes.get(phone);
    }

    /** How many GET pings the ad server got for this report URL. */
    public static synchronized int pingCount(String url) {
        Integer n = AdServer.pings.get(url);
        return n == null ? 0 : n;
    }

    /** The statistics posted to /addStatist: type, article_id and user (the user's id, "" without one). */
    public static synchronized List<Map<String, String>> statistics() {
        return new ArrayList<>(Catalogue.statistics);
    }

    /** The feedback the app sent to /jinbi/feedback: user, content, contact and images (how many files). */
    public static synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(Users.feedbacks);
    }

    /**
     * From now on, answers the requests whose URL contains urlPart with this status and body (a
     * server error, an error reply, a body that is no JSON); status 0 closes the connection
     * unanswered, as a network failure does. clearFaults() ends it.
     */
    public static synchronized void fault(String urlPart, int status, String body) {
        faults.put(urlPart, new Object[] {status, body});
    }

    public static synchronized void clearFaults() {
        faults.clear();
    }

    /** How many requests had a URL that contains urlPart. */
    public static synchronized int count(String urlPart) {
        int n = 0;
        for (String url : log) {
            if (url.contains(urlPart)) n++;
        }
        return n;
    }

    private static void listen(int p) {
        // the data loads here, so a missing or broken file stops the start
        Catalogue.articles.size();
        Gold.tasks.size();
        VideoApi.videos.size();
        AdServer.ad.size();
        Auction.statistics().size();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
            tunnelPort = Tls.start(Backend::serve, p == 0 ? 0 : p + 1);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend: cannot listen on port " + p, e);
        }
        server.createContext("/", Backend::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        port = server.getAddress().getPort();
    }

    private static void serve(HttpExchange ex) throws IOException {
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            Req r = read(ex);
            Object answer;
            synchronized (Backend.class) {
                log.add(r.url);
                Object[] fault = null;
                for (Map.Entry<String, Object[]> f : faults.entrySet()) {
                    if (fault == null && r.url.contains(f.getKey())) fault = f.getValue();
                }
                if (fault != null && (Integer) fault[0] == 0) {
                    ex.close();
                    return;
                }
                if (fault != null) {
                    status = (Integer) fault[0];
                    answer = fault[1];
                } else {
                    r.user = Users.byToken(r.token);
                    answer = route(r);
                }
                if (answer != null && !(answer instanceof byte[])) {
                    answer = answer instanceof String ? answer : GSON.toJson(answer);
                }
            }
            if (answer == null) {
                answer = file(r);
                type = r.type;
            } else if (r.type != null) {
                type = r.type;
            }
            if (answer == null) {
                System.err.println("backend: no answer for " + ex.getRequestMethod() + " " + r.url);
                status = 404;
                answer = "{\"code\":404,\"msg\":\"not found\"}";
                type = "application/json; charset=utf-8";
            }
            body = answer instanceof byte[] ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            status = 500;
            body = ("{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object route(Req r) {
        if (BACKEND_HOSTS.contains(r.host)) {
            Object a = Users.handle(r);
            if (a == null) a = Gold.handle(r);
            if (a == null) a = Catalogue.handle(r);
            return a;
        }
        if (r.host.equals("open.k.360kan.com")) return VideoApi.handle(r);
        if (r.host.equals("ads.example")) return AdServer.handle(r);
        if (r.host.equals("auction.example")) return Auction.handle(r);
        return null;
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        r.path = uri.getPath() == null ? "/" : uri.getPath();
        r.url = (ex instanceof HttpsExchange ? "https://" : "http://") + r.host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        form(r.p, uri.getRawQuery());
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(r, raw, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()));
        } else if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            form(r.p, body);
        }
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        r.token = token == null || token.isEmpty() ? r.get("token") : token;
        return r;
    }

    private static void form(Map<String, String> into, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The fields of a multipart/form-data body into r.p, its files into r.files. */
    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            // the part's content ends with the CRLF before the next boundary
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                r.files.put(name.group(1), value);
                r.uploads.add(value);
            } else r.p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    /** Placeholder files: a PNG for every image, a small video, the update APK, a plain H5 page. */
    private static byte[] file(Req r) {
        String path = r.path.toLowerCase();
        if (path.matches(".*\\.(png|jpe?g|gif|webp)$")) {
            r.type = "image/png";
            // Every image path, whatever its extension, gets a generated 160 by 160 PNG: a light
            // grey square holding a rounded tile. The tile's hue comes from the hash of host plus
            // path, because (hashCode & 0xFFFF) / 65536 gives a value in [0, 1). The PNG is cached
            // in images under that key, so one URL always gets the same bytes. A real image host
            // sends the stored picture, and would send a .jpg as image/jpeg, not image/png.
            return png(r.host + r.path);
        }
        if (path.endsWith(".mp4")) {
            r.type = "video/mp4";
            // an MP4 file-type box only: no encoder here to make real frames
            return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        }
        if (path.endsWith(".apk")) {
            r.type = "application/vnd.android.package-archive";
            return apk();
        }
        if (path.endsWith(".html") || path.endsWith(".htm")) {
            r.type = "text/html; charset=utf-8";
            String title = r.path.replaceAll("/index\\.html?$", "").replaceAll(".*/", "");
            String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                    + (path.contains("wenjuan") ? "<a href=\"#submit\">提交</a> " : "") + "<a href=\"#back\">返回</a></body></html>";
            return page.getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static synchronized byte[] png(String key) {
        byte[] bytes = images.get(key);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xF2F2F2));
            g.fillRect(0, 0, 160, 160);
            g.setColor(Color.getHSBColor((key.hashCode() & 0xFFFF) / 65536f, 0.55f, 0.85f));
            g.fillRoundRect(16, 16, 128, 128, 24, 24);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            bytes = out.toByteArray();
            images.put(key, bytes);
        }
        return bytes;
    }

    private static byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The update package is a ZIP holding only update.txt. Android's package installer
            // needs an AndroidManifest.xml inside an APK, so this file cannot be installed the way
            // a real update package would be.
            zip.putNextEntry(new ZipEntry("update.txt"));
            zip.write("placeholder update package".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers shared by the handlers ----

    static JsonObject load(String name) {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get(DATA + name)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read " + DATA + name, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A string field of a data object, "" when it has none. */
    static String s(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** The first data object whose field key reads value, or null. */
    static JsonObject find(List<JsonObject> list, String key, Object value) {
        for (JsonObject o : list) {
            if (s(o, key).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> noUser() {
        return m("code", 401, "msg", "请先登录");
    }

    static Map<String, Object> fail(int code, String msg) {
        return m("code", code, "msg", msg, "err", msg);
    }

    /** Page n (from 1) of size items; an empty list past the end. A copy: Gson 2.8.5 can't write JDK 17's sub-lists. */
    static <T> List<T> page(List<T> all, int n, int size) {
        int from = Math.max(n - 1, 0) * size;
        return new ArrayList<>(from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + size, all.size())));
    }

    static boolean last(List<?> all, int n, int size) {
        return Math.max(n, 1) * size >= all.size();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The date daysAgo days before today, yyyy-MM-dd. */
    static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }
}
