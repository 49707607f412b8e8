/*
 * Wraps one inflated row view and offers short helpers to find child views and to set a click
 * listener or a visibility on several views at once.
 */
package com.netease.cbgbase.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AbsViewHolder {

    public View mView;
    protected Context mContext;

    /**
     * Inflates with no parent, so the layout root's own layout parameters are not applied; use the
     * overload that takes a parent when they matter.
     */
    public AbsViewHolder(Context context, @LayoutRes int resource) {
        this(LayoutInflater.from(context).inflate(resource, null));
    }

    public AbsViewHolder(Context context, @LayoutRes int resource, ViewGroup parent,
                         boolean attachToRoot) {
        this(LayoutInflater.from(context).inflate(resource, parent, attachToRoot));
    }

    public AbsViewHolder(View view) {
        mView = view;
        mContext = mView.getContext();
    }

    /**
     * The cast is unchecked: the caller's target type decides it, and a mismatch shows up as a
     * ClassCastException where the result is assigned.
     */
    public <T extends View> T $(int id) {
        return (T) mView.findViewById(id);
    }

    protected <T extends View> T findViewById(int id) {
        return (T) mView.findViewById(id);
    }

    /**
     * 给view布局设置监听
     */
    public void $K(View.OnClickListener listener, View... layouts) {
        if (layouts == null) {
            return;
        }
        for (View layout : layouts) {
            layout.setOnClickListener(listener);
        }
    }

    /**
     * 给组件设置可见性
     */
    public void $V(int visibility, View... layouts) {
        if (layouts == null) {
            return;
        }

        for (View layout : layouts) {
            layout.setVisibility(visibility);
        }
    }

}
