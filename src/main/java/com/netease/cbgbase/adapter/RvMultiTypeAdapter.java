/*
 * RecyclerView adapter that hands rows to ItemViewDelegates registered by view type in an
 * ItemViewDelegateManager. onCreateViewHolder finds the delegate for a type, inflates its layout,
 * runs the onViewHolderCreated hook and attaches a click listener. onBindViewHolder then passes
 * the row's item to convert, which looks the delegate up again from the holder's view type. Data
 * lives in an owned list whose edit methods do not notify the RecyclerView.
 */
package com.netease.cbgbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbgbase.widget.rv.ItemViewDelegate;
import com.netease.cbgbase.widget.rv.ItemViewDelegateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * recyclerView的adapter，理论上可以支持所有listView的功能，如item type和header footer等
 * 可以在RvBaseAdapter中实现对应的封装使用
 */

public class RvMultiTypeAdapter<T> extends RecyclerView.Adapter<RvViewHolder> {
    protected List<T> mDatas = new ArrayList<T>();
    protected Context mContext;
    protected OnItemClickListener mOnItemClickListener;
    protected ItemViewDelegateManager mItemViewDelegateManager;

    /**
     * The given list is copied, and it must not be null, since ArrayList.addAll throws
     * NullPointerException on null.
     */
    public RvMultiTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas.addAll(datas);
        mItemViewDelegateManager = new ItemViewDelegateManager();
    }

    /**
     * Delegates to RecyclerView.Adapter, which returns 0 for every position, so only a delegate
     * registered under 0 is used unless a subclass overrides this.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //通过不同的viewtype来添加不同的viewholder,所以这里参数包含ViewType
        ItemViewDelegate itemViewDelegate = mItemViewDelegateManager.getItemViewDelegate(viewType);
        RvViewHolder viewHolder;
        // With no delegate for the type, the holder wraps a bare TextView and gets neither the
        // creation hook nor a click listener.
        if (itemViewDelegate == null) {
            viewHolder = RvViewHolder.createViewHolder(mContext, new TextView(mContext));
        } else {
            int layoutId = itemViewDelegate.getItemViewLayoutId();
            viewHolder = RvViewHolder.createViewHolder(mContext, parent, layoutId);
            onViewHolderCreated(viewHolder, viewHolder.getConvertView());
            setListener(parent, viewHolder, viewType);

        }
        return viewHolder;
    }

    public void onViewHolderCreated(RvViewHolder holder, View itemView) {

    }

    public void convert(RvViewHolder holder, T t) {
        // Passes the holder's adapter position, read from the holder rather than taken from
        // onBindViewHolder.
        ItemViewDelegate itemViewDelegate = mItemViewDelegateManager.getItemViewDelegate(holder.getItemViewType());
        if (itemViewDelegate != null) {
            itemViewDelegate.convert(holder, t, holder.getAdapterPosition());
        }
    }

    /**
     * item是否可以响应点击事件
     */
    protected boolean isEnabled(int viewType) {
        return true;
    }


    /**
     * The listener field is read at click time, so a listener set after holders exist still takes
     * effect. The position can be RecyclerView.NO_POSITION if the row is being removed.
     */
    protected void setListener(final ViewGroup parent, final RvViewHolder viewHolder, int viewType) {
        if (!isEnabled(viewType)) return;
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });
    }


    @Override
    public void onBindViewHolder(RvViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Returns this so that several registrations can be chained.
     */
    public RvMultiTypeAdapter addItemViewDelegate(int viewType, ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(viewType, itemViewDelegate);
        return this;
    }

    // 是否已注册了ItemViewDelegate
    protected boolean useItemViewDelegateManager() {
        return mItemViewDelegateManager.getItemViewDelegateCount() > 0;
    }

    /**
     * 给item添加点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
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

    /**
     * Follows the same copy rules as the list adapters: passing the internal list does nothing,
     * and null clears the data.
     */
    public void setDatas(List<T> datas) {
        if (datas == mDatas)
            return;
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

}
