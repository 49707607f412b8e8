/*
 * Gives a RecyclerView adapter the same data-list methods as AbsListAdapter, so rows are managed
 * the same way in ListView and RecyclerView. As there, edits don't notify the view, which leaves
 * the matching notify call to the caller.
 */
package com.netease.cbgbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * recyclerView,listView无缝切换
 * 与AbsListAdapter接口保持一致
 */
public abstract class AbsListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;

    protected List<T> mDatas = new ArrayList<>();

    public AbsListRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the given list rather than keeping it. The identity check stops the adapter from
     * clearing its own list, and null leaves it empty.
     */
    public void setDatas(List<T> datas) {
        if (datas == mDatas)
            return;
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    public void add(T object) {
        mDatas.add(object);
    }

    public void add(int index, T object) {
        mDatas.add(index, object);
    }

    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void addAll(List<T> list) {
        mDatas.addAll(list);
    }

    public void addAll(int index, List<T> list) {
        mDatas.addAll(index, list);
    }

    public void removeAll() {
        mDatas.clear();
    }

    public void remove(T data) {
        mDatas.remove(data);
    }

    public T remove(int index) {
        return mDatas.remove(index);
    }
}
