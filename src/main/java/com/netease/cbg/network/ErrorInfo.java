/*
 * Carries the reason a request failed: a kind code plus either the server's JSON result with its
 * numeric json_code or a caught Throwable. The two build factories fill one of those shapes;
 * isSessionTimeout and isCbgMaintain classify a JSON error, and toString renders whichever payload
 * the kind selects. When the static thunder field is set and canDrop accepts, ThunderUtil supplies
 * the result instead.
 */
package com.netease.cbg.network;

import android.util.Log;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import org.json.JSONObject;

public class ErrorInfo {

    public static Thunder thunder;
    /**
     * ERROR_JSON_ERROR pairs with json_code and result, ERROR_EXCEPTION with exception;
     * ERROR_DEFAULT is what a bare instance holds.
     */
    public static final int ERROR_DEFAULT = 0;
    public static final int ERROR_JSON_ERROR = 1;
    public static final int ERROR_EXCEPTION = 2;

    public int code = ERROR_DEFAULT;
    /**
     * Read only together with ERROR_JSON_ERROR; isSessionTimeout treats the value 2 as a timed-out
     * session.
     */
    public int json_code;
    public JSONObject result;
    public Throwable exception;

    public static ErrorInfo build(int code, int json_code, JSONObject result) {
        if (thunder != null) {
            Class[] paramTypes = {Integer.TYPE, Integer.TYPE, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(code), new Integer(json_code), result}, paramTypes, null, thunder, true, 1930)) {
                return (ErrorInfo) ThunderUtil.drop(new Object[]{new Integer(code), new Integer(json_code), result}, paramTypes, null, thunder, true, 1930);
            }
        }
        ErrorInfo info = new ErrorInfo();
        info.code = code;
        info.json_code = json_code;
        info.result = result;
        return info;
    }

    /**
     * Leaves json_code at 0 and result null; the query methods read result only when code is
     * ERROR_JSON_ERROR.
     */
    public static ErrorInfo build(int code, Throwable t) {
        if (thunder != null) {
            Class[] paramTypes = {Integer.TYPE, Throwable.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(code), t}, paramTypes, null, thunder, true, 1931)) {
                return (ErrorInfo) ThunderUtil.drop(new Object[]{new Integer(code), t}, paramTypes, null, thunder, true, 1931);
            }
        }
        ErrorInfo info = new ErrorInfo();
        info.code = code;
        info.exception = t;
        return info;
    }

    public boolean isSessionTimeout() {
        return code == ERROR_JSON_ERROR && json_code == 2;
    }

    public boolean isCbgMaintain() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1932)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1932);
        } else {
            // The && short-circuits, so result is read only for JSON errors, and optBoolean counts
            // a missing flag as false.
            return code == ERROR_JSON_ERROR && result.optBoolean("is_cbg_cbg_cbg_maintain");
        }
    }

    public boolean isJsonError() {
        return code == ERROR_JSON_ERROR;
    }

    @Override
    public String toString() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1933)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1933);
        } else if (code == ERROR_JSON_ERROR) {
            // Example: code 1 with result {"a":1} prints as 1;{"a":1}.
            return String.format("%s;%s", code, result);
        } else if (code == ERROR_EXCEPTION) {
            // Produces the full stack trace text of exception.
            return Log.getStackTraceString(exception);
        } else {
            // ERROR_DEFAULT and any other code fall back to Object's class@hash form.
            return super.toString();
        }
    }
}
