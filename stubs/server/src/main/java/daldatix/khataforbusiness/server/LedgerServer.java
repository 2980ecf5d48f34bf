// Stand-in for the app's ledger server (app.shopledger.example) and its config host (config.shopledger.example):
// the JDK's HTTP server on 127.0.0.1, one router, the {statusCode, message, data} envelope, HTTP 401 for a bad auth key.
package daldatix.khataforbusiness.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LedgerServer {
    interface Handler { Res handle(Req r) throws Exception; }

    private record Route(String method, boolean auth, Handler handler) {}

    /** One request: method, query parameters, JSON body, headers and, on routes that need it, the signed-in user. */
    static final class Req {
        String method;
        final Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        byte[] raw;
        HttpExchange ex;
        Shop.User user;
        String rest = "";

        String q(String name) { return query.getOrDefault(name, ""); }
        String b(String name) { return body.isNull(name) ? "" : String.valueOf(body.opt(name)).trim(); }
        String header(String name) { String v = ex.getRequestHeaders().getFirst(name); return v == null ? "" : v; }
        /** This server's own address as the client reached it, for the URLs it hands out. */
        String base() {
            String host = header("Host");
            return "http://" + (host.isEmpty() ? ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort() : host);
        }
    }

    record Res(int http, String type, byte[] bytes) {}

    static final String V1 = "/api/shop/v1", SHOP = "/api/shop", SU = "/api/shop/shop-user/v1";

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    final Accounts accounts = new Accounts();
    final Ledger ledger = new Ledger(accounts);
    final Reminders reminders = new Reminders(ledger, accounts);
    final Files files = new Files(accounts, ledger);

    private LedgerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        accounts.register(this);
        ledger.register(this);
        reminders.register(this);
        new SmsSettings().register(this);
        new Membership(accounts).register(this);
        new Staff(accounts, ledger).register(this);
        files.register(this);
        new Reports(ledger, files).register(this);
    }

    /** A path ending in "/" also takes the paths below it; the rest of the path is then in Req.rest. */
    void on(String method, String path, boolean auth, Handler handler) {
        routes.put(path, new Route(method, auth, handler));
    }

    public static LedgerServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        LedgerServer server = new LedgerServer(port);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    private static final Map<String, String> lastSms = new java.util.concurrent.ConcurrentHashMap<>();

    /** The SMS stand-in: prints the message on the console and keeps the last one for each number. */
    static void sms(String mobile, String text) {
        System.out.println("SMS to " + mobile + ": " + text);
        lastSms.put(mobile, text);
    }

    /** The last SMS "sent" to this number (as printed on the console), or null. */
    public static String lastSms(String mobile) { return lastSms.get(mobile); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "0"));
        LedgerServer server = start(port);
        System.out.println("ledger server on http://127.0.0.1:" + server.port());
    }

    static Res json(int http, JSONObject o) {
        return new Res(http, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Res reply(String code, String message, Object data) {
        JSONObject o = new JSONObject();
        o.put("statusCode", code);
        o.put("message", message);
        o.put("data", data == null ? JSONObject.NULL : data);
        return json(200, o);
    }

    static Res ok(String message, Object data) { return reply("200", message, data); }

    static Res fail(String message) { return reply("422", message, null); }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Res res;
        try {
            res = dispatch(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, new JSONObject().put("message", String.valueOf(e)));
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + res.http);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.http, res.bytes.length == 0 ? -1 : res.bytes.length);
        ex.getResponseBody().write(res.bytes);
        ex.close();
    }

    private Res dispatch(HttpExchange ex, String path) throws Exception {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    r.query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
        }
        r.raw = ex.getRequestBody().readAllBytes();
        String text = new String(r.raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            r.body = new JSONObject(text);
        }
        Route route = routes.get(path);
        int slash = path.lastIndexOf('/');
        if (route == null && slash > 0) {
            route = routes.get(path.substring(0, slash + 1));
            r.rest = decode(path.substring(slash + 1));
        }
        if (route == null) {
            return path.matches("/\\w+\\.json") && r.method.equals("GET") ? config(path) : json(404, new JSONObject().put("message", "Not found"));
        }
        if (!route.method.equals(r.method)) {
            return json(405, new JSONObject().put("message", "Method not allowed"));
        }
        if (route.auth) {
            r.user = accounts.sessions.get(r.header("authKey"));
            if (r.user == null) {
                return json(401, new JSONObject().put("statusCode", "401").put("message", "Your session has expired, please log in again"));
            }
            reminders.catchUp();
        }
        return route.handler.handle(r);
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static String resource(String path) throws IOException {
        try (InputStream in = LedgerServer.class.getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The config host's static files; the tip of the day is dated today, as the app shows it only on its date. */
    private static Res config(String path) throws IOException {
        String text = resource("/config" + path);
        if (text == null) {
            return json(404, new JSONObject().put("message", "Not found"));
        }
        if (path.equals("/tip_of_the_day.json")) {
            text = new JSONObject(text).put("date", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date())).toString();
        }
        return new Res(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
