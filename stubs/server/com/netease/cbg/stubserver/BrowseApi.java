package com.netease.cbg.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's endpoints for listings, filters and search (query.py): the listings on
 * sale that match the request's conditions, in the asked order, one page at a time. Its own data
 * (cbg_server_browse.json): the kinds' children (a parent kind matches its children), the
 * overall-search acts and the kind each one searches, each item name's equip type, the sort
 * headers, the default order ("default": the order of the data file) and the buy helper a list of
 * one storage type offers (3, game coin: the quick coin buy header).
 */
final class BrowseApi {
    private static final int PAGE_SIZE = 15;
    /** Numeric fields a request can bound with FIELD_min / FIELD_max or ask exactly with FIELD. */
    private static final String[] NUMBERS = {"price", "level", "collect_num", "storage_type"};
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private BrowseApi() {
    }

    static void register(CbgStubServer server) {
        JsonObject browse = CbgStubServer.load("/cbg_server_browse.json");
        // plain query.py only: other acts are another area's, or unknown (404)
        server.on("query.py", params -> params.getOrDefault("act", "").isEmpty() ? query(server, browse, params) : null);
        server.on("query.py?keyword_query", params -> params.getOrDefault("keyword", "").trim().isEmpty()
                ? CbgStubServer.error("请输入搜索关键字") : query(server, browse, params));
        server.on("query.py?get_hotwords", params -> hotwords(server, params));
        for (Map.Entry<String, JsonElement> act : browse.getAsJsonObject("overall_search_acts").entrySet()) {
            // a cross-server search of one top kind: without a chosen kind, the whole kind
            server.on("query.py?" + act.getKey(), params -> {
                if (params.getOrDefault("kindid", "").isEmpty()) {
                    params.put("kindid", act.getValue().getAsString());
                }
                return query(server, browse, params);
            });
        }
    }

    /** The listings on sale that match every condition of the request. */
    static List<JsonObject> find(CbgStubServer server, JsonObject browse, Map<String, String> params) {
        Set<String> kinds = kinds(browse, params.get("kindid"));
        Set<String> servers = list(params.get("serverid"));
        Set<String> types = list(params.get("equip_type"));
        String keyword = params.getOrDefault("keyword", "").trim();
        String fairShow = params.getOrDefault("pass_fair_show", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("equips")) {
            JsonObject equip = e.getAsJsonObject();
            if ((equip.has("status") && equip.get("status").getAsInt() != 2)
                    || !(kinds.isEmpty() || kinds.contains(equip.get("kindid").getAsString()))
                    || !(servers.isEmpty() || servers.contains(equip.get("serverid").getAsString()))
                    || !(types.isEmpty() || types.contains(equipType(browse, equip)))
                    || !(keyword.isEmpty() || text(equip, "format_equip_name").contains(keyword)
                    || text(equip, "desc_sumup").contains(keyword))
                    || !(fairShow.isEmpty() || fairShow.equals(text(equip, "pass_fair_show")))
                    || !inBounds(equip, params)) {
                continue;
            }
            found.add(equip);
        }
        return found;
    }

    /** query.py: the matching listings, sorted by orderby ("field ASC|DESC", else the default), paged. */
    private static JsonObject query(CbgStubServer server, JsonObject browse, Map<String, String> params) {
        List<JsonObject> found = find(server, browse, params);
        String[] order = params.getOrDefault("orderby", "").trim().split("\\s+");
        JsonArray headers = browse.getAsJsonArray("order_headers");
        if (!sortable(headers, order[0])) {
            order = browse.get("default_order").getAsString().split("\\s+");
        }
        String field = order[0];
        boolean desc = order.length > 1 && "DESC".equalsIgnoreCase(order[1]);
        Comparator<JsonObject> by = "create_time".equals(field)
                ? Comparator.comparing((JsonObject o) -> text(o, field))
                : Comparator.comparingDouble((JsonObject o) -> number(o, field));
        found.sort(desc ? by.reversed() : by);
        JsonObject r = CbgStubServer.page(found, CbgStubServer.pageNumber(params), CbgStubServer.pageSize(params, PAGE_SIZE), "equip_list");
        r.add("order_headers", headers);
        r.addProperty("order_field", field);
        r.addProperty("order_direction", desc ? "DESC" : "ASC");
        JsonObject helpers = browse.getAsJsonObject("buy_helper_types");
        String storageType = params.getOrDefault("storage_type", "").trim();
        if (helpers.has(storageType)) {
            r.addProperty("buy_helper_type", helpers.get(storageType).getAsString());
        }
        return r;
    }

