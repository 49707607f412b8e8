/*
 * Reports the kind of build from fixed values: debug and QA test are false, so release and online
 * are true and beta is false.
 */
package com.netease.cbg.common;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class BuildCheck {

    public static Thunder thunder;
    public static boolean isDebug() {
        return false;
    }

    public static boolean isQaTest() {
        return false;
    }

    public static boolean isRelease() {
        // From here on, each query first offers the call to thunder, and an accepted answer
        // replaces the fixed result.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 913)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, null, thunder, true, 913);
        }
        return !(isDebug() || isQaTest());
    }

    public static boolean isBeta() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 914)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, null, thunder, true, 914);
        }
        // Compares two different literals, so this part is false.
        return isRelease() && "beta".equals("release");
    }

    public static boolean isOnline() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 915)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, null, thunder, true, 915);
        }
        return isBeta() || isRelease();
    }
}
