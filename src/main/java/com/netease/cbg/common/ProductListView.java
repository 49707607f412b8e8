package com.netease.cbg.common;

import android.app.Activity;
import android.view.View;

import com.netease.cbg.model.ListParams;
import com.netease.cbg.widget.EquipListLayout;

/**
 * Paged item list of a search of the older screens, queried from the current product's query.py
 * with the given params; a tap opens the item. With autoLoad the first page loads at once,
 * otherwise on loadData. A non-null header view stands above the list.
 */
public class ProductListView extends EquipListLayout {
    private ListParams listParams;

    public ProductListView(Activity activity, ListParams params, boolean autoLoad, View header) {
        super(activity, params.toMap(), ProductFactory.getCurrent().Http.getHttpUrl("query.py"));
        this.listParams = params;
        if (header != null) {
            getListView().addHeaderView(header);
        }
        if (autoLoad) {
            loadData();
        }
    }

    /**
     * Sort order of the result, sent as order_refer.
     */
    public void setOrderRefer(int orderRefer) {
        listParams.toMap().put("order_refer", String.valueOf(orderRefer));
    }

    public void loadData() {
        start();
    }
}
