/*
 * Lists expired orders behind a hint row at position 0, which shifts every data position by one.
 * getCount adds the hint only when there are orders, and getItem returns null for it while mapping
 * position p to data index p-1. getItemViewType marks position 0 as type 1, so getView inflates
 * the hint layout there instead of an order row. Each new order row gets a light background once,
 * and each bind shows its rebuy button. A click on that button passes the row's order to the
 * listener registered through setOnRebuyClickListener.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.models.Order;
import com.netease.cbg.viewholder.OrderViewHolder;

// 已失效订单
public class ExpireOrdersAdapter extends BaseOrderAdapter {

    private View.OnClickListener rebuyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button's tag is set in setUpView to the order of the row it sits in.
            Order order = (Order) view.getTag();
            if (rebuyListener != null) {
                rebuyListener.onRebuy(order);
            }
        }
    };

    public interface OnRebuyClickListener {
        void onRebuy(Order order);
    }

    private OnRebuyClickListener rebuyListener;

    public ExpireOrdersAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 orders getCount is 4, so position 0 is the hint and positions 1 to 3 use
        // the base adapter's type.
        if (position == 0) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.expire_order_repaid_hint, null);
            }
        } else {
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    protected void onCreateViewHolder(OrderViewHolder holder) {
        holder.mView.setBackgroundColor(Color.parseColor("#fafafa"));
        super.onCreateViewHolder(holder);
    }

    @Override
    protected void setUpView(OrderViewHolder holder, Order order) {
        super.setUpView(holder, order);
        // The rebuy button is in the order's action row, which sets its own listener when it is
        // first bound, so this listener is set after each bind.
        View btnRebuy = holder.mView.findViewById(R.id.btn_rebuy);
        btnRebuy.setOnClickListener(rebuyClickListener);
        btnRebuy.setVisibility(View.VISIBLE);
        btnRebuy.setTag(order);
    }

    @Override
    public Order getItem(int position) {
        if (position == 0) {
            return null;
        } else {
            return super.getItem(position - 1);
        }
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // With no orders the hint row is dropped as well, so an empty list shows nothing.
        if (count > 0) {
            count += 1;
        } else {
            count = 0;
        }
        return count;
    }

    public void setOnRebuyClickListener(OnRebuyClickListener listener) {
        this.rebuyListener = listener;
    }
}
