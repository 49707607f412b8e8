/*
 * Single-layout RecyclerView adapter. It registers one delegate under view type 0, the type every
 * position gets from RvMultiTypeAdapter unless getItemViewType is overridden. That delegate
 * supplies layoutId for inflation and forwards binding to the abstract convert.
 */
package com.netease.cbgbase.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.netease.cbgbase.widget.rv.ItemViewDelegate;

import java.util.List;

public abstract class RvBaseAdapter<T> extends RvMultiTypeAdapter<T> {

    protected Context mContext;
    protected int mLayoutId;
    protected LayoutInflater mInflater;

    public RvBaseAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        //这个方法由具体的子类继承,使用时需要实现对应的关系方法来实现数据和view的绑定。
        addItemViewDelegate(0, new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public void convert(RvViewHolder holder, T t, int position) {
                RvBaseAdapter.this.convert(holder, t, position);
            }

        });
    }

    /**
     * Receives each row's holder, its item and the holder's adapter position.
     */
    protected abstract void convert(RvViewHolder holder, T t, int position);
}
