/*
 * Configures the shared upgrade checker and then passes upgrade checks on to it. The setup runs in
 * the private constructor, which the Singleton's init calls. It registers an error callback that
 * reports error codes to the tracker, sets LoadingActivity as the launcher activity, and builds
 * the upgrade URL from the common request parameters plus a fixed channel value. Callers must use
 * getInstance before checkUpgrade so that setup has run. Each method first offers the call to
 * ThunderUtil when the static thunder field is set, and returns the dropped result instead of its
 * own body when canDrop accepts.
 */
package com.netease.cbg.common;

import android.app.Activity;

import com.netease.cbg.LoadingActivity;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgHttpRequest;
import com.netease.cbgbase.upgrade.NewVersionChecker;
import com.netease.cbgbase.utils.Singleton;
import com.netease.cbgbase.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class NewVersionCheckerHelper {
    public static Thunder thunder;

    private static Singleton<NewVersionCheckerHelper> singleton = new Singleton<NewVersionCheckerHelper>() {
        // This anonymous class has its own static thunder field, separate from the outer class's
        // field, and only this field gates init.
        public static Thunder thunder;

        @Override
        protected NewVersionCheckerHelper init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1071)) {
                return (NewVersionCheckerHelper) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1071);
            }
            return new NewVersionCheckerHelper();
        }
    };

    public static NewVersionCheckerHelper getInstance() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1073)) {
            return (NewVersionCheckerHelper) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1073);
        }
        return singleton.get();
    }

    /**
     * The constructor is private, so instances come only through the singleton. Its setup changes
     * the shared NewVersionChecker, not this object.
     */
    private NewVersionCheckerHelper() {
        setupChecker();
    }

    private void setupChecker() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1074)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1074);
            return;
        }
        NewVersionChecker.getInstance().setErrorCallback(new NewVersionChecker.ErrorCallback() {
            public static Thunder thunder;

            // Exceptions are ignored here, so only onError results reach the tracker.
            @Override
            public void onException(Exception e) {
            }

            @Override
            public void onError(String errCode, String errMsg) {
                if (thunder != null) {
                    Class[] cs = {String.class, String.class};
                    if (ThunderUtil.canDrop(new Object[]{errCode, errMsg}, cs, this, thunder, false, 1072)) {
                        ThunderUtil.dropVoid(new Object[]{errCode, errMsg}, cs, this, thunder, false, 1072);
                        return;
                    }
                }
                // Passes the code and message unchanged to the app-error trace.
                TrackerHelper.get().traceAppError(errCode, errMsg);
            }
        });
        NewVersionChecker.getInstance().setLauncherActivity(LoadingActivity.class);
        // Copies the common parameters into a new map, so adding "channel" below leaves
        // CbgHttpRequest.COMM_URL_PARAMS itself unchanged.
        Map params = new HashMap(CbgHttpRequest.COMM_URL_PARAMS);
        // The base URL is read from the root config only once, at construction, so later changes
        // to the config do not reach the checker.
        String url = GlobalConfig.getInstance().mRootConfig.getCheckAndroidUpdateUrl();
        params.put("channel", "ANDNETEASE");
        NewVersionChecker.getInstance().setUpgradeUrl(StringUtil.appendUrlParams(url, params));
    }

    public void checkUpgrade(Activity activity, boolean passive) {
        if (thunder != null) {
            Class[] cs = {Activity.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{activity, new Boolean(passive)}, cs, this, thunder, false, 1075)) {
                ThunderUtil.dropVoid(new Object[]{activity, new Boolean(passive)}, cs, this, thunder, false, 1075);
                return;
            }
        }
        // The activity and the passive flag are passed through unchanged.
        NewVersionChecker.getInstance().checkUpgrade(activity, passive);
    }
}
