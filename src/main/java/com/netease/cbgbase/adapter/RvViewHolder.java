/*
 * Wraps a RecyclerView row together with the context that built it, and keeps the row as its
 * convert view; the factories either wrap an existing view or inflate one from a layout id.
 */
package com.netease.cbgbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RvViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private View mConvertView;

    public RvViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
    }

    public static RvViewHolder createViewHolder(Context context, View itemView) {
        return new RvViewHolder(context, itemView);
    }

    public static RvViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing false keeps the row out of the parent, which only supplies layout params;
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RvViewHolder(context, itemView);
    }

    public View getConvertView() {
        return mConvertView;
    }
}
