/*
 * Makes every scroll run for a fixed 1000 ms: both startScroll overloads pass the duration field
 * to Scroller and ignore any duration the caller gives.
 */
package com.netease.epay.sdk.face.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * A custom duration Scroller, to control ViewPager scroll rate.
 */
public class FixedDurationScroller extends Scroller {

    private int duration = 1000;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
