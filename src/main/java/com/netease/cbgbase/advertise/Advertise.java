/*
 * Turns one advert JSON object into a plain field holder and decides whether it may be shown.
 * parse copies the fields with defaults, clamps the display time and reads optional version
 * bounds. parseSupported and parseList then drop adverts outside the app's version range or past
 * their end time. checkTags filters by the current user's tags. checkAdvertiseShowTime reads the
 * per-advert counts and click flags kept by AdvertiseSetting, so those records must be written
 * elsewhere for the limits to take effect.
 */
package com.netease.cbgbase.advertise;

import android.text.TextUtils;

import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.common.JsonConfig;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertise {
    public static final String TYPE_WEBVIEW = "webview"; //内置Webview
    public static final String TYPE_BROWSER = "browser"; //外部浏览器
    public static final String TYPE_TOPIC = "topic";    //话题
    public static final String TYPE_HTML = "html";      //HTML内容
    public static final String TYPE_DO_NOTHING = "donothing";
    public static final String TYPE_INNER_ACTION = "inner_action";

    /**
     * Bounds in milliseconds; parse clamps showMilliseconds into this range.
     */
    public static final int MIN_LOADING_ADVERTISE_TIME = 1000;
    public static final int MAX_LOADING_ADVERTISE_TIME = 5000;

    public String icon;
    public String url;
    public String title;
    public String content;
    public String time_desc;
    public String type;
    public int id;
    public int time;
    public boolean is_invalid;
    public int showMilliseconds; // 显示时间
    public int showTimesPerDay; // 每天显示次数
    public JsonConfig extraConfig; // config 配置
    /**
     * isTimeEnd compares this with System.currentTimeMillis, so it is in milliseconds; 0 means the
     * advert never ends.
     */
    public long end_timestamp; //广告失效时间
    private List<String> disableUserTags; // 黑名单列表
    private List<String> displayUserTags; // 白名单列表
    private String source;
    /**
     * These defaults accept every version; parse replaces them from "x.y.z" strings, or sets both
     * to 0 when a bound is malformed.
     */
    private int maxVersion = Integer.MAX_VALUE;
    private int minVersion = 0;

    public boolean isVersionSupport() {
        // The version code is divided by 10 before comparing, so a code of 1234 becomes 123 and is
        // accepted when min_app_version is "1.2.3" (parsed to 123).
        return AppUtil.getVersionCode(CbgBase.getContext()) / 10 >= minVersion && AppUtil.getVersionCode(CbgBase.getContext()) / 10 <= maxVersion;
    }

    private static boolean isVersionFormat(String value) {
        return Pattern.matches("^[1-9].[0-9].[0-9]$", value);
    }

    public static int parserVersion(String value) {
        // Removes the dots and decodes the digits, so "2.1.0" becomes 210; because isVersionFormat
        // requires a leading digit from 1 to 9, Integer.decode never sees a leading zero.
        return Integer.decode(value.replace(".", ""));
    }

    public static Advertise parseSupported(JSONObject object, String source) {
        Advertise advertise = parse(object, source);
        if (advertise != null && advertise.isVersionSupport() && !advertise.isTimeEnd()) {
            return advertise;
        }
        return null;
    }

    public static Advertise parse(JSONObject object, String source) {
        Advertise advertise = new Advertise();
        // Absent fields fall back to the opt defaults: empty strings, 0 and false, with type
        // falling back to donothing.
        advertise.type = object.optString("type", TYPE_DO_NOTHING);
        advertise.id = object.optInt("id");
        advertise.icon = object.optString("icon");
        advertise.url = object.optString("url");
        advertise.title = object.optString("title");
        advertise.content = object.optString("content");
        advertise.time_desc = object.optString("time_desc");
        advertise.time = object.optInt("time");
        advertise.is_invalid = object.optBoolean("is_invalid");
        advertise.end_timestamp = object.optLong("end_timestamp");

        boolean successfully = true;
        try {
            String max = object.optString("max_app_version");
            String min = object.optString("min_app_version");
            if (!TextUtils.isEmpty(max)) {
                if (isVersionFormat(max)) {
                    advertise.maxVersion = parserVersion(max);
                } else {
                    successfully = false;
                }
            }
            if (!TextUtils.isEmpty(min)) {
                if (isVersionFormat(min)) {
                    advertise.minVersion = parserVersion(min);
                } else {
                    successfully = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            successfully = false;
        }

        // A malformed or unparsable bound sets both limits to 0, so isVersionSupport then rejects
        // any app whose version code is 10 or more.
        if (!successfully) {
            advertise.minVersion = 0;
            advertise.maxVersion = 0;
        }

        // A missing value is -1, which the clamp below raises to 1000; a value of 8000 would be
        // cut to 5000.
        advertise.showMilliseconds = object.optInt("show_milliseconds", -1);
        advertise.showTimesPerDay = object.optInt("show_times_per_day", 1);
        if (object.has("disable_user_tags")) {
            advertise.disableUserTags = JsonUtil.parseList(object.optString("disable_user_tags"), String[].class);
        }
        if (object.has("display_user_tags")) {
            advertise.displayUserTags = JsonUtil.parseList(object.optString("display_user_tags"), String[].class);
        }

        if (advertise.showMilliseconds < Advertise.MIN_LOADING_ADVERTISE_TIME) {
            advertise.showMilliseconds = Advertise.MIN_LOADING_ADVERTISE_TIME;
        } else if (advertise.showMilliseconds > Advertise.MAX_LOADING_ADVERTISE_TIME) {
            advertise.showMilliseconds = Advertise.MAX_LOADING_ADVERTISE_TIME;
        }


        // extraConfig is built from the whole advert object, so checkAdvertiseShowTime can reach
        // keys that are not copied into fields.
        advertise.extraConfig = new JsonConfig(object);
        advertise.source = source;
        return advertise;
    }

    public static List<Advertise> parseList(JSONArray objects, String source) throws JSONException {
        List<Advertise> advertises = new ArrayList<Advertise>();
        // A null array returns null rather than an empty list; the loop condition then skips all
        // iterations.
        if (objects == null) {
            advertises = null;
        }
        for (int i = 0; objects != null && i < objects.length(); ++i) {
            // getJSONObject throws JSONException for an element that is not an object, which
            // aborts the whole list.
            Advertise advise = Advertise.parse(objects.getJSONObject(i), source);
            if (advise != null && advise.isVersionSupport() && !advise.isTimeEnd()) {
                advertises.add(advise);
            }
        }
        return advertises;
    }

    public boolean isTimeEnd() {
        return end_timestamp > 0 && end_timestamp < System.currentTimeMillis();
    }


    /**
     * Only reads the stored records and never updates them; callers must record shows and clicks
     * through AdvertiseSetting.
     */
    public boolean checkAdvertiseShowTime() {

        // A missing or non-positive limit becomes 1, so by default an advert shows at most once
        // per day.
        int limitTimes = extraConfig.getInt("day_show_limit_times");
        if (limitTimes <= 0) limitTimes = 1;
        // 超过 daily show Time
        if (limitTimes <= AdvertiseSetting.getInstance().getAdvertiseTodayShowTimes(this)) {
            return false;
        }
        // 如果配置点击一次之后就不展示，并且点击过，则永远不展示
        if (extraConfig.getBoolean("is_hide_after_click") && AdvertiseSetting.getInstance().hasAdvertiseClickedOnce(this)) {
            return false;
        }
        // 如果配置当天点击一次后今天就不展示，并且今天已经点击过，则今天就不展示
        if (extraConfig.getBoolean("is_today_hide_after_click") && AdvertiseSetting.getInstance().hasAdvertiseTodayClicked(this)) {
            return false;
        }

        return true;
    }

    /**
     * Null tags are treated as an empty set, which passes when there is no whitelist but fails
     * when one exists.
     */
    public boolean checkTags(Set<String> curTags) {
        if (curTags == null) {
            curTags = new HashSet<String>();
        }

        // The blacklist is checked first, so a tag found on both lists still hides the advert.
        if (hasBlack()) {
            for (String item : curTags) {
                if (disableUserTags.contains(item)) {
                    return false; // 在 disable 名单中，不展示
                }
            }
        }

        if (hasWhite()) {
            for (String item : curTags) {
                if (displayUserTags.contains(item)) {
                    return true; // 不disable的，在白名单中
                }
            }
            return false; // 白名单里面没有这个标签
        }
        return true; // 黑白名单都为空
    }

    public boolean hasBlack() {
        return disableUserTags != null && disableUserTags.size() > 0;
    }

    public boolean hasWhite() {
        return displayUserTags != null && displayUserTags.size() > 0;
    }
}
