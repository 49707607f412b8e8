/*
 * Asks GameCenterApi whether an update exists, using the update JSON URL from string resources,
 * and stores the answer in the static mHasUpdate flag.
 */
package com.netease.cbg.util;

import android.content.Context;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.ps.gamecenter.GameCenterApi;

    public class CbgGameCenterUpdateChecker {
        public static boolean mHasUpdate = false;

        public static void updateGameCenterData(Context context) {
            if (thunder != null) {
                Class[] classes = {Context.class};
                if (ThunderUtil.canDrop(new Object[]{context}, classes, null, thunder, true, 1980)) {
                    ThunderUtil.dropVoid(new Object[]{context}, classes, null, thunder, true, 1980);
                    return;
                }
            }

            GameCenterApi.checkForUpdate(context.getResources().getString(R.string.ntes_ps_gamecenter__update_json_url), context, new GameCenterApi.CheckForUpdateCallback() {

                public static Thunder thunder;

                @Override
                public void onUpdateChecked(boolean hasUpdate) {
                    // mHasUpdate stays false, or keeps the last answer, until this callback runs,
                    // so code reading the flag earlier sees the older value.
                    mHasUpdate = hasUpdate;
                }
            });
        }

        public static Thunder thunder;

    }
