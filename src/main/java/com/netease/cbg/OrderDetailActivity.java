/*
 * Shows the details of one order. The Order comes as a Parcelable extra and decides the product
 * configuration. loadIntentData fetches the order from user_info.py into orderJson, and orderJson
 * drives the native pay area, the countdown, the visibility of the cancel menu item, and the web
 * page, which receives the same JSON through an android_setup script. Paying goes through PayUtil,
 * and a successful result reloads the order, as does the end of the countdown. Cancelling posts to
 * user_trade.py, sends a local broadcast and closes the screen.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.PayUtil;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbg.widget.ClientWebView;
import com.netease.cbgbase.widget.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends NewActivityBase implements View.OnClickListener {

    /**
     * Callers must put the Order Parcelable under this key; onCreate reads it with no null check.
     */
    public static final String    EXTRA_ORDER_INFO = "extra_order_info";

    private ProductFactory        product;
    private Order                 order;
    private ViewGroup             container;
    private ClientWebView         webView;
    private JSONObject            orderJson;
    private View                  btnArea;
    private TextView              totalMoneyView;
    private TextView              poundageView;
    private Button                payButton;
    private CountDownTextView     countDownView;
    /**
     * Controls whether the cancel item is visible. It stays false until a loaded order has status
     * 1, and bindOrderDetail sets it, followed by invalidateOptionsMenu.
     */
    private boolean               cancelable = false;

    @Override
    protected void    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.activity_order_detail);
        setupToolbar();
        setTitle("订单详情");

        // 绑定控件
        container = (ViewGroup)findViewById(R.id.layout_con);
        // Must run after container is bound, because initWebView adds the web view's root to
        // container.
        initWebView();
        btnArea = findViewById(R.id.layout_btn_area);
        totalMoneyView = (TextView)findViewById(R.id.txt_total_money);
        poundageView = (TextView)findViewById(R.id.txt_buyer_poundage);
        payButton = (Button)findViewById(R.id.btn_pay_order);
        countDownView = (CountDownTextView)findViewById(R.id.count_time_left);

        order = (Order) getIntent().getExtras().getParcelable(EXTRA_ORDER_INFO);
        product = ProductFactory.getProduct(order.product);
        // With no product configuration, only an alert is shown; nothing is loaded, orderJson
        // stays null and the pay area keeps its layout state.
        if (product == null) {
            CbgAlertDialog dialog = new CbgAlertDialog(this, "提示", "获取产品配置错误", "确定");
            dialog.show();
        } else {
            loadIntentData();
        }
    }

    @Override
    public boolean    onCreateOptionsMenu(Menu menu) {

        // 如果订单未支付之前，menu显示一个取消订单
        getMenuInflater().inflate(R.menu.cancel_order, menu);
        // invalidateOptionsMenu in bindOrderDetail rebuilds the menu, so this visibility follows
        // the latest value of cancelable.
        menu.findItem(R.id.cancel_order).setVisible(cancelable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean    onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.cancel_order) {
            showCancelDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void      loadIntentData() {
        Map <String, String> params = new HashMap <String, String>();
        params.put("act", "get_order_detail");
        params.put("serverid", "" + order.serverid);
        params.put("orderid_to_epay", order.orderid_to_epay);
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            @Override
            public void    onSuccess(JSONObject jsonObject) {
                try {
                    orderJson = jsonObject.getJSONObject("order");
                    // The product id and game name are added to the order JSON so the web page
                    // gets them in the same android_setup object.
                    orderJson.put("product", product.getIdentifier());
                    orderJson.put("product_name", product.getGameName());
                    // If bindOrderDetail throws, for example because status is missing, the page
                    // is not loaded and only the error toast is shown.
                    bindOrderDetail();
                    // This runs on every reload (countdown end or payment success), so the page is
                    // rebuilt from the fresh orderJson.
                    webView.loadFile("www/order_detail.html");

                } catch (JSONException e) {
                    ViewUtils.showToast(OrderDetailActivity.this, "获取订单信息错误");
                }
            }
        };
        product.Http.get("user_info.py", params, handler);
    }

    private void      initWebView() {
        webView = new ClientWebView(this);
        webView.setLoadeJSGetter(new ClientWebView.LoadedJavascriptGetter() {
            @Override
            public String    getLoadedJS() {
                // The script is built from orderJson at call time, so it carries whatever the last
                // successful load stored.
                return getLoadedJs();
            }
        });
        webView.setOnJsMethodListener(new ClientWebView.OnJsMethodListener() {
            @Override
            public void    onCallMethod(String action, JSONObject data) {
                // show_equip_detail is the only action handled; it opens EquipInfoActivity with
                // the order's equip under "equip_info", and any other action is ignored.
                if ("show_equip_detail".equals(action)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("equip_info", order.equip);
                    Intent intent = new Intent(OrderDetailActivity.this, EquipInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        // Index 0 places the web view before the container's existing children.
        container.addView(webView.getClientRootView(), 0);
    }

    private void      bindOrderDetail() throws JSONException {
        if (orderJson.getInt("status") == 1) { // 待交易
            btnArea.setVisibility(View.VISIBLE);
            totalMoneyView.setText(orderJson.getString("total_money_desc"));
            // isNull is also true when the key is absent, so a missing poundage description hides
            // that line.
            if (!orderJson.isNull("buyer_poundage_desc")) {
                poundageView.setText(String.format("(包含信息费%s)",
                                                   orderJson.getString("buyer_poundage_desc")));
                poundageView.setVisibility(View.VISIBLE);
            } else {
                poundageView.setVisibility(View.GONE);
            }
            cancelable = true;
            invalidateOptionsMenu();
            payButton.setOnClickListener(this);

            // optInt gives 0 for a missing value, which hides the countdown. For example,
            // remain_seconds 90 becomes 90000 ms.
            long countDownMills = orderJson.optInt("remain_seconds") * 1000;
            if (countDownMills > 0) {
                countDownView.setVisibility(View.VISIBLE);
                countDownView.countDown(countDownMills);
                countDownView.setOnCountEndListener(new CountDownTextView.onCountEndListener() {
                    @Override
                    public void onCountEnd() {
                        // When time runs out, the order is fetched again so both the page and the
                        // buttons show the server's new state.
                        loadIntentData();
                    }
                });
                countDownView.setTimeFormator(new CountDownTextView.TimeFormator() {
                    @Override
                    public String formatTime(int hours, int minutes, int seconds) {
                        // Hours appear only when non-zero. For example, 3725 seconds is shown as
                        // 01:02:05 and 125 seconds as 02:05.
                        if (hours > 0) {
                            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        } else {
                            return String.format("%02d:%02d", minutes, seconds);
                        }
                    }
                });
            } else {
                countDownView.setVisibility(View.GONE);
            }
        } else {
            // Any status other than 1 hides the pay area and the cancel item. The pay button
            // listener is attached only in the status 1 branch.
            btnArea.setVisibility(View.GONE);
            cancelable = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownView.reset();
    }

    @Override
    public void    onClick(View v) {
        if (v.getId() == R.id.btn_pay_order) {
            payOrder();
        }
    }

    private void      showCancelDialog() {
        // The message depends on allow_multi_order. A missing value gives false, which shows the
        // warning that the goods may be taken by someone else.
        CbgConfirmDialog dialog = new CbgConfirmDialog(this, "提示",
                orderJson.optBoolean("allow_multi_order") ? "确定要取消订单吗？" : "取消订单，商品可能被别人抢走确定取消吗?",
                "暂不", "确定");
        dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
            @Override
            public void        onLeftButtonClick() {
            }

            @Override
            public void        onRightButtonClick() {
                cancelOrder();
            }
        });
        dialog.show();
    }

    private void      cancelOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act", "cancel_order");
        params.put("serverid", "" + order.serverid);
        // The server's order_sn parameter carries the same orderid_to_epay value that was used to
        // fetch the details.
        params.put("order_sn", order.orderid_to_epay);

        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(this) {
            @Override
            public void    onSuccess(JSONObject jsonObject) {
                // Notifies any local receiver registered for this action that the unpaid order
                // lists are out of date.
                LocalBroadcastManager.getInstance(OrderDetailActivity.this)
                       .sendBroadcast(new Intent("com.netease.cbg.unpaid_order_invalid"));
                ViewUtils.showToast(OrderDetailActivity.this, "删除成功");

                // The screen closes only on success; on failure it stays open.
                finish();
            }
        };
        handler.setDialog("处理中...", false);
        product.Http.get("user_trade.py", params, handler);
    }

    private void      payOrder() {
        // REQUEST_CODE_PAY must match the case in onActivityResult.
        PayUtil.payOrder(this, order.product, order.orderid_to_epay, REQUEST_CODE_PAY);
    }

    private String    getLoadedJs() {
        // The JSON object text is inserted straight into the call as a JavaScript object literal,
        // for example javascript:android_setup({"status":1,...});.
        return String.format("javascript:android_setup(%s);", orderJson.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PAY:
                // 订单支付成功，刷新本页的订单状态
                if (resultCode == RESULT_OK) {
                    loadIntentData();
                }
                break;
        }
    }
}
