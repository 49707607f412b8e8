/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.ui.WebViewFragment: the
 * SDK's web page, whose page may hide the screen's menu. */
package com.netease.epay.sdk.base.ui;

import android.support.v4.app.Fragment;

public class WebViewFragment extends Fragment {

    public void hideActionMenuAndLostBackKey() {
        setHasOptionsMenu(false);
    }

    public void showAllActionMenuAndLostBackKey() {
        setHasOptionsMenu(true);
    }
}
