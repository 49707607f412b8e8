/*
 * Base fragment that keeps the host activity from attach to detach and the root view from
 * onViewCreated. It turns setUserVisibleHint calls into onVisible/onInvisible callbacks, and
 * onVisible runs the lazyData hook. The view lookups and toolbar helpers read mView, so they work
 * only after onViewCreated. Back navigation is delegated to the host activity.
 */
package com.netease.cbgbase.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.netease.cbgbase.R;
import com.netease.cbgbase.utils.ToastUtils;

public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected boolean mIsVisible;
    protected View mView;
    protected Toolbar mToolbar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cleared again in onDetach, so mActivity is non-null only while the fragment is attached.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 此处去调用可见或者不可见的方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is read back from getUserVisibleHint. Every call fires one callback, even if
        // visibility did not change, so lazyData can run more than once.
        if (getUserVisibleHint()) {
            mIsVisible = true;
            onVisible();
        } else {
            mIsVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
    }

    protected void setupToolbar() {
        // Looks the toolbar up in mView; calling this before onViewCreated throws a
        // NullPointerException.
        mToolbar = findViewById(R.id.toolbar);
    }

    protected void setTitle(CharSequence title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    protected void setTitle(@StringRes int titleId) {
        if (mToolbar != null) {
            mToolbar.setTitle(titleId);
        }
    }


    protected void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (showHomeAsUp) {
            if (mToolbar != null) {
                // The navigation click goes to this fragment's onBackPressed, which subclasses can
                // override before it reaches the activity.
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                mToolbar.setNavigationIcon(R.drawable.cbg_core_ic_back);
            }
        } else {
            if (mToolbar != null) {
                mToolbar.setNavigationIcon(null);
            }
        }
    }

    protected void onBackPressed() {
        // Requires an attached fragment; getActivity() is null after detach.
        getActivity().onBackPressed();
    }

    protected void onVisible() {
        lazyData();
    }

    protected void onInvisible() {
    }

    protected void lazyData() {
    }

    public <T extends View> T $(int id) {
        // The cast is unchecked; a wrong T shows up as a ClassCastException where the caller
        // assigns the result.
        return (T) mView.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return (T) mView.findViewById(id);
    }

    public void showToast(String content) {
        ToastUtils.show(getContext(), content);
    }

    public void showToast(String message, int duration) {
        ToastUtils.show(getContext(), message, duration);
    }

    protected boolean isFragmentDetach() {
        // True when there is no host activity, the host is finishing, or the fragment is detached.
        return getActivity() == null || getActivity().isFinishing() || isDetached();
    }

}
