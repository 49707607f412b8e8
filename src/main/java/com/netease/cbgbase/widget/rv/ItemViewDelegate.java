package com.netease.cbgbase.widget.rv;

import com.netease.cbgbase.adapter.RvViewHolder;

/**
 * One item type of a RvMultiTypeAdapter: its layout and how an item is bound to it.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    void convert(RvViewHolder holder, T t, int position);
}
