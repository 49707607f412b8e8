/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the data a web page of the
 * SDK leaves for the app ("code|type|extra"), kept in the app's preferences under a session key. */
package com.netease.mpay.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class WebBridgeSession {
    private SharedPreferences prefs;
    private String key;

    public WebBridgeSession(Activity activity, String key) {
        this.prefs = activity.getSharedPreferences("mpay_web_bridge", Context.MODE_PRIVATE);
        this.key = key;
    }

    public String getSessionData() {
        return prefs.getString(key, null);
    }

    public void submit(String mobile, String code, String type, String extra) {
        prefs.edit().putString(key + "_mobile", mobile)
                .putString(key, code + "|" + type + "|" + extra).apply();
    }

    public static class SessionResult {
        private String code;
        private String type;
        private String extra;

        public static SessionResult parse(String data) {
            if (data == null) {
                return null;
            }
            String[] parts = data.split("\\|", -1);
            if (parts.length != 3) {
                return null;
            }
            SessionResult result = new SessionResult();
            result.code = parts[0];
            result.type = parts[1];
            result.extra = parts[2];
            return result;
        }

        public String getCode() {
            return code;
        }

        public String getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }
}
