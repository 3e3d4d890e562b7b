/*
 * StubServer: a stand-in for the servers the app talks to over http and https (all hosts *.example),
 * for the tests and the start command. It is not part of the app.
 *
 * start() runs the JDK's own HTTP server on a free port of 127.0.0.1 and sets the JVM settings
 * http.proxyHost/http.proxyPort to it, so every plain-http request of the app, whatever host it
 * names, arrives here with its absolute URL; the app's URLs stay as the code writes them.
 * https goes the same way: start() also points https.proxyHost/https.proxyPort at a listener that
 * answers CONNECT, speaks TLS in the tunnel with the certificate of target/stubserver.p12 (made by the
 * build's keytool; -Dstubserver.keystore=FILE to move it), and pipes the plain requests to the http
 * server; the JVM's HttpsURLConnection is made to trust that certificate alone.
 * Each answer is computed from the request and the data under stubs/server/data
 * (-Dstubserver.data=DIR to move it):
 *  updates/<dest>/release.json, themes.json, listings.json, files/...
 *    http://<dest>.updates.travelguide.example/<dest>/D/<db_variant>/checksums.json: release.json plus
 *      locationd/themed (guid -> MD5 of the item), filed (name -> MD5 of files/<name>), master_checksum;
 *      and each file it lists. GET replies carry an ETag (If-None-Match gives 304) and are gzipped on request.
 *    http://<dest>.travelguide.example/api/locations/?guids=a,b (and /api/themes/): the stored items
 *      with those guids, each with its checksum.
 *  icons/<dest>/<guid>.png   http://d.images.example/t/<dest>/<guid>, http://d.cityguide.example/t/<dest>/<guid>
 *  audio/<path>   http://audio.resort.example/<path> (the tour stops' audio: placeholder MP3s of silence)
 *  feeds.json  "<host><path>" -> {title, format: rss|atom, items}: RSS 2.0 or Atom 1.0 (?alt= overrides),
 *    newest first, each entry with its content; ?sect=<s> keeps section s; ?id=<id> is the article feed:
 *    that one entry.
 *  playlists.json  "<host><path without .pls/.m3u>" -> [{title, url}], served as .pls or .m3u.
 *  cc-users.json  [{user, password, pubs}]: http://www.circulation.example/circ/auth.php?user=&pw=<md5>&pub=
 *    answers 1 (subscriber), 0 (no subscription to pub) or -1 (unknown user or password).
 *  keys-users.json  [{site, login_id, password}]:
 *    https://www.auth-portal.example/authentication/auth70_xml.jsp?site=&login_id=&password=
 *    answers XML with <authenticated>Yes</authenticated> for a known user and password, else No.
 * Kept in memory: devices POSTed (JSON) to http://<dest>.guideserver.example/user/ (GET lists them), and
 * tips POSTed (multipart k=ok, tip, name, email) to http://dev.news-one.example/app/newstip.php?pub=<pub>,
 * answered 1 when taken (GET lists that pub's tips). Anything else is 404.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer implements HttpHandler {
    private static final Pattern UPDATES = Pattern.compile("([^.]+)\\.updates\\.travelguide\\.example");
    private static final Pattern API = Pattern.compile("([^.]+)\\.travelguide\\.example");
    private static final Pattern REGISTRATION = Pattern.compile("([^.]+)\\.guideserver\\.example");
    private static final Pattern ICON = Pattern.compile("/t/([^/]+)/([^/]+)");

    private record Reply(String type, byte[] body) {}

    private final File data;
    private final Map<String, Map<String, JSONObject>> devices = new HashMap<>();
    private final Map<String, List<JSONObject>> tips = new HashMap<>();

    private StubServer(File data) { this.data = data; }

    /**
     * Starts the stand-in once per JVM and returns the running server. The server is kept in the
     * system properties, so a class loader of its own (Robolectric's) finds the same one.
     */
    public static HttpServer start() throws IOException {
        Properties properties = System.getProperties();
        synchronized (properties) {
            Object running = properties.get(StubServer.class.getName());
            if (running == null) {
                File data = new File(System.getProperty("stubserver.data", "stubs/server/data")).getAbsoluteFile();
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", new StubServer(data));
                server.start();
                properties.put(StubServer.class.getName(), running = server);
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
                SSLContext tls = tls(new File(System.getProperty("stubserver.keystore", "target/stubserver.p12")));
                // Every HttpsURLConnection made after this in the JVM, not only the app's, trusts
                // this keystore's certificate alone, unlike the platform default, which trusts the
                // system's certificate authorities.
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
                ServerSocket tunnels = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
                daemon(() -> {
                    while (true) {
                        Socket client = tunnels.accept();
                        daemon(() -> tunnel(client, tls, server.getAddress().getPort()));
                    }
                });
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
            }
            return (HttpServer) running;
        }
    }

    /** A TLS context whose key and only trusted certificate are those of the keystore (password "stubserver"). */
    private static SSLContext tls(File keystore) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance(keystore, "stubserver".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "stubserver".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return tls;
        } catch (java.security.GeneralSecurityException x) {
            throw new IOException(x);
        }
    }

    /**
     * One CONNECT: reads the request head, answers 200, then serves TLS in the tunnel and pipes the
     * plain bytes to and from the http server's port, until either side closes.
     */
    private static void tunnel(Socket client, SSLContext tls, int port) throws IOException {
        // Unlike a real proxy, the tunnel never connects to the host that the CONNECT names: every
        // https host ends at this server's plain port, and handle takes the host from the
        // tunnelled request's Host header, because that request's URI carries no host.
        try (client; Socket plain = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream head = client.getInputStream();
            for (int last = 0, c; last != 0x0d0a0d0a && (c = head.read()) >= 0; last = last << 8 | c);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
            secure.setUseClientMode(false);
            daemon(() -> {
                try (secure; plain) { plain.getInputStream().transferTo(secure.getOutputStream()); }
            });
            secure.getInputStream().transferTo(plain.getOutputStream());
        }
    }

    private interface Job { void run() throws IOException; }

    /** Runs the job on a daemon thread; an IOException there only ends it (a side closed). */
    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try { job.run(); } catch (IOException x) { /* closed */ }
        }, "stubserver-tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            Headers headers = exchange.getRequestHeaders();
            Reply reply;
            try {
                reply = answer(exchange.getRequestMethod(), host, uri.getPath(), query(uri.getRawQuery()),
                        headers, exchange.getRequestBody().readAllBytes());
            } catch (Exception x) {
                reply = new Reply("text/plain; charset=utf-8", x.toString().getBytes(UTF_8));
                exchange.sendResponseHeaders(500, reply.body.length);
                exchange.getResponseBody().write(reply.body);
                return;
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = reply.body;
            String etag = "\"" + md5(body) + "\"";
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.getResponseHeaders().set("ETag", etag);
            // Unlike a full HTTP server, a matching If-None-Match gives 304 for any method, POST
            // included. The ETag is the MD5 of the uncompressed body, so the plain and gzipped
            // forms of one answer share it.
            if (etag.equals(headers.getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            // Any Accept-Encoding that contains gzip gets a gzipped body, even one that gives gzip
            // a weight of q=0.
            if (String.valueOf(headers.getFirst("Accept-Encoding")).contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (OutputStream out = new GZIPOutputStream(zipped)) { out.write(body); }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private synchronized Reply answer(String method, String host, String path, Map<String, String> q,
                                      Headers headers, byte[] body) throws Exception {
        Matcher m;
        if ((m = UPDATES.matcher(host)).matches())
            return update(m.group(1), path);
        if ((m = API.matcher(host)).matches() && path.matches("/api/(locations|themes)/")) {
            List<String> guids = List.of(q.getOrDefault("guids", "").split(","));
            JSONArray found = new JSONArray();
            JSONArray items = items(m.group(1), path.contains("themes") ? "themes" : "listings");
            for (int i = 0; items != null && i < items.length(); i++)
                if (guids.contains(items.getJSONObject(i).getString("guid")))
                    found.put(items.getJSONObject(i));
            return items == null ? null : text("application/json", found.toString());
        }
        if ((m = REGISTRATION.matcher(host)).matches() && path.equals("/user/")) {
            Map<String, JSONObject> kept = devices.computeIfAbsent(m.group(1), k -> new LinkedHashMap<>());
            if (method.equals("POST")) {
                JSONObject device = new JSONObject(new String(body, UTF_8));
                kept.put(device.optString("device_udid", device.optString("pushToken")), device);
                return text("application/json", new JSONObject().put("status", "ok").put("devices", kept.size()).toString());
            }
            return text("application/json", new JSONArray(kept.values()).toString());
        }
        if ((host.equals("d.images.example") || host.equals("d.cityguide.example")) && (m = ICON.matcher(path)).matches()) {
            File icon = new File(data, "icons/" + m.group(1) + "/" + m.group(2) + ".png");
            return icon.isFile() && !path.contains("..") ? new Reply("image/png", Files.readAllBytes(icon.toPath())) : null;
        }
        if (host.equals("audio.resort.example")) {
            File audio = new File(data, "audio" + path);
            return audio.isFile() && !path.contains("..") ? new Reply("audio/mpeg", Files.readAllBytes(audio.toPath())) : null;
        }
        if (host.equals("www.circulation.example") && path.equals("/circ/auth.php")) {
            JSONArray users = new JSONArray(read("cc-users.json"));
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("user").equals(q.get("user")) && md5(user.getString("password").getBytes(UTF_8)).equals(q.get("pw"))) {
                    JSONArray pubs = user.getJSONArray("pubs");
                    for (int p = 0; p < pubs.length(); p++)
                        if (pubs.getString(p).equals(q.get("pub")))
                            return text("text/plain", "1");
                    return text("text/plain", "0");
                }
            }
            return text("text/plain", "-1");
        }
        if (host.equals("www.auth-portal.example") && path.equals("/authentication/auth70_xml.jsp")) {
            JSONArray users = new JSONArray(read("keys-users.json"));
            boolean known = false;
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                known |= user.getString("site").equals(q.get("site")) && user.getString("login_id").equals(q.get("login_id"))
                        && user.getString("password").equals(q.get("password"));
            }
            return text("text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<auth><authenticated>" + (known ? "Yes" : "No") + "</authenticated></auth>\n");
        }
        if (host.equals("dev.news-one.example") && path.equals("/app/newstip.php")) {
            List<JSONObject> kept = tips.computeIfAbsent(q.get("pub"), k -> new ArrayList<>());
            if (!method.equals("POST"))
                return text("application/json", new JSONArray(kept).toString());
            Map<String, String> fields = multipart(headers.getFirst("Content-Type"), new String(body, UTF_8));
            if (!"ok".equals(fields.get("k")) || fields.getOrDefault("tip", "").isEmpty())
                return text("text/plain", "0");
            kept.add(new JSONObject(fields).put("pub", q.get("pub")));
            return text("text/plain", "1");
        }
        if ((m = Pattern.compile("(.*)\\.(pls|m3u)").matcher(path)).matches()) {
            JSONArray entries = new JSONObject(read("playlists.json")).optJSONArray(host + m.group(1));
            if (entries == null)
                return null;
            StringBuilder s = new StringBuilder(m.group(2).equals("pls") ? "[playlist]\n" : "#EXTM3U\n");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.getJSONObject(i);
                s.append(m.group(2).equals("pls")
                        ? "File" + (i + 1) + "=" + e.getString("url") + "\nTitle" + (i + 1) + "=" + e.getString("title") + "\nLength" + (i + 1) + "=-1\n"
                        : "#EXTINF:-1," + e.getString("title") + "\n" + e.getString("url") + "\n");
            }
            if (m.group(2).equals("pls"))
                s.append("NumberOfEntries=").append(entries.length()).append("\nVersion=2\n");
            return text(m.group(2).equals("pls") ? "audio/x-scpls" : "audio/x-mpegurl", s.toString());
        }
        JSONObject feed = new JSONObject(read("feeds.json")).optJSONObject(host + path);
        return feed == null ? null : feed("http://" + host + path, feed, q);
    }

    private Reply update(String dest, String path) throws Exception {
        File dir = new File(data, "updates/" + dest);
        if (!new File(dir, "release.json").isFile())
            return null;
        JSONObject checksums = new JSONObject(read("updates/" + dest + "/release.json"));
        String prefix = "/" + dest + "/D/" + checksums.remove("db_variant") + "/";
        if (!path.startsWith(prefix) || path.contains(".."))
            return null;
        String name = path.substring(prefix.length());
        if (!name.equals("checksums.json")) {
            File file = new File(dir, "files/" + name);
            return file.isFile() ? new Reply("application/octet-stream", Files.readAllBytes(file.toPath())) : null;
        }
        checksums.put("locationd", checksumsOf(items(dest, "listings")));
        checksums.put("themed", checksumsOf(items(dest, "themes")));
        JSONObject filed = new JSONObject();
        Path files = dir.toPath().resolve("files");
        if (Files.isDirectory(files))
            try (var walk = Files.walk(files)) {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator)
                    filed.put(files.relativize(file).toString().replace(File.separatorChar, '/'), md5(Files.readAllBytes(file)));
            }
        checksums.put("filed", filed);
        checksums.put("master_checksum", md5((checksums.get("locationd") + "" + checksums.get("themed") + filed).getBytes(UTF_8)));
        return text("application/json", checksums.toString());
    }

    /** The stored listings or themes of a destination, each with "checksum" = MD5 of the rest of it. */
    private JSONArray items(String dest, String kind) throws Exception {
        if (!new File(data, "updates/" + dest + "/" + kind + ".json").isFile())
            return null;
        JSONArray items = new JSONArray(read("updates/" + dest + "/" + kind + ".json"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.remove("checksum");
            item.put("checksum", md5(item.toString().getBytes(UTF_8)));
        }
        return items;
    }

    private static JSONObject checksumsOf(JSONArray items) throws Exception {
        JSONObject sums = new JSONObject();
        for (int i = 0; items != null && i < items.length(); i++)
            sums.put(items.getJSONObject(i).getString("guid"), items.getJSONObject(i).getString("checksum"));
        return sums;
    }

    private static Reply feed(String self, JSONObject feed, Map<String, String> q) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        JSONArray stored = feed.getJSONArray("items");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject item = stored.getJSONObject(i);
            if ((!q.containsKey("sect") || q.get("sect").equals(item.optString("section")))
                    && (!q.containsKey("id") || q.get("id").equals(item.optString("id"))))
                items.add(item);
        }
        if (q.containsKey("id") && items.isEmpty())
            return null;
        items.sort((a, b) -> b.optString("updated").compareTo(a.optString("updated")));
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        String title = esc(feed.getString("title"));
        if (q.getOrDefault("alt", feed.optString("format", "atom")).equals("rss")) {
            s.append("<rss version=\"2.0\"><channel><title>").append(title).append("</title><link>").append(esc(self))
                    .append("</link><description>").append(title).append("</description>\n");
            for (JSONObject item : items) {
                s.append("<item><title>").append(esc(item.getString("title"))).append("</title><link>").append(esc(item.optString("link")))
                        .append("</link><description>").append(esc(item.optString("summary"))).append("</description><pubDate>")
                        .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(OffsetDateTime.parse(item.getString("updated"))))
                        .append("</pubDate><guid isPermaLink=\"false\">").append(esc(item.getString("id"))).append("</guid>");
                if (item.has("icon"))
                    s.append("<icon>").append(esc(item.getString("icon"))).append("</icon>");
                s.append("</item>\n");
            }
            return text("application/rss+xml", s.append("</channel></rss>\n").toString());
        }
        s.append("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>").append(title).append("</title><id>").append(esc(self))
                .append("</id><updated>").append(items.isEmpty() ? "1970-01-01T00:00:00Z" : items.get(0).getString("updated")).append("</updated>\n");
        for (JSONObject item : items) {
            s.append("<entry><id>").append(esc(item.getString("id"))).append("</id><title>").append(esc(item.getString("title")))
                    .append("</title><updated>").append(item.getString("updated")).append("</updated><link href=\"")
                    .append(esc(item.optString("link"))).append("\"/>");
            if (item.has("content"))
                s.append("<link rel=\"content\" href=\"").append(esc(self + "?id=" + URLEncoder.encode(item.getString("id"), UTF_8))).append("\"/>");
            JSONArray authors = item.optJSONArray("authors");
            for (int i = 0; authors != null && i < authors.length(); i++)
                s.append("<author><name>").append(esc(authors.getString(i))).append("</name></author>");
            JSONObject category = item.optJSONObject("category");
            if (category != null)
                s.append("<category term=\"").append(esc(category.getString("term"))).append("\" label=\"").append(esc(category.getString("label"))).append("\"/>");
            s.append("<summary>").append(esc(item.optString("summary"))).append("</summary>");
            if (item.has("content"))
                s.append("<content type=\"html\">").append(esc(item.getString("content"))).append("</content>");
            if (item.has("rights"))
                s.append("<rights>").append(esc(item.getString("rights"))).append("</rights>");
            if (item.has("icon"))
                s.append("<icon>").append(esc(item.getString("icon"))).append("</icon>");
            JSONArray images = item.optJSONArray("images");
            for (int i = 0; images != null && i < images.length(); i++)
                s.append("<image><icon>").append(esc(images.getJSONObject(i).optString("icon"))).append("</icon><caption>")
                        .append(esc(images.getJSONObject(i).optString("caption"))).append("</caption></image>");
            s.append("</entry>\n");
        }
        return text("application/atom+xml", s.append("</feed>\n").toString());
    }

    /** Text fields of a multipart/form-data body, by part name. */
    private static Map<String, String> multipart(String contentType, String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote("--" + contentType.replaceAll(".*boundary=", "")))) {
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0 && name.find() && name.start() < start)
                fields.put(name.group(1), part.substring(start + 4).replaceFirst("\r\n$", ""));
        }
        return fields;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private String read(String name) throws IOException {
        return Files.readString(new File(data, name).toPath());
    }

    private static Reply text(String type, String s) {
        return new Reply(type + "; charset=utf-8", s.getBytes(UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(byte[] bytes) throws IOException {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException x) {
            throw new IOException(x);
        }
    }
}
