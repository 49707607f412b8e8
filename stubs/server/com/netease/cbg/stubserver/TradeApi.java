/*
 * Every route is registered with server.on, and every route but epay/notify passes through
 * signedIn, which holds the lock on server.state; payNotify takes that same lock itself, so order,
 * pay and wallet objects are only changed under it. Orders are mutable JsonObjects in one shared
 * list. Keys starting with "_" are internal, and view strips them before an order is returned.
 * Most order and payment handlers first call expireOrders, so an order turns expired only when
 * some request arrives after its window ends. Deleting an order only flags it.
 */
package com.netease.cbg.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's endpoints for orders, payment, wallet and cards. Orders exist because
 * add_order (or auto_add_money_order) made them; they are kept in server.state under "trade.*",
 * together with each user's wallet (balance, bound cards, withdrawals). Game roles (per account,
 * then server), banks, coin lots, the pay window and the starting balance come from
 * cbg_server_trade.json.
 *
 * Order status: 1 unpaid, 2 paid, 3 cancelled, 4 expired (an unpaid order past its pay window).
 * Payment: pay.py hands out signed pay arguments whose notifyUrl the payment stand-in calls when,
 * and only when, it answers paid (or bound); that call marks the orders paid (or binds a card).
 */
final class TradeApi {
    private static final int PAGE_SIZE = 10;
    private static final String ORDERS = "trade.orders";
    private static final String PAYS = "trade.pays";
    private static final String WALLET = "trade.wallet.";
    /** A test may put an Integer here: the pay window in seconds of the orders made after it. */
    static final String PAY_SECONDS = "trade.pay_seconds";

    private final CbgStubServer server;
    private final JsonObject conf;

    private TradeApi(CbgStubServer server, JsonObject conf) {
        this.server = server;
        this.conf = conf;
    }

    static void register(CbgStubServer server) {
        JsonObject conf = CbgStubServer.load("/cbg_server_trade.json");
        TradeApi api = new TradeApi(server, conf);
        server.on("user_trade.py?preview_order", p -> api.signedIn(() -> api.previewOrder(p)));
        server.on("user_trade.py?add_order", p -> api.signedIn(() -> api.addOrder(p)));
        server.on("user_trade.py?cancel_order", p -> api.signedIn(() -> api.cancelOrder(p)));
        server.on("user_trade.py?delete_order", p -> api.signedIn(() -> api.deleteOrder(p)));
        server.on("user_trade.py?check_order_pay_result", p -> api.signedIn(() -> api.payResult(p)));
        server.on("user_trade.py?get_available_storage_num", p -> api.signedIn(() -> api.availableCoins(p)));
        server.on("user_trade.py?auto_add_money_order", p -> api.signedIn(() -> api.addCoinOrder(p)));
        server.on("user_info.py?my_orders", p -> api.signedIn(() -> api.myOrders(p)));
        server.on("user_info.py?get_order_detail", p -> api.signedIn(() -> api.orderDetail(p)));
        server.on("user_info.py?check_buy_info", p -> api.signedIn(() -> api.checkBuyInfo(p)));
        server.on("user_info.py?get_user_roles", p -> api.signedIn(() -> api.userRoles(p)));
        server.on("user_info.py?get_user_trade_record", p -> api.signedIn(() -> api.tradeRecords()));
        server.on("pay.py?get_epay_sdk_pay_info", p -> api.signedIn(() -> api.payInfo(p)));
        server.on("epay/notify", api::payNotify);
        server.on("wallet/get_info", p -> api.signedIn(() -> api.walletInfo()));
        server.on("wallet/pay_info", p -> api.signedIn(() -> api.walletPayInfo()));
        server.on("wallet/query_user_card", p -> api.signedIn(() -> api.userCards(p)));
        server.on("wallet/query_banks", p -> api.signedIn(() -> api.banks()));
        server.on("wallet/query_card", p -> api.signedIn(() -> api.queryCard(p)));
        server.on("wallet/sign_card", p -> api.signedIn(() -> api.signCard(p)));
        server.on("wallet/verify_sign_card", p -> api.signedIn(() -> api.verifySignCard(p)));
        server.on("wallet/unsign_card", p -> api.signedIn(() -> api.unsignCard(p)));
        server.on("wallet/withdraw", p -> api.signedIn(() -> api.withdraw(p)));
        server.on("wallet/withdraw_history", p -> api.signedIn(() -> api.withdrawHistory()));
    }

    // ---- the signed-in user ---------------------------------------------------------------------

    private interface Answer {
        JsonObject get();
    }

    /** Answers status 2 (session timeout) while nobody is signed in; else the answer, under one lock. */
    private JsonObject signedIn(Answer answer) {
        synchronized (server.state) {
            if (user() == null) {
                JsonObject r = new JsonObject();
                r.addProperty("status", 2);
                r.addProperty("msg", "登录超时，请重新登录");
                return r;
            }
            return answer.get();
        }
    }

