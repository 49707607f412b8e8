/*
 * Stand-in for the marketplace server (the Center root and the product root). It is not the real
 * server: a small working replacement that serves the endpoints the app calls, computes each answer
 * from the request and the data file cbg_server_data.json beside it, keeps its state in memory and
 * listens on 127.0.0.1 only. The app reaches it through its own test-server setting
 * (is_test_server, key_test_server_url_v2): Center calls come under /cgi/, product calls under
 * /cbg-center/, the static-file update under /static/.
 */
package com.netease.cbg.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CbgStubServer {

    public static final String CENTER = "/cgi/";
    public static final String PRODUCT = "/cbg-center/";
    /** The static-file update's root (StaticApi). */
    public static final String STATIC = "/static/";
    private static final int PAGE_SIZE = 15;

    private final HttpServer server;
    private final JsonObject data;
    /** Every request served, as "path?act", for tests that check what the app asked. */
    public final List<String> requests = new ArrayList<>();
    /** Answers by "api" for the Center root and "script" or "script?act" for the product root. */
    private final Map<String, Route> routes = new HashMap<>();
    /** Checks made before every route (session, licence, captcha, security card). */
    private final List<Check> checks = new ArrayList<>();
    /** Cookies the answer being made on this thread sets (Set-Cookie values). */
    private final ThreadLocal<List<String>> cookiesToSet = ThreadLocal.withInitial(ArrayList::new);
    /** Files served as they are under /files/NAME (the hot-fix patch). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** State kept in memory across requests (signed-in user, favourites, orders, ...). */
    public final Map<String, Object> state = new HashMap<>();

    /** One endpoint: computes its answer from the request's parameters. */
    public interface Route {
        JsonObject answer(Map<String, String> params);
    }

    /** One of the data files the stand-in server ships, on the class path. */
    static JsonObject load(String name) {
        try (InputStream in = CbgStubServer.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CbgStubServer() throws IOException {
        data = load("/cbg_server_data.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        // each area of the app adds its endpoints
        UserApi.register(this);
        BrowseApi.register(this);
        ItemApi.register(this);
        TradeApi.register(this);
        SaleApi.register(this);
        MessageApi.register(this);
        PatchApi.register(this);
        server.start();
    }

    /** The root to put into key_test_server_url_v2, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A check of every request before its route: an answer stands in for the route's, null lets it through. */
    public interface Check {
        JsonObject answer(String path, Map<String, String> params);
    }

    /** Sets a cookie ("NAME=VALUE; Path=/") with the answer of the request being served. */
    public void setCookie(String cookie) {
        cookiesToSet.get().add(cookie);
    }

    /** Adds a check made before every route, in the order added; the first answer wins. */
    public void check(Check check) {
        checks.add(check);
    }

    /** Adds an endpoint: "api" under the Center root, "script" or "script?act" under the product root. */
    public void on(String key, Route route) {
        routes.put(key, route);
    }

    /** The data file's content, shared by every area. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String act = params.containsKey("act") ? params.get("act") : "";
        cookiesToSet.get().clear();
        synchronized (requests) {
            requests.add(path + (act.isEmpty() ? "" : "?" + act));
        }
        byte[] file = path.startsWith("/files/") ? files.get(path.substring("/files/".length()))
                : path.startsWith(STATIC) ? StaticApi.file(this, path.substring(STATIC.length())) : null;
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        JsonObject reply;
        try {
            Route route = path.startsWith(CENTER) ? routes.get(path.substring(CENTER.length()))
                    : path.startsWith(PRODUCT) ? routes.getOrDefault(path.substring(PRODUCT.length()) + "?" + act,
                    routes.get(path.substring(PRODUCT.length()))) : null;
            reply = null;
            for (Check check : checks) {
                reply = reply != null ? reply : check.answer(path, params);
            }
            if (reply != null) {
                // a check answered
            } else if (route != null) {
                reply = route.answer(params);
            } else if (path.startsWith(CENTER)) {
                reply = center(path.substring(CENTER.length()), params);
            } else if (path.startsWith(PRODUCT)) {
                reply = product(path.substring(PRODUCT.length()), act, params);
            } else {
                reply = null;
            }
        } catch (RuntimeException e) {
            reply = error("服务器错误: " + e);
        }
        byte[] body = (reply == null ? "{\"status\":0,\"msg\":\"not found\"}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (String cookie : cookiesToSet.get()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject center(String api, Map<String, String> params) {
        switch (api) {
            case "ping":
                return ok();
            case "notify_token_login": {
                // QR-code login: the web page's code, confirmed with the game account's ticket
                if (params.getOrDefault("login_data", "").isEmpty() || params.getOrDefault("sdk_ticket", "").isEmpty()) {
                    return error("登录信息不完整");
                }
                state.put("qr.login_data", params.get("login_data"));
                state.put("qr.ticket", params.get("sdk_ticket"));
                return ok();
            }
            case "ad/app_config": {
                JsonObject r = ok();
                r.add("banner_advertise", data.get("banner_advertise"));
                return r;
            }
            default:
                return null;
        }
    }

    private JsonObject product(String script, String act, Map<String, String> params) {
        switch (script) {
            case "login.py":
                return "ping".equals(act) || act.isEmpty() ? ok() : null;
            case "query.py":
                return act.isEmpty() ? queryEquips(params) : null;
            case "guess_your_like.py":
                return queryEquips(params);
            default:
                return null;
        }
    }

    /** query.py: the listings of a kind and server, in the asked order, one page at a time. */
    private JsonObject queryEquips(Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("equips")) {
            JsonObject equip = e.getAsJsonObject();
            if (matches(equip, "kindid", params) && matches(equip, "serverid", params)) {
                found.add(equip);
            }
        }
        String[] order = params.getOrDefault("orderby", "").trim().split("\\s+");
        if (!order[0].isEmpty()) {
            Comparator<JsonObject> byField = Comparator.comparingDouble(o -> o.has(order[0]) ? o.get(order[0]).getAsDouble() : 0);
            found.sort(order.length > 1 && "DESC".equalsIgnoreCase(order[1]) ? byField.reversed() : byField);
        }
        return page(found, pageNumber(params), pageSize(params, PAGE_SIZE), "equip_list");
    }

    private static boolean matches(JsonObject item, String key, Map<String, String> params) {
        String wanted = params.get(key);
        return wanted == null || wanted.isEmpty() || "0".equals(wanted) || (item.has(key) && wanted.equals(item.get(key).getAsString()));
    }

    /** The request's page number: "page", from 1. */
    static int pageNumber(Map<String, String> params) {
        return Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
    }

    /** The request's page size: "num_per_page", else the given one. */
    static int pageSize(Map<String, String> params, int size) {
        return Integer.parseInt(params.getOrDefault("num_per_page", String.valueOf(size)));
    }

    /** A list answer: the items of one page under key, is_last_page and total_pages. */
    static JsonObject page(List<? extends JsonElement> all, int page, int size, String key) {
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            items.add(all.get(i));
        }
        JsonObject r = ok();
        r.add(key, items);
        r.addProperty("is_last_page", page * size >= all.size());
        r.addProperty("total_pages", (all.size() + size - 1) / size);
        return r;
    }

    public static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        return r;
    }

    public static JsonObject error(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 0);
        r.addProperty("msg", msg);
        return r;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
