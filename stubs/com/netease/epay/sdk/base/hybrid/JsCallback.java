/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.hybrid.JsCallback: answers
 * a request a web page made to the SDK. */
package com.netease.epay.sdk.base.hybrid;

import org.json.JSONObject;

public interface JsCallback {
    void confirm(JSONObject response);
}