    private String user() {
        return UserApi.user(server);
    }

    // ---- orders ---------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private List<JsonObject> orders() {
        return (List<JsonObject>) server.state.computeIfAbsent(ORDERS, k -> new ArrayList<JsonObject>());
    }

    private JsonObject findEquip(String equipid, String serverid) {
        for (JsonElement e : server.data().getAsJsonArray("equips")) {
            JsonObject equip = e.getAsJsonObject();
            if (equip.get("equipid").getAsString().equals(equipid)
                    && (serverid == null || equip.get("serverid").getAsString().equals(serverid))) {
                return equip;
            }
        }
        return null;
    }

    /** Ends every unpaid order whose pay window has passed: status 4, expired. */
    private void expireOrders() {
        long now = System.currentTimeMillis();
        for (JsonObject order : orders()) {
            if (order.get("status").getAsInt() == 1 && order.get("_expire_at").getAsLong() <= now) {
                setStatus(order, 4);
                order.addProperty("invalid_time_desc", time(order.get("_expire_at").getAsLong()));
            }
        }
    }

    private static void setStatus(JsonObject order, int status) {
        order.addProperty("status", status);
        order.addProperty("status_desc", status == 1 ? "待付款" : status == 2 ? "已付款" : status == 3 ? "已取消" : "已过期");
    }

    /** An order that holds the item: unpaid, or paid (then the item is sold). */
    private JsonObject holdingOrder(JsonObject equip) {
        for (JsonObject order : orders()) {
            int status = order.get("status").getAsInt();
            if ((status == 1 || status == 2) && order.get("equipid").getAsString().equals(equip.get("equipid").getAsString())) {
                return order;
            }
        }
        return null;
    }

    /** Why the item can't be ordered now, or null when it can. */
    private String refusal(JsonObject equip) {
        if (equip == null) {
            return "商品不存在";
        }
        JsonObject holding = holdingOrder(equip);
        if (equip.get("status").getAsInt() != 2
                || holding != null && (holding.get("status").getAsInt() == 2 || !equip.get("allow_multi_order").getAsBoolean())) {
            return "该商品已被其他买家下单";
        }
        return null;
    }

    /** The receiving role: none for a role item (storage type 4), else a role of the buyer. */
    private JsonObject receiver(JsonObject equip, Map<String, String> p) {
        if (equip.get("storage_type").getAsInt() == 4) {
            return new JsonObject();
        }
        String serverid = p.getOrDefault("buyer_serverid", "");
        if (!serverid.equals(equip.get("serverid").getAsString()) && !equip.get("allow_cross_buy").getAsBoolean()) {
            return null;
        }
        return role(serverid, p.get("roleid"));
    }

    /** The signed-in user's game roles on a server; null where the user has none there. */
    private JsonArray roles(String serverid) {
        JsonObject servers = conf.getAsJsonObject("roles").getAsJsonObject(user());
        return servers == null ? null : servers.getAsJsonArray(serverid);
    }

    private JsonObject role(String serverid, String roleid) {
        JsonArray roles = roles(serverid);
        if (roles != null && roleid != null) {
            for (JsonElement r : roles) {
                if (r.getAsJsonObject().get("roleid").getAsString().equals(roleid)) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static int priceTotal(JsonObject equip) {
        int poundage = equip.get("pass_fair_show").getAsInt() == 0 && equip.has("fair_show_poundage")
                ? equip.get("fair_show_poundage").getAsInt() : 0;
        return equip.get("price").getAsInt() + poundage;
    }

    private JsonObject previewOrder(Map<String, String> p) {
        expireOrders();
        JsonObject equip = findEquip(p.get("equipid"), p.get("serverid"));
        String refusal = refusal(equip);
        if (refusal != null) {
            return CbgStubServer.error(refusal);
        }
        if (receiver(equip, p) == null) {
            return CbgStubServer.error("请选择本服的收货角色");
        }
        JsonObject r = CbgStubServer.ok();
        JsonObject preview = new JsonObject();
        preview.addProperty("price", equip.get("price").getAsInt());
        preview.addProperty("price_total", priceTotal(equip));
        r.add("equip", preview);
        return r;
    }

    private JsonObject addOrder(Map<String, String> p) {
        expireOrders();
        JsonObject equip = findEquip(p.get("equipid"), p.get("serverid"));
        String refusal = refusal(equip);
        if (refusal != null) {
            return CbgStubServer.error(refusal);
        }
        JsonObject role = receiver(equip, p);
        if (role == null) {
            return CbgStubServer.error("请选择本服的收货角色");
        }
        JsonObject order = newOrder(equip.deepCopy(), equip.get("price").getAsInt(), priceTotal(equip));
        order.addProperty("equipid", equip.get("equipid").getAsString());
        order.addProperty("game_ordersn", equip.get("game_ordersn").getAsString());
        order.addProperty("view_loc", p.getOrDefault("view_loc", ""));
        if (role.has("roleid")) {
            order.addProperty("buyer_roleid", role.get("roleid").getAsString());
            order.addProperty("buyer_serverid", p.get("buyer_serverid"));
            order.addProperty("buyer_nickname", role.get("nickname").getAsString());
            order.addProperty("buyer_server_name", serverName(p.get("buyer_serverid")));
        }
        JsonObject r = CbgStubServer.ok();
        for (String key : new String[]{"orderid_to_epay", "orderid_from_epay", "total_money_desc", "buyer_poundage_desc"}) {
            if (order.has(key)) {
                r.add(key, order.get(key));
            }
        }
        r.addProperty("remain_seconds", remainSeconds(order));
        return r;
    }

    /** A new unpaid order of the signed-in user for the item; its pay window starts now. */
    private JsonObject newOrder(JsonObject equip, int price, int priceTotal) {
        long now = System.currentTimeMillis();
        int seq = (Integer) server.state.merge("trade.seq", 1, (a, b) -> (Integer) a + (Integer) b);
        Object window = server.state.get(PAY_SECONDS);
        int paySeconds = window instanceof Integer ? (Integer) window : conf.get("pay_seconds").getAsInt();
        JsonObject order = new JsonObject();
        order.addProperty("_user", user());
        order.addProperty("_created_at", now);
        order.addProperty("_expire_at", now + paySeconds * 1000L);
        order.addProperty("orderid_to_epay", String.format(Locale.US, "E%08d", seq));
        order.addProperty("orderid_from_epay", String.format(Locale.US, "P%08d", seq));
        order.addProperty("orderid", String.format(Locale.US, "%s%06d", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now)), seq));
        order.addProperty("product", "tx2");
        order.addProperty("serverid", equip.get("serverid").getAsInt());
        order.addProperty("server_name", equip.has("server_name") ? equip.get("server_name").getAsString() : "");
        order.addProperty("storage_type", equip.get("storage_type").getAsInt());
        order.addProperty("platform_type", equip.has("platform_type") ? equip.get("platform_type").getAsInt() : 0);
        order.addProperty("allow_multi_order", equip.has("allow_multi_order") && equip.get("allow_multi_order").getAsBoolean());
        order.addProperty("pass_fair_show", equip.has("pass_fair_show") ? equip.get("pass_fair_show").getAsInt() : 1);
        order.addProperty("price", price);
        order.addProperty("price_total", priceTotal);
        order.addProperty("price_desc", yuan(priceTotal));
        order.addProperty("total_money_desc", yuan(priceTotal));
        if (priceTotal > price) {
            order.addProperty("buyer_poundage_desc", yuan(priceTotal - price));
        }
        order.addProperty("create_time_desc", time(now));
        order.addProperty("expire_time_desc", time(now + paySeconds * 1000L));
        equip.remove("equip_desc");
        order.add("equip", equip);
        setStatus(order, 1);
        orders().add(order);
        return order;
    }

    private String serverName(String serverid) {
        for (JsonElement e : server.data().getAsJsonArray("equips")) {
            JsonObject equip = e.getAsJsonObject();
            if (equip.get("serverid").getAsString().equals(serverid)) {
                return equip.get("server_name").getAsString();
            }
        }
        return "";
    }

    private static int remainSeconds(JsonObject order) {
        if (order.get("status").getAsInt() != 1) {
            return 0;
        }
        return (int) Math.max(0, (order.get("_expire_at").getAsLong() - System.currentTimeMillis()) / 1000);
    }

    /** The user's order with this id, or null. */
    private JsonObject myOrder(String orderidToEpay) {
        for (JsonObject order : orders()) {
            if (order.get("_user").getAsString().equals(user()) && order.get("orderid_to_epay").getAsString().equals(orderidToEpay)) {
                return order;
            }
        }
        return null;
    }

    /** The order as the app sees it: no internal keys, remaining seconds as of now, the item's state. */
    private JsonObject view(JsonObject order) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : order.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        out.addProperty("remain_seconds", remainSeconds(order));
        JsonObject equip = out.getAsJsonObject("equip");
        JsonObject listed = equip.has("equipid") ? findEquip(equip.get("equipid").getAsString(), null) : null;
        if (listed != null) {
            JsonObject holding = holdingOrder(listed);
            boolean sold = holding != null && holding.get("status").getAsInt() == 2;
            equip.addProperty("status", sold ? 4 : listed.get("status").getAsInt());
            equip.addProperty("status_desc", sold ? "已售出" : listed.get("status_desc").getAsString());
            equip.addProperty("can_buy", refusal(listed) == null);
        } else {
            equip.addProperty("can_buy", false);
        }
        return out;
    }

    private JsonObject cancelOrder(Map<String, String> p) {
        expireOrders();
        JsonObject order = myOrder(p.getOrDefault("order_sn", ""));
        if (order == null) {
            return CbgStubServer.error("订单不存在");
        }
        if (order.get("status").getAsInt() != 1) {
            return CbgStubServer.error("只能取消待付款的订单");
        }
        setStatus(order, 3);
        order.addProperty("invalid_time_desc", time(System.currentTimeMillis()));
        return CbgStubServer.ok();
    }

    private JsonObject deleteOrder(Map<String, String> p) {
        expireOrders();
        JsonObject order = myOrder(p.getOrDefault("orderid_to_epay", ""));
        if (order == null) {
            return CbgStubServer.error("订单不存在");
        }
        if (order.get("status").getAsInt() == 1) {
            return CbgStubServer.error("待付款的订单不能删除");
        }
        order.addProperty("_deleted", true);
        return CbgStubServer.ok();
    }

    private JsonObject myOrders(Map<String, String> p) {
        expireOrders();
        List<String> statuses = new ArrayList<>();
        for (String s : p.getOrDefault("status", "").split(",")) {
            if (!s.trim().isEmpty()) {
                statuses.add(s.trim());
            }
        }
        List<JsonObject> mine = new ArrayList<>();
        int unpaid = 0;
        for (JsonObject order : orders()) {
            if (!order.get("_user").getAsString().equals(user()) || order.has("_deleted")) {
                continue;
            }
            if (order.get("status").getAsInt() == 1) {
                unpaid++;
            }
            if (statuses.isEmpty() || statuses.contains(order.get("status").getAsString())) {
                mine.add(0, view(order));
            }
        }
        JsonObject r = CbgStubServer.page(mine, CbgStubServer.pageNumber(p), PAGE_SIZE, "orders");
        r.addProperty("unpaid_order_num", unpaid);
        return r;
    }

    private JsonObject orderDetail(Map<String, String> p) {
        expireOrders();
        JsonObject order = myOrder(p.getOrDefault("orderid_to_epay", ""));
        if (order == null || order.has("_deleted")) {
            return CbgStubServer.error("订单不存在");
        }
        JsonObject r = CbgStubServer.ok();
        r.add("order", view(order));
        return r;
    }

    /** A role can carry an item of equipment only when its grade reaches the item's level. */
    private JsonObject checkBuyInfo(Map<String, String> p) {
        JsonObject equip = null;
        for (JsonElement e : server.data().getAsJsonArray("equips")) {
            JsonObject candidate = e.getAsJsonObject();
            if (candidate.get("game_ordersn").getAsString().equals(p.get("game_ordersn"))) {
                equip = candidate;
            }
        }
        JsonObject role = role(p.getOrDefault("buyer_serverid", ""), p.get("buyer_roleid"));
        if (equip == null || role == null) {
            return CbgStubServer.error(equip == null ? "商品不存在" : "收货角色不存在");
        }
        Matcher level = Pattern.compile("装备等级\\s*(\\d+)").matcher(equip.get("level_desc").getAsString());
        JsonObject r = CbgStubServer.ok();
        if (level.find() && role.get("grade").getAsInt() < Integer.parseInt(level.group(1))) {
            r.addProperty("can_carry", false);
            r.addProperty("alarm_msgs", String.format("收货角色%s级，未达到装备等级%s级，暂时无法使用该装备", role.get("grade").getAsInt(), level.group(1)));
        } else {
            r.addProperty("can_carry", true);
        }
        return r;
    }

    private JsonObject userRoles(Map<String, String> p) {
        JsonArray roles = roles(p.getOrDefault("serverid", ""));
        JsonObject r = CbgStubServer.ok();
        if (roles == null || roles.size() == 0) {
            r.addProperty("msg", "您在该服务器还没有角色");
            return r;
        }
        JsonObject info = new JsonObject();
        for (JsonElement role : roles) {
            info.add(role.getAsJsonObject().get("roleid").getAsString(), role.deepCopy());
        }
        r.add("role_info", info);
        return r;
    }

    /** Paid orders of the user, newest first, as buy records. */
    private JsonObject tradeRecords() {
        expireOrders();
        JsonArray records = new JsonArray();
        for (JsonObject order : orders()) {
            if (order.get("_user").getAsString().equals(user()) && order.get("status").getAsInt() == 2) {
                JsonObject record = view(order);
                record.addProperty("trade_type", "buy");
                records.add(record);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            newestFirst.add(records.get(i));
        }
        JsonObject r = CbgStubServer.ok();
        r.add("records", newestFirst);
        return r;
    }

    // ---- payment --------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> pays() {
        return (Map<String, JsonObject>) server.state.computeIfAbsent(PAYS, k -> new java.util.HashMap<String, JsonObject>());
    }

    /**
     * Signed pay arguments for unpaid orders of the user (ids joined by commas); without orders
     * (binding a card), signed arguments for the account, whose notice binds a card.
     */
    private JsonObject payInfo(Map<String, String> p) {
        expireOrders();
        if (p.getOrDefault("orderid_to_epay", "").isEmpty()) {
            String bindId = String.format(Locale.US, "BIND%06d", pays().size() + 1);
            JsonObject bind = new JsonObject();
            bind.addProperty("user", user());
            bind.addProperty("bind", true);
            pays().put(bindId, bind);
            JsonObject args = new JsonObject();
            args.addProperty("userId", user());
            args.addProperty("orderId", bindId);
            args.addProperty("notifyUrl", server.url() + CbgStubServer.CENTER + "epay/notify");
            JsonObject r = CbgStubServer.ok();
            r.addProperty("epay_sdk_pay_args", args.toString());
            r.addProperty("epay_sdk_pay_sign", Integer.toHexString(args.toString().hashCode()));
            return r;
        }
        JsonArray ids = new JsonArray();
        int total = 0;
        int remain = Integer.MAX_VALUE;
        for (String id : p.getOrDefault("orderid_to_epay", "").split(",")) {
            JsonObject order = myOrder(id.trim());
            if (order == null) {
                return CbgStubServer.error("订单不存在");
            }
            if (order.get("status").getAsInt() != 1) {
                return CbgStubServer.error(order.get("status").getAsInt() == 4 ? "订单已过期，请重新下单" : "订单不是待付款状态");
            }
            ids.add(id.trim());
            total += order.get("price_total").getAsInt();
            remain = Math.min(remain, remainSeconds(order));
        }
        String payId = String.format(Locale.US, "PAY%06d", pays().size() + 1);
        JsonObject pay = new JsonObject();
        pay.addProperty("user", user());
        pay.add("orders", ids);
        pay.addProperty("total_fen", total);
        pays().put(payId, pay);
        JsonObject args = new JsonObject();
        args.addProperty("orderId", payId);
        args.addProperty("amount", yuan(total).substring(1));
        args.addProperty("notifyUrl", server.url() + CbgStubServer.CENTER + "epay/notify");
        JsonObject r = CbgStubServer.ok();
        r.addProperty("total_price_fen", total);
        r.addProperty("remain_seconds", remain);
        r.addProperty("epay_sdk_pay_args", args.toString());
        r.addProperty("epay_sdk_pay_sign", Integer.toHexString(args.toString().hashCode()));
        return r;
    }

    /**
     * The payment provider's notice (the payment stand-in calls it when it answers paid): the
     * orders of the payment become paid; a balance payment takes the total from the wallet. For a
     * card bound in the provider's own pages, the wallet gains a debit card of the first bank.
     */
    private JsonObject payNotify(Map<String, String> p) {
        synchronized (server.state) {
            expireOrders();
            JsonObject pay = pays().get(p.getOrDefault("orderId", ""));
            if (pay == null || pay.has("paid")) {
                return CbgStubServer.error(pay == null ? "支付单不存在" : "支付单已支付");
            }
            if (pay.has("bind")) {
                JsonObject bank = conf.getAsJsonObject("banks").getAsJsonArray("debit").get(0).getAsJsonObject();
                String bindId = p.get("orderId");
                String cardNo = String.format(Locale.US, "%s%010d", bank.get("bin").getAsString(), Integer.parseInt(bindId.substring(4)));
                addCard(wallet(pay.get("user").getAsString()), bank, cardNo, bindId);
                pay.addProperty("paid", true);
                return CbgStubServer.ok();
            }
            List<JsonObject> paying = new ArrayList<>();
            for (JsonElement id : pay.getAsJsonArray("orders")) {
                for (JsonObject order : orders()) {
                    if (order.get("orderid_to_epay").getAsString().equals(id.getAsString())) {
                        if (order.get("status").getAsInt() != 1) {
                            return CbgStubServer.error("订单不是待付款状态");
                        }
                        paying.add(order);
                    }
                }
            }
            JsonObject wallet = wallet(pay.get("user").getAsString());
            int total = pay.get("total_fen").getAsInt();
            if ("balance".equals(p.get("payMethod"))) {
                if (wallet.get("balance_fen").getAsLong() < total) {
                    return CbgStubServer.error("余额不足");
                }
                wallet.addProperty("balance_fen", wallet.get("balance_fen").getAsLong() - total);
            }
            long now = System.currentTimeMillis();
            for (JsonObject order : paying) {
                setStatus(order, 2);
                order.addProperty("pay_time_desc", time(now));
            }
            pay.addProperty("paid", true);
            return CbgStubServer.ok();
        }
    }

    private JsonObject payResult(Map<String, String> p) {
        expireOrders();
        int all = 0;
        int paid = 0;
        for (String id : p.getOrDefault("orderid_to_epay_list", "").split(",")) {
            JsonObject order = myOrder(id.trim());
            if (order != null) {
                all++;
                if (order.get("status").getAsInt() == 2) {
                    paid++;
                }
            }
        }
        JsonObject r = CbgStubServer.ok();
        r.addProperty("all_num", all);
        r.addProperty("suc_num", paid);
        r.addProperty("pay_result", all > 0 && paid == all ? "支付成功" : paid > 0 ? String.format("%d个订单中%d个已支付", all, paid) : "订单未支付");
        return r;
    }

    // ---- game coin ------------------------------------------------------------------------------

    /** Coins a role has ordered (unpaid or paid coin orders). */
    private long coinsOrdered(String roleid) {
        long sum = 0;
        for (JsonObject order : orders()) {
            int status = order.get("status").getAsInt();
            if (order.has("_coin_lots") && (status == 1 || status == 2) && roleid.equals(order.get("buyer_roleid").getAsString())) {
                sum += order.get("sum_equip_count").getAsLong();
            }
        }
        return sum;
    }

    /** Coins of a lot not held by an unpaid or paid coin order. */
    private long lotLeft(JsonObject lot) {
        long left = lot.get("amount").getAsLong();
        for (JsonObject order : orders()) {
            int status = order.get("status").getAsInt();
            if (order.has("_coin_lots") && (status == 1 || status == 2)) {
                JsonObject taken = order.getAsJsonObject("_coin_lots");
                if (taken.has(lot.get("game_ordersn").getAsString())) {
                    left -= taken.get(lot.get("game_ordersn").getAsString()).getAsLong();
                }
            }
        }
        return left;
    }

    private JsonObject availableCoins(Map<String, String> p) {
        expireOrders();
        JsonObject role = role(p.getOrDefault("serverid", ""), p.get("roleid"));
        if (role == null) {
            return CbgStubServer.error("收货角色不存在");
        }
        JsonObject r = CbgStubServer.ok();
        r.addProperty("available_num", Math.max(0, conf.get("coin_storage_limit").getAsLong() - coinsOrdered(p.get("roleid"))));
        return r;
    }

    /** One order over the cheapest coin lots of the server, up to the amount asked. */
    private JsonObject addCoinOrder(Map<String, String> p) {
        expireOrders();
        String serverid = p.getOrDefault("serverid", "");
        JsonObject role = role(serverid, p.get("roleid"));
        long amount;
        try {
            amount = Long.parseLong(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return CbgStubServer.error("购买数量错误");
        }
        if (role == null || amount <= 0) {
            return CbgStubServer.error(role == null ? "收货角色不存在" : "购买数量错误");
        }
        if (amount > conf.get("coin_storage_limit").getAsLong() - coinsOrdered(p.get("roleid"))) {
            return CbgStubServer.error("超过收货角色可买上限");
        }
        List<JsonObject> lots = new ArrayList<>();
        for (JsonElement e : conf.getAsJsonArray("coin_lots")) {
            if (e.getAsJsonObject().get("serverid").getAsString().equals(serverid)) {
                lots.add(e.getAsJsonObject());
            }
        }
        lots.sort((a, b) -> Double.compare(a.get("price").getAsDouble() / a.get("amount").getAsDouble(),
                b.get("price").getAsDouble() / b.get("amount").getAsDouble()));
        JsonObject taken = new JsonObject();
        long count = 0;
        long price = 0;
        for (JsonObject lot : lots) {
            long take = Math.min(lotLeft(lot), amount - count);
            if (take > 0) {
                taken.addProperty(lot.get("game_ordersn").getAsString(), take);
                count += take;
                price += Math.round(lot.get("price").getAsDouble() * take / lot.get("amount").getAsDouble());
            }
        }
        if (count == 0) {
            return CbgStubServer.error("本服暂时没有可购买的金币");
        }
        JsonObject equip = new JsonObject();
        equip.addProperty("serverid", Integer.parseInt(serverid));
        equip.addProperty("server_name", serverName(serverid));
        equip.addProperty("product", "tx2");
        equip.addProperty("storage_type", 3);
        equip.addProperty("format_equip_name", "金币");
        equip.addProperty("level_desc", String.format(Locale.US, "%d万", count / 10000));
        equip.addProperty("desc_sumup_short", "金币快捷购买");
        equip.addProperty("price", (int) price);
        equip.addProperty("price_desc", yuan((int) price));
        equip.addProperty("status", 2);
        JsonObject order = newOrder(equip, (int) price, (int) price);
        order.add("_coin_lots", taken);
        order.addProperty("sum_equip_count", count);
        order.addProperty("buyer_roleid", role.get("roleid").getAsString());
        order.addProperty("buyer_serverid", serverid);
        order.addProperty("buyer_nickname", role.get("nickname").getAsString());
        order.addProperty("buyer_server_name", serverName(serverid));
        JsonObject r = CbgStubServer.ok();
        r.addProperty("ordersn", order.get("orderid_to_epay").getAsString());
        r.addProperty("price_total", price);
        r.addProperty("sum_equip_count", count);
        r.addProperty("average_price", (double) price / count);
        return r;
    }

    // ---- wallet ---------------------------------------------------------------------------------

    private JsonObject wallet(String user) {
        return (JsonObject) server.state.computeIfAbsent(WALLET + user, k -> {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("balance_fen", conf.get("wallet_balance_fen").getAsLong());
            wallet.add("cards", new JsonArray());
            wallet.add("withdraws", new JsonArray());
            wallet.add("signs", new JsonObject());
            return wallet;
        });
    }

    private JsonObject balanceData() {
        long fen = wallet(user()).get("balance_fen").getAsLong();
        JsonObject balance = new JsonObject();
        balance.addProperty("balance", yuan(fen).substring(1));
        balance.addProperty("balance_fen", fen);
        return balance;
    }

    private JsonArray cards(boolean withdrawOnly) {
        JsonArray cards = new JsonArray();
        for (JsonElement card : wallet(user()).getAsJsonArray("cards")) {
            if (!withdrawOnly || card.getAsJsonObject().get("supportWithdraw").getAsBoolean()) {
                JsonObject shown = card.getAsJsonObject().deepCopy();
                shown.remove("_cardNo");
                shown.addProperty("quotaPerOrder", conf.get("card_quota_per_order").getAsInt());
                cards.add(shown);
            }
        }
        return cards;
    }

    /** Withdrawal needs a bound card that takes withdrawals; without one the epay page is offered. */
    private JsonObject walletInfo() {
        JsonObject r = CbgStubServer.ok();
        r.add("balance_data", balanceData());
        r.addProperty("account_support_withdraw", cards(true).size() > 0);
        return r;
    }

    private JsonObject walletPayInfo() {
        JsonObject r = CbgStubServer.ok();
        r.addProperty("support_balance_pay", true);
        r.add("balance_data", balanceData());
        r.add("cards", cards(false));
        return r;
    }

    private JsonObject userCards(Map<String, String> p) {
        JsonObject r = CbgStubServer.ok();
        r.add("cards", cards("1".equals(p.get("support_withdraw"))));
        return r;
    }

    private static JsonObject bankEntry(JsonObject bank) {
        JsonObject shown = bank.deepCopy();
        shown.remove("bin");
        return shown;
    }

    private JsonObject banks() {
        JsonObject banks = new JsonObject();
        for (Map.Entry<String, JsonElement> type : conf.getAsJsonObject("banks").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement bank : type.getValue().getAsJsonArray()) {
                list.add(bankEntry(bank.getAsJsonObject()));
            }
            banks.add(type.getKey(), list);
        }
        JsonObject r = CbgStubServer.ok();
        r.add("bank_types", conf.getAsJsonArray("bank_types").deepCopy());
        r.add("banks", banks);
        return r;
    }

    private static boolean isCardNo(String cardNo) {
        return cardNo != null && cardNo.matches("\\d{12,19}");
    }

    /** The bank and card type of a card number, by its first six digits; null when unknown. */
    private JsonObject bankOf(String cardNo) {
        for (Map.Entry<String, JsonElement> type : conf.getAsJsonObject("banks").entrySet()) {
            for (JsonElement bank : type.getValue().getAsJsonArray()) {
                if (cardNo.startsWith(bank.getAsJsonObject().get("bin").getAsString())) {
                    return bank.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject queryCard(Map<String, String> p) {
        String cardNo = p.get("cardNo");
        if (!isCardNo(cardNo)) {
            return CbgStubServer.error("请输入正确的银行卡号");
        }
        JsonObject bank = bankOf(cardNo);
        JsonObject r = CbgStubServer.ok();
        if (bank != null) {
            r.add("card_info", bankEntry(bank));
        }
        return r;
    }

    /** Applies to bind a card: checks the form and keeps it until the SMS code confirms it. */
    private JsonObject signCard(Map<String, String> p) {
        for (String key : new String[]{"bankId", "card_type", "cardAccountName", "cardNo", "certNo", "mobilePhone"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) {
                return CbgStubServer.error("请填写完整的银行卡信息");
            }
        }
        if (!isCardNo(p.get("cardNo"))) {
            return CbgStubServer.error("请输入正确的银行卡号");
        }
        if (!p.get("certNo").trim().matches("\\d{17}[\\dXx]")) {
            return CbgStubServer.error("身份证号格式错误");
        }
        if (!p.get("mobilePhone").trim().matches("1\\d{10}")) {
            return CbgStubServer.error("手机号格式错误");
        }
        if ("credit".equals(p.get("card_type")) && (p.getOrDefault("validDate", "").isEmpty() || !p.getOrDefault("cvv2", "").matches("\\d{3}"))) {
            return CbgStubServer.error("信用卡有效期或安全码错误");
        }
        for (JsonElement card : wallet(user()).getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("_cardNo").getAsString().equals(p.get("cardNo"))) {
                return CbgStubServer.error("该银行卡已绑定");
            }
        }
        JsonObject signs = wallet(user()).getAsJsonObject("signs");
        String signId = String.format(Locale.US, "S%06d", signs.size() + 1);
        JsonObject sign = new JsonObject();
        for (String key : new String[]{"bankId", "card_type", "cardNo"}) {
            sign.addProperty(key, p.get(key));
        }
        signs.add(signId, sign);
        JsonObject signData = new JsonObject();
        signData.addProperty("signId", signId);
        JsonObject r = CbgStubServer.ok();
        r.add("sign_data", signData);
        return r;
    }

    /** The SMS code (six digits; no SMS leaves this stand-in) binds the card applied for. */
    private JsonObject verifySignCard(Map<String, String> p) {
        JsonObject wallet = wallet(user());
        JsonObject sign = wallet.getAsJsonObject("signs").getAsJsonObject(p.getOrDefault("signId", ""));
        if (sign == null) {
            return CbgStubServer.error("绑卡申请已失效，请重新申请");
        }
        if (!p.getOrDefault("authCode", "").matches("\\d{6}")) {
            return CbgStubServer.error("验证码错误");
        }
        JsonObject bank = null;
        for (JsonElement b : conf.getAsJsonObject("banks").getAsJsonArray(sign.get("card_type").getAsString())) {
            if (b.getAsJsonObject().get("bankId").getAsString().equals(sign.get("bankId").getAsString())) {
                bank = b.getAsJsonObject();
            }
        }
        if (bank == null) {
            return CbgStubServer.error("不支持该银行卡");
        }
        addCard(wallet, bank, sign.get("cardNo").getAsString(), p.get("signId"));
        wallet.getAsJsonObject("signs").remove(p.get("signId"));
        return CbgStubServer.ok();
    }

    /** Binds the card number of the bank to the wallet; id (the sign or bind id) makes its quickPayId. */
    private static void addCard(JsonObject wallet, JsonObject bank, String cardNo, String id) {
        JsonObject card = bankEntry(bank);
        card.addProperty("cardNoTail", cardNo.substring(cardNo.length() - 4));
        card.addProperty("quickPayId", String.format(Locale.US, "QP%s%s", id, cardNo.substring(cardNo.length() - 4)));
        card.addProperty("supportWithdraw", "debit".equals(bank.get("cardType").getAsString()));
        card.addProperty("_cardNo", cardNo);
        wallet.getAsJsonArray("cards").add(card);
    }

    private JsonObject card(String quickPayId) {
        for (JsonElement card : wallet(user()).getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("quickPayId").getAsString().equals(quickPayId)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject unsignCard(Map<String, String> p) {
        JsonObject card = card(p.get("quickPayId"));
        if (card == null) {
            return CbgStubServer.error("银行卡不存在");
        }
        wallet(user()).getAsJsonArray("cards").remove(card);
        return CbgStubServer.ok();
    }

    /** Takes the amount (yuan, up to two decimals) from the balance to a card that takes withdrawals. */
    private JsonObject withdraw(Map<String, String> p) {
        JsonObject card = card(p.get("quickPayId"));
        if (card == null || !card.get("supportWithdraw").getAsBoolean()) {
            return CbgStubServer.error("该银行卡不支持提现");
        }
        long fen;
        try {
            fen = new BigDecimal(p.getOrDefault("withdrawAmount", "")).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return CbgStubServer.error("提现金额格式错误");
        }
        JsonObject wallet = wallet(user());
        if (fen <= 0) {
            return CbgStubServer.error("提现金额必须大于0");
        }
        if (fen > wallet.get("balance_fen").getAsLong()) {
            return CbgStubServer.error("提现金额超过可用余额");
        }
        wallet.addProperty("balance_fen", wallet.get("balance_fen").getAsLong() - fen);
        JsonObject record = new JsonObject();
        record.addProperty("withdrawBank", card.get("bankName").getAsString());
        record.addProperty("bankAccount", "尾号" + card.get("cardNoTail").getAsString());
        record.addProperty("withdrawAmount", yuan(fen).substring(1));
        record.addProperty("withdrawTime", time(System.currentTimeMillis()));
        record.addProperty("withdrawState", "处理中");
        wallet.getAsJsonArray("withdraws").add(record);
        return CbgStubServer.ok();
    }

    private JsonObject withdrawHistory() {
        JsonArray history = new JsonArray();
        JsonArray all = wallet(user()).getAsJsonArray("withdraws");
        for (int i = all.size() - 1; i >= 0; i--) {
            history.add(all.get(i).deepCopy());
        }
        JsonObject r = CbgStubServer.ok();
        r.add("withdraw_history", history);
        return r;
    }

    // ---- formats --------------------------------------------------------------------------------

    private static String yuan(long fen) {
        return String.format(Locale.US, "¥%d.%02d", fen / 100, fen % 100);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
