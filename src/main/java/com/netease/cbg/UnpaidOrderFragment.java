/*
 * Lists the user's unpaid orders on one page, with a bar to pay them all at once and a countdown
 * to the payment deadline. Loading goes through loadIfVisible, which calls loadOrders only once
 * the view exists, the tab is visible and the fragment is resumed. loadOrders asks the
 * FlowListView to load, which calls back into flowConfig.loadPage and then fetchOrders. A
 * successful fetch stores the orders, the total price and the remaining seconds, restarts the
 * countdown and marks the data loaded. A "unpaid_order_invalid" local broadcast, for example after
 * cancelling an order, clears that mark so the list reloads when next visible.
 */
package com.netease.cbg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.adapter.ExpireOrdersAdapter;
import com.netease.cbg.adapter.UnpaidOrderAdapter;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.UserData;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.PayUtil;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbgbase.utils.BroadcastUtil;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.FlowListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the rebuy listener for expired orders: it re-adds the order and then reloads this
 * list.
 */
public class UnpaidOrderFragment extends OrderFragment.BaseOrderFragment
                          implements ExpireOrdersAdapter.OnRebuyClickListener {
    /**
     * Set only after a fetch parses successfully, and cleared on view creation and on invalidation
     * broadcasts. While it is true, loadIfVisible does not refetch.
     */
    private boolean dataLoaded = false;
    /**
     * At most one countdown runs at a time, because each new one is preceded by cancelCountDown,
     * which also nulls this field.
     */
    private PayCountDownTimer countDownTimer = null;
    /**
     * Replaced wholesale by each successful fetch; the batch pay dialog and payAll both read it.
     */
    private List<Order> orders = new ArrayList<Order>();
    private String totalPriceDesc = "";
    /**
     * Keeps loadIfVisible from running before onCreateView has found flowListView.
     */
    private boolean viewCreated = false;
    private UnpaidOrderAdapter adapter;
    private InvalidOrderReceiver invalidReceiver;
    private ViewGroup rootView;

    private TextView countDownText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so invalidation broadcasts are
        // received for the fragment's whole life, even while its view is gone.
        invalidReceiver = new InvalidOrderReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                invalidReceiver, new IntentFilter("com.netease.cbg.unpaid_order_invalid"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view starts with an empty list, so the orders must be fetched again.
        dataLoaded = false;
        View view = inflater.inflate(R.layout.fragment_unpaid_order, container, false);
        rootView = (ViewGroup) view;
        orderLayout = (ViewGroup)view.findViewById(R.id.layout_order);
        flowListView = (FlowListView)view.findViewById(R.id.flow_list);

        initList();
        initBatchPayBar();
        viewCreated = true;
        return view;
    }

    private ViewGroup orderLayout;

    private FlowListView flowListView;
    /**
     * Connects the list to the network: the FlowListView calls loadPage, and fetchOrders reports
     * loading start, finish and the parsed result back through this config.
     */
    private FlowListHelper.Config<Order> flowConfig = new FlowListHelper.Config<Order>(getActivity()) {
        @Override
        public void loadPage(int page) {
            // unpaid orders come as a single page
            if (page <= 1) {
                fetchOrders(page);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility can change before the view exists or before the fragment is resumed.
        // loadIfVisible checks both conditions, and onResume tries again.
        if (isVisibleToUser) {
            loadIfVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfVisible();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(invalidReceiver);
        super.onDestroy();
        cancelCountDown();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    private void loadIfVisible() {
        // All four checks are needed. Without viewCreated, flowListView is still null; without the
        // visibility and resumed checks, hidden tabs would fetch too. For example, a tab made
        // visible before onCreateView does its loading later, from onResume.
        if (viewCreated && !dataLoaded && getUserVisibleHint() && this.isResumed()) {
           loadOrders();
        }
    }

    private void loadOrders() {
        if (getActivity() == null) {
            return;
        }

        if (!LoginInformation.checkIsLogin()) {
            // Without a login nothing is fetched, and the toast appears only when this page is
            // actually on screen, so hidden tabs stay silent.
            if (isVisible() && isOrderPageShow) {
                ViewUtils.showToast(getActivity(), "您还没有登录或登录超时， 无法查看订单信息");
            }
        }else {
            // This path does not check or reset dataLoaded, so callers such as onRebuy and the
            // timers reload even when data is already loaded.
            flowListView.loadData();
        }

    }

    private void fetchOrders(int page)
    {
        // The request is sent with no parameters, and the page argument is not passed to it.
        Map<String, String> params = new HashMap<>();
        GlobalConfig.getInstance().mRootHttp.getCenterList("unpaid_orders",
                params, new CbgAsyncHttpResponseHandler(getActivity()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        flowConfig.setLoadingStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        flowConfig.setLoadingFinish();
                    }

                    @Override
                    public void onSuccess(JSONObject rst) {
                        int remainSeconds;
                        JSONArray orderArray = null;
                        try {
                            // A missing "orders" array throws and aborts the whole update, leaving
                            // dataLoaded false so the next visible resume tries again. The other
                            // two fields fall back to 0 and an empty string.
                            orderArray = rst.getJSONArray("orders");
                            orders = Order.parseList(orderArray);
                            remainSeconds = rst.optInt("remain_seconds", 0);
                            totalPriceDesc = rst.optString("total_price_desc", "");
                        } catch (JSONException e) {
                            ViewUtils.showToast(UnpaidOrderFragment.this.getActivity(), "获取数据错误");
                            return;
                        }
                        flowConfig.setLoadingResult(orders,rst);
                        refreshUserData();
                        // The previous countdown is stopped before a new one may start, so two
                        // timers never write to countDownText at once.
                        cancelCountDown();
                        if (orders.size() <= 0) {
                            batchPayView.setVisibility(View.GONE);
                        } else {
                            batchPriceText.setText(totalPriceDesc);
                            if (remainSeconds > 0) {
                                // Ticks every second, starting from the server's remaining time;
                                // for example, 125 seconds becomes 125000 ms.
                                countDownTimer = new PayCountDownTimer(remainSeconds * 1000, 1000);
                                countDownTimer.start();
                            } else {
                                countDownText.setText("0:00");

                                // payment time is already up, reload shortly
                                batchPayView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadOrders();
                                    }
                                }, 3000);
                            }
                            batchPayView.setVisibility(View.VISIBLE);
                        }

                        // Reached only after parsing succeeds, so a failed or aborted response
                        // lets the next loadIfVisible try again.
                        dataLoaded = true;

                    }
                });
    }

    private void refreshUserData() {
        // User data is refreshed only while this fragment is resumed, visible and attached, and
        // the refresh is posted to the UI handler with a 250 ms delay.
        if (this.isResumed() && getUserVisibleHint() && getActivity() != null) {
            HandlerUtil.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserData.get().requestUpdate(getActivity());
                }
            }, 250L);
        }
    }

    private View batchPayView;
    private TextView batchPriceText;

    private LinearLayout batchPayButton;

    class OrderItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Takes the Order from the row view's tag rather than from the adapter position; rows
            // without a tag are ignored.
            Order order = (Order) view.getTag();
            if (order == null) {
                return;
            }
            Bundle args = new Bundle();
            args.putParcelable("extra_order_info", order);

            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        }
    }

    private void initList() {
        adapter = new UnpaidOrderAdapter(this.getContext());

        flowConfig.setAdapter(adapter);
        flowListView.setConfig(flowConfig);

        flowListView.setOnItemClickListener(new OrderItemClickListener());
        flowListView.setOnItemLongClickListener(new OrderItemLongClickListener());
    }

    class PayCountDownTimer extends CountDownTimer {
        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds into minutes and seconds: 125000 ms gives 2
            // minutes and 5 seconds, shown as "2:05".
            long sec = (millisUntilFinished / 1000) % 60;
            long min = millisUntilFinished / 1000 / 60;
            countDownText.setText(String.format("%d:%02d", min, sec));
        }

        @Override
        public void onFinish() {
            countDownText.setText("0:00");
            // Two seconds after the deadline it reloads this list and broadcasts the invalidation
            // intent to other listeners.
            HandlerUtil.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOrders();
                    Intent intent = new Intent("com.netease.cbg.unpaid_order_invalid");
                    BroadcastUtil.sendBroadcast(getContext(), intent);
                }
            }, 2000);
        }
    }

    private void initBatchPayBar() {
        batchPayView = rootView.findViewById(R.id.layout_batch_pay_con);
        batchPriceText = (TextView) rootView.findViewById(R.id.txt_batch_pay_price);
        batchPayButton = (LinearLayout) rootView.findViewById(R.id.layout_batch_pay_button);
        countDownText = (TextView) rootView.findViewById(R.id.txt_count_down);
        batchPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message uses the order count and total price text from the last successful
                // fetch.
                String msg = String.format("您共有%s件待付款商品\n需支付%s元",
                        String.valueOf(orders.size()), totalPriceDesc);
                CbgConfirmDialog.CbgConfirmDialogClickListener listener = new CbgConfirmDialog.CbgConfirmDialogClickListener() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick() {
                        // Payment starts only from the confirm button; the left button's handler
                        // does nothing.
                        payAll();
                    }
                };
                CbgConfirmDialog dialog = new CbgConfirmDialog(getActivity(),
                        "提示",
                        msg,
                        "取消",
                        "确定付款");
                dialog.setClickListener(listener);
                dialog.show();
            }
        });
    }


    @Override
    public void onRebuy(Order order) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "add_order");
        params.put("roleid", order.buyer_roleid);
        params.put("buyer_serverid", order.buyer_serverid);
        params.put("serverid", "" + order.serverid);
        params.put("device_type", "3");
        params.put("game_ordersn", order.game_ordersn);
        // order_refer is sent only when the order recorded a view location.
        if (!TextUtils.isEmpty(order.view_loc)) {
            params.put("order_refer", order.view_loc);
        }
        // The current product sends this request, whereas cancelOrder uses the product named on
        // the order.
        ProductFactory productFactory = ProductFactory.getCurrent();
        productFactory.Http.get(
                "user_trade.py",
                params,
                new CbgAsyncHttpResponseHandler(getActivity(),
                        "处理中...") {
                    @Override
                    public void onSuccess(JSONObject rst) {
                        BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_USER_DATA_CHANGED));
                        loadOrders();
                    }
                });
    }

    private void cancelOrder(Order order) {
        String product = order.product;
        Map<String, String> params = new HashMap<>();
        params.put("act", "cancel_order");
        params.put("serverid", "" + order.serverid);
        // order_sn takes the order's orderid_to_epay value.
        params.put("order_sn", order.orderid_to_epay);
        CbgAsyncHttpResponseHandler rspHandler = new CbgAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(JSONObject rst) {
                ViewUtils.showToast(UnpaidOrderFragment.this.getActivity(), "删除成功");
                Intent intent = new Intent("com.netease.cbg.unpaid_order_invalid");
                // This local broadcast reaches InvalidOrderReceiver, which triggers the reload;
                // the handler itself does not reload.
                LocalBroadcastManager.getInstance(UnpaidOrderFragment.this.getActivity()).sendBroadcast(intent);
            }
        };
        rspHandler.setDialog("处理中...", false);
        ProductFactory productFactory = ProductFactory.getProduct(product);
        productFactory.Http.get(
                "user_trade.py",
                params,
                rspHandler);
    }

    class OrderItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final Order order = (Order) view.getTag();
            // Returning false for untagged or expired orders leaves the long click unconsumed, so
            // those rows get no cancel dialog.
            if (order == null || order.isExpired) {
                return false;
            }

            CbgConfirmDialog dialog = new CbgConfirmDialog(getActivity(),
                    "提示",
                    "确定取消订单吗？",
                    "暂不",
                    "确定");
            dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
                @Override
                public void onLeftButtonClick() {

                }

                @Override
                public void onRightButtonClick() {
                    cancelOrder(order);
                }
            });
            dialog.show();
            return true;
        }
    }

    private void payAll() {
        // Pays the whole current orders list under the current product's identifier.
        PayUtil.payOrder(getActivity(), ProductFactory.getCurrent().getIdentifier(), orders, 6);
    }

    class InvalidOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag first lets loadIfVisible refetch now if the tab is visible, or
            // otherwise on the next resume or visibility change.
            dataLoaded = false;
            loadIfVisible();
        }
    }
}
