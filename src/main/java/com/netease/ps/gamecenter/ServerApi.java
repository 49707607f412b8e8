/*
 * Fetches the game center's JSON from a server, parses it into DataStructure objects, and calls
 * analytics URLs. Every request first goes through getStatisticsUrl, which appends the device's
 * udid, imei and mac to the query. Any fetch failure is logged and rethrown as a
 * ServerApiException whose message is a localized string picked by failure code. Parsing is strict
 * for required keys, so a missing one fails the whole parse. Optional keys fall back to null,
 * empty or default values.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.content.res.Resources;

import com.netease.ps.widget.FetchUrl;
import com.netease.ps.widget.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    /**
     * Checked error whose reason is a user-facing string from the app resources rather than the
     * underlying exception text.
     */
    public static final class ServerApiException extends Exception {
        private static final long serialVersionUID = -6503056595107973622L;
        private String reason;

        public ServerApiException(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }

    private Context context;
    private Resources resources;

    public ServerApi(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    /**
     * Returns the body unparsed; device identifiers are added to the URL before the request, and a
     * fetch error is logged and then rethrown.
     */
    public String getGameCenterJson(String url) throws ServerApiException {
        String raw;
        try {
            raw = FetchUrl.fetchUrl200(0, getStatisticsUrl(url, context), null, null, 7000, 7000);
        } catch (FetchUrl.FetchUrlException e) {
            Logging.logStackTrace(e);
            throw new ServerApiException(getFetchErrorMessage(e.getCode()));
        }
        return raw;
    }

    /**
     * Fetch then parse: network failures come from the fetch step, malformed or incomplete JSON
     * from the parse step, both as ServerApiException.
     */
    public DataStructure.GameCenterInfo getGameCenterInfo (String url) throws ServerApiException {
        String raw = getGameCenterJson(url);
        return parseGameCenterInfo(raw);
    }


    /**
     * Builds one AppInfo. id, local_icon and latest_activity are optional and become null when
     * absent; every other key read here is required, and a missing one throws JSONException to the
     * caller.
     */
    public static DataStructure.AppInfo getAppInfoFromJson(JSONObject obj) throws JSONException {
        DataStructure.AppInfo app = new DataStructure.AppInfo();

        try {
            app.id = obj.getString("id");
        } catch (JSONException e) { app.id = null; }

        app.name = obj.getString("name");
        app.packageName = obj.getString("package");
        app.iconUrl = obj.getString("icon_url");
        try {
            app.localIcon = obj.getString("local_icon");
        } catch (JSONException e) {
            app.localIcon = null;
        }
        // landscape is an integer flag, and any non-zero value means landscape.
        app.isLandscape = obj.getInt("landscape") != 0;
        app.intro = obj.getString("short_description");
        try {
            app.latestActivity = obj.getString("latest_activity");
        } catch (JSONException e) {
            app.latestActivity = null;
        }
        app.desc = obj.getString("detail_description");
        app.downloadTips = obj.getString("download_tips");
        app.downloadUrl = obj.getString("download_url");
        app.visitUrl = obj.getString("visit_url");
        app.extraInfo = obj.getString("extra_info");
        JSONArray screenshots = obj.getJSONArray("screen_shots");
        app.screenshots = new ArrayList<DataStructure.ScreenshotInfo>();
        for (int j = 0; j < screenshots.length(); j ++) {
            // Each screenshot takes the app's orientation, so isLandscape has to be set before
            // this loop.
            app.screenshots.add(new DataStructure.ScreenshotInfo(screenshots.getString(j), app.isLandscape));
        }

        // Videos start as an empty list and an empty config, so neither is null when the video key
        // is absent or its playlist cannot be read.
        app.videos = new ArrayList<DataStructure.VideoInfo>();
        app.videoConfig = new DataStructure.VideoConfig(); // video 字段可能不存在.
        JSONObject videoConf = null;
        try {
            videoConf = obj.getJSONObject("video");
        } catch (JSONException e) {
            videoConf = null;
        }
        if (videoConf != null) {
            // Once a video object exists, width and height are required; only a missing or
            // unreadable playlist is tolerated, and it is just logged.
            app.videoConfig.width = videoConf.getInt("width");
            app.videoConfig.height = videoConf.getInt("height");
            try {
                JSONArray videos = videoConf.getJSONArray("playlist");
                app.videos = parseVideoList(videos);
            } catch (JSONException e) {
                Logging.logStackTrace(e);
            }
        }

        return app;
    }

    /**
     * Each playlist entry is parsed on its own: an entry without cover or video is logged and
     * skipped, and the rest are still returned.
     */
    private static ArrayList<DataStructure.VideoInfo> parseVideoList(JSONArray videos) {
        ArrayList<DataStructure.VideoInfo> videoList = new ArrayList<>();
        for (int i = 0; i < videos.length(); i ++) {
            JSONObject video = null;
            try {
                video = videos.getJSONObject(i);
                // mode is true only for the value 1. A missing landscape defaults to 1 and so
                // counts as landscape. video-lo falls back to null and finale to an empty string.
                videoList.add(new DataStructure.VideoInfo(
                        video.getString("cover"),
                        video.getString("video"),
                        // 低清视频
                        getJobjStr(video, "video-lo", null),
                        // 最后的结尾图.
                        getJobjStr(video, "finale", ""),
                        getJobjInt(video, "mode", 0) == 1,
                        getJobjInt(video, "landscape", 1) != 0
                ));
            } catch (JSONException e) {
                Logging.logStackTrace(e);
            }
        }
        return videoList;
    }

    /**
     * Returns defaultValue without logging when the key is missing or cannot be read as an
     * integer.
     */
    public static Integer getJobjInt(JSONObject video, String key, Integer defaultValue) {
        try {
            return video.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Unlike getJobjInt, a missing key is logged as a stack trace before the default is returned.
     */
    public static String getJobjStr(JSONObject video, String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = video.getString(key);
        } catch (JSONException e) {
            Logging.logStackTrace(e);
        }
        return value;
    }

    /**
     * The three lists are created first, so they stay empty rather than null when their arrays are
     * absent. version is required. applications, game_tools and recommended_applications are each
     * optional, but any error inside them fails the whole parse with the generic parse-error
     * message.
     */
    public DataStructure.GameCenterInfo parseGameCenterInfo(String raw) throws ServerApiException {
        DataStructure.GameCenterInfo info = new DataStructure.GameCenterInfo();
        info.apps = new ArrayList<DataStructure.AppInfo>();
        info.gameTools = new ArrayList<>();
        info.recommends = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(raw);
            info.version = obj.getString("version");
            if (obj.has("applications")) {
                JSONArray apps = obj.getJSONArray("applications");
                for (int i = 0; i < apps.length(); i ++) {
                    JSONObject app = apps.getJSONObject(i);
                    info.apps.add(getAppInfoFromJson(app));
                }
            }

            if (obj.has("game_tools")) {
                JSONArray tools = obj.getJSONArray("game_tools");
                for (int i = 0; i < tools.length(); i++) {
                    JSONObject tool = tools.getJSONObject(i);
                    // Game tools share the app JSON layout and go through the same parser.
                    info.gameTools.add(getAppInfoFromJson(tool));
                }
            }

            if (obj.has("recommended_applications")) {
                JSONArray recommended = obj.getJSONArray("recommended_applications");
                for (int i = 0; i < recommended.length(); i ++) {
                    JSONObject reco = recommended.getJSONObject(i);
                    DataStructure.RecommendedInfo rInfo = new DataStructure.RecommendedInfo();
                    rInfo.action = reco.getString("action");
                    rInfo.imageUrl = reco.getString("image_url");
                    try {
                        // target is optional and becomes null when absent, while action, image_url
                        // and url are required.
                        rInfo.target = reco.getString("target");
                    } catch (JSONException e) {
                        rInfo.target = null;
                    }
                    rInfo.url = reco.getString("url");
                    // An empty url is stored as null, so callers only need a null check.
                    if (rInfo.url.equals("")) {
                        rInfo.url = null;
                    }
                    info.recommends.add(rInfo);
                }
            }
        } catch (JSONException e) {
            Logging.logStackTrace(e);
            throw new ServerApiException(resources.getString(R.string.ntes_ps_gamecenter__serverapi_parse_error));
        }
        return info;
    }

    /**
     * 访问统计地址, 附带 udid、imei 与 mac.
     * @param url
     * @throws ServerApiException
     */
    public void visitAppAnalyticsUrl(String url) throws ServerApiException {
        try {
            // The response is neither read nor returned; only a failure matters, and it is
            // rethrown the same way as in getGameCenterJson.
            FetchUrl.fetchUrl(0, getStatisticsUrl(url, context), null, null, 7000, 7000, true);
        } catch (FetchUrl.FetchUrlException e) {
             Logging.logStackTrace(e);
             throw new ServerApiException(getFetchErrorMessage(e.getCode()));
        }
    }

    /**
     * FetchUrl failure codes 1, 2, 3, 5 and 7 each get their own message; any other code, such as
     * 4 or 6, gets the unknown-error message.
     */
    private String getFetchErrorMessage(int code) {
        if (code == 3) {
            return resources.getString(R.string.ntes_ps_gamecenter__fetchurl_server_read_error);
        } else if (code == 2) {
            return resources.getString(R.string.ntes_ps_gamecenter__fetchurl_server_error);
        } else if(code == 5) {
            return resources.getString(R.string.ntes_ps_gamecenter__fetchurl_client_protocol_error);
        } else if (code == 1) {
            return resources.getString(R.string.ntes_ps_gamecenter__fetchurl_param_encoding_error);
        } else if (code == 7) {
            return resources.getString(R.string.ntes_ps_gamecenter__fetchurl_request_method_not_allowed);
        } else {
            return resources.getString(R.string.ntes_ps_gamecenter__fetchurl_unknown_error);
        }
    }

    /**
     * Missing identifiers become empty strings, so all three keys are always present. For example,
     * udid abc with no imei or mac gives udid=abc&imei=&mac=, which FetchUrl.addToQuery adds to
     * the URL's query.
     */
    public static final String getStatisticsUrl(String url, Context context) {
        String udid = UdidLib.getUdid(context);
        String imei = UdidLib.getIMEI(context);
        String mac = UdidLib.getMac(context);
        if (udid == null) {
            udid = "";
        }
        if (imei == null) {
            imei = "";
        }
        if (mac == null) {
            mac = "";
        }
        final String suffix = "udid=" + udid + "&imei=" + imei + "&mac=" + mac;
        return FetchUrl.addToQuery(url, suffix);
    }
}
