/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.view.ActivityTitleBar: the
 * title bar of an SDK screen, its title centred. */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ActivityTitleBar extends FrameLayout {
    private final TextView titleView;

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
