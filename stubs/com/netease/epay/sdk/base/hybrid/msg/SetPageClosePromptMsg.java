/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.hybrid.msg.SetPageClosePromptMsg:
 * a page's request to be asked about before it closes (status 1) or not. */
package com.netease.epay.sdk.base.hybrid.msg;

import org.json.JSONObject;

public class SetPageClosePromptMsg {
    public int status;
    public String title;

    public SetPageClosePromptMsg(JSONObject json) {
        status = json.optInt("status");
        title = json.optString("title");
    }
}
