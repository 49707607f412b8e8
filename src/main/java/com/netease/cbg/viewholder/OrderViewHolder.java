/*
 * Shows one order as a list row: the inherited order binding plus an equipment holder embedded in
 * the layout_equip_info frame. createOrderHolder inflates the row, and the constructor builds and
 * attaches the equipment view once, so setData only rebinds data. Each method defers to
 * ThunderUtil when the static thunder is set and accepts the call.
 */
package com.netease.cbg.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Order;

public class OrderViewHolder extends BaseOrderViewHolder {
    public static Thunder thunder;
    private FrameLayout equipInfoLayout;
    private BaseEquipViewHolder equipHolder;

    public OrderViewHolder(View view) {
        super(view);

        this.equipInfoLayout = (FrameLayout) findViewById(R.id.layout_equip_info);
        // Created and added to the frame once per row holder; each rebind reuses it rather than
        // adding another child.
        equipHolder = EquipViewHolder.createEquipHolder(equipInfoLayout);

        equipInfoLayout.addView(equipHolder.mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setData(Order order, boolean hideBottom) {
        if (thunder != null) {
            Class[] cs = {Order.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{order, hideBottom}, cs, this, thunder, false, 2126)) {
                ThunderUtil.dropVoid(new Object[]{order, hideBottom}, cs, this, thunder, false, 2126);
                return;
            }
        }
        // With no equipment nothing is rebound, so the row keeps what it showed before.
        if (order.equip != null) {
            super.setData(order, hideBottom);
            equipHolder.setData(order.equip, hideBottom);
            // After the equipment is bound, its bottom line is hidden and its price is set from
            // the order's total.
            equipHolder.setBottomLineVisibility(View.GONE);
            equipHolder.setPriceFen(order.price_total);
        }
    }

    public static BaseOrderViewHolder createOrderHolder(ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{parent}, cs, null, thunder, true, 2127)) {
                return (BaseOrderViewHolder) ThunderUtil.drop(new Object[]{parent}, cs, null, thunder, true, 2127);
            }
        }
        // Passing parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to the caller.
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.order_list_item, parent, false));
    }
}
