/*
 * Sets the game center library's global look through GameCenterConfig's static setters: black back
 * and close icons and a white theme color. init follows the same hook check as the other helpers
 * before applying them.
 */
package com.netease.cbg.common;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.ps.gamecenter.GameCenterConfig;

public class GameCenterHelper {
    public static Thunder thunder;
    public static void init() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, null, thunder, true, 1022)) {
                ThunderUtil.dropVoid(new Object[]{}, null, null, thunder, true, 1022);
                return;
            }
        }
        // Icon ids and the color are resolved from app resources at call time.
        GameCenterConfig.setBackIcon(R.drawable.ic_back_black);
        GameCenterConfig.setCloseIcon(R.drawable.ic_close_black);
        GameCenterConfig.setThemeColor(ResourceUtil.getColor(R.color.white));
    }
}
