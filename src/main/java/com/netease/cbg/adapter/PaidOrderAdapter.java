/*
 * Shows paid orders with the base order row and binding unchanged.
 */
package com.netease.cbg.adapter;

import android.content.Context;

public class PaidOrderAdapter extends BaseOrderAdapter {

    public PaidOrderAdapter(Context context) {
        super(context);
    }

}
