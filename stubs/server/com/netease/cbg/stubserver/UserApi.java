package com.netease.cbg.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's endpoints for sign-in, session, licence, captcha, security card and user
 * data. One device talks to it, so it keeps one signed-in user in server.state:
 * "user.urs" and "user.account" (the account, null when signed out), "user.last_seen" (ms of the
 * user's last product request), "user.session_cookie" (the value of the session cookie NTES_SESS
 * that sign-in and refresh_urs_cookie set). Accounts, security cards and game tokens come from
 * cbg_server_user.json.
 *
 * Checks of every product request (before its route, login.py aside):
 * - a session idle longer than "user.session_seconds" ends: the route then answers 2;
 * - more query.py requests of a device in a minute than "user.queries_per_minute": 3 until
 *   login.py?act=captcha_auth passes;
 * - a signed-in account that has not accepted the licence ("user.license", accounts of the data
 *   file that have accepted and those that accept): 4 until login.py?act=accept_license;
 * - a signed-in account with a security card: 5 with three card cells ("user.mibao.coordinate")
 *   until login.py?act=check_mibao gets their values ("user.mibao.passed").
 */
final class UserApi {
    static final String URS = "user.urs";
    static final String ACCOUNT = "user.account";
    static final String LAST_SEEN = "user.last_seen";
    static final String SESSION_SECONDS = "user.session_seconds";
    static final String QUERIES_PER_MINUTE = "user.queries_per_minute";
    static final String LICENSE = "user.license";
    static final String MIBAO_COORDINATE = "user.mibao.coordinate";
    static final String MIBAO_PASSED = "user.mibao.passed";
    /** The session cookie (the sign-in's cookie, as the forum reads it) and its value. */
    static final String URS_COOKIE = "NTES_SESS";
    static final String SESSION_COOKIE = "user.session_cookie";
    private static final String QUERIES = "user.queries.";
    private static final String TOKENS_USED = "user.tokens_used";
    private static final String CARD_COLUMNS = "ABCDE";

    private final CbgStubServer server;
    private final JsonObject accounts;
    private final JsonObject gameTokens;

    private UserApi(CbgStubServer server, JsonObject conf) {
        this.server = server;
        this.accounts = conf.getAsJsonObject("accounts");
        this.gameTokens = conf.getAsJsonObject("game_tokens");
        Set<String> accepted = new HashSet<>();
        for (Map.Entry<String, JsonElement> e : accounts.entrySet()) {
            if (e.getValue().getAsJsonObject().get("license_accepted").getAsBoolean()) {
                accepted.add(e.getKey());
            }
        }
        server.state.put(LICENSE, accepted);
        server.state.put(SESSION_SECONDS, conf.get("session_minutes").getAsInt() * 60);
        server.state.put(QUERIES_PER_MINUTE, conf.get("queries_per_minute").getAsInt());
    }

    static void register(CbgStubServer server) {
        JsonObject conf = CbgStubServer.load("/cbg_server_user.json");
        UserApi api = new UserApi(server, conf);
        server.check(api::check);
        server.on("login", api::login);
        server.on("logout", p -> api.signOut());
        server.on("auto_login", api::autoLogin);
        server.on("refresh_urs_cookie", api::refreshUrsCookie);
        server.on("login.py?accept_license", api::acceptLicense);
        server.on("login.py?captcha_auth", api::captchaAuth);
        server.on("login.py?check_mibao", api::checkMibao);
        server.on("user_info.py?get_user_data", api::userData);
    }

    /** The signed-in account, or null. */
    static String user(CbgStubServer server) {
        synchronized (server.state) {
            Object urs = server.state.get(URS);
            return urs == null ? null : urs.toString();
        }
    }

