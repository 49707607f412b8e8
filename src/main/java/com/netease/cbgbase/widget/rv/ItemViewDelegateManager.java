package com.netease.cbgbase.widget.rv;

import android.support.v4.util.SparseArrayCompat;

/**
 * Item view delegates by view type.
 */
public class ItemViewDelegateManager<T> {
    private SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public ItemViewDelegateManager<T> addDelegate(int viewType, ItemViewDelegate<T> delegate) {
        delegates.put(viewType, delegate);
        return this;
    }

    /**
     * Null for a type without a delegate.
     */
    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    public int getItemViewDelegateCount() {
        return delegates.size();
    }
}
