/*
 * Exposes a small command set to a web page: dispatch takes a JSON string with a "method" name and
 * optional "arg1" and calls the declared method of that name by reflection. onMobileChanged
 * resubmits the stored bridge session with the new mobile number and closes the activity with it
 * as the result; onWindowClose just closes the activity. Both do nothing once the activity is null
 * or finishing.
 */
package com.netease.mpay.app.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.app.ErrorReporter;
import com.netease.mpay.app.WebBridgeSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class InjectedBridgeApi {
    private Activity activity;
    private String sessionKey;

    public InjectedBridgeApi(Activity activity, String sessionKey) {
        this.activity = activity;
        this.sessionKey = sessionKey;
    }

    // Invokes the first declared method with the given name that runs without error.
    private boolean invokeByName(String methodName, String arg1) {
        boolean succeed = false;
        Method[] ms = getClass().getDeclaredMethods();
        // Reflection gives no fixed method order, so among overloads the one tried first can vary;
        // a wrong argument count throws IllegalArgumentException, which is reported before the
        // next candidate is tried.
        for (int i = 0; i < ms.length; ++i) {
            if (!methodName.equals(ms[i].getName())) {
                continue;
            }
            try {
                // A null arg1 calls a no-argument method such as onWindowClose.
                if (arg1 == null) {
                    ms[i].invoke(this);
                } else {
                    ms[i].invoke(this, arg1);
                }
                succeed = true;
                break;
            } catch (IllegalAccessException e) {
                ErrorReporter.report(e);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(e);
            } catch (InvocationTargetException e) {
                ErrorReporter.report(e);
            }
        }
        return succeed;
    }

    public boolean dispatch(String dataString) {
        boolean succeed = false;
        try {
            JSONObject data = new JSONObject(dataString);
            // A missing "method" makes getString throw, so the result is false; a missing "arg1"
            // becomes null.
            succeed = invokeByName(data.getString("method"), data.optString("arg1", null));
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        return succeed;
    }

    public void onMobileChanged(String mobile) {
        if (activity == null || activity.isFinishing())
            return;

        WebBridgeSession sess = new WebBridgeSession(activity, sessionKey);
        WebBridgeSession.SessionResult result = WebBridgeSession.SessionResult.parse(sess.getSessionData());
        // When parse returns null nothing is resubmitted, but the result is still set and the
        // activity still finishes.
        if (result != null) {
            sess.submit(mobile, result.getCode(), result.getType(), result.getExtra());
        }

        Intent data = new Intent();
        Bundle extras = new Bundle();
        extras.putString("10", mobile);
        data.putExtras(extras);
        activity.setResult(8, data);
        activity.finish();
    }

    public void onWindowClose() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.finish();
    }
}
