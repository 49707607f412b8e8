/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.model.JsonBuilder: starts the
 * parameters of a payment-server request. */
package com.netease.epay.sdk.model;

import org.json.JSONObject;

public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JSONObject build() {
        return json;
    }
}
