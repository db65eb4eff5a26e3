// Stand-in for the shop's web servers (www.store.example, www.shop.example, www.storefront.example,
// www.timeline-host.example, www.fashionfeed.example) and maps.googleapis.com, for tests and the start
// command: one in-memory server (see Shop) on 127.0.0.1, http on port 80 and https on 443 with a
// self-signed certificate that this JVM is made to trust. stubs/hosts points the host names here.
package stubs.server;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import org.json.JSONObject;

/**
 * Answers every request for all the listed hosts on one shared set of routes, because route never
 * looks at the Host header: a request for a path under /wrapper/ sent to maps.googleapis.com gets
 * the same shop answer as one sent to a shop host. The real Google Maps host does not do this,
 * since it serves only its own APIs.
 */
public final class ShopServer {
    static final String[] HOSTS = {"www.store.example", "www.shop.example", "www.storefront.example",
            "www.timeline-host.example", "www.fashionfeed.example", "maps.googleapis.com", "localhost"};

    /** A request as it came: method, host, path with its raw query, body as UTF-8 text, and whether it came over https. */
    public static final class Req {
        public final String method;
        public final String host;
        public final String path;
        public final String body;
        public final boolean secure;

        Req(String method, String host, String path, String body, boolean secure) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            this.secure = secure;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** An uploaded picture: kind "post" or "profile", the form's other fields, the bytes and the url it is served at. */
    public static final class Upload {
        public final String kind;
        public final Map<String, String> fields;
        public final byte[] image;
        public final String url;

        Upload(String kind, Map<String, String> fields, byte[] image, String url) {
            this.kind = kind;
            this.fields = fields;
            this.image = image;
            this.url = url;
        }
    }

    private static final String LISTENING = "stubs.server.ShopServer.listening";
    private static ShopServer instance;
    private final List<Req> requests = new ArrayList<>();
    private Shop shop;
    private final HeldCertificate held;
    private List<Closeable> servers;

    private ShopServer() {
        HeldCertificate.Builder certificate = new HeldCertificate.Builder().commonName("ShopServer");
        for (String host : HOSTS) {
            certificate.addSubjectAlternativeName(host);
        }
        held = certificate.addSubjectAlternativeName("127.0.0.1").build();
    }

    /**
     * Starts the server once with the seed state and returns it; later calls return the same one.
     * A server started in another class loader (another Robolectric sandbox) is closed first.
     */
    public static synchronized ShopServer start() {
        if (instance == null) {
            System.setProperty("java.awt.headless", "true");
            instance = new ShopServer();
            instance.reset();
        }
        instance.listen();
        return instance;
    }

    private void listen() {
        Object listening = System.getProperties().get(LISTENING);
        if (servers != null && listening == servers) {
            return;
        }
        if (listening instanceof List) {
            for (Object other : (List<?>) listening) {
                try {
                    ((Closeable) other).close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        };
        MockWebServer http = new MockWebServer();
        MockWebServer https = new MockWebServer();
        http.setDispatcher(dispatcher);
        https.setDispatcher(dispatcher);
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false);
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            http.start(local, 80);
            https.start(local, 443);
        } catch (IOException e) {
            try {
                http.close();
            } catch (IOException ignored) {
                // nothing was listening
            }
            throw new IllegalStateException("ShopServer cannot listen on 127.0.0.1 ports 80 and 443 (root needed, ports free?): " + e, e);
        }
        HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(held.certificate()).build();
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.sslSocketFactory());
        SSLContext.setDefault(trust.sslContext());
        servers = Arrays.<Closeable>asList(http, https);
        System.getProperties().put(LISTENING, servers);
    }

