/*
 * Holds one advertisement entry parsed from JSON, with constants for the known type values. When
 * the static Thunder is set, parseAdvertise asks ThunderUtil.canDrop (with id 1770) and, on true,
 * returns drop's result cast to Advertise instead of parsing. Otherwise it reads the fields from
 * the JSON object.
 */
package com.netease.cbg.models;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise {
    public static final String TYPE_GAME_DETAIL = "game_detail";
    public static final String TYPE_DO_NOTHING = "donothing";
    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_BROWSER = "browser";
    public static final String TYPE_GO_TO_APP = "go_to_app";
    public static final String TYPE_GO_TO_PRODUCT = "go_to_product";
    /**
     * Static hook shared by every caller; while it is null, parsing always takes the default JSON
     * path.
     */
    public static Thunder thunder;
    public String type;
    public String url;
    public String webUrl;
    public String webUrlOpenType;
    public String title;
    public String packageName;
    public String product;

    public static Advertise parseAdvertise(JSONObject json) throws JSONException {
        if (thunder != null) {
            Class[] argClass = {JSONObject.class};
            // The argument values and their declared types are passed side by side in the same
            // order, once for canDrop and again for drop.
            if (ThunderUtil.canDrop(new Object[]{json}, argClass, null, thunder, true, 1770)) {
                return (Advertise) ThunderUtil.drop(new Object[]{json}, argClass, null, thunder,
                        true, 1770);
            }
        }
        Advertise ad = new Advertise();
        // "type" is the only required key; getString throws JSONException when it is absent.
        ad.type = json.getString("type");
        // isNull is true for an absent key or a JSON null, so optional fields stay null rather
        // than throwing.
        if (!json.isNull("url")) {
            ad.url = json.getString("url");
        }
        if (!json.isNull("web_url")) {
            ad.webUrl = json.getString("web_url");
        }
        if (!json.isNull("web_url_open_type")) {
            ad.webUrlOpenType = json.getString("web_url_open_type");
        }
        if (!json.isNull("title")) {
            ad.title = json.getString("title");
        }
        if (!json.isNull("package")) {
            ad.packageName = json.getString("package");
        }
        if (!json.isNull("product")) {
            ad.product = json.getString("product");
        }
        return ad;
    }
}
