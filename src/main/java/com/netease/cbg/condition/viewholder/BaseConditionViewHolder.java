/*
 * Wraps a view for the condition module's AbsViewHolder base, either given directly or inflated
 * from a layout resource; inflation passes attachToRoot false, so the view is not added to parent,
 * which may be null.
 */
package com.netease.cbg.condition.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbgbase.adapter.AbsViewHolder;

public class BaseConditionViewHolder extends AbsViewHolder {
    public BaseConditionViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        this(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public BaseConditionViewHolder(Context context, @LayoutRes int layoutId) {
        this(context, null, layoutId);
    }

    public BaseConditionViewHolder(View view) {
        super(view);
    }

    public View getView() {
        return mView;
    }
}
