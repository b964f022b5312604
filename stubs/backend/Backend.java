// Stands in for the app's web servers: every https://…example/ (and http://…example/) host the code
// calls. One small JDK server on 127.0.0.1, HTTPS on 443 and HTTP on 80; the JVM reaches it through
// -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore (see pom.xml). It keeps its state
// in memory (Accounts: users, sessions, profile, favourites, contacts, devices, pushes, challenges;
// Activities: uploaded tracks and photos and what is computed from them) and serves the databases
// the build makes into target/backend.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** One request as the server got it: query, form and multipart text fields in params. */
    public static final class Req {
        public final String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Req(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        /** A Base64 field (the app sends some unencoded in GET queries, so '+' may come as ' '). */
        public String b64(String key) {
            return unb64(get(key));
        }
    }

    /** A reply that is not JSON: bytes with their content type and status. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String STOPPER = "backend.stop";
    private static Backend running;

    public final Accounts accounts = new Accounts(this);
    public final Activities activities = new Activities(this);
    private final List<Req> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Path dir;
    private final Properties facts = new Properties();
    private HttpServer http;
    private HttpsServer https;

    private Backend(Path dir) {
        this.dir = dir;
        accounts.addRoutes(routes);
        activities.addRoutes(routes);
        routes.put("/app_specific_db/getnewappdb.php", r -> newer(r.get("version"), "app.version", "app.db", "app.db"));
        routes.put("/strings_db/getstringsdb.php", r -> newer(r.get("version"), "strings.version", "strings.db", "strings.db"));
        routes.put("/app_db/app_data.db.zip", r -> zip("bratadex_data", "bratadex_data"));
    }

    /** Starts the server once (later calls return the running one); stops one left by another class loader. */
    public static synchronized Backend start() {
        if (running != null) return running;
        Object old = System.getProperties().get(STOPPER);
        if (old instanceof AutoCloseable) {
            try {
                ((AutoCloseable) old).close();
            } catch (Exception ignored) {
            }
        }
        Backend b = new Backend(Paths.get(System.getProperty("backend.dir", "target/backend")));
        try {
            b.listen();
        } catch (Exception e) {
            b.close();
            throw new IllegalStateException("backend stand-in cannot start", e);
        }
        running = b;
        AutoCloseable stopper = Backend::stop;
        System.getProperties().put(STOPPER, stopper);
        return b;
    }

    public static synchronized void stop() {
        if (running != null) running.close();
        running = null;
        System.getProperties().remove(STOPPER);
    }

    /** The running server, or null. */
    public static synchronized Backend get() {
        return running;
    }

    /** Forgets every user, upload, push and received request. */
    public synchronized void reset() {
        accounts.clear();
        activities.clear();
        calls.clear();
    }

    /** The fields of each request received so far whose path ends with pathEnd, oldest first. */
    public List<Map<String, String>> received(String pathEnd) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (calls) {
            for (Req r : calls) if (r.path.endsWith(pathEnd)) out.add(r.params);
        }
        return out;
    }

    private void listen() throws Exception {
        facts.clear();
        Path p = dir.resolve("backend.properties");
        if (Files.exists(p)) try (java.io.Reader in = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            facts.load(in);
        }
        String storeFile = System.getProperty("javax.net.ssl.trustStore", dir.resolve("backend.p12").toString());
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "backend").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(storeFile)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.http.port", 80)), 50);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", this::exchange);
            s.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    private void close() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Req r = read(ex);
            try {
                reply = route(r);
            } finally {
                calls.add(r); // once handled: whoever sees the call also sees what it changed
            }
        } catch (RuntimeException e) {
            reply = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = reply instanceof Raw ? (Raw) reply
                : reply instanceof String ? new Raw(200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8))
                : new Raw(200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private Object route(Req r) {
        synchronized (this) {
            Function<Req, Object> h = routes.get(r.path);
            if (h != null) return h.apply(r);
        }
        Matcher m = Pattern.compile("/rtdata/db/(RTDATA_\\d+\\.db)\\.zip").matcher(r.path);
        if (m.matches()) return zip(m.group(1), m.group(1));
        m = Pattern.compile("/app_resorts_pois/(pois_\\d+)\\.sqlite\\.zip").matcher(r.path);
        if (m.matches()) return zip(m.group(1) + ".sqlite", "pois");
        if (r.path.startsWith(Activities.FILES)) return activities.file(r.path.substring(Activities.FILES.length()));
        if (r.host.equals("cdn.example") && r.path.matches(".*\\.(jpg|png)")) return picture(r.path);
        return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The database zipped when the app's version is older than the one the build made, else an empty zip. */
    private Object newer(String appVersion, String fact, String file, String entry) {
        double mine = parse(facts.getProperty(fact, "0"));
        if (parse(appVersion) < mine) return zip(file, entry);
        return zip(null, null);
    }

    /** A served database file as a zip with one entry (no entry when file is null). */
    private Object zip(String file, String entry) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
                if (file != null) {
                    Path p = dir.resolve(file);
                    if (!Files.exists(p)) return new Raw(404, "text/plain", new byte[0]);
                    zos.putNextEntry(new ZipEntry(entry));
                    zos.write(Files.readAllBytes(p));
                    zos.closeEntry();
                }
            }
            return new Raw(200, "application/zip", bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pictures the sample data names on cdn.example (resort covers, webcams, paper maps…): a plain
     *  image whose colour comes from the path, so each picture is the same on every request. */
    private static Raw picture(String path) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = path.hashCode() & 0xffffff;
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            String format = path.endsWith(".png") ? "png" : "jpg";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, format, out);
            return new Raw(200, "image/" + (format.equals("png") ? "png" : "jpeg"), out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A value the build read from the served databases (target/backend/backend.properties). */
    String fact(String key, String def) {
        return facts.getProperty(key, def);
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String unb64(String s) {
        String t = s.replace(' ', '+').replaceAll("\\s", "");
        try {
            return new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Req r = new Req(ex.getRequestMethod(), host, ex.getRequestURI().getRawPath());
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        else form(new String(body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    /** key=value&… pairs; the app sends some GET values unencoded, which decoding leaves as they are. */
    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("[&?]")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                int from = headEnd + 4, to = next;
                if (to - 2 >= from && body[to - 2] == '\r' && body[to - 1] == '\n') to -= 2;
                byte[] content = java.util.Arrays.copyOfRange(body, from, to);
                Matcher n = PART_NAME.matcher(head);
                if (n.find()) {
                    if (FILE_NAME.matcher(head).find()) r.files.put(n.group(1), content);
                    else r.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
