/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.hybrid.msg.SetWebViewOptionMsg:
 * a page's request to hide or show the screen's left buttons. */
package com.netease.epay.sdk.base.hybrid.msg;

import org.json.JSONObject;

public class SetWebViewOptionMsg {
    public boolean hideLeftBtns;

    public SetWebViewOptionMsg(JSONObject json) {
        hideLeftBtns = json.optBoolean("hideLeftBtns");
    }
}
