/*
 * Renders Order items as rows of the normal_order_item layout and reuses recycled rows through a
 * view holder kept as a keyed tag. getView creates the holder only for a newly inflated row and
 * calls onCreateViewHolder on it once. It then calls setUpView on every bind. Subclasses override
 * these two hooks for one-time styling and per-row binding.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.models.Order;
import com.netease.cbg.viewholder.OrderViewHolder;
import com.netease.cbgbase.adapter.AbsListAdapter;

public class BaseOrderAdapter extends AbsListAdapter<Order> {

    public BaseOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.normal_order_item, parent, false);
            OrderViewHolder viewHolder = new OrderViewHolder(convertView);
            onCreateViewHolder(viewHolder);
            convertView.setTag(R.layout.normal_order_item, viewHolder);
        }

        OrderViewHolder viewHolder = (OrderViewHolder) convertView.getTag(R.layout.normal_order_item);

        setUpView(viewHolder, order);
        return convertView;
    }

    protected void setUpView(OrderViewHolder holder, Order order) {
        // The holder binds the equip's title, price, description and icon and the order's action
        // row.
        holder.setData(order, false);
        // Tagging the row's root with its order lets click handlers find which order the row
        // shows.
        holder.mView.setTag(order);
    }

    protected void onCreateViewHolder(OrderViewHolder holder) {
    }
}
