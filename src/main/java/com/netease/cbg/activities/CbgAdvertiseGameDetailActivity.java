/*
 * Game-detail screen from the game center library that, when closed, sends the user to
 * LoadingActivity as a launcher entry instead of simply returning, and plays a right-slide
 * animation. A static block runs GameCenterHelper.init when the class loads.
 */
package com.netease.cbg.activities;

import android.content.Intent;

import com.netease.cbg.R;
import com.netease.cbg.common.GameCenterHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.LoadingActivity;
import com.netease.ps.gamecenter.AdvertiseGameDetailActivity;

public class CbgAdvertiseGameDetailActivity extends AdvertiseGameDetailActivity {
    public static Thunder thunder;

    static {
        GameCenterHelper.init();
    }

    @Override
    public void finish() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 108)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 108);
            return;
        }

        super.finish();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, LoadingActivity.class);
        // NEW_TASK lets LoadingActivity start in its own task, and RESET_TASK_IF_NEEDED resets
        // that task when it is brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);

        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
