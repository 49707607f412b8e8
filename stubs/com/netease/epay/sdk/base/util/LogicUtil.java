/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.util.LogicUtil: small
 * helpers of the SDK's flows. */
package com.netease.epay.sdk.base.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class LogicUtil {

    /**
     * Ends the pay session: what it learnt about the account is forgotten.
     */
    public static void finishPay() {
        BaseData.hasShortPwd = false;
    }

    public static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog over the activity; nothing is shown over a finishing activity.
     */
    public static void showFragmentInActivity(DialogFragment fragment, FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
