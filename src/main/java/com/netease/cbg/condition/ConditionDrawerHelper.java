/*
 * Hosts the editing panel for a single condition inside a drawer container that the caller
 * supplies. setCondition builds a second condition from the same JSON config, and all edits go to
 * that copy. openDrawer copies the real condition's arguments into the copy and slides the panel
 * in. Confirm copies the copy's arguments back only when they pass validation, then notifies the
 * listener and closes. Reset clears only the copy. setNewDrawerLayout must run before the drawer
 * is opened or closed, because both dereference the container.
 */
package com.netease.cbg.condition;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.ScreenUtil;
import com.netease.cbgbase.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理一个自定义条件窗口的内容
 */
public class ConditionDrawerHelper {
    protected Context mContext;

    protected ConditionFactory mConditionFactory;

    /**
     * 管理的内容条件
     */
    protected BaseCondition mCondition;
    /**
     * 编辑中的条件，不影响 mCondition
     */
    protected BaseCondition mTempCondition;

    /**
     * 条件过滤器底部的控制条（包含清除按钮和确认按钮）
     */
    protected ViewGroup mLayoutFilterControl;
    protected Button mBtnConfirm;
    protected Button mBtnClear;
    protected ImageView mIvBack;
    protected LinearLayout mLayoutContent;
    protected TextView mTvTitle;

    protected ViewGroup mDrawerLayout;

    protected View mView;

    private Runnable mCloseRunnable;

    /**
     * Views are inflated here, so every view field is ready once construction returns. The drawer
     * container and the condition still have to be set separately.
     */
    public ConditionDrawerHelper(ConditionFactory conditionFactory, Context context) {
        mConditionFactory = conditionFactory;
        mContext = context;

        initViews();
    }

    public void initViews() {
        // The view is inflated without a parent because openDrawer attaches it to the drawer
        // container and detaches it again.
        mView = LayoutInflater.from(mContext).inflate(R.layout.con_layout_new_drawer_view, null);
        mTvTitle = mView.findViewById(R.id.con_txt_top_title);
        mIvBack = mView.findViewById(R.id.con_imageview_back);
        //按钮控制条（重置与确认按钮）
        mBtnClear = mView.findViewById(R.id.con_btn_clear);
        mBtnConfirm = mView.findViewById(R.id.con_btn_confirm);
        mLayoutContent = mView.findViewById(R.id.con_layout_content);
        mLayoutFilterControl = mView.findViewById(R.id.layout_filter_control);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReset();
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * GONE hides the reset and confirm bar and frees its space in the layout.
     */
    public void setControlLayout(boolean isShow) {
        mLayoutFilterControl.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 用户确定选择,关闭抽屉栏
     */
    protected void onConfirm() {
        // The copy's own onConfirm runs before checkArgs, so any final state it commits is
        // included in the check.
        if (mTempCondition != null) {
            mTempCondition.onConfirm();
        }
        //存在修改条件，检查值是否合理
        if (mTempCondition != null && mTempCondition.checkArgs()) {
            // The arguments are reset before they are set, so any key that the edited copy no
            // longer holds is dropped from the real condition.
            mCondition.resetArgs();
            mCondition.setArgs(mTempCondition.getArgs());
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onClick(mBtnConfirm);
            }
            closeDrawer();
        }
    }

    /**
     * 重置条件
     */
    protected void onReset() {
        // Only the edited copy is cleared; mCondition keeps its values until the user confirms.
        if (mTempCondition != null) {
            mTempCondition.resetArgs();
        }
    }

    public void setNewDrawerLayout(ViewGroup newDrawerLayout) {
        mDrawerLayout = newDrawerLayout;
    }

    public void closeDrawer() {
        closeDrawer(true);
    }

    public void setTitle(String title) {
        this.mTvTitle.setText(title);
    }

    public void closeDrawer(boolean animation) {
        if (!animation) {
            mDrawerLayout.removeView(mView);
            mDrawerLayout.setVisibility(View.GONE);
        }

        ObjectAnimator.ofFloat(mDrawerLayout, "translationX", 0f, ScreenUtil.getWidth(mContext))
                .setDuration(200).start();
        // The runnable is kept in a field so that openDrawer can cancel a pending removal if the
        // drawer is reopened within the 200 ms slide-out.
        mCloseRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.removeView(mView);
                mDrawerLayout.setVisibility(View.GONE);
            }
        };
        HandlerUtil.getUIHandler().postDelayed(mCloseRunnable, 200);
    }

    public void setCondition(BaseCondition condition) {
        BaseCondition tempCondition;
        try {
            // A fresh condition is built from the source's JSON config, so the editing copy shares
            // no view or argument state with the condition being managed. A JSONException shows a
            // toast and returns early, leaving the previous title and conditions in place.
            tempCondition = mConditionFactory.createCondition(mContext, condition.getJsonConfig());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, "参数错误");
            return;
        }
        this.setTitle(condition.getLabel());
        this.mCondition = condition;
        mTempCondition = tempCondition;

        // The view type is set before dispatchCreateView so the copy builds its view in the
        // drawer's style.
        mTempCondition.setViewType(4);
        mLayoutContent.removeAllViews();
        mTempCondition.dispatchCreateView(mLayoutContent);
        mTempCondition.setConditionDrawerHelper(this);
        mLayoutContent.addView(mTempCondition.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * 用户确定选择,关闭抽屉栏
     */
    private void onConfirm(View view) {
        mTempCondition.onConfirm();
        //存在修改条件，检查值是否合理
        if (mTempCondition.checkArgs()) {
            JSONObject value = mTempCondition.getArgs();
            mCondition.resetArgs();
            if (value != null && value.length() > 0) {
                mCondition.setArgs(value);
            }
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onClick(view);
            }
        }
    }

    public boolean isDrawerOpen() {
        // A container that is null or not VISIBLE both count as closed.
        return mDrawerLayout != null && mDrawerLayout.getVisibility() == View.VISIBLE;
    }

    public void openDrawer() {
        // The copy is refreshed from mCondition each time the drawer opens, so edits that were
        // never confirmed are discarded.
        if (mTempCondition != null) {
            mTempCondition.resetArgs();
            mTempCondition.setArgs(mCondition.getArgs());
        }

        if (mCloseRunnable != null) {
            HandlerUtil.getUIHandler().removeCallbacks(mCloseRunnable);
        }

        // The view is removed before it is added again, because addView rejects a child that
        // already has a parent.
        mDrawerLayout.removeView(mView);

        // The container slides in from one screen width to the right until it reaches 0, over the
        // same 200 ms that closeDrawer uses.
        ObjectAnimator.ofFloat(mDrawerLayout, "translationX", ScreenUtil.getWidth(mContext), 0f)
                .setDuration(200).start();
        mDrawerLayout.addView(mView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mDrawerLayout.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener mOnConfirmListener;

    public void setOnConfirmListener(View.OnClickListener l) {
        mOnConfirmListener = l;
    }
}
