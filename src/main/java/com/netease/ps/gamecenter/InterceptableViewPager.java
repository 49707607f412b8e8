/*
 * A looping view pager that lets an outside listener see each touch event passed to interception,
 * and that can be switched to ignore touches. While mNoScroll is set, both interception and touch
 * handling return false, so the pager neither claims nor handles drags.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.imbryk.viewpager.LoopViewPager;

public class InterceptableViewPager extends LoopViewPager {
    public interface OnInterceptTouchListener {
        boolean onInterceptTouch(MotionEvent event);
    }

    protected OnInterceptTouchListener mOnInterceptTouchListener;
    protected boolean mNoScroll = false;

    public InterceptableViewPager(Context context) {
        super(context);
    }

    public InterceptableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The listener runs first; if it returns true the pager intercepts without asking the base
        // class, otherwise the base class decides.
        return !mNoScroll &&
                ((mOnInterceptTouchListener != null && mOnInterceptTouchListener.onInterceptTouch(event)) ||
                super.onInterceptTouchEvent(event));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mNoScroll && super.onTouchEvent(event);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener l) {
        this.mOnInterceptTouchListener = l;
    }

    public void setNoScroll(boolean noScroll) {
        this.mNoScroll = noScroll;
    }
}
