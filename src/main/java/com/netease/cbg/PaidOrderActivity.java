/*
 * Lists paid orders in a RequestListView built on a PaidOrderListRequest with argument 1. The list
 * shows a fixed text when nothing comes back and is given an OrderInfoActivity intent. Loading
 * starts before the list becomes the content view.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;

import com.netease.cbg.api.PaidOrderListRequest;
import com.netease.cbg.common.BaseListActivity;
import com.netease.cbg.common.RequestListView;

public class PaidOrderActivity extends BaseListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RequestListView listView = new RequestListView(this, new PaidOrderListRequest(1));

        listView.setEmptyResultText("您最近没有已付款订单");

        listView.setIntent(new Intent(this, OrderInfoActivity.class));

        listView.loadData();
        setContentView(listView);
        this.setHeaderTitle("已付款订单");
    }
}