    /** Back to the seed state: the requests, uploads and every change made so far are dropped. */
    public synchronized void reset() {
        File seed = new File(System.getProperty("shop.seed", "stubs/server/seed.json"));
        try {
            shop = new Shop(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("ShopServer cannot read its seed " + seed.getAbsolutePath() + ": " + e, e);
        }
        requests.clear();
    }

    public synchronized List<Req> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path (with query) holds the given text. */
    public synchronized List<Req> requests(String pathPart) {
        List<Req> found = new ArrayList<>();
        for (Req r : requests) {
            if (r.path.contains(pathPart)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The post as the timeline would send it now, null when there is none (or it was deleted). */
    public synchronized JSONObject post(long id) {
        try {
            JSONObject s = shop.find(id);
            return s == null ? null : shop.render(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<Upload> uploads() {
        return Collections.unmodifiableList(new ArrayList<>(shop.uploads));
    }

    private MockResponse answer(RecordedRequest r) {
        String target = r.getPath() == null ? "/" : r.getPath();
        String host = r.getHeader("Host") == null ? "" : r.getHeader("Host").replaceAll(":\\d+$", "");
        byte[] body = r.getBody().readByteArray();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = params(q < 0 ? "" : target.substring(q + 1), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(new Req(r.getMethod(), host, target, new String(body, StandardCharsets.UTF_8), r.getHandshake() != null));
            try {
                return route(r.getMethod(), path, query, body, r.getHeader("Content-Type"));
            } catch (Shop.Fail f) {
                return json(f.code, "{\"msg\":" + JSONObject.quote(f.getMessage()) + "}");
            } catch (Exception e) {
                return json(500, "{\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
        }
    }

    private MockResponse route(String method, String path, Map<String, String> query, byte[] body, String type)
            throws Exception {
        if (path.startsWith("/images/") || path.endsWith(".png") || path.endsWith(".jpg")) {
            byte[] image = shop.image(path);
            boolean png = image.length > 1 && image[1] == 'P';
            return new MockResponse().setHeader("Content-Type", png ? "image/png" : "image/jpeg")
                    .setBody(new Buffer().write(image));
        }
        if (path.equals("/maps/api/directions/json")) {
            return json(200, shop.directions(query).toString());
        }
        if (!path.startsWith("/wrapper/")) {
            return json(404, "{\"msg\":\"not found\"}");
        }
        String p = path.substring("/wrapper/".length());
        switch (p) {
            case "api/timeline":
                return json(200, shop.timeline(query).toString());
            case "api/timeline/track-photo-view":
                shop.track(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                return json(200, "{\"msg\":\"ok\"}");
            case "user-click-action":
                return json(200, "{\"msg\":\"ok\"}");
            case "api/promotions":
                return json(200, shop.promotions().toString());
            case "api/cards":
                return json(200, shop.cards().toString());
            case "api/menu":
                return json(200, shop.menu().toString());
            case "search-product":
                return json(200, shop.search(params(new String(body, StandardCharsets.ISO_8859_1), charset(type)).get("searchString")).toString());
            case "api/create-post":
            case "api/profile-image":
                Map<String, byte[]> parts = multipart(body, type);
                byte[] image = parts.remove("image");
                Map<String, String> fields = new LinkedHashMap<>();
                for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                    fields.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
                }
                JSONObject done = p.equals("api/create-post") ? shop.create(fields, image) : shop.profileImage(fields, image);
                return json(200, done.toString());
            default:
                break;
        }
        String[] segments = p.split("/");
        if (segments.length == 4 && p.startsWith("api/timeline/") && Shop.longOf(segments[2], -1) >= 0) {
            return json(200, shop.act(Shop.longOf(segments[2], -1), segments[3], query).toString());
        }
        if (method.equals("POST") && path.contains("/map")) {
            double lat = Shop.doubleOf(query.get("latitude")), lng = Shop.doubleOf(query.get("longitude"));
            return json(200, shop.stores(lat, lng).toString());
        }
        if (method.equals("GET") && !p.startsWith("api/")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>");
        }
        return json(404, "{\"msg\":\"not found\"}");
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store").setBody(body);
    }

    private static Charset charset(String type) {
        Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)").matcher(type == null ? "" : type);
        try {
            return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** name=value pairs of a query or a url-encoded form; undecodable text stays as it came. */
    static Map<String, String> params(String s, Charset charset) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq), charset), eq < 0 ? "" : decode(pair.substring(eq + 1), charset));
        }
        return map;
    }

    private static String decode(String s, Charset charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The parts of a multipart/form-data body by name, each as its bytes. */
    static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            throw new Shop.Fail(400, "Not a multipart form.");
        }
        String boundary = "--" + b.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        int i = s.indexOf(boundary);
        while (i >= 0 && !s.startsWith("--", i + boundary.length())) {
            int head = s.indexOf("\r\n\r\n", i);
            int next = head < 0 ? -1 : s.indexOf("\r\n" + boundary, head);
            if (next < 0) {
                break;
            }
            Matcher m = name.matcher(s.substring(i, head));
            if (m.find()) {
                parts.put(m.group(1), s.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            i = next + 2;
        }
        return parts;
    }
}