    private static JsonObject status(int status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    // ---- checks of every product request ----------------------------------------------------------

    private JsonObject check(String path, Map<String, String> params) {
        if (!path.startsWith(CbgStubServer.PRODUCT) || path.endsWith("/login.py")) {
            return null;
        }
        long now = System.currentTimeMillis();
        synchronized (server.state) {
            String user = user(server);
            Object seen = server.state.get(LAST_SEEN);
            if (user != null && seen instanceof Long && now - (Long) seen > 1000L * (Integer) server.state.get(SESSION_SECONDS)) {
                endSession();
                user = null;
            }
            if (user != null) {
                server.state.put(LAST_SEEN, now);
            }
            if (path.endsWith("/query.py") && tooFrequent(params.getOrDefault("device_id", ""), now)) {
                return status(3, "您访问太频繁了，请先验证");
            }
            if (user == null || !"1".equals(params.get("need_check_license"))) {
                return null;
            }
            if (!license().contains(user)) {
                return status(4, "请阅读并同意用户协议");
            }
            JsonObject card = card(user);
            if (card != null && !Boolean.TRUE.equals(server.state.get(MIBAO_PASSED))) {
                JsonObject r = status(5, "需要验证密保");
                r.addProperty("mbtype", 1);
                r.addProperty("ppc_coordinate", coordinate());
                return r;
            }
            return null;
        }
    }

    /** Counts the device's query.py requests of the last minute, this one included. */
    @SuppressWarnings("unchecked")
    private boolean tooFrequent(String device, long now) {
        List<Long> times = (List<Long>) server.state.computeIfAbsent(QUERIES + device, k -> new ArrayList<Long>());
        times.removeIf(t -> now - t >= 60_000L);
        times.add(now);
        return times.size() > (Integer) server.state.get(QUERIES_PER_MINUTE);
    }

    @SuppressWarnings("unchecked")
    private Set<String> license() {
        return (Set<String>) server.state.get(LICENSE);
    }

    private JsonObject card(String user) {
        JsonObject account = accounts.getAsJsonObject(user);
        return account == null ? null : account.getAsJsonObject("mibao_card");
    }

    /** The cells asked for now ("A1;C4;E2"): three cells, a new set for each sign-in. */
    private String coordinate() {
        Object asked = server.state.get(MIBAO_COORDINATE);
        if (asked == null) {
            int seq = (Integer) server.state.merge("user.mibao.seq", 1, (a, b) -> (Integer) a + (Integer) b);
            StringBuilder cells = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                int cell = (seq * 7 + i * 9) % 25;
                cells.append(i == 0 ? "" : ";").append(CARD_COLUMNS.charAt(cell / 5)).append(cell % 5 + 1);
            }
            asked = cells.toString();
            server.state.put(MIBAO_COORDINATE, asked);
        }
        return asked.toString();
    }

    // ---- Center: sign in and out ----------------------------------------------------------------

    /** login: the account (uid) and its sign-in token from the sign-in SDK start a session. */
    private JsonObject login(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        if (uid.isEmpty() || p.getOrDefault("token", "").isEmpty()) {
            return CbgStubServer.error("登录信息不完整，请重新登录");
        }
        return signIn(uid);
    }

    /** auto_login: a token the game handed out signs its account in once. */
    private JsonObject autoLogin(Map<String, String> p) {
        String token = p.getOrDefault("token", "");
        synchronized (server.state) {
            @SuppressWarnings("unchecked")
            Set<String> used = (Set<String>) server.state.computeIfAbsent(TOKENS_USED, k -> new HashSet<String>());
            if (!gameTokens.has(token) || used.contains(token)) {
                return CbgStubServer.error("登录凭证无效或已过期");
            }
            used.add(token);
            JsonObject game = gameTokens.getAsJsonObject(token);
            JsonObject r = signIn(game.get("account").getAsString());
            r.addProperty("product", game.get("product").getAsString());
            JsonObject exchange = new JsonObject();
            exchange.addProperty("type", 0);
            r.add("exchange_login", exchange);
            return r;
        }
    }

    private JsonObject signIn(String account) {
        synchronized (server.state) {
            endSession();
            server.state.put(URS, account);
            server.state.put(ACCOUNT, account);
            server.state.put(LAST_SEEN, System.currentTimeMillis());
            int seq = (Integer) server.state.merge("user.session.seq", 1, (a, b) -> (Integer) a + (Integer) b);
            server.state.put(SESSION_COOKIE, "S" + seq + "-" + Integer.toHexString(account.hashCode()));
            server.setCookie(URS_COOKIE + "=" + server.state.get(SESSION_COOKIE) + "; Path=/");
        }
        JsonObject r = CbgStubServer.ok();
        r.addProperty("urs", account);
        return r;
    }

    private JsonObject signOut() {
        synchronized (server.state) {
            endSession();
        }
        server.setCookie(URS_COOKIE + "=; Path=/; Max-Age=0");
        return CbgStubServer.ok();
    }

