/*
 * Base for order rows that hand the order's action controls to an OrderControlViewHolder built on
 * the same root view. The controller is created on the first setData and reused afterwards. The
 * stored OrderActionCallback is passed to it on every bind, so a callback set after the first bind
 * takes effect at the next one.
 */
package com.netease.cbg.viewholder;

import android.view.View;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Order;
import com.netease.cbgbase.adapter.AbsViewHolder;

public abstract class BaseOrderViewHolder extends AbsViewHolder {
    public static Thunder thunder;
    private OrderControlViewHolder.OrderActionCallback orderActionCallback;
    protected OrderControlViewHolder mOrderControlViewHolder;

    public BaseOrderViewHolder(View view) {
        super(view);
    }

    public void setOrderActionCallback(OrderControlViewHolder.OrderActionCallback orderActionCallback) {
        this.orderActionCallback = orderActionCallback;
    }

    public void setData(Order order, boolean showDeleteOrder) {
        if (thunder != null) {
            Class[] cs = {Order.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{order, new Boolean(showDeleteOrder)}, cs, this, thunder, false, 2062)) {
                ThunderUtil.dropVoid(new Object[]{order, new Boolean(showDeleteOrder)}, cs, this, thunder, false, 2062);
                return;
            }
        }
        // Created once per holder, so later binds reuse the same controller rather than building a
        // new one.
        if (mOrderControlViewHolder == null) {
            mOrderControlViewHolder = new OrderControlViewHolder(mView);
        }
        mOrderControlViewHolder.setOrderActionCallback(orderActionCallback);
        mOrderControlViewHolder.setData(order, showDeleteOrder);
    }
}
