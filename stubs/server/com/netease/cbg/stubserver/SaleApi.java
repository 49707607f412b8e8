package com.netease.cbg.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's endpoints for my items, sale, consignment and role registration.
 *
 * The signed-in user (server.state "user.urs", kept by UserApi) sells what cbg_server_sale.json
 * gives that account: listings of the shared data file that are theirs (on sale), items not listed
 * (status 1 not on sale, 0 taken back, 4 sold), game roles and registrations. State: each account's
 * under "sale." + account, made from the file on its first sale request; "sale.seq" numbers new
 * registrations and consigned listings; "sale.api" serves sells() to other areas. An item put on
 * sale joins the shared listings (server.data() "equips"); one taken off sale leaves them.
 *
 * Checks: price and days within the limits; the fee is the file's percent of the price, within its
 * minimum and maximum. A new price for an item on sale before needs an SMS code (user_trade.py
 * send_price_change_sms / check_price_change_sms), and so does the first consignment of a
 * registration (mobile.py). The SMS gateway stand-in sends nothing: as for phone binding, the code
 * is the last six digits of the number it goes to (the seller's security phone). Registering a
 * role needs a phone bound (the file's flag, or one bound through mobile/bind) and an active
 * payment account (the file's flag, or a card bound to the wallet).
 */
final class SaleApi {
    private static final int PAGE_SIZE = 15;

    private final CbgStubServer server;
    private final JsonObject conf;

    private SaleApi(CbgStubServer server, JsonObject conf) {
        this.server = server;
        this.conf = conf;
    }

    static void register(CbgStubServer server) {
        JsonObject conf = CbgStubServer.load("/cbg_server_sale.json");
        SaleApi api = new SaleApi(server, conf);
        server.state.put("sale.api", api);
        server.on("user_info.py?my_equips", p -> api.signedIn(s -> api.myEquips(s, p)));
        server.on("user_trade.py?offsale", p -> api.signedIn(s -> api.offSale(s, p)));
        server.on("user_trade.py?take_back", p -> api.signedIn(s -> api.takeBack(s, p)));
        server.on("user_trade.py?get_poundage", p -> api.signedIn(s -> api.poundage(s, p)));
        server.on("user_trade.py?onsale", p -> api.signedIn(s -> api.onSale(s, p)));
        server.on("user_trade.py?send_price_change_sms", p -> api.signedIn(s -> api.sendPriceSms(s, p)));
        server.on("user_trade.py?check_price_change_sms", p -> api.signedIn(s -> api.checkPriceSms(s, p)));
        server.on("appointed_roleid.py?convert_appointed_role", p -> api.signedIn(s -> api.convertAppointed(s, p)));
        server.on("appointed_roleid.py?parse_appointed_data", p -> api.signedIn(s -> api.parseAppointed(p)));
        server.on("user_info.py?my_register_roles", p -> api.signedIn(s -> api.myRegistrations(s, p)));
        server.on("user_info.py?get_agent_roles", p -> api.signedIn(api::agentRoles));
        server.on("user_trade.py?register_role", p -> api.signedIn(s -> api.registerRole(s, p)));
        server.on("user_trade.py?cancel_register_role", p -> api.signedIn(s -> api.cancelRegistration(s, p)));
        server.on("user_trade.py?get_poundage_by_agent", p -> api.signedIn(s -> api.agentPoundage(s, p)));
        server.on("user_trade.py?agent_role", p -> api.signedIn(s -> api.agentRole(s, p)));
        server.on("mobile.py?get_first_onsale_mobile_code", p -> api.signedIn(s -> api.sendFirstOnSaleSms(s, p)));
        server.on("mobile.py?verify_first_onsale_mobile_code", p -> api.signedIn(s -> api.checkFirstOnSaleSms(s, p)));
    }

    /** Whether the account sells the item (equipid), listed or not, as it stands now; for other areas. */
    static boolean sells(CbgStubServer server, String account, String equipid) {
        synchronized (server.state) {
            SaleApi api = (SaleApi) server.state.get("sale.api");
            for (JsonObject item : api.seller(account).items) {
                if (item.get("equipid").getAsString().equals(equipid)) {
                    return true;
                }
            }
            return false;
        }
    }

    // ---- the seller -----------------------------------------------------------------------------

    /** One account's sale data: its items (listed ones are the shared listings' own objects). */
    private static final class Seller {
        String account;
        String mobile;
        boolean mobileBound;
        boolean epayActive;
        final List<JsonObject> items = new ArrayList<>();
        final List<JsonObject> roles = new ArrayList<>();
        final List<JsonObject> registrations = new ArrayList<>();
        /** SMS codes sent, by purpose and key ("price:equipid:fen", "agent:agent_id"). */
        final Map<String, String> codes = new java.util.HashMap<>();
        /** Checks passed by a right code, used up by the sale they allow. */
        final Set<String> verified = new HashSet<>();
    }

    private interface Answer {
        JsonObject get(Seller seller);
    }

    /** Status 2 (session timeout) while nobody is signed in; else the answer, under one lock. */
    private JsonObject signedIn(Answer answer) {
        synchronized (server.state) {
            Object user = server.state.get("user.urs");
            if (user == null) {
                JsonObject r = new JsonObject();
                r.addProperty("status", 2);
                r.addProperty("msg", "登录超时，请重新登录");
                return r;
            }
            return answer.get(seller(user.toString()));
        }
    }

    private Seller seller(String account) {
        return (Seller) server.state.computeIfAbsent("sale." + account, k -> {
            Seller s = new Seller();
            s.account = account;
            JsonObject src = conf.getAsJsonObject("sellers").getAsJsonObject(account);
            if (src == null) {
                return s;
            }
            s.mobile = src.get("mobile").getAsString();
            s.mobileBound = src.get("mobile_bound").getAsBoolean();
            s.epayActive = src.get("epay_active").getAsBoolean();
            for (JsonElement id : src.getAsJsonArray("listed")) {
                JsonObject listing = listing(id.getAsString());
                if (listing != null) {
                    s.items.add(listing);
                }
            }
            for (JsonElement item : src.getAsJsonArray("items")) {
                s.items.add(item.getAsJsonObject().deepCopy());
            }
            for (JsonElement role : src.getAsJsonArray("roles")) {
                s.roles.add(role.getAsJsonObject().deepCopy());
            }
            for (JsonElement reg : src.getAsJsonArray("registrations")) {
                JsonObject r = reg.getAsJsonObject();
                s.registrations.add(registration(r.get("agent_id").getAsString(), role(s, r.get("roleid").getAsString(), null),
                        r.get("status").getAsInt()));
            }
            return s;
        });
    }

    private JsonObject listing(String equipid) {
        for (JsonElement e : server.data().getAsJsonArray("equips")) {
            if (e.getAsJsonObject().get("equipid").getAsString().equals(equipid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject item(Seller s, String key, String value, String serverid) {
        for (JsonObject item : s.items) {
            if (item.get(key).getAsString().equals(value) && item.get("serverid").getAsString().equals(serverid)) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject role(Seller s, String roleid, String serverid) {
        for (JsonObject role : s.roles) {
            if (role.get("roleid").getAsString().equals(roleid)
                    && (serverid == null || role.get("serverid").getAsString().equals(serverid))) {
                return role;
            }
        }
        return null;
    }

    private static JsonObject agent(Seller s, String agentId) {
        for (JsonObject reg : s.registrations) {
            if (reg.get("agent_id").getAsString().equals(agentId)) {
                return reg;
            }
        }
        return null;
    }

    // ---- my items -------------------------------------------------------------------------------

    /** user_info.py?act=my_equips (page, status: codes joined by commas, empty for all). */
    private JsonObject myEquips(Seller s, Map<String, String> p) {
        return newestWithStatus(s.items, p, "equips");
    }

    /** One page of the newest first of those whose status is among the request's "status" codes. */
    private static JsonObject newestWithStatus(List<JsonObject> all, Map<String, String> p, String key) {
        Set<String> wanted = new HashSet<>();
        for (String code : p.getOrDefault("status", "").split(",")) {
            if (!code.trim().isEmpty()) {
                wanted.add(code.trim());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject one = all.get(i);
            if (wanted.isEmpty() || wanted.contains(one.get("status").getAsString())) {
                found.add(one);
            }
        }
        return page(found, p, key);
    }

    /** user_trade.py?act=offsale (equipid, serverid): an item on sale leaves the listings. */
    private JsonObject offSale(Seller s, Map<String, String> p) {
        JsonObject item = item(s, "equipid", p.getOrDefault("equipid", ""), p.getOrDefault("serverid", ""));
        if (item == null) {
            return CbgStubServer.error("没有找到该商品");
        }
        int status = item.get("status").getAsInt();
        if (status != 2 && status != 3) {
            return CbgStubServer.error("该商品不在出售中");
        }
        unlist(item);
        setStatus(item, 1, "");
        return CbgStubServer.ok();
    }

    /** user_trade.py?act=take_back (game_ordersn, serverid): an item not on sale goes back to the game. */
    private JsonObject takeBack(Seller s, Map<String, String> p) {
        JsonObject item = item(s, "game_ordersn", p.getOrDefault("game_ordersn", ""), p.getOrDefault("serverid", ""));
        if (item == null) {
            return CbgStubServer.error("没有找到该商品");
        }
        if (item.get("status").getAsInt() != 1) {
            return CbgStubServer.error(item.get("status").getAsInt() == 2 ? "请先下架再取回" : "该商品不能取回");
        }
        setStatus(item, 0, "");
        return CbgStubServer.ok();
    }

    private static void setStatus(JsonObject item, int status, String timeDesc) {
        item.addProperty("status", status);
        item.addProperty("status_desc", status == 0 ? "已取回" : status == 1 ? "未上架" : status == 2 ? "上架中" : "已售出");
        item.addProperty("time_desc", timeDesc);
        item.addProperty("can_buy", status == 2);
    }

    private void list(JsonObject item) {
        JsonArray equips = server.data().getAsJsonArray("equips");
        if (!equips.contains(item)) {
            equips.add(item);
        }
    }

    private void unlist(JsonObject item) {
        server.data().getAsJsonArray("equips").remove(item);
    }

    // ---- price, fee and putting on sale ----------------------------------------------------------

    /** The price in fen of a price in yuan as typed, or -1 when it is no price. */
    private static long fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Null when the price (fen) is within the limits, else the refusal. */
    private JsonObject checkPrice(long fen) {
        JsonObject limits = conf.getAsJsonObject("limits");
        long min = limits.get("onsale_price_min").getAsLong() * 100;
        long max = limits.get("onsale_price_max").getAsLong() * 100;
        if (fen <= 0) {
            return CbgStubServer.error("价格输入错误，请重新输入");
        }
        if (fen < min || fen > max) {
            return CbgStubServer.error(String.format(Locale.US, "售价须在%d元至%d元之间", min / 100, max / 100));
        }
        return null;
    }

    private JsonObject feeAnswer(long fen) {
        JsonObject refused = checkPrice(fen);
        if (refused != null) {
            return refused;
        }
        JsonObject rule = conf.getAsJsonObject("poundage");
        long poundage = fen * rule.get("percent").getAsLong() / 100;
        poundage = Math.max(rule.get("min_fen").getAsLong(), Math.min(rule.get("max_fen").getAsLong(), poundage));
        poundage = Math.min(poundage, fen);
        JsonObject r = CbgStubServer.ok();
        r.addProperty("poundage", poundage);
        r.addProperty("income", fen - poundage);
        return r;
    }

    /** user_trade.py?act=get_poundage (equipid, serverid, price in yuan): poundage and income in fen. */
    private JsonObject poundage(Seller s, Map<String, String> p) {
        if (item(s, "equipid", p.getOrDefault("equipid", ""), p.getOrDefault("serverid", "")) == null) {
            return CbgStubServer.error("没有找到该商品");
        }
        return feeAnswer(fen(p.getOrDefault("price", "")));
    }

    /** Null when the days are within the limits, else the refusal. */
    private JsonObject checkDays(String days) {
        int max = conf.getAsJsonObject("limits").get("max_onsale_days").getAsInt();
        try {
            int d = Integer.parseInt(days.trim());
            if (d >= 1 && d <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        return CbgStubServer.error(String.format(Locale.US, "上架天数须在1至%d天之间", max));
    }

    /**
     * user_trade.py?act=onsale (equipid, serverid, price in yuan, days, bargain, appointed_roleid):
     * an item not on sale is listed. A price other than the item's last one asks for the SMS check
     * first (need_sms_check with the phone it goes to).
     */
    private JsonObject onSale(Seller s, Map<String, String> p) {
        JsonObject item = item(s, "equipid", p.getOrDefault("equipid", ""), p.getOrDefault("serverid", ""));
        if (item == null) {
            return CbgStubServer.error("没有找到该商品");
        }
        if (item.get("status").getAsInt() != 1) {
            return CbgStubServer.error(item.get("status").getAsInt() == 2 ? "该商品已在出售中" : "该商品不能上架");
        }
        long fen = fen(p.getOrDefault("price", ""));
        JsonObject refused = checkPrice(fen);
        if (refused == null) {
            refused = checkDays(p.getOrDefault("days", ""));
        }
        String appointed = p.getOrDefault("appointed_roleid", "");
        if (refused == null && !appointed.isEmpty()) {
            refused = checkAppointed(s, appointed);
        }
        if (refused != null) {
            return refused;
        }
        long last = item.get("price").getAsLong();
        String check = "price:" + item.get("equipid").getAsString() + ":" + fen;
        if (last > 0 && last != fen && !s.verified.remove(check)) {
            JsonObject r = CbgStubServer.error("修改价格需要验证手机");
            r.addProperty("need_sms_check", true);
            r.addProperty("mobile", mask(s.mobile));
            return r;
        }
        int days = Integer.parseInt(p.get("days").trim());
        item.addProperty("price", fen);
        item.addProperty("price_desc", yuan(fen));
        item.addProperty("bargain", "1".equals(p.get("bargain")));
        if (appointed.isEmpty()) {
            item.remove("appointed_roleid");
        } else {
            item.addProperty("appointed_roleid", appointed);
        }
        item.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        setStatus(item, 2, "剩余" + days + "天");
        list(item);
        return CbgStubServer.ok();
    }

    private static JsonObject checkAppointed(Seller s, String roleid) {
        if (!roleid.matches("\\d{5,12}")) {
            return CbgStubServer.error("指定买家ID格式错误");
        }
        if (role(s, roleid, null) != null) {
            return CbgStubServer.error("不能指定自己的角色为买家");
        }
        return null;
    }

    /** appointed_roleid.py?act=convert_appointed_role (serverid, appointed_role): the buyer role as sale params. */
    private JsonObject convertAppointed(Seller s, Map<String, String> p) {
        String roleid = p.getOrDefault("appointed_role", "").trim();
        JsonObject refused = checkAppointed(s, roleid);
        if (refused != null) {
            return refused;
        }
        JsonObject params = new JsonObject();
        params.addProperty("appointed_roleid", roleid);
        JsonObject r = CbgStubServer.ok();
        r.add("params", params);
        r.addProperty("appointed_role", roleid);
        return r;
    }

    /** appointed_roleid.py?act=parse_appointed_data (appointed_data): the buyer as shown. */
    private JsonObject parseAppointed(Map<String, String> p) {
        try {
            JsonObject data = JsonParser.parseString(p.getOrDefault("appointed_data", "")).getAsJsonObject();
            JsonObject r = CbgStubServer.ok();
            r.addProperty("appointed_role", data.getAsJsonObject("params").get("appointed_roleid").getAsString());
            return r;
        } catch (RuntimeException e) {
            return CbgStubServer.error("指定买家数据错误");
        }
    }

    // ---- SMS checks -------------------------------------------------------------------------------

    private JsonObject send(Seller s, String key) {
        if (s.mobile == null) {
            return CbgStubServer.error("您没有可接收验证码的手机");
        }
        s.codes.put(key, s.mobile.substring(s.mobile.length() - 6));
        return CbgStubServer.ok();
    }

    private static JsonObject check(Seller s, String key, String code) {
        String sent = s.codes.get(key);
        if (sent == null || !sent.equals(code == null ? "" : code.trim())) {
            return CbgStubServer.error("验证码错误");
        }
        s.codes.remove(key);
        s.verified.add(key);
        return CbgStubServer.ok();
    }

    private static String priceKey(Seller s, Map<String, String> p) {
        JsonObject item = item(s, "equipid", p.getOrDefault("equipid", ""), p.getOrDefault("serverid", ""));
        long fen = fen(p.getOrDefault("price", ""));
        return item == null || fen <= 0 ? null : "price:" + item.get("equipid").getAsString() + ":" + fen;
    }

    /** user_trade.py?act=send_price_change_sms (serverid, equipid, price). */
    private JsonObject sendPriceSms(Seller s, Map<String, String> p) {
        String key = priceKey(s, p);
        return key == null ? CbgStubServer.error("没有找到该商品") : send(s, key);
    }

    /** user_trade.py?act=check_price_change_sms (serverid, equipid, price, verify_code). */
    private JsonObject checkPriceSms(Seller s, Map<String, String> p) {
        String key = priceKey(s, p);
        return key == null ? CbgStubServer.error("没有找到该商品") : check(s, key, p.get("verify_code"));
    }

    /** mobile.py?act=get_first_onsale_mobile_code (agent_id). */
    private JsonObject sendFirstOnSaleSms(Seller s, Map<String, String> p) {
        JsonObject reg = agent(s, p.getOrDefault("agent_id", ""));
        return reg == null ? CbgStubServer.error("没有找到该登记") : send(s, "agent:" + reg.get("agent_id").getAsString());
    }

    /** mobile.py?act=verify_first_onsale_mobile_code (agent_id, sms_code). */
    private JsonObject checkFirstOnSaleSms(Seller s, Map<String, String> p) {
        JsonObject reg = agent(s, p.getOrDefault("agent_id", ""));
        return reg == null ? CbgStubServer.error("没有找到该登记") : check(s, "agent:" + reg.get("agent_id").getAsString(), p.get("sms_code"));
    }

    // ---- role registration and consignment ------------------------------------------------------

    /** A registration as the app reads it: the role's fields, the status and its time texts. */
    private static JsonObject registration(String agentId, JsonObject role, int status) {
        JsonObject reg = role.deepCopy();
        reg.addProperty("agent_id", agentId);
        reg.addProperty("user_level_desc", role.get("level_desc").getAsString());
        reg.addProperty("platform_type", 0);
        reg.addProperty("is_review_reject", false);
        setRegistration(reg, status);
        return reg;
    }

    private static void setRegistration(JsonObject reg, int status) {
        reg.addProperty("status", status);
        reg.addProperty("register_left_time_desc", status == 1 ? "请在3天内登录游戏确认登记" : "");
        reg.addProperty("agent_left_time_desc", status == 2 ? "登记成功，可寄售上架" : "");
        reg.addProperty("agent_time_desc", status == 6 ? "已寄售上架" : "");
    }

    private static boolean active(JsonObject reg) {
        int status = reg.get("status").getAsInt();
        return status == 1 || status == 2 || status == 6 || status == 7;
    }

    /** user_info.py?act=my_register_roles (page, status codes joined by commas, none for all). */
    private JsonObject myRegistrations(Seller s, Map<String, String> p) {
        return newestWithStatus(s.registrations, p, "result");
    }

    /** user_info.py?act=get_agent_roles: the user's game roles; one registered already can't be chosen. */
    private JsonObject agentRoles(Seller s) {
        JsonArray result = new JsonArray();
        for (JsonObject role : s.roles) {
            JsonObject shown = registration("", role, 0);
            shown.remove("agent_id");
            boolean registered = false;
            for (JsonObject reg : s.registrations) {
                registered |= active(reg) && reg.get("roleid").getAsString().equals(role.get("roleid").getAsString());
            }
            shown.addProperty("disabled", registered);
            shown.addProperty("disabled_reason", registered ? "已登记" : "");
            shown.addProperty("disabled_status_success", registered);
            result.add(shown);
        }
        JsonObject r = CbgStubServer.ok();
        r.add("result", result);
        return r;
    }

    /** Whether the user has a phone bound: the file says so, or one was bound through mobile/bind. */
    private boolean phoneBound(Seller s) {
        Object phone = server.state.get("msg.phone." + s.account);
        return s.mobileBound || (phone instanceof JsonObject && ((JsonObject) phone).get("bind_status").getAsInt() == 1);
    }

    /** Whether the payment account is active: the file says so, or a card is bound to the wallet. */
    private boolean epayActive(Seller s) {
        Object wallet = server.state.get("trade.wallet." + s.account);
        return s.epayActive || (wallet instanceof JsonObject && ((JsonObject) wallet).has("cards")
                && ((JsonObject) wallet).getAsJsonArray("cards").size() > 0);
    }

    /** user_trade.py?act=register_role (roleid, serverid). */
    private JsonObject registerRole(Seller s, Map<String, String> p) {
        JsonObject role = role(s, p.getOrDefault("roleid", ""), p.getOrDefault("serverid", ""));
        if (role == null) {
            return CbgStubServer.error("没有找到该角色");
        }
        for (JsonObject reg : s.registrations) {
            if (active(reg) && reg.get("roleid").getAsString().equals(role.get("roleid").getAsString())) {
                return CbgStubServer.error("该角色已登记");
            }
        }
        if (!phoneBound(s)) {
            JsonObject r = CbgStubServer.error("登记角色需要绑定手机");
            r.addProperty("req_bind_cbg_mobile", true);
            return r;
        }
        if (!epayActive(s)) {
            JsonObject r = CbgStubServer.error("登记角色需要绑定提现银行卡");
            r.addProperty("req_active_epay_account", true);
            return r;
        }
        int seq = (Integer) server.state.merge("sale.seq", 1, (a, b) -> (Integer) a + (Integer) b);
        s.registrations.add(registration(String.format(Locale.US, "A%04d", 2000 + seq), role, 1));
        return CbgStubServer.ok();
    }

    /** user_trade.py?act=cancel_register_role (agent_id). */
    private JsonObject cancelRegistration(Seller s, Map<String, String> p) {
        JsonObject reg = agent(s, p.getOrDefault("agent_id", ""));
        if (reg == null) {
            return CbgStubServer.error("没有找到该登记");
        }
        int status = reg.get("status").getAsInt();
        if (status != 1 && status != 2 && status != 7) {
            return CbgStubServer.error("该登记不能取消");
        }
        setRegistration(reg, 4);
        return CbgStubServer.ok();
    }

    private static JsonObject consignable(Seller s, String agentId) {
        JsonObject reg = agent(s, agentId);
        return reg != null && (reg.get("status").getAsInt() == 2 || reg.get("status").getAsInt() == 7) ? reg : null;
    }

    /** user_trade.py?act=get_poundage_by_agent (serverid, agent_id, price in yuan). */
    private JsonObject agentPoundage(Seller s, Map<String, String> p) {
        if (consignable(s, p.getOrDefault("agent_id", "")) == null) {
            return CbgStubServer.error("该角色不能寄售");
        }
        return feeAnswer(fen(p.getOrDefault("price", "")));
    }

    /**
     * user_trade.py?act=agent_role (agent_id, days, price in yuan): the registered role goes on sale
     * as a new listing of the user. Its first sale asks for the SMS check (req_verify_mobile).
     */
    private JsonObject agentRole(Seller s, Map<String, String> p) {
        JsonObject reg = consignable(s, p.getOrDefault("agent_id", ""));
        if (reg == null) {
            return CbgStubServer.error("该角色不能寄售");
        }
        long fen = fen(p.getOrDefault("price", ""));
        JsonObject refused = checkPrice(fen);
        if (refused == null) {
            refused = checkDays(p.getOrDefault("days", ""));
        }
        if (refused != null) {
            return refused;
        }
        if (!s.verified.remove("agent:" + reg.get("agent_id").getAsString())) {
            JsonObject r = CbgStubServer.error("首次寄售需要验证手机");
            r.addProperty("req_verify_mobile", true);
            r.addProperty("mobile", mask(s.mobile));
            return r;
        }
        int seq = (Integer) server.state.merge("sale.seq", 1, (a, b) -> (Integer) a + (Integer) b);
        JsonObject item = new JsonObject();
        item.addProperty("equipid", String.valueOf(9500 + seq));
        item.addProperty("game_ordersn", String.format(Locale.US, "T%s%04d", reg.get("serverid").getAsString(), 9500 + seq));
        for (String key : new String[]{"serverid", "server_name", "area_name", "level_desc", "icon"}) {
            item.add(key, reg.get(key));
        }
        item.addProperty("product", "tx2");
        item.addProperty("kindid", 11);
        item.addProperty("storage_type", 4);
        item.addProperty("format_equip_name", reg.get("nickname").getAsString());
        item.addProperty("desc_sumup_short", reg.get("desc").getAsString());
        item.addProperty("desc_sumup", reg.get("desc").getAsString());
        item.add("highlights", new JsonArray());
        item.addProperty("pass_fair_show", 1);
        item.addProperty("collect_num", 0);
        item.addProperty("tag", "");
        item.addProperty("platform_type", 0);
        item.addProperty("allow_multi_order", false);
        item.addProperty("allow_cross_buy", false);
        item.addProperty("equip_type_desc", "角色");
        JsonObject desc = new JsonObject();
        desc.addProperty("基本信息", reg.get("level_desc").getAsString() + "\n" + reg.get("desc").getAsString());
        item.addProperty("equip_desc", desc.toString());
        item.addProperty("price", fen);
        item.addProperty("price_desc", yuan(fen));
        item.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        setStatus(item, 2, "剩余" + Integer.parseInt(p.get("days").trim()) + "天");
        s.items.add(item);
        list(item);
        setRegistration(reg, 6);
        JsonObject r = item.deepCopy();
        r.addProperty("status", 1);
        return r;
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static JsonObject page(List<JsonObject> all, Map<String, String> p, String key) {
        int page;
        try {
            page = CbgStubServer.pageNumber(p);
        } catch (NumberFormatException e) {
            page = 1;
        }
        return CbgStubServer.page(all, page, PAGE_SIZE, key);
    }

    private static String yuan(long fen) {
        return "¥" + BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /** 13800006601 is shown as 138****6601. */
    private static String mask(String mobile) {
        return mobile == null || mobile.length() != 11 ? "" : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