    /** refresh_urs_cookie: the signed-in account's token (tickets) gets its session cookie again. */
    private JsonObject refreshUrsCookie(Map<String, String> p) {
        synchronized (server.state) {
            if (user(server) == null) {
                return status(2, "登录超时，请重新登录");
            }
            if (p.getOrDefault("tickets", "").isEmpty()) {
                return CbgStubServer.error("登录信息不完整，请重新登录");
            }
            server.setCookie(URS_COOKIE + "=" + server.state.get(SESSION_COOKIE) + "; Path=/");
            return CbgStubServer.ok();
        }
    }

    private void endSession() {
        server.state.remove(URS);
        server.state.remove(ACCOUNT);
        server.state.remove(LAST_SEEN);
        server.state.remove(MIBAO_COORDINATE);
        server.state.remove(MIBAO_PASSED);
        server.state.remove(SESSION_COOKIE);
    }

    // ---- product login.py: licence, captcha, security card --------------------------------------

    private JsonObject acceptLicense(Map<String, String> p) {
        synchronized (server.state) {
            String user = user(server);
            if (user == null) {
                return status(2, "登录超时，请重新登录");
            }
            license().add(user);
            return CbgStubServer.ok();
        }
    }

    /** captcha_auth: the captcha SDK's proof ("captcha id:answer") clears the device's count. */
    private JsonObject captchaAuth(Map<String, String> p) {
        String proof = p.getOrDefault("validate_str", "");
        int colon = proof.indexOf(':');
        if (colon <= 0 || colon == proof.length() - 1) {
            return CbgStubServer.error("验证失败，请重试");
        }
        synchronized (server.state) {
            server.state.remove(QUERIES + p.getOrDefault("device_id", ""));
        }
        return CbgStubServer.ok();
    }

    /** check_mibao: the values of the asked cells of the account's card, one after another. */
    private JsonObject checkMibao(Map<String, String> p) {
        synchronized (server.state) {
            String user = user(server);
            if (user == null) {
                return status(2, "登录超时，请重新登录");
            }
            JsonObject card = card(user);
            if (card == null) {
                return CbgStubServer.error("该帐号未绑定密保卡");
            }
            StringBuilder expected = new StringBuilder();
            for (String cell : coordinate().split(";")) {
                expected.append(card.getAsJsonArray(cell.substring(0, 1)).get(cell.charAt(1) - '1').getAsString());
            }
            if (!expected.toString().equals(p.getOrDefault("mibao_code", "").trim())) {
                return CbgStubServer.error("密保卡验证错误，请重新输入");
            }
            server.state.put(MIBAO_PASSED, true);
            return CbgStubServer.ok();
        }
    }

    // ---- product user_info.py?act=get_user_data -------------------------------------------------

    /** The counts behind Me's red dots and the nearest unpaid order of the signed-in user. */
    @SuppressWarnings("unchecked")
    private JsonObject userData(Map<String, String> p) {
        String user = user(server);
        if (user == null) {
            return status(2, "登录超时，请重新登录");
        }
        JsonObject r = CbgStubServer.ok();
        r.addProperty("new_msg_cnt", MessageApi.unreadCount(server, user));
        synchronized (server.state) {
            JsonObject nearest = null;
            Object orders = server.state.get("trade.orders");
            long now = System.currentTimeMillis();
            for (JsonObject order : orders == null ? new ArrayList<JsonObject>() : (List<JsonObject>) orders) {
                if (user.equals(order.get("_user").getAsString()) && order.get("status").getAsInt() == 1
                        && order.get("_expire_at").getAsLong() > now
                        && (nearest == null || order.get("_expire_at").getAsLong() < nearest.get("_expire_at").getAsLong())) {
                    nearest = order;
                }
            }
            if (nearest != null) {
                JsonObject view = new JsonObject();
                for (Map.Entry<String, JsonElement> e : nearest.entrySet()) {
                    if (!e.getKey().startsWith("_")) {
                        view.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                int remain = (int) ((nearest.get("_expire_at").getAsLong() - now) / 1000);
                view.addProperty("remain_seconds", remain);
                r.add("min_expire_order", view);
                r.addProperty("min_order_remain_seconds", remain);
            }
        }
        return r;
    }
}
