/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.hybrid.msg.OpenOuterAPPMsg:
 * a page's request to open another app, or a web address when that app is missing. */
package com.netease.epay.sdk.base.hybrid.msg;

import org.json.JSONObject;

public class OpenOuterAPPMsg {
    public String packageName;
    public String openURL;
    public String backupURL;

    public OpenOuterAPPMsg(JSONObject json) {
        packageName = json.optString("packageName");
        openURL = json.optString("openURL");
        backupURL = json.optString("backupURL");
    }
}
