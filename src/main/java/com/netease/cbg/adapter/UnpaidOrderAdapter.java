/*
 * Lists unpaid orders with one footer row after the last order. getCount adds the footer only when
 * there are orders, and getItemViewType marks the last position as type 1. getView inflates the
 * footer layout for that position, and getItem returns null there while other positions map
 * straight to the data.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.models.Order;

public class UnpaidOrderAdapter extends BaseOrderAdapter {

    public UnpaidOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.unpaid_order_list_footer, null);
            }
        } else {
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 orders getCount is 3, so position 2 is the footer and positions 0 and 1
        // are orders.
        if (position == getCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (count > 0) {
            count += 1;
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    public Order getItem(int position) {
        if (position == mDatas.size()) {
            return null;
        } else {
            return super.getItem(position);
        }
    }

}
