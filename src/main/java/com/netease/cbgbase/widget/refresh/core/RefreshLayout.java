/*
 * Pull-to-refresh is done by translating every child down by one shared offset. The header is held
 * one header height above the content, so it slides into view as the offset grows.
 * onInterceptTouchEvent records the down point and claims the gesture once startDragIfPulled sees
 * a real downward pull. onTouchEvent then turns finger distance into the offset and, on release,
 * either starts a refresh or slides back through animateOffsetTo. Drag, slides and layout all
 * write or re-apply mOffset through setOffset and applyOffset. setHeaderHeight and
 * setPullMaxHeight must come before setHeaderView and before any pull.
 */
package com.netease.cbgbase.widget.refresh.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.netease.cbgbase.widget.refresh.listener.PullToRefreshListener;

/**
 * Pull-to-refresh container. When the content cannot scroll up, a downward drag moves the content
 * down and shows the header above it. Released at the header's height or lower it refreshes and
 * keeps the header shown until setRefreshing(false); released higher it slides back.
 */
public class RefreshLayout extends FrameLayout {
    /**
     * Finger distance is halved: a 120 px drag past the drag origin gives an offset of 60.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 200;

    /**
     * Set on a release past the threshold or by setRefreshing/setIsRefreshing; while true,
     * startDragIfPulled starts no new drag.
     */
    protected boolean mIsRefreshing;

    private View mHeaderView;
    /**
     * Both the release threshold and the rest offset while refreshing; setHeaderView reads it into
     * the header's layout height at the time of the call.
     */
    private int mHeaderHeight;
    /**
     * Upper clamp for the dragged offset; left at 0, the clamp holds the offset at 0 and a pull
     * shows nothing.
     */
    private int mPullMaxHeight;
    private PullToRefreshListener mPullToRefreshListener;

    private final int mTouchSlop;
    /**
     * Moved to the point where the drag starts, so the offset counts from there and not from
     * touch-down.
     */
    private float mDownY;
    private boolean mIsDragging;
    /**
     * Current translation of the content; the header sits at mOffset - mHeaderHeight.
     */
    private float mOffset;
    /**
     * Kept so that a new slide or a new drag can cancel the running one.
     */
    private ValueAnimator mAnimator;

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullMaxHeight(int pullMaxHeight) {
        mPullMaxHeight = pullMaxHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        mHeaderHeight = headerHeight;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        // Index 0 puts the header first, and canChildScrollUp then finds the content as the first
        // other child; applyOffset hides it above at once.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        applyOffset();
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        mPullToRefreshListener = listener;
    }

    /**
     * Shows the header and reports an auto refresh, or hides the header.
     */
    public void setRefreshing(boolean refreshing) {
        mIsRefreshing = refreshing;
        if (refreshing) {
            // Unlike a release past the threshold, which calls onRefresh, this path calls
            // onAutoRefresh.
            animateOffsetTo(mHeaderHeight);
            if (mPullToRefreshListener != null) {
                mPullToRefreshListener.onAutoRefresh(this);
            }
        } else {
            animateOffsetTo(0);
        }
    }

    /**
     * Sets the flag alone, without moving the header.
     */
    public void setIsRefreshing(boolean refreshing) {
        mIsRefreshing = refreshing;
    }

    /**
     * Whether the content can still scroll up; a pull starts only when it cannot.
     */
    public boolean canChildScrollUp() {
        // Only the first non-header child is asked; -1 means toward its top. With no such child
        // the result is false.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies the offset after each layout so children placed by this pass get the current
        // translation.
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHeaderView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
        }
        // Once dragging, true takes the rest of the gesture from the content and sends later moves
        // to onTouchEvent.
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mIsDragging = false;
                // Taking the down event keeps the following events coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (mIsDragging) {
                    // Example: mDownY 300, finger at 500 gives 200 * 0.5 = 100, kept when
                    // mPullMaxHeight is 150; a finger above mDownY clamps to 0.
                    setOffset(Math.max(0, Math.min(mPullMaxHeight, (ev.getY() - mDownY) * DRAG_RATE)));
                    if (mPullToRefreshListener != null) {
                        // Progress against the header height: offset 100 with header 80 reports
                        // 1.25.
                        mPullToRefreshListener.onPulling(this, mOffset / mHeaderHeight);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    // Inclusive: an offset exactly at the header height refreshes.
                    if (mOffset >= mHeaderHeight) {
                        mIsRefreshing = true;
                        animateOffsetTo(mHeaderHeight);
                        if (mPullToRefreshListener != null) {
                            mPullToRefreshListener.onRefresh(this);
                        }
                    } else {
                        animateOffsetTo(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDragIfPulled(float y) {
        if (!mIsDragging && !mIsRefreshing && y - mDownY > mTouchSlop && !canChildScrollUp()) {
            mIsDragging = true;
            // Resetting the origin makes the offset start at 0 rather than jump by the slop.
            mDownY = y;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
    }

    /**
     * Slides to the target; each step is reported through onPullReleasing.
     */
    private void animateOffsetTo(float target) {
        // Only one animator may write mOffset at a time.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current offset, wherever the drag or the last slide left it.
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
                if (mPullToRefreshListener != null) {
                    mPullToRefreshListener.onPullReleasing(RefreshLayout.this, mHeaderHeight > 0 ? mOffset / mHeaderHeight : 0);
                }
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        applyOffset();
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Offset 0 translates the header by -mHeaderHeight, hiding it above; offset
            // mHeaderHeight brings it to 0 and pushes the content down by the same amount.
            child.setTranslationY(child == mHeaderView ? mOffset - mHeaderHeight : mOffset);
        }
    }
}
