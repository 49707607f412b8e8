package com.netease.cbg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.netease.cbg.common.MpayWraper;
import com.netease.cbg.common.NewActivityBase;

/**
 * Main screen of the oldest generation: shows the "my" tab (MyCbgFragment).
 */
public class MainActivity extends NewActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        showFragment(new MyCbgFragment());
    }

    /**
     * Logs out on the server and in the login SDK, then returns to the start screen.
     */
    public static void logout(final Activity activity) {
        new MpayWraper(activity).logout(new MpayWraper.OnMpayLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                Intent intent = new Intent(activity, LoadingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Drops what was loaded for the previous role, so the "my" tab loads the new role's data.
     */
    public static void onRoleChanged() {
        MyCbgFragment.needReload = true;
    }
}
