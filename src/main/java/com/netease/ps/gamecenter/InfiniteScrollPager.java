/*
 * Turns a looping view pager, its circle page indicator and an adapter into an auto-advancing
 * carousel. A Handler posts a runnable that moves to the next page every 3000 ms and then reposts
 * itself. TouchHandler, installed as both the touch and the intercept listener, cancels that timer
 * when a finger goes down or moves and restarts it when the gesture ends or is cancelled. With
 * fewer than two pages the indicator is hidden and no timer is started.
 */
package com.netease.ps.gamecenter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

@SuppressLint("ClickableViewAccessibility")
public class InfiniteScrollPager {
    private Handler handler = new Handler();
    /**
     * userTouching makes a drag, which sends many MOVE events, stop the scroller only once per
     * gesture.
     */
    class TouchHandler implements View.OnTouchListener, InterceptableViewPager.OnInterceptTouchListener {
        private boolean userTouching = false;

        private TouchHandler() {}

        @Override
        public boolean onInterceptTouch(MotionEvent event) {
            return handleTouch(event);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return handleTouch(event);
        }

        /**
         * Always returns false, so the pager still receives and handles the touch itself; this
         * handler only watches the gesture.
         */
        private boolean handleTouch(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    if (!userTouching) {
                        stopScroller();
                        userTouching = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Restarting on UP or CANCEL gives a full 3000 ms delay counted from when the
                    // user lets go.
                    startScroller();
                    userTouching = false;
                    break;
            }
            return false;
        }
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the pager is GONE no new post is made, so the loop ends until startScroller is
            // called again.
            if (viewPager.getVisibility() != View.GONE) {
                int idx = viewPager.getCurrentItem();
                viewPager.setCurrentItem(idx + 1);
                handler.postDelayed(this, 3000);
            }
        }
    };

    private InterceptableViewPager viewPager;
    private CirclePageIndicator indicator;
    private PagerAdapter adapter;
    private InfiniteScrollPager.TouchHandler touchHandler;

    public InfiniteScrollPager(
            InterceptableViewPager viewPager, CirclePageIndicator indicator,
            PagerAdapter adapter
    ) {
        this.viewPager = viewPager;
        this.indicator = indicator;
        this.adapter = adapter;
        touchHandler = new InfiniteScrollPager.TouchHandler();
        this.viewPager.setOnInterceptTouchListener(touchHandler);
        this.viewPager.setOnTouchListener(touchHandler);
        this.viewPager.setAdapter(this.adapter);
        // A count of 0 or 1 takes the else branch and hides the indicator.
        if (this.adapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(viewPager);
            startScroller();
        } else {
            indicator.setVisibility(View.GONE);
            stopScroller();
        }
    }

    public void stopScroller() {
        handler.removeCallbacks(scrollRunnable);
    }

    public void startScroller() {
        // 只有一页时不自动轮播
        if (viewPager.getAdapter().getCount() != 1) {
            // Removing first leaves at most one pending post, so repeated calls restart the delay
            // instead of stacking timers.
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 3000);
        }
    }
}
