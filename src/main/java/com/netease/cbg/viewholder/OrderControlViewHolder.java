/*
 * Binds an order's status to a row of action buttons and a status text, and forwards button taps
 * to a callback. The constructor sends all four buttons' clicks to onClick. setData hides
 * everything, shows what matches order.status and stores the order so a later tap can report it.
 * transformTime builds the HTML countdown for unpaid orders, and setOrderActionCallback must be
 * set for taps to do anything. Each public method first checks the static thunder: when it is set
 * and ThunderUtil.canDrop accepts the call, ThunderUtil handles it and the body below is skipped.
 */
package com.netease.cbg.viewholder;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Order;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class OrderControlViewHolder extends AbsViewHolder implements
        View.OnClickListener {
    public static Thunder thunder;
    public Button btnRebuy;
    public Button btnPay;
    public Button btnDelete;
    public Button btnCancel;
    public TextView tvOrderDesc;
    public TextView tvOrderSubDesc;
    private View bottomView;
    /**
     * Receives onRebuy, onPay, onCancel or onDelete; while it is null, onClick ignores every tap.
     */
    private OrderActionCallback actionCallback;
    /**
     * Last order passed to setData; onClick hands this object to the callback, so it stays null
     * until setData has run.
     */
    private Order order;

    public OrderControlViewHolder(View view) {
        super(view);
        btnDelete = (Button) view.findViewById(R.id.btn_delete);
        btnPay = (Button) view.findViewById(R.id.btn_pay);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnRebuy = (Button) view.findViewById(R.id.btn_rebuy);

        tvOrderDesc = (TextView) view.findViewById(R.id.tv_order_desc);
        tvOrderSubDesc = (TextView) view.findViewById(R.id.tv_order_sub_desc);
        bottomView = findViewById(R.id.view_bottom_order);

        // One listener serves all four buttons; onClick tells them apart by view id.
        btnRebuy.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    /**
     * Requires a non-null order, and a non-null order.equip when status is 2 through 7, because
     * those branches read it; hideBottom only toggles the bottom view.
     */
    public void setData(Order order, boolean hideBottom) {
        if (thunder != null) {
            Class[] cs = {Order.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{order, hideBottom}, cs, this, thunder, false, 2123)) {
                ThunderUtil.dropVoid(new Object[]{order, hideBottom}, cs, this, thunder, false, 2123);
                return;
            }
        }
        bottomView.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
        this.order = order;
        // Everything starts hidden so a holder reused for another order keeps no buttons or
        // sub-text from the earlier binding; each branch then turns on only what it needs.
        btnRebuy.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnPay.setVisibility(View.GONE);
        tvOrderSubDesc.setVisibility(View.GONE);

        // Read once per bind from the current product's config; it gates the delete button in both
        // finished-order branches.
        boolean supportDelete = ProductFactory.getCurrent().Config.mBoolean_SupportDeleteOrder.isTrue();

        // Status 1 offers pay and cancel, and the sub-text shows the remaining payment time;
        // Html.fromHtml is needed so transformTime's font color tags render instead of showing as
        // text.
        if (order.status == 1) {
            btnPay.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            tvOrderDesc.setText("待付款");
            tvOrderSubDesc.setText(Html.fromHtml(transformTime(order.remain_seconds)));
            tvOrderSubDesc.setVisibility(View.VISIBLE);
        } else if (order.status == 3 ||
                order.status == 4 ||
                order.status == 5 ||
                order.status == 7) {
            if (supportDelete) {
                btnDelete.setVisibility(View.VISIBLE);
            }
            // Rebuy appears only when the equipment's can_buy flag is set.
            btnRebuy.setVisibility(order.equip.can_buy ? View.VISIBLE : View.GONE);
            tvOrderDesc.setText("已取消");
        } else if (order.status == 2 ||
                order.status == 6) {
            if (supportDelete) {
                btnDelete.setVisibility(View.VISIBLE);
            }
            // For status 2 or 6, storage types listed in the product config show trade success;
            // otherwise equipment status 6 shows the item as taken, and anything else shows
            // payment complete.
            if (ProductFactory.getCurrent().Config.mArray_EquipAutoTakeAwayStorageTypes.contains(order.equip.storage_type)) {
                tvOrderDesc.setText("交易成功");
            } else if (order.equip.status == 6) {
                tvOrderDesc.setText("物品取走");
            } else {
                tvOrderDesc.setText("付款完成");
            }
        } else {
            // Any other status shows the order's own status_desc text with no buttons.
            tvOrderDesc.setText(order.status_desc);
        }
    }

    /**
     * Splits seconds into whole days, hours and minutes, dropping leftover seconds, and starts the
     * text at the largest non-zero unit. Example: 90061 gives 1 day, the remaining 3661 gives 1
     * hour, and the remaining 61 gives 1 minute, so "1天01小时01分"; 3599 gives "59分". Values of 60 or
     * less, including zero or negative ones, get the fixed one-minute text instead.
     */
    public static String transformTime(long seconds) {
        if (thunder != null) {
            Class[] cs = {long.class};
            if (ThunderUtil.canDrop(new Object[]{seconds}, cs, null, thunder, true, 2124)) {
                return (String) ThunderUtil.drop(new Object[]{seconds}, cs, null, thunder, true, 2124);
            }
        }
        String remainTime;
        if (seconds <= 60) {
            remainTime = "<font color='#E76464'>1</font>分钟内";
        } else {
            long day = seconds / (24 * 60 * 60);
            seconds = seconds - day * 24 * 60 * 60;
            long hour = seconds / (60 * 60);
            seconds = seconds - hour * 60 * 60;
            long minute = seconds / 60;

            if (day > 0) {
                remainTime = String.format("剩余支付时间 <font color='#E76464'>%s</font>天<font color='#E76464'>%02d</font>小时<font color='#E76464'>%02d</font>分", day, hour, minute);
            } else if (hour > 0) {
                remainTime = String.format("剩余支付时间 <font color='#E76464'>%d</font>小时<font color='#E76464'>%02d</font>分", hour, minute);
            } else {
                remainTime = String.format("剩余支付时间 <font color='#E76464'>%d</font>分", minute);
            }
        }
        return remainTime;
    }

    public void setOrderActionCallback(OrderActionCallback callback) {
        this.actionCallback = callback;
    }

    @Override
    public void onClick(View view) {
        if (thunder != null) {
            Class[] cs = {View.class};
            if (ThunderUtil.canDrop(new Object[]{view}, cs, this, thunder, false, 2125)) {
                ThunderUtil.dropVoid(new Object[]{view}, cs, this, thunder, false, 2125);
                return;
            }
        }
        if (actionCallback == null) {
            return;
        }
        // Ids other than the four buttons fall through without calling the callback.
        switch (view.getId()) {
            case R.id.btn_cancel:
                actionCallback.onCancel(order);
                break;
            case R.id.btn_delete:
                actionCallback.onDelete(order);
                break;
            case R.id.btn_pay:
                actionCallback.onPay(order);
                break;
            case R.id.btn_rebuy:
                actionCallback.onRebuy(order);
                break;
        }
    }

    public interface OrderActionCallback {
        void onRebuy(Order order);

        void onPay(Order order);
        void onCancel(Order order);

        void onDelete(Order order);
    }
}
