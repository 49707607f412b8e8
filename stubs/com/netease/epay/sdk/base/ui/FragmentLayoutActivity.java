/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.ui.FragmentLayoutActivity:
 * an SDK screen made of one fragment, placed in the screen's content view. */
package com.netease.epay.sdk.base.ui;

public abstract class FragmentLayoutActivity extends SdkActivity {
    /**
     * The container of the screen's fragment.
     */
    public static final int FRAGMENT_LAYOUT_ID = android.R.id.content;
}
