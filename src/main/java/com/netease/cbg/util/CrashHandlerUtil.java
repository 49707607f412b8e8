/*
 * Feeds a rolling history of user scene descriptions to the crash reporter. setUserScene appends
 * to the shared list under its lock and republishes the whole list as numbered user params. It
 * then sets the newest description as the current scene and as a breadcrumb. When thunder is set
 * and ThunderUtil.canDrop accepts the call, ThunderUtil handles it instead and the body is
 * skipped.
 */
package com.netease.cbg.util;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.nis.bugrpt.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class CrashHandlerUtil {
    public static Thunder thunder;

    // The last ten scenes, reported to the crash handler as user params
    private static List<String> recentScenes = new ArrayList<>();

    public static void setUserScene(String desc) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{desc}, paramTypes, null, thunder, true, 2017)) {
                ThunderUtil.dropVoid(new Object[]{desc}, paramTypes, null, thunder, true, 2017);
                return;
            }
        }
        try {
            synchronized (recentScenes) {
                recentScenes.add(desc);
                // Trims to ten entries: on the eleventh add the entry at index 0 goes, so
                // userScene0 through userScene9 run from oldest to newest.
                if (recentScenes.size() > 10) {
                    recentScenes.remove(0);
                }
                for (int i = 0; i < recentScenes.size(); i++) {
                    CrashHandler.addUserParam("userScene" + i, recentScenes.get(i));
                }
            }
            // Exceptions from any crash-reporter call are caught and printed, so a reporting
            // failure never reaches the caller.
            CrashHandler.setUserScene(desc);
            CrashHandler.leaveBreadcrumb(desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
