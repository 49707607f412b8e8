/*
 * Measures the list with an AT_MOST height spec of 200dp from Util.getDpSize, so it grows with its
 * rows up to that bound.
 */
package com.netease.cbg.urssdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import util.Util;

/**
 * ListView whose height is capped at 200dp.
 */
public class UrlFixListView extends ListView {
    public UrlFixListView(Context context) {
        super(context);
    }

    public UrlFixListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlFixListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded whatever its mode, so an EXACTLY or UNSPECIFIED
        // constraint from the layout cannot change the cap.
        int mheightSpec = MeasureSpec.makeMeasureSpec(Util.getDpSize(getContext(), 200.0F), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, mheightSpec);
    }
}
