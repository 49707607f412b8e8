/*
 * Base fragment for the SDK screens, sharing the toolbar, loading dialog, error display and back
 * handling. `onViewCreated` must run first in each subclass: it stores the root view that
 * `findViewById` reads, sets `hasInit`, builds the loading dialog and creates the toolbar helper.
 * Before it runs, `findViewById` returns `null`. The login page injected by `setUrsActivity`
 * receives forwarded back presses and navigation calls.
 */
package com.netease.cbg.urssdk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.cbg.urssdk.R;
import com.netease.cbg.urssdk.URSdkHelper;
import com.netease.cbg.urssdk.ui.CustomDialog;
import com.netease.cbg.urssdk.ui.ToolbarHelper;
import com.netease.cbg.urssdk.ui.activity.IUrsLoginPage;

import util.ToastUtils;
import util.Util;

public class UrsBaseFragment extends Fragment {

    protected ToolbarHelper mToolbarHelper;
    protected boolean hasInit;
    protected URSdkHelper mUrSdkHelper;
    protected IUrsLoginPage mUrsLoginPage;
    protected View mRootView;
    protected Dialog mLoadingDialog;

    public void setUrSdkHelper(URSdkHelper mUrSdkHelper) {
        this.mUrSdkHelper = mUrSdkHelper;
    }

    public void setUrsActivity(IUrsLoginPage activity) {
        this.mUrsLoginPage = activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        hasInit = true;
        mLoadingDialog = Util.createProgressDialog(getContext());
        mLoadingDialog.setCancelable(false);
        // Creates a helper only when none was injected through `setUrSdkHelper`.
        if (mUrSdkHelper == null) {
            mUrSdkHelper = new URSdkHelper(getContext());
        }
        // Screens whose layout lacks `toolbar_layout` get no `mToolbarHelper`, and it stays `null`
        // for them.
        if (findViewById(R.id.toolbar_layout) != null) {
            mToolbarHelper = new ToolbarHelper(findViewById(R.id.toolbar_layout));
            mToolbarHelper.ivBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toolbar back passes `true`, which forwards straight to the login page
                    // instead of any in-fragment history.
                    onBackPressed(true);
                }
            });
            mToolbarHelper.ivBack.setImageResource(mUrSdkHelper.getToolbarBackId());
        }
    }

    /**
     * Always returns `false`. With `next` set to `true` it hands the back press to
     * `mUrsLoginPage`, which must have been set by then.
     */
    public boolean onBackPressed(boolean next) {
        boolean ret = false;
        if (next) {
            mUrsLoginPage.onBackPressed(next);
        }
        return ret;
    }

    @Nullable
    public final View findViewById(@IdRes int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    protected void setLoadingText(CharSequence text) {
        Util.setLoadingText(mLoadingDialog, text);
    }

    protected void showLoading() {
        try {
            // The `isShowing` check prevents showing the dialog twice. Exceptions from showing or
            // dismissing are printed instead of thrown.
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideLoading() {
        try {
            mLoadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a centred toast when `showToast` is `true`, otherwise a dialog.
     */
    protected void showErrorMessage(String msg, boolean showToast) {
        if (showToast) {
            ToastUtils.showToastCenter(getContext(), msg);
        } else {
            CustomDialog.alert(getContext(), msg, null);
        }
    }
}
