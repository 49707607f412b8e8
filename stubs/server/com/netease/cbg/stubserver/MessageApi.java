package com.netease.cbg.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's endpoints for messages, push switch, feedback, upgrade and phone binding.
 * The mailbox of a signed-in user starts with the messages of cbg_server_message.json and gains one
 * for each of the user's orders that gets paid; reading and deleting change it. The SMS gateway
 * stand-in sends no SMS: the code it "sends" is the last six digits of the number it goes to, and
 * it sends one code a number and purpose at most every 60 seconds. The upgrade answer is served as
 * Center "android/upgrade.json" (where the start points the app's check_android_update_url2), its
 * apk under /files/; the data's release is offered only once "msg.upgrade.published" is set, so
 * that a start shows no upgrade dialog unless asked. State keys start with "msg.".
 */
final class MessageApi {
    private static final int PAGE_SIZE = 10;
    private static final long SMS_WAIT_MILLIS = 60 * 1000L;
    /** The upgrade answer's release; a test may set "msg.upgrade.min_version_code" to force it. */
    static final String MIN_VERSION_KEY = "msg.upgrade.min_version_code";
    static final String PUBLISHED_KEY = "msg.upgrade.published";

    private MessageApi() {
    }

    static void register(CbgStubServer server) {
        JsonObject data = CbgStubServer.load("/cbg_server_message.json");
        server.state.put("msg.templates", data.getAsJsonArray("messages"));
        registerMessages(server, data.getAsJsonArray("messages"));
        registerPush(server);
        registerUpgrade(server, data.getAsJsonObject("upgrade"));
        registerMobile(server);
    }

    /** The signed-in user (UserApi keeps it); null when nobody is signed in. */
    private static String user(CbgStubServer server) {
        return UserApi.user(server);
    }

    private static JsonObject sessionTimeout() {
        JsonObject r = new JsonObject();
        r.addProperty("status", 2);
        r.addProperty("msg", "登录超时，请重新登录");
        return r;
    }

    // ---- messages (product user_info.py) ----

    private static void registerMessages(CbgStubServer server, JsonArray templates) {
        server.on("user_info.py?my_messages", p -> {
            String user = user(server);
            if (user == null) {
                return sessionTimeout();
            }
            synchronized (server.state) {
                List<JsonObject> messages = new ArrayList<>();
                for (JsonObject m : mailbox(server, templates, user)) {
                    JsonObject listed = m.deepCopy();
                    listed.remove("detail");
                    messages.add(listed);
                }
                return CbgStubServer.page(messages, CbgStubServer.pageNumber(p), PAGE_SIZE, "messages");
            }
        });
        server.on("user_info.py?msg_detail", p -> withMessage(server, templates, p, (box, m) -> {
            m.addProperty("status", 2);
            return CbgStubServer.ok();
        }));
        server.on("user_info.py?rich_msg_detail", p -> withMessage(server, templates, p, (box, m) -> {
            JsonArray parts = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("detail")) {
                JsonObject part = e.getAsJsonObject().deepCopy();
                if (part.has("equipid")) {
                    part.add("value", equip(server, part.remove("equipid").getAsString()));
                } else if (part.has("orderid")) {
                    part.add("value", order(server, part.remove("orderid").getAsString()));
                }
                parts.add(part);
            }
            JsonObject r = CbgStubServer.ok();
            r.add("message", parts);
            return r;
        }));
        server.on("user_info.py?del_msg", p -> withMessage(server, templates, p, (box, m) -> {
            box.remove(m);
            return CbgStubServer.ok();
        }));
    }

    /** Unread messages of a user, for the user data's new_msg_cnt. */
    static int unreadCount(CbgStubServer server, String user) {
        synchronized (server.state) {
            int unread = 0;
            for (JsonObject m : mailbox(server, (JsonArray) server.state.get("msg.templates"), user)) {
                unread += m.get("status").getAsInt() == 1 ? 1 : 0;
            }
            return unread;
        }
    }

    /**
     * The user's mailbox, made from the data file's messages (all unread) on first use; each order
     * of the user that has been paid (TradeApi's "trade.orders", status 2) adds one message on top.
     */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> mailbox(CbgStubServer server, JsonArray templates, String user) {
        List<JsonObject> box = (List<JsonObject>) server.state.get("msg.box." + user);
        if (box == null) {
            box = new ArrayList<>();
            for (JsonElement e : templates) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("status", 1);
                box.add(m);
            }
            server.state.put("msg.box." + user, box);
        }
        Set<String> noted = (Set<String>) server.state.computeIfAbsent("msg.paid_orders." + user, k -> new HashSet<String>());
        Object orders = server.state.get("trade.orders");
        for (JsonObject order : orders == null ? new ArrayList<JsonObject>() : (List<JsonObject>) orders) {
            String id = order.get("orderid").getAsString();
            if (user.equals(order.get("_user").getAsString()) && order.get("status").getAsInt() == 2 && noted.add(id)) {
                box.add(0, paidOrderMessage(order));
            }
        }
        return box;
    }

    private static JsonObject paidOrderMessage(JsonObject order) {
        String text = "您购买的商品已付款成功，订单号" + order.get("orderid").getAsString() + "。";
        JsonObject m = new JsonObject();
        m.addProperty("msgid", "order-" + order.get("orderid").getAsString());
        m.addProperty("msg_sn", "");
        m.addProperty("product", order.get("product").getAsString());
        m.addProperty("serverid", order.get("serverid").getAsString());
        m.addProperty("server_name", order.get("server_name").getAsString());
        m.addProperty("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        m.addProperty("subject", "购买成功");
        m.addProperty("from_user_nickname", "系统");
        m.addProperty("message", text);
        m.addProperty("status", 1);
        JsonArray detail = new JsonArray();
        JsonObject words = new JsonObject();
        words.addProperty("component_type", 1);
        JsonObject value = new JsonObject();
        value.addProperty("text", text);
        words.add("value", value);
        detail.add(words);
        JsonObject link = new JsonObject();
        link.addProperty("component_type", 2);
        link.addProperty("orderid", order.get("orderid").getAsString());
        detail.add(link);
        m.add("detail", detail);
        return m;
    }

    /** The order as the user's order list shows it (TradeApi's own keys, "_...", left out). */
    @SuppressWarnings("unchecked")
    private static JsonObject order(CbgStubServer server, String orderid) {
        Object orders = server.state.get("trade.orders");
        JsonObject view = new JsonObject();
        for (JsonObject order : orders == null ? new ArrayList<JsonObject>() : (List<JsonObject>) orders) {
            if (orderid.equals(order.get("orderid").getAsString())) {
                for (Map.Entry<String, JsonElement> e : order.entrySet()) {
                    if (!e.getKey().startsWith("_")) {
                        view.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
            }
        }
        return view;
    }

    private interface MessageAction {
        JsonObject apply(List<JsonObject> box, JsonObject message);
    }

    /** Finds the message named by msg_sn, else by msgid, in the signed-in user's mailbox. */
    private static JsonObject withMessage(CbgStubServer server, JsonArray templates, Map<String, String> p, MessageAction action) {
        String user = user(server);
        if (user == null) {
            return sessionTimeout();
        }
        synchronized (server.state) {
            List<JsonObject> box = mailbox(server, templates, user);
            String sn = p.getOrDefault("msg_sn", "");
            String id = p.getOrDefault("msgid", "");
            for (JsonObject m : box) {
                boolean match = !sn.isEmpty() ? sn.equals(m.get("msg_sn").getAsString()) : !id.isEmpty() && id.equals(m.get("msgid").getAsString());
                if (match && (!p.containsKey("serverid") || p.get("serverid").equals(m.get("serverid").getAsString()))) {
                    return action.apply(box, m);
                }
            }
            return CbgStubServer.error("站内信不存在");
        }
    }

    private static JsonObject equip(CbgStubServer server, String equipid) {
        for (JsonElement e : server.data().getAsJsonArray("equips")) {
            if (equipid.equals(e.getAsJsonObject().get("equipid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    // ---- push token, push switch, feedback (Center) ----

    private static void registerPush(CbgStubServer server) {
        // ping reports the device's push token (util.Ping)
        server.on("ping", p -> {
            if (!p.getOrDefault("device_token", "").isEmpty()) {
                synchronized (server.state) {
                    server.state.put("msg.push.token." + p.get("device_id"), p.get("device_token"));
                }
            }
            return CbgStubServer.ok();
        });
        server.on("push_msg_switcher", p -> {
            String device = p.getOrDefault("device_id", "");
            String action = p.getOrDefault("do", "");
            if (device.isEmpty() || !(action.equals("open") || action.equals("close"))) {
                return CbgStubServer.error("参数错误");
            }
            synchronized (server.state) {
                server.state.put("msg.push.closed." + device, action.equals("close"));
            }
            return CbgStubServer.ok();
        });
        server.on("get_push_msg_status", p -> {
            JsonObject r = CbgStubServer.ok();
            synchronized (server.state) {
                r.addProperty("msg_switcher_status", Boolean.TRUE.equals(server.state.get("msg.push.closed." + p.get("device_id"))) ? 0 : 1);
            }
            return r;
        });
        server.on("suggest", p -> {
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) {
                return CbgStubServer.error("内容不能为空");
            }
            synchronized (server.state) {
                @SuppressWarnings("unchecked")
                List<String> all = (List<String>) server.state.computeIfAbsent("msg.suggestions", k -> new ArrayList<String>());
                all.add(content);
            }
            return CbgStubServer.ok();
        });
    }

    // ---- upgrade (the answer at check_android_update_url2; the apk under /files/) ----

    private static void registerUpgrade(CbgStubServer server, JsonObject release) {
        String apk = String.format("cbg-%s-%s.apk", release.get("new_version_name").getAsString(), release.get("new_version_code").getAsString());
        // The file registered here is apk_size zero bytes, so a download from new_version_portal
        // gets the announced length (new_version_byte_size reads this array's length) but no
        // installable package, unlike an update server, which serves the real apk.
        server.files.put(apk, new byte[release.get("apk_size").getAsInt()]);
        server.on("android/upgrade.json", p -> {
            int code = Integer.parseInt(p.getOrDefault("app_version_code", "0"));
            JsonObject r = CbgStubServer.ok();
            int latest;
            synchronized (server.state) {
                latest = server.state.containsKey(PUBLISHED_KEY) ? release.get("new_version_code").getAsInt() : 0;
            }
            r.addProperty("has_new_version", code < latest);
            if (code < latest) {
                r.addProperty("new_version_code", latest);
                r.add("new_version_name", release.get("new_version_name"));
                r.add("new_version_desc", release.get("new_version_desc"));
                r.addProperty("new_version_portal", server.url() + "/files/" + apk);
                r.addProperty("new_version_byte_size", server.files.get(apk).length);
                synchronized (server.state) {
                    Object min = server.state.get(MIN_VERSION_KEY);
                    r.addProperty("min_version_code", min != null ? Integer.parseInt(min.toString()) : release.get("min_version_code").getAsInt());
                }
            }
            return r;
        });
    }

    // ---- phone binding (Center mobile/*) ----

    private static void registerMobile(CbgStubServer server) {
        server.on("mobile/info", p -> withPhone(server, phone -> {
            JsonObject r = CbgStubServer.ok();
            r.addProperty("bind_status", phone.get("bind_status").getAsInt());
            for (String key : new String[]{"mobile", "default_mobile", "report_new_mobile"}) {
                if (phone.has(key)) {
                    r.addProperty(key, mask(phone.get(key).getAsString()));
                }
            }
            return r;
        }));
        server.on("mobile/send_bind_sms", p -> withPhone(server, phone -> phone.get("bind_status").getAsInt() != 0
                ? CbgStubServer.error("您已绑定手机") : sendSms(server, phone, "bind", p.get("mobile"))));
        server.on("mobile/bind", p -> withPhone(server, phone -> {
            JsonObject refused = checkCode(phone, "bind", p.get("mobile"), p.get("verify_code"));
            if (refused != null) {
                return refused;
            }
            phone.addProperty("bind_status", 1);
            phone.addProperty("mobile", p.get("mobile"));
            return CbgStubServer.ok();
        }));
        server.on("mobile/bind_default", p -> withPhone(server, phone -> {
            if (phone.get("bind_status").getAsInt() != 0 || !phone.has("default_mobile")) {
                return CbgStubServer.error("没有可绑定的手机号");
            }
            phone.addProperty("bind_status", 1);
            phone.add("mobile", phone.remove("default_mobile"));
            return CbgStubServer.ok();
        }));
        server.on("mobile/send_unbind_sms", p -> withPhone(server, phone -> phone.get("bind_status").getAsInt() != 1
                ? CbgStubServer.error("您未绑定手机") : sendSms(server, phone, "unbind", phone.get("mobile").getAsString())));
        server.on("mobile/unbind", p -> withPhone(server, phone -> {
            JsonObject refused = phone.get("bind_status").getAsInt() != 1 ? CbgStubServer.error("您未绑定手机")
                    : checkCode(phone, "unbind", phone.get("mobile").getAsString(), p.get("verify_code"));
            if (refused != null) {
                return refused;
            }
            phone.addProperty("bind_status", 0);
            phone.add("default_mobile", phone.remove("mobile"));
            return CbgStubServer.ok();
        }));
        server.on("mobile/send_report_lost_sms", p -> withPhone(server, phone -> phone.get("bind_status").getAsInt() != 1
                ? CbgStubServer.error("您未绑定手机") : sendSms(server, phone, "report_lost", p.get("mobile"))));
        server.on("mobile/report_lost", p -> withPhone(server, phone -> {
            JsonObject refused = phone.get("bind_status").getAsInt() != 1 ? CbgStubServer.error("您未绑定手机")
                    : checkCode(phone, "report_lost", p.get("mobile"), p.get("verify_code"));
            if (refused != null) {
                return refused;
            }
            phone.addProperty("bind_status", 2);
            phone.addProperty("report_new_mobile", p.get("mobile"));
            return CbgStubServer.ok();
        }));
        server.on("mobile/cancel_report_lost", p -> withPhone(server, phone -> {
            if (phone.get("bind_status").getAsInt() != 2) {
                return CbgStubServer.error("您没有挂失手机");
            }
            phone.addProperty("bind_status", 1);
            phone.remove("report_new_mobile");
            return CbgStubServer.ok();
        }));
    }

    private interface PhoneAction {
        JsonObject apply(JsonObject phone);
    }

    /** The signed-in user's phone record: bind_status 0 none, 1 bound, 2 reported lost. */
    private static JsonObject withPhone(CbgStubServer server, PhoneAction action) {
        String user = user(server);
        if (user == null) {
            return sessionTimeout();
        }
        synchronized (server.state) {
            JsonObject phone = (JsonObject) server.state.computeIfAbsent("msg.phone." + user, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("bind_status", 0);
                return o;
            });
            return action.apply(phone);
        }
    }

    private static JsonObject sendSms(CbgStubServer server, JsonObject phone, String purpose, String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return CbgStubServer.error("请输入正确的手机号");
        }
        JsonObject last = phone.getAsJsonObject("sms_" + purpose);
        long now = System.currentTimeMillis();
        if (last != null && last.get("mobile").getAsString().equals(mobile) && now - last.get("time").getAsLong() < SMS_WAIT_MILLIS) {
            return CbgStubServer.error("验证码已发送，请稍后再试");
        }
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", mobile);
        sms.addProperty("code", mobile.substring(mobile.length() - 6));
        sms.addProperty("time", now);
        phone.add("sms_" + purpose, sms);
        synchronized (server.state) {
            @SuppressWarnings("unchecked")
            List<String> sent = (List<String>) server.state.computeIfAbsent("msg.sms.sent", k -> new ArrayList<String>());
            sent.add(purpose + ":" + mobile);
        }
        return CbgStubServer.ok();
    }

    private static JsonObject checkCode(JsonObject phone, String purpose, String mobile, String code) {
        JsonObject sms = phone.getAsJsonObject("sms_" + purpose);
        if (sms == null || !sms.get("mobile").getAsString().equals(mobile) || !sms.get("code").getAsString().equals(code)) {
            return CbgStubServer.error("验证码错误");
        }
        phone.remove("sms_" + purpose);
        return null;
    }

    /** 13812345678 is shown as 138****5678. */
    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }
}
