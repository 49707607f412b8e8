/*
 * Shows the user's saved favourites for the current product and lets a long press delete one after
 * a confirmation dialog. The list loads once in onCreate. A local broadcast on
 * ACTION_MY_FAVOR_INVALID only marks the list stale through favorValid, and onResume then
 * refreshes it. A deletion sends a del_collect request to the item's own product server and
 * removes the row from the list only when the request succeeds.
 */
package com.netease.cbg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.models.Equip;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbg.widget.EquipListLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyFavorActivity extends CommonActivityBase {

    /**
     * Any sender that posts this action through LocalBroadcastManager marks the list stale. The
     * receiver is registered in onCreate and unregistered in onDestroy, so it also catches
     * broadcasts sent while this activity is in the background.
     */
    public static String ACTION_MY_FAVOR_INVALID = "com.netease.cbg.my_favor_invalid";

    class FavorInvalidReceiver extends BroadcastReceiver {

        @Override
        public void    onReceive(Context context, Intent intent) {
            // Only the flag is set here; the reload waits for onResume, so several broadcasts in a
            // row lead to a single refresh.
            favorValid = false;
        }
    }

    class FavorLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean    onItemLongClick(AdapterView <?> parent, View view, int position, long id) {

            // The list view's position counts header views, while the adapter data does not, so
            // the headers are subtracted. For example, with one header, a long press at position 3
            // deletes data item 2.
            final int i = position - equipList.getListView().getHeaderViewsCount();
            CbgConfirmDialog dialog = new CbgConfirmDialog(MyFavorActivity.this,
                                                      "", "确认要删除这条收藏吗？", "取消", "确定");
            dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
                @Override
                public void     onLeftButtonClick() {
                }

                @Override
                public void     onRightButtonClick() {
                    deleteFavor(i);
                }
            });
            dialog.show();
            // Returning true consumes the long press, so it is not treated as a normal item click
            // as well.
            return true;
        }
    }

    private ViewGroup             container;
    private EquipListLayout       equipList;
    private FavorInvalidReceiver  invalidReceiver;
    /**
     * Starts true because equipList.start() in onCreate already loads the data, so the first
     * onResume does not load it again.
     */
    private boolean favorValid = true; // 假定一开始都是有效的

    @Override
    public void    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        invalidReceiver = new FavorInvalidReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidReceiver,
                new IntentFilter(ACTION_MY_FAVOR_INVALID));

        setContentView(R.layout.activity_collect);
        container = (ViewGroup)findViewById(R.id.layout_con);
        Map <String, String> params = new HashMap <String, String>();
        // Limits the favourites request to the product that is current when the activity is
        // created.
        params.put("products", ProductFactory.getCurrent().getIdentifier());
        equipList = new EquipListLayout(this, params,
                                        GlobalConfig.getInstance().mRootHttp.getHttpUrl("collect"));
        equipList.setEmptyView("您没有收藏物品");
        equipList.setOnItemLongClickListener(new FavorLongClickListener());
        equipList.setEquipListKey("collect");
        container.addView(equipList);
        equipList.start();

        setupToolbar();
        setTitle("我的收藏");
    }

    /*
     * 收藏失效的广播到达后，回到页面时刷新列表
     */
    @Override
    protected void    onResume() {
        super.onResume();
        // The flag is reset after refresh, so a later resume without a new broadcast does not
        // reload the list.
        if (!favorValid) {
            equipList.refresh();
            favorValid = true;
        }
    }

    @Override
    public void    onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidReceiver);
        super.onDestroy();
    }

    private void    deleteFavor(final int position) {
        // The product is resolved from the item's own product field, not from the current product,
        // so the delete goes to the server that owns that item.
        Equip equip = equipList.getItemData(position);
        ProductFactory product = ProductFactory.getProduct(equip.product);
        // If the item's product has no configuration, a toast is shown and no request is sent.
        if (product == null) {
            ViewUtils.showToast(this, "获取产品相关配置错误");
            return;
        }

        Map <String, String> params = new HashMap <String, String>();
        params.put("act", "del_collect");
        params.put("serverid", "" + equip.serverid);
        params.put("game_ordersn", equip.game_ordersn);
        params.put("collector", equip.collector);
        params.put("type", "3");
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            @Override
            public void    onSuccess(JSONObject jsonObject) {
                // The row is removed locally only after the server reports success; on failure the
                // list is left unchanged.
                equipList.delItem(position);
            }
        };
        handler.setDialog("处理中...", false);
        product.Http.get("user_info.py", params, handler);
    }
}
