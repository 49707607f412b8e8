/*
 * Lists Order items through order view holders. createViewHolder builds a holder with
 * OrderViewHolder.createOrderHolder whatever the position. setUpdateView hands the stored action
 * callback to the holder and then calls bindView, which subclasses can override to bind
 * differently. Each method returns ThunderUtil.drop's result instead when the static thunder hook
 * is set and canDrop accepts the call.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Order;
import com.netease.cbg.viewholder.BaseOrderViewHolder;
import com.netease.cbg.viewholder.OrderControlViewHolder;
import com.netease.cbg.viewholder.OrderViewHolder;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;

public class OrderAdapter extends AbsHolderListAdapter<Order, BaseOrderViewHolder> {
    public static Thunder thunder;

    /**
     * Null until setOrderActionCallback is called; it is passed to each holder as that holder is
     * bound.
     */
    protected OrderControlViewHolder.OrderActionCallback mOrderActionCallback;

    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseOrderViewHolder createViewHolder(int position, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {int.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position), parent}, cs, this, thunder, false, 869)) {
                return (BaseOrderViewHolder) ThunderUtil.drop(new Object[]{new Integer(position), parent}, cs, this, thunder, false, 869);
            }
        }
        return OrderViewHolder.createOrderHolder(parent);
    }

    public void setOrderActionCallback(OrderControlViewHolder.OrderActionCallback callback) {
        // Rows already on screen keep the old callback until they are bound again.
        mOrderActionCallback = callback;
    }

    @Override
    protected void setUpdateView(BaseOrderViewHolder holder, int position) {
        if (thunder != null) {
            Class[] cs = {BaseOrderViewHolder.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{holder, new Integer(position)}, cs, this, thunder, false, 870)) {
                ThunderUtil.dropVoid(new Object[]{holder, new Integer(position)}, cs, this, thunder, false, 870);
                return;
            }
        }
        holder.setOrderActionCallback(mOrderActionCallback);
        // isLast is true only for the final item, e.g. position 4 when getCount is 5.
        bindView(holder, getItem(position), position == getCount() - 1);
    }

    protected void bindView(BaseOrderViewHolder holder, Order order, boolean isLast) {
        if (thunder != null) {
            Class[] cs = {BaseOrderViewHolder.class, Order.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{holder, order, new Boolean(isLast)}, cs, this, thunder, false, 871)) {
                ThunderUtil.dropVoid(new Object[]{holder, order, new Boolean(isLast)}, cs, this, thunder, false, 871);
                return;
            }
        }
        holder.setData(order, isLast);
    }
}
