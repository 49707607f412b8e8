/*
 * Extends RefreshLayout with an inflated header that holds a tip label and a frame animation, and
 * drives both from the pull callbacks. The one- and two-argument constructors chain to the
 * three-argument one, which calls init, so every instance sizes the header (60 dp tall, 360 dp
 * maximum pull) and registers its own PullToRefreshListener. The label switches between the pull
 * and release tips as the pull crosses the header height, and shows the refreshing tip once a
 * refresh starts. The animation starts on any refresh and is stopped only in onPullReleasing.
 */
package com.netease.cbgbase.widget.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbgbase.R;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.widget.refresh.core.RefreshLayout;
import com.netease.cbgbase.widget.refresh.listener.OnRefreshListener;
import com.netease.cbgbase.widget.refresh.listener.PullToRefreshListener;

public class CbgRefreshLayout extends RefreshLayout {
    /**
     * Optional outside callback; only onRefresh calls it, onAutoRefresh does not.
     */
    private OnRefreshListener mOnRefreshListener;
    private final static float HEAD_HEIGHT = 60;
    private final static float MAX_HEIGHT = 360;
    private AnimationDrawable mAnimationDrawable;

    public CbgRefreshLayout(Context context) {
        this(context, null);
    }

    public CbgRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CbgRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.view_head, null);
        final TextView tvRefreshTip = (TextView) headView.findViewById(R.id.tv_refresh_tip);
        ImageView ivLoad = (ImageView) headView.findViewById(R.id.iv_xyq_logo);
        ivLoad.setImageResource(R.drawable.cbg_load_anim);
        // The cast needs cbg_load_anim to be an animation-list drawable, or it throws
        // ClassCastException.
        mAnimationDrawable = (AnimationDrawable) ivLoad.getDrawable();
        // Both sizes are given in dp and converted to pixels for the current screen before being
        // handed to RefreshLayout.
        setPullMaxHeight(DimenUtil.dip2px(getContext(), MAX_HEIGHT));
        setHeaderHeight(DimenUtil.dip2px(getContext(), HEAD_HEIGHT));
        setHeaderView(headView);
        setPullToRefreshListener(new PullToRefreshListener() {

            //开始刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                tvRefreshTip.setText("刷新中...");
                if(null != mOnRefreshListener) {
                    mOnRefreshListener.onRefresh();
                }
                mAnimationDrawable.start();
            }

            //准备刷新
            @Override
            public void onAutoRefresh(RefreshLayout refreshLayout) {
                tvRefreshTip.setText("刷新中...");
                mAnimationDrawable.start();
            }

            //拉动进度
            @Override
            public void onPulling(RefreshLayout refreshLayout, float value) {

                // With a 180 px header, value 0.5 gives 90 < 180 and the pull tip; value 1.2 is
                // clamped to 1, gives 180, which is not less, and the release tip.
                if (DimenUtil.dip2px(getContext(), HEAD_HEIGHT) > (int) (DimenUtil.dip2px(getContext(), HEAD_HEIGHT) * limitValue(1, value))) {
                    tvRefreshTip.setText("下拉刷新");
                } else {
                    tvRefreshTip.setText("松开刷新");
                }

            }

            //释放滑动
            @Override
            public void onPullReleasing(RefreshLayout refreshLayout, float value) {
                // Stops the animation only once the header is fully back (value 0) and the
                // inherited mIsRefreshing flag is false, so a running refresh keeps animating.
                if (mAnimationDrawable.isRunning() && value == 0 && !mIsRefreshing) {
                    mAnimationDrawable.stop();
                }
            }
        });

    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }

    /**
     * Returns the smaller argument, floored at 0 when that minimum is negative; with a = 1 it
     * clamps b to [0, 1], e.g. b = -0.3 gives 0 and b = 2 gives 1.
     */
    public float limitValue(float a, float b) {
        float min = Math.min(a, b);
        float max = Math.max(a, b);
        if (0 > min) {
            min = 0;
        }
        if (min < max) {
            max = min;
        }
        return max;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // The null check covers calls made before init has assigned the drawable;
        // setRefreshing(false) leaves the animation running.
        if(null != mAnimationDrawable && refreshing) {
            mAnimationDrawable.start();
        }
    }
}
