/*
 * Extends the support SwipeRefreshLayout to watch its touch stream and show a floating header
 * while the user pulls. In onTouchEvent, a MOVE made while the first child's top is 0 marks the
 * gesture as a pull. It then calls the pull listener and slides a header down. The header is
 * inflated on demand and added to the Activity's window through WindowManager. An UP or CANCEL
 * calls the cancel listener and slides the header back up. The header is removed from the window
 * when that animation ends. The refresh callback is wrapped so that a refresh hides the header and
 * blocks further pulls for the rest of the gesture. enableHeader must run before any header work,
 * because it supplies the Activity and layout ids.
 */
package com.netease.ps.widget.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class SwipeRefreshLayoutIntercepted extends SwipeRefreshLayout {

    /** Header动画默认时长(毫秒) */
    protected static final long HEADER_ANIMATION_DUR = 125;

    /** 父Activty, 用于获取全局窗口/Window提升浮层位置 */
    protected Activity mActivty;

    /** 第一个子view */
    protected View mChild;

    /** 事件处理标志 */
    protected boolean mDownEventHandled;

    /**
     * Created in enableHeader but not read by any shown method.
     */
    protected Handler mHandler;
    /** Header颜色 */
    private Integer mHeaderColor;

    /** Header容器的Id */
    protected int mHeaderContainerId;

    /** Header的容器View */
    protected ViewGroup mHeaderContainerView;

    /** Header预置高度 */
    protected int mHeaderHeight;

    /** Header的LayoutId。Header通过WindowManager添加到窗口 */
    protected int mHeaderLayoutId;

    /** Header根View */
    protected View mHeaderView;

    /** PULL: ACTION_MOVE事件监听器 */
    protected OnPullListener mOnPullListener;

    /** CANCEL: ACTION_UP/ACITON_CANCEL事件监听器 */
    protected OnCancenlListener mOnCancenlListener;

    /** 是否正在下拉 */
    protected boolean mPulling;

    /** 刷新事件监听 */
    protected OnRefreshListener mOnRefreshListener = null;

    /** UP或CANCEL已处理，下一次MOVE时重置标志 */
    private boolean mUpOrCancelHandled = false;

    /** 是否启用Header */
    protected boolean mEnableHeader = false;

    /**
     * Used by both the show and hide animations. It starts at 125 ms and can be changed with
     * setHeaderAnimationDuration.
     */
    protected long mHeaderAnimationDur = HEADER_ANIMATION_DUR;

    public SwipeRefreshLayoutIntercepted(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutIntercepted(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * <p>
     * 启用顶部浮层刷新标识。Header通过WindowManager添加到Activity窗口的最顶层。
     *
     * @param activity
     * @param headerLayoutId
     *            header布局文件
     * @param headerContainerId
     *            header容器
     * @param headerHeight
     *            header高度
     */
    public void enableHeader(Activity activity, int headerLayoutId, int headerContainerId, int headerHeight) {
        // Nothing here touches the window; the header view is inflated and added only on the first
        // showHeader call.
        mEnableHeader = true;
        mActivty = activity;
        mHeaderLayoutId = headerLayoutId;
        mHeaderContainerId = headerContainerId;
        mHeaderHeight = headerHeight;
        mHandler = new Handler();
    }

    /** 获取第一个子元素View */
    private View getFirstChild() {
        // Caches index 0 on first use, so a child added later at index 0 is not picked up. The
        // result is null while the layout has no children.
        if (mChild == null) {
            mChild = getChildAt(0);
        }
        return mChild;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = getFirstChild();
        // With no child there is no top to test, so all events go straight to the parent
        // behaviour.
        if (child == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 重置标志
            mDownEventHandled = false;
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int top = child.getTop();
            // Leftover flags from the previous gesture are cleared on the first MOVE after an UP
            // or CANCEL. This works even when no ACTION_DOWN reaches this method.
            if (mUpOrCancelHandled) {
                mDownEventHandled = false;
                mPulling = false;
                mUpOrCancelHandled = false;
            }

            // Once a pull has fired, or a refresh has run in this gesture, further MOVEs do not
            // call onPull again. This gives at most one onPull per gesture.
            if (mPulling || mDownEventHandled) {
                break;
            }
            // 当第一个子元素置顶、且用户继续拖拽表明将要Pullfresh
            if (top == 0) {
                mPulling = true;
                onPull();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mUpOrCancelHandled = true;
            // Every UP or CANCEL reaches onCancel, including ones where no pull happened.
            // hideHeader then does nothing unless the header container exists.
            onCancel();
        }
        return super.onTouchEvent(event);
    }

    public void setOnPullListener(OnPullListener onPullListener) {
        mOnPullListener = onPullListener;
    }

    public void setOnCancelListener(OnCancenlListener onCancelListener) {
        mOnCancenlListener = onCancelListener;
    }

    public interface OnPullListener {
        /** 监听Pull时得ACTION_MOVE事件 */
        void onPull();
    }

    public interface OnCancenlListener {
        /** 监听ACTION_UP/ACITON_CANCEL */
        void onCancel();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        // The parent holds only this wrapper, so onRefreshWrapped always runs before the caller's
        // listener. A null argument still installs the wrapper; the wrapper then just hides the
        // header.
        super.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRefreshWrapped();
            }
        });
    }

    public void setHeaderAnimationDuration(long headerAnimationDur) {
        mHeaderAnimationDur = headerAnimationDur;
    }

    public void setHeaderColor(int resid) {
        // The value is only stored here. It is applied to the container background when the header
        // is next inflated, not to a header already on screen.
        mHeaderColor = resid;
    }

    /** 为Header容器背景着色 */
    private void setHeaderBackgroundColor(int resid) {
        if (mHeaderContainerView != null) {
            Drawable background = mHeaderContainerView.getBackground();
            if (background != null) {
                // The value is passed as a colour to SRC_IN. That keeps the drawable's alpha but
                // replaces its colours with this one.
                background.setColorFilter(resid, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /** ACTIO_MOVE事件。 */
    private void onPull() {
        if (mOnPullListener != null) {
            mOnPullListener.onPull();
        }
        showHeader();
    }

    /** ACITON_UP或ACTION_CANCEL事件 */
    private void onCancel() {
        if (mOnCancenlListener != null) {
            mOnCancenlListener.onCancel();
        }
        hideHeader();
    }

    private void onRefreshWrapped() {
        // 标记本次手势已触发刷新，阻止再次触发Pull
        mDownEventHandled = true;
        hideHeader();

        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    protected void addHeaderViewToActivity() {
        // The header is added to the window only once while it exists. hideHeader sets mHeaderView
        // back to null, so the next pull inflates a fresh copy.
        if (mHeaderView != null) {
            return;
        }
        // Needs mActivty from enableHeader. The layout is inflated without a parent because
        // WindowManager, not a ViewGroup, will own it.
        mHeaderView = mActivty.getLayoutInflater().inflate(mHeaderLayoutId, null);
        mHeaderContainerView = (ViewGroup) mHeaderView.findViewById(mHeaderContainerId);
        if (mHeaderColor != null) {
            setHeaderBackgroundColor(mHeaderColor);
        }

        Rect decorRect = new Rect();
        mActivty.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);

        // 默认宽高，Header布局带有LayoutParams时使用其宽高
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams originView = mHeaderView.getLayoutParams();
        if (originView != null) {
            width = originView.width;
            height = originView.height;
        }

        // NOT_FOCUSABLE and NOT_TOUCHABLE let input pass to the Activity window under the panel.
        // The header is for display only.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        lp.x = 0;
        // 置于可见区域顶部
        lp.y = decorRect.top;
        lp.gravity = Gravity.TOP;

        // The window parameters are kept on the view as its tag.
        mHeaderView.setTag(lp);
        mActivty.getWindowManager().addView(mHeaderView, lp);
    }

    protected void showHeader() {
        if (mEnableHeader) {
            addHeaderViewToActivity();
            mHeaderView.setVisibility(View.VISIBLE);

            // This is a vertical slide in pixels from -mHeaderHeight to 0. For example, with a
            // height of 100 the container starts 100 px above its place and reaches it after
            // mHeaderAnimationDur, 125 ms by default.
            final TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -mHeaderHeight, Animation.ABSOLUTE, 0);
            ta.setDuration(mHeaderAnimationDur);
            ta.setStartOffset(0);
            ta.setRepeatMode(Animation.RESTART);
            ta.setRepeatCount(0);
            ta.setInterpolator(AnimationUtils.loadInterpolator(mActivty, android.R.anim.accelerate_interpolator));
            mHeaderContainerView.startAnimation(ta);
        }
    }

    protected void hideHeader() {
        // mHeaderContainerView is not cleared when the header is removed. A later hide can still
        // animate the detached container; the end handler then finds mHeaderView null.
        if (mEnableHeader && mHeaderContainerView != null) {
            // This mirrors showHeader, moving from 0 to -mHeaderHeight. The header slides up out
            // of view before it is removed.
            final TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -mHeaderHeight);
            ta.setDuration(mHeaderAnimationDur);
            ta.setStartOffset(0);
            ta.setRepeatMode(Animation.RESTART);
            ta.setRepeatCount(0);
            ta.setInterpolator(AnimationUtils.loadInterpolator(mActivty, android.R.anim.accelerate_interpolator));
            mHeaderContainerView.startAnimation(ta);
            // The listener is attached after startAnimation. It is still in place when the
            // animation ends, because the end callback fires on a later frame.
            ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Header可能已被移除
                    if (mHeaderView != null) {
                        // Removal happens only after the slide-up has finished, so the header is
                        // not cut off mid-animation.
                        mActivty.getWindowManager().removeView(mHeaderView);
                    }
                    mHeaderView = null;
                }
            });
        }
    }

}
