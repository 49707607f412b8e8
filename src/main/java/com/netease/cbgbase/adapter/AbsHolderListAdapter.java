/*
 * Base ListView adapter that pairs each row view with a holder. getView builds a holder through
 * createViewHolder only when no view is recycled and stores it as a tag under R.id.view_holder. On
 * reuse it reads the holder back from that tag, and then setUpdateView binds the row.
 */
package com.netease.cbgbase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbgbase.R;

/**
 * listView中可以使用viewHolder的adapter
 * 支持单一ViewType
 */
public abstract class AbsHolderListAdapter<T, E extends AbsViewHolder> extends AbsListAdapter<T> {

    public AbsHolderListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsViewHolder holder;
        if (convertView == null) {
            holder = createViewHolder(position, parent);
            convertView = holder.mView;
            convertView.setTag(R.id.view_holder, holder);
        } else {
            holder = (AbsViewHolder) convertView.getTag(R.id.view_holder);
        }
        setUpdateView((E) holder, position);
        return convertView;
    }


    protected abstract void setUpdateView(E holder, int position);

    /**
     * 新建ViewHolder，这里需要使用者重写返回一个具体的ViewHolder类型
     */
    protected abstract E createViewHolder(final int position, ViewGroup parent);

}
