/* Stand-in for the pull-to-refresh library com.handmark.pulltorefresh.library (served only as
 * sources here): a vertical layout around a scrolling view. Pulled down at its top or up at its end
 * past a threshold, it shows a loading row and tells the listener; onRefreshComplete hides the row. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * The pulls that refresh; with no mode set, none does.
     */
    public enum Mode {
        /**
         * Only BOTH exists in this stub; the public library's Mode also has DISABLED,
         * PULL_FROM_START, PULL_FROM_END and MANUAL_REFRESH_ONLY.
         */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private final int refreshDistance;
    /**
     * While the mode is unset, this stub ignores every pull; in the public library a new view
     * defaults to pull-from-start refresh.
     */
    private Mode mode;
    private OnRefreshListener2<T> listener;
    private float downY;
    private int pull = PULL_NONE;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * The stub reads no ptr attributes from attrs, unlike the public library, which takes its mode
     * and other settings from them.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        headerView = createStateView(context);
        footerView = createStateView(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Hides the loading row after a refresh.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pull = PULL_NONE;
        // The rows are hidden at once here, whereas the public library scrolls the header back
        // smoothly.
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == null || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
                    pull = PULL_DOWN;
                } else if (dy < -touchSlop && !refreshableView.canScrollVertically(1)) {
                    pull = PULL_UP;
                }
                break;
        }
        return pull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pull == PULL_NONE) {
            return super.onTouchEvent(event);
        }
        float distance = Math.abs(event.getY() - downY);
        TextView stateView = pull == PULL_DOWN ? headerView : footerView;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                stateView.setVisibility(VISIBLE);
                stateView.setText(distance >= refreshDistance ? "松开刷新"
                        : pull == PULL_DOWN ? "下拉刷新" : "上拉加载更多");
                return true;
            case MotionEvent.ACTION_UP:
                if (distance >= refreshDistance) {
                    refreshing = true;
                    stateView.setText("加载中...");
                    if (listener != null) {
                        if (pull == PULL_DOWN) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
        }
        return true;
    }

    private static TextView createStateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(GONE);
        return view;
    }
}
