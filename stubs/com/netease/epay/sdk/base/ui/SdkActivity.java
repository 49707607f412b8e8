/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.ui.SdkActivity: every SDK
 * screen; it is known to FrameworkActivityManager while open, so the end of a flow closes it. */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;

public abstract class SdkActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().push(this);
        onCreateSdkActivity(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        FrameworkActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    protected abstract void onCreateSdkActivity(Bundle savedInstanceState);
}
