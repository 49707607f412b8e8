package com.netease.cbg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * ScrollView of the older home screen that reports its vertical scroll position after each scroll
 * change.
 */
public class ExtScrollView extends ScrollViewCompat {

    public ExtScrollView(Context context) {
        super(context);
    }

    public ExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds a single listener; null stops the callbacks.
     */
    public void setOnScrollChangedListener(final OnScrollChangedListner listener) {
        if (listener == null) {
            setCompatOnScrollChangeListener(null);
            return;
        }
        setCompatOnScrollChangeListener(new CompatOnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                listener.onScrollChanged(scrollY);
            }
        });
    }

    public interface OnScrollChangedListner {
        void onScrollChanged(int t);
    }
}
