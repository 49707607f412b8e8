/*
 * Keeps a ListView adapter's rows in its own list and offers list-style editing methods; none of
 * them call notifyDataSetChanged, so callers must do that after changing the data.
 */
package com.netease.cbgbase.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持单一ViewType
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mDatas = new ArrayList<>();

    public AbsListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the given items into the owned list. Passing the adapter's own list returns early,
     * since clearing first would empty the source, and null simply leaves the list empty.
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

    /**
     * Returns the live list, so changes made through it affect the adapter directly.
     */
    public List<T> getDatas() {
        return mDatas;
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


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
