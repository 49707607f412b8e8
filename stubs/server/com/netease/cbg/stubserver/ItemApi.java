package com.netease.cbg.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's endpoints for item detail, bargain, favourites, appointed items.
 *
 * Listings are the shared ones (server.data() "equips", which sales add to and take from); what
 * they do not say comes from cbg_server_item.json. The signed-in account is UserApi's; it sells the
 * items cbg_server_sale.json gives it and, as a buyer, has the game roles cbg_server_trade.json
 * gives it. A favourite counts in its listing's collect_num. State: "item.collect" =
 * favourites per account (oldest first), "item.bargains" = counter-offers received. An unpaid
 * order of the user (TradeApi's "trade.orders") shows in the detail as unpaid_user_order.
 */
final class ItemApi {
    private static final int PAGE_SIZE = 15;
    private static final String COLLECT = "item.collect";
    private static final String BARGAINS = "item.bargains";

    private final CbgStubServer server;
    private final JsonObject conf;
    /** Equip ids each seller account sells (cbg_server_sale.json). */
    private final Map<String, Set<String>> sellers = new LinkedHashMap<>();
    /** Role ids each buyer account has in the game (cbg_server_trade.json). */
    private final Map<String, Set<String>> buyerRoles = new LinkedHashMap<>();

    private ItemApi(CbgStubServer server) {
        this.server = server;
        this.conf = CbgStubServer.load("/cbg_server_item.json");
        for (Map.Entry<String, JsonElement> seller : CbgStubServer.load("/cbg_server_sale.json").getAsJsonObject("sellers").entrySet()) {
            Set<String> ids = new HashSet<>();
            for (JsonElement id : seller.getValue().getAsJsonObject().getAsJsonArray("listed")) {
                ids.add(id.getAsString());
            }
            for (JsonElement item : seller.getValue().getAsJsonObject().getAsJsonArray("items")) {
                ids.add(item.getAsJsonObject().get("equipid").getAsString());
            }
            sellers.put(seller.getKey(), ids);
        }
        for (Map.Entry<String, JsonElement> buyer : CbgStubServer.load("/cbg_server_trade.json").getAsJsonObject("roles").entrySet()) {
            Set<String> ids = new HashSet<>();
            for (Map.Entry<String, JsonElement> roles : buyer.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement role : roles.getValue().getAsJsonArray()) {
                    ids.add(role.getAsJsonObject().get("roleid").getAsString());
                }
            }
            buyerRoles.put(buyer.getKey(), ids);
        }
    }

    static void register(CbgStubServer server) {
        ItemApi api = new ItemApi(server);
        synchronized (server.state) {
            server.state.put(COLLECT, new LinkedHashMap<String, Map<String, JsonObject>>());
            server.state.put(BARGAINS, new ArrayList<JsonObject>());
        }
        server.on("query.py?get_equip_detail", api::detail);
        server.on("user_info.py?add_collect", p -> api.signedIn(user -> api.toggleCollect(user, p, true)));
        server.on("user_info.py?del_collect", p -> api.signedIn(user -> api.toggleCollect(user, p, false)));
        server.on("user_info.py?collect", p -> api.signedIn(user -> api.collected(user, p)));
        server.on("user_info.py?bargain", p -> api.signedIn(user -> api.bargain(user, p)));
        server.on("user_info.py?appointed_to_me", p -> api.signedIn(user -> api.appointedToMe(user, p)));
    }

    private interface Answer {
        JsonObject get(String user);
    }

    /** Status 2 (session timeout) while nobody is signed in; else the answer, under one lock. */
    private JsonObject signedIn(Answer answer) {
        synchronized (server.state) {
            String user = UserApi.user(server);
            if (user == null) {
                JsonObject r = new JsonObject();
                r.addProperty("status", 2);
                r.addProperty("msg", "登录超时，请重新登录");
                return r;
            }
            return answer.get(user);
        }
    }

    private JsonObject find(String key, String value, String serverid) {
        for (JsonElement e : server.data().getAsJsonArray("equips")) {
            JsonObject equip = e.getAsJsonObject();
            if (equip.get(key).getAsString().equals(value)
                    && (serverid == null || equip.get("serverid").getAsString().equals(serverid))) {
                return equip;
            }
        }
        return null;
    }

    private static String key(JsonObject equip) {
        return equip.get("serverid").getAsString() + "/" + equip.get("game_ordersn").getAsString();
    }

    /** Per account, its favourites by key, oldest first, each with the listing as it was added. */
    @SuppressWarnings("unchecked")
    private Map<String, Map<String, JsonObject>> collects() {
        return (Map<String, Map<String, JsonObject>>) server.state.get(COLLECT);
    }

    private JsonObject extra(JsonObject equip) {
        JsonObject extras = conf.getAsJsonObject("equip_extra");
        String id = equip.get("equipid").getAsString();
        return extras.has(id) ? extras.getAsJsonObject(id) : new JsonObject();
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /** Counter-offers: as its seller put it on sale (field bargain), else as the item file says. */
    private boolean allowBargain(JsonObject equip) {
        return equip.has("bargain") ? flag(equip, "bargain") : flag(extra(equip), "allow_bargain");
    }

    private String appointedRole(JsonObject equip) {
        JsonElement role = equip.has("appointed_roleid") ? equip.get("appointed_roleid") : extra(equip).get("appointed_roleid");
        return role == null ? null : role.getAsString();
    }

    private boolean sells(String user, JsonObject equip) {
        return user != null && sellers.getOrDefault(user, Set.of()).contains(equip.get("equipid").getAsString());
    }

    /** query.py?act=get_equip_detail (serverid, game_ordersn): one listing as the signed-in user sees it. */
    private JsonObject detail(Map<String, String> p) {
        synchronized (server.state) {
            JsonObject found = find("game_ordersn", p.getOrDefault("game_ordersn", ""), p.getOrDefault("serverid", ""));
            if (found == null) {
                return CbgStubServer.error("该商品不存在或已下架");
            }
            String user = UserApi.user(server);
            JsonObject equip = found.deepCopy();
            equip.addProperty("has_collect", user != null && collects().getOrDefault(user, Map.of()).containsKey(key(found)));
            equip.addProperty("is_my_equip", sells(user, found));
            equip.addProperty("allow_bargain", allowBargain(found));
            equip.addProperty("allow_share", flag(extra(found), "allow_share"));
            equip.addProperty("equip_detail_url", String.format(conf.get("share_url").getAsString(),
                    found.get("serverid").getAsString(), found.get("game_ordersn").getAsString()));
            if (found.get("pass_fair_show").getAsInt() == 0) {
                equip.addProperty("fair_show_poundage",
                        found.get("price").getAsLong() * conf.get("fair_show_poundage_percent").getAsInt() / 100);
            }
            JsonArray selling = new JsonArray();
            selling.add(pair("服务器", found.get("area_name").getAsString() + "-" + found.get("server_name").getAsString()));
            selling.add(pair("上架时间", found.get("create_time").getAsString()));
            selling.add(pair("剩余时间", found.get("time_desc").getAsString()));
            selling.add(pair("收藏人数", equip.get("collect_num").getAsString()));
            equip.addProperty("selling_info", selling.toString());
            JsonObject unpaid = unpaidOrder(user, found);
            if (unpaid != null) {
                equip.add("unpaid_user_order", unpaid);
            }
            JsonObject r = CbgStubServer.ok();
            r.add("equip", equip);
            return r;
        }
    }

    private static JsonArray pair(String name, String value) {
        JsonArray pair = new JsonArray();
        pair.add(name);
        pair.add(value);
        return pair;
    }

    /** The user's order of this listing that waits for payment, as the buyer bar shows it. */
    @SuppressWarnings("unchecked")
    private JsonObject unpaidOrder(String user, JsonObject equip) {
        Object orders = server.state.get("trade.orders");
        long now = System.currentTimeMillis();
        for (JsonObject order : orders == null ? List.<JsonObject>of() : (List<JsonObject>) orders) {
            if (user != null && user.equals(order.get("_user").getAsString()) && order.get("status").getAsInt() == 1
                    && order.get("_expire_at").getAsLong() > now && key(equip).equals(key(order))) {
                JsonObject view = new JsonObject();
                for (String k : new String[]{"orderid_to_epay", "total_money_desc", "buyer_poundage_desc"}) {
                    if (order.has(k)) {
                        view.add(k, order.get(k));
                    }
                }
                view.addProperty("remain_seconds", (order.get("_expire_at").getAsLong() - now) / 1000);
                return view;
            }
        }
        return null;
    }

    /** user_info.py?act=add_collect / del_collect (serverid, game_ordersn). */
    private JsonObject toggleCollect(String user, Map<String, String> p, boolean add) {
        JsonObject equip = find("game_ordersn", p.getOrDefault("game_ordersn", ""), p.getOrDefault("serverid", ""));
        Map<String, JsonObject> keys = collects().computeIfAbsent(user, a -> new LinkedHashMap<>());
        String key = p.getOrDefault("serverid", "") + "/" + p.getOrDefault("game_ordersn", "");
        if (!add) {
            if (keys.remove(key) == null) {
                return CbgStubServer.error("您没有收藏该商品");
            }
            if (equip != null) {
                equip.addProperty("collect_num", equip.get("collect_num").getAsInt() - 1);
            }
            return CbgStubServer.ok();
        }
        if (equip == null) {
            return CbgStubServer.error("该商品不存在或已下架");
        }
        if (sells(user, equip)) {
            return CbgStubServer.error("不能收藏自己的商品");
        }
        if (keys.containsKey(key)) {
            return CbgStubServer.error("您已收藏过该商品");
        }
        equip.addProperty("collect_num", equip.get("collect_num").getAsInt() + 1);
        keys.put(key, equip.deepCopy());
        return CbgStubServer.ok();
    }

    /**
     * user_info.py?act=collect (page): the user's favourites, newest first, as listed now; one gone
     * from the listings shows as it was, no longer on sale.
     */
    private JsonObject collected(String user, Map<String, String> p) {
        List<JsonObject> equips = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : collects().getOrDefault(user, Map.of()).entrySet()) {
            String[] parts = e.getKey().split("/", 2);
            JsonObject equip = find("game_ordersn", parts[1], parts[0]);
            if (equip == null) {
                equip = e.getValue().deepCopy();
                equip.addProperty("status", 0);
                equip.addProperty("status_desc", "已下架");
                equip.addProperty("can_buy", false);
            }
            equips.add(0, equip);
        }
        return CbgStubServer.page(equips, CbgStubServer.pageNumber(p), PAGE_SIZE, "collect");
    }

    /** user_info.py?act=bargain (serverid, equipid, price in fen). */
    private JsonObject bargain(String user, Map<String, String> p) {
        JsonObject equip = find("equipid", p.getOrDefault("equipid", ""), p.getOrDefault("serverid", ""));
        if (equip == null) {
            return CbgStubServer.error("该商品不存在或已下架");
        }
        if (sells(user, equip)) {
            return CbgStubServer.error("不能对自己的商品还价");
        }
        if (equip.get("status").getAsInt() != 2 || !allowBargain(equip)) {
            return CbgStubServer.error("该商品不接受还价");
        }
        long price;
        try {
            price = Long.parseLong(p.getOrDefault("price", ""));
        } catch (NumberFormatException e) {
            return CbgStubServer.error("请输入正确的价格");
        }
        if (price <= 0) {
            return CbgStubServer.error("还价价格必须大于0");
        }
        if (price >= equip.get("price").getAsLong()) {
            return CbgStubServer.error("还价价格必须低于当前售价¥" + equip.get("price_desc").getAsString().replace("¥", ""));
        }
        JsonObject offer = new JsonObject();
        offer.addProperty("account", user);
        offer.addProperty("equipid", equip.get("equipid").getAsString());
        offer.addProperty("serverid", equip.get("serverid").getAsInt());
        offer.addProperty("price", price);
        @SuppressWarnings("unchecked")
        List<JsonObject> bargains = (List<JsonObject>) server.state.get(BARGAINS);
        bargains.add(offer);
        return CbgStubServer.ok();
    }

    /** user_info.py?act=appointed_to_me (page): listings on sale whose seller appointed one of the buyer's roles. */
    private JsonObject appointedToMe(String user, Map<String, String> p) {
        Set<String> roles = buyerRoles.getOrDefault(user, new HashSet<String>());
        List<JsonObject> equips = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("equips")) {
            JsonObject equip = e.getAsJsonObject();
            String role = appointedRole(equip);
            if (role != null && roles.contains(role) && equip.get("status").getAsInt() == 2) {
                equips.add(equip);
            }
        }
        return CbgStubServer.page(equips, CbgStubServer.pageNumber(p), PAGE_SIZE, "equips");
    }
}
