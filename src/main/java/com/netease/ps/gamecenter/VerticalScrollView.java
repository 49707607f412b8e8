/*
 * A ScrollView that takes over only the touch streams it judges vertical, so children that are
 * swiped sideways keep their own gestures. onInterceptTouchEvent records the ACTION_DOWN point and
 * classifies the gesture on the first MOVE that changes position, by comparing horizontal and
 * vertical travel. It then defers to ScrollView's own interception only while the gesture is
 * undecided or vertical, and interceptionEnabled switches the whole check off. onScrollChanged
 * passes every scroll change on to an optional listener.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.netease.ps.widget.Logging;

public class VerticalScrollView extends ScrollView {
    /**
     * Touch-down position of the current gesture, which the first moving event compares against to
     * decide the direction.
     */
    private float downX = -1, downY = -1;
    private boolean interceptChecked = false;
    /**
     * Null until the gesture is classified, then true for vertical and false for horizontal; it is
     * reset on each ACTION_DOWN.
     */
    private Boolean verticalGesture = null;
    private boolean interceptionEnabled = true;

    public void setInterceptionEneabled(boolean interceptionEnabled) {
        this.interceptionEnabled = interceptionEnabled;
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // When disabled, every event returns false, so children always receive the touches.
        if (interceptionEnabled) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                interceptChecked = false;
                verticalGesture = null;
            }
            if (verticalGesture == null || verticalGesture) {
                if (!interceptChecked && verticalGesture == null) {
                    float x = ev.getX(), y = ev.getY();
                    if (action == MotionEvent.ACTION_MOVE) {
                        // A MOVE with no displacement cannot be classified, so the gesture stays
                        // undecided until a later event.
                        if (downX == x && downY == y) {
                            return intercept;
                        }
                        // Ties count as vertical: dx=5, dy=5 sets verticalGesture to true, while
                        // dx=6, dy=5 marks the gesture horizontal and stops interception for the
                        // rest of it.
                        if (Math.abs(x - downX) > Math.abs(y - downY)) {
                            verticalGesture = false;
                            return intercept;
                        } else {
                            verticalGesture = true;
                        }
                    }
                }
                Logging.e("intercepting");
                // Reached for DOWN and for undecided or vertical gestures, so ScrollView decides
                // whether to take over.
                intercept = super.onInterceptTouchEvent(ev);
            }
        }
        return intercept;
    }

    public static interface OnScrollChangedListener {
        public void onScrollChanged(VerticalScrollView scroll, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollListener;

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
