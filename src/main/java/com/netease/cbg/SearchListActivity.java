/*
 * Shows search results in a ProductListView built from the "params" bundle of the launching
 * intent, ordered by its order_refer value (6 when absent). Other code can set the static
 * refreshPending flag so the list reloads on the next resume. The 刷新 button reloads it at any
 * time.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.View;

import com.netease.cbg.model.ListParams;
import com.netease.cbg.common.BaseListActivity;
import com.netease.cbg.common.ProductListView;

/**
 * 搜索结果展示页面
 */

public class SearchListActivity extends BaseListActivity {
    /**
     * Shared by all instances, and cleared on create and on destroy.
     */
    public static boolean refreshPending = false;

    ProductListView resultList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshPending = false;
        Bundle params = getIntent().getExtras().getBundle("params");
        int orderRefer = getIntent().getIntExtra("order_refer", 6);

        resultList = new ProductListView(this, new ListParams(params), false, null);
        resultList.setOrderRefer(orderRefer);
        resultList.loadData();
        setContentView(resultList);

        setRightButton("刷新", new View.OnClickListener() {
            public void onClick(View v) {
                resultList.refresh();
            }
        });

        setTitleText("搜索结果");
    }

    @Override
    protected void onDestroy() {
        refreshPending = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (refreshPending) {
            // Cleared before refreshing, so one request causes one reload; onCreate has already
            // set resultList.
            refreshPending = false;
            resultList.refresh();
        }
        super.onResume();
    }
}
