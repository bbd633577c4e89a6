package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend replacement: a small HTTPS server on 127.0.0.1:443 that answers the app's index.php?route=... calls
 * from the seed data in stubs/data and the state it keeps in memory (sessions by the PHPSESSID cookie, accounts,
 * orders...). The app's host names reach it through the JVM's hosts file (stubs/hosts) and its certificate is
 * trusted through javax.net.ssl.trustStore; both are set by the build.
 */
public final class Backend {

    public interface Route {
        String answer(Call call) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static Backend running;

    public final Store store;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private Backend(Store store) throws Exception {
        this.store = store;
        Account.register(this);
        Cart.register(this);
        Single.register(this);
        Orders.register(this);
        Messages.register(this);
        Home.register(this);
        Charity.register(this);
        Health.register(this);
        Buy.register(this);
        Browse.register(this);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), Integer.getInteger("backend.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public Collection<Session> sessions() {
        return sessions.values();
    }

    /**
     * Starts the server once per JVM, with the seed data of stubs/data; later calls return the same one. A server that
     * this class of another class loader started (each Robolectric sandbox loads its own) is stopped first.
     */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            Object other = System.getProperties().get(Backend.class.getName());
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            running = new Backend(Store.load(System.getProperty("backend.data", "stubs/data")));
            System.getProperties().put(Backend.class.getName(), (Runnable) Backend::stop);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, readAll(exchange.getRequestBody()), session(exchange));
            String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/{2,}", "/"); // a web server merges slashes
            Route route = routes.get(path.startsWith("/index.php") ? call.query("route") : path);
            if (route == null && path.startsWith("/image/")) {
                route = image -> picture(path);
            }
            String body = null;
            int status = 404;
            if (route != null) {
                body = route.answer(call);
                status = 200;
            }
            boolean data = body != null && body.startsWith("data:");
            byte[] bytes = data ? java.util.Base64.getDecoder().decode(body.substring(body.indexOf(',') + 1))
                    : (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", data ? body.substring(5, body.indexOf(';'))
                    : body != null && body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * A picture that the seed data names (image/...): the data holds no picture files, so each is served as a plain
     * block of one colour, its hue taken from its path, so that pictures tell apart.
     */
    private static String picture(String path) throws IOException {
        BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** The caller's session by its PHPSESSID cookie; a caller without one (or with an ended one) gets a new one. */
    private Session session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(session.id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session.id + "; path=/");
        return session;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
