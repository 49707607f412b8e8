/*
 * Adds a shared set of device, version and login fields to analytics actions and passes them to
 * the Tracker singleton. The single instance is built lazily through a Singleton holder. Its
 * constructor reads the app context and runs initTracker, which caches the serial and version
 * strings, reads login state, initialises Tracker with a TraceConfig that supplies the upload URL,
 * and turns posting on. Each trace call refreshes login state, clones the action, merges in the
 * common fields and hands the clone to Tracker. Every method except the constructor first checks
 * the static thunder hook: when it is set and ThunderUtil.canDrop accepts the call, the
 * ThunderUtil.drop result replaces the body.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.util.Log;

import com.netease.cbg.CbgApp;
import com.netease.cbg.autotracker.config.TraceConfig;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.tracker.Tracker;
import com.netease.cbg.tracker.action.Action;
import com.netease.cbg.tracker.action.AppErrorAction;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.Singleton;
import com.netease.nis.bugrpt.CrashHandler;

import java.util.HashMap;
import java.util.Map;

public class TrackerHelper {
    /**
     * Static hook checked at the top of each method. While it is null, every method runs its own
     * body.
     */
    public static Thunder thunder;

    /**
     * get() returns the one instance this holder creates through init(), which has its own hook
     * check on its own thunder field.
     */
    private static Singleton<TrackerHelper> instance = new Singleton<TrackerHelper>() {
        public static Thunder thunder;

        @Override
        protected TrackerHelper init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1171)) {
                return (TrackerHelper) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1171);
            }
            return new TrackerHelper();
        }
    };

    /**
     * Stored as the text "true" or "false" because it goes out as a String trace parameter.
     * getUserInfo overwrites it before every trace.
     */
    private String isUserLogin = "false";

    private String phoneSerial;
    private String versionName;
    private String versionCode;
    private String urs;

    private Context context;

    /**
     * The context must be set before initTracker, which needs it for the serial, the version and
     * the Tracker setup. A failure there is printed and uploaded through CrashHandler rather than
     * thrown. The instance still exists afterwards, with only the fields set before the failure.
     */
    private TrackerHelper() {
        context = CbgApp.getContext();
        try {
            initTracker();
        } catch (Exception e) {
            e.printStackTrace();
            CrashHandler.uploadCatchedException(e);
        }
    }

    public static TrackerHelper get() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1173)) {
            return (TrackerHelper) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1173);
        }
        return instance.get();
    }

    /**
     * The order matters. The cached fields and login state are filled before Tracker is
     * initialised, and setPost must come after Tracker.get().init because it writes into the
     * config passed here.
     */
    private void initTracker() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1174)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1174);
            return;
        }
        phoneSerial = CbgAppUtil.getPhoneSerial(context);
        // Both values are turned into strings because every trace parameter is a String.
        versionName = String.valueOf(AppUtil.getVersionName(context));
        versionCode = String.valueOf(AppUtil.getVersionCode(context));
        getUserInfo();
        Tracker.get().init(context, new TraceConfig(context) {
            public static Thunder thunder;

            @Override
            public String getTraceUrl() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1172)) {
                    return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1172);
                }
                String traceUrl = null;
                try {
                    traceUrl = GlobalConfig.getInstance().mString_TraceUrl.value();
                } catch (Exception e) {
                    e.printStackTrace();
                    traceUrl = "http://stats.example/1.gif";
                }
                return traceUrl;
            }
        });
        setPost(true);
    }

    /**
     * Public so callers can refresh the cached urs and login flag. trace(Action) also calls it on
     * every event.
     */
    public void getUserInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1175)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1175);
            return;
        }
        urs = LoginInformation.getInstance().getUrs();
        if (LoginInformation.checkIsLogin()) {
            isUserLogin = "true";
        } else {
            isUserLogin = "false";
        }
    }

    /**
     * The params are merged into a clone, so the caller's action object is not handed on. The
     * result then goes through trace(Action), which clones again and adds the common fields.
     */
    public void trace(Action action, Map<String, String> params) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{action, params}, new Class[]{Action.class, Map.class}, this, thunder, false, 1176)) {
            ThunderUtil.dropVoid(new Object[]{action, params}, new Class[]{Action.class, Map.class}, this, thunder, false, 1176);
            return;
        }
        trace(action.clone().addAllParams(params));
    }


    public void trace(Action action) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{action}, new Class[]{Action.class}, this, thunder, false, 1177)) {
            ThunderUtil.dropVoid(new Object[]{action}, new Class[]{Action.class}, this, thunder, false, 1177);
            return;
        }
        // Login state is re-read on each event, so a login or logout since the last trace is
        // reflected.
        getUserInfo();
        Map<String, String> map = new HashMap<>();

        // This logs only the params of the incoming action, before any common fields are added.
        LogHelper.d("trace", "" + action.getParams());

        // These eight keys go on every event. "product" is added only when ProductFactory has a
        // current product.
        map.put("version", versionName);
        map.put("version_code", versionCode);
        map.put("time", Tracker.get().getCurTimeString());
        map.put("urs", urs);
        map.put("fingerprint", phoneSerial);
        map.put("client_type", "android");
        map.put("is_user_login", isUserLogin);
        map.put("app_type", AppType.getInstance().getName());

        if (ProductFactory.getCurrent() != null) {
            map.put("product", ProductFactory.getCurrent().getIdentifier());
        }
        Tracker.get().trace(action.clone().addAllParams(map));
    }


    /**
     * Log.getStackTraceString turns the throwable's full stack trace into text. It is reported
     * under the fixed name "app_exception".
     */
    public void traceException(Throwable e) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{e}, new Class[]{Throwable.class}, this, thunder, false, 1178)) {
            ThunderUtil.dropVoid(new Object[]{e}, new Class[]{Throwable.class}, this, thunder, false, 1178);
            return;
        }
        String errorTrace = Log.getStackTraceString(e);
        traceAppError("app_exception", errorTrace);
    }

    public void traceAppError(String errorName, String errorTrace) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{errorName, errorTrace}, new Class[]{String.class, String.class}, this, thunder, false, 1179)) {
            ThunderUtil.dropVoid(new Object[]{errorName, errorTrace}, new Class[]{String.class, String.class}, this, thunder, false, 1179);
            return;
        }
        // sendAll follows straight after, so Tracker is asked to send what it holds as soon as an
        // error has been traced.
        trace(new AppErrorAction(errorName, errorTrace));
        sendAll();
    }


    public void sendAll() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1180)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1180);
            return;
        }
        Tracker.get().sendAll();
    }

    /**
     * This writes through to the TraceConfig held by Tracker. It therefore only works once
     * Tracker.get().init has run, which initTracker ensures before its own call.
     */
    public void setPost(boolean post) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{new Boolean(post)}, new Class[]{Boolean.TYPE}, this, thunder, false, 1181)) {
            ThunderUtil.dropVoid(new Object[]{new Boolean(post)}, new Class[]{Boolean.TYPE}, this, thunder, false, 1181);
            return;
        }
        Tracker.get().getTraceConfig().setPost(post);
    }
}