    /** query.py?act=get_hotwords: the names of listings on sale that contain the typed keyword. */
    private static JsonObject hotwords(CbgStubServer server, Map<String, String> params) {
        String keyword = params.getOrDefault("keyword", "").trim();
        Set<String> words = new LinkedHashSet<>();
        if (!keyword.isEmpty()) {
            for (JsonElement e : server.data().getAsJsonArray("equips")) {
                String name = text(e.getAsJsonObject(), "format_equip_name");
                if (name.contains(keyword)) {
                    words.add(name);
                }
            }
        }
        JsonArray hotwords = new JsonArray();
        words.forEach(hotwords::add);
        JsonObject r = CbgStubServer.ok();
        r.add("hotwords", hotwords);
        return r;
    }

    private static boolean sortable(JsonArray headers, String field) {
        for (JsonElement header : headers) {
            if (header.getAsJsonObject().get("field").getAsString().equals(field)) {
                return true;
            }
        }
        return false;
    }

    /** The asked kinds (a comma list), each with its children; empty or 0 means every kind. */
    private static Set<String> kinds(JsonObject browse, String wanted) {
        Set<String> kinds = new HashSet<>();
        JsonObject children = browse.getAsJsonObject("kind_children");
        for (String kind : list(wanted)) {
            kinds.add(kind);
            if (children.has(kind)) {
                for (JsonElement child : children.getAsJsonArray(kind)) {
                    kinds.add(child.getAsString());
                }
            }
        }
        return kinds;
    }

    /** A comma list of ids; an empty value, 0 or -1 asks for none in particular. */
    private static Set<String> list(String value) {
        Set<String> ids = new HashSet<>();
        if (value != null) {
            for (String id : value.split(",")) {
                if (!id.trim().isEmpty() && !"0".equals(id.trim()) && !"-1".equals(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static String equipType(JsonObject browse, JsonObject equip) {
        if (equip.has("equip_type")) {
            return text(equip, "equip_type");
        }
        JsonObject types = browse.getAsJsonObject("equip_types");
        String name = text(equip, "format_equip_name");
        return types.has(name) ? types.get(name).getAsString() : "";
    }

    /** FIELD_min / FIELD_max bound a numeric field, FIELD asks for it exactly; empty values are ignored. */
    private static boolean inBounds(JsonObject equip, Map<String, String> params) {
        for (String field : NUMBERS) {
            double value = number(equip, field);
            String min = params.getOrDefault(field + "_min", "");
            String max = params.getOrDefault(field + "_max", "");
            String exact = params.getOrDefault(field, "");
            if ((!min.isEmpty() && value < Double.parseDouble(min))
                    || (!max.isEmpty() && value > Double.parseDouble(max))
                    || (!exact.isEmpty() && value != Double.parseDouble(exact))) {
                return false;
            }
        }
        return true;
    }

    /** A numeric field; an item's level, where it has none, is the number in its level_desc. */
    private static double number(JsonObject equip, String field) {
        if (equip.has(field)) {
            return equip.get(field).getAsDouble();
        }
        if ("level".equals(field)) {
            Matcher m = NUMBER.matcher(text(equip, "level_desc"));
            if (m.find()) {
                return Double.parseDouble(m.group());
            }
        }
        return 0;
    }

    private static String text(JsonObject equip, String field) {
        return equip.has(field) && !equip.get(field).isJsonNull() ? equip.get(field).getAsString() : "";
    }
}
