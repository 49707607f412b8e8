/*
 * Shows one status's page-by-page list of the user's orders and offers cancel, delete, pay, rebuy
 * and an optional "pay all" bar with a countdown. The list helper's loadPage callback issues the
 * "my_orders" request, and each reply goes back to the helper, which fills the adapter. A load
 * starts only when the view exists, nothing has loaded yet, and the fragment is both visible and
 * resumed. The "order_invalid" local broadcast clears that loaded state and loads again. Cancel,
 * delete and the countdown's end all send that broadcast, so each of them refreshes the list.
 */
package com.netease.cbg.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.AddOrderActivity;
import com.netease.cbg.activities.OrderDetailActivity;
import com.netease.cbg.adapter.OrderAdapter;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.util.PayUtil;
import com.netease.cbg.viewholder.OrderControlViewHolder;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.utils.ViewUtils;
import com.netease.cbgbase.widget.CountDownTextView;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.PriceTextView;
import com.netease.cbgbase.widget.SwipeRefreshFlowListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicking a row opens the order detail screen, and the adapter's action callback handles the
 * buttons inside each row.
 */
public class OrderSubFragment extends OrderFragment.BaseOrderFragment implements AdapterView.OnItemClickListener {
    /**
     * The status argument key. newInstance writes it and initArguments reads it.
     */
    public static final String KEY_ORDER_STATUS = "key_status";
    public static final String KEY_SHOW_BATCH_PAY = "key_show_batch_pay";
    /**
     * Sent as the "status" parameter only when non-empty. It stays null if the fragment has no
     * arguments, and then all orders are requested.
     */
    private String orderStatus;
    /**
     * Becomes true only after a reply parses. It is cleared when the view is created and when an
     * invalid broadcast arrives, and refreshIfVisible loads only while it is false.
     */
    private boolean dataLoaded = false;
    /**
     * True from the request's start until onFinish. loadPage ignores calls during that time, so
     * overlapping page requests are dropped and not queued.
     */
    private boolean loading = false;
    /**
     * Stops refreshIfVisible from reaching flowListView before onViewCreated has assigned it.
     */
    private boolean viewCreated = false;

    private SwipeRefreshFlowListView flowListView;
    private OrderAdapter orderAdapter;

    private View batchPayLayout;
    private View batchPayButton;
    private PriceTextView priceTextView;
    private CountDownTextView countDownTextView;
    /**
     * The total in yuan shown in the pay-all dialog. It stays empty until updateBatchPay has seen
     * at least one order.
     */
    private String totalPriceText = "";
    /**
     * Counts back-to-back reloads in which no order reported remaining time. It goes back to 0
     * once a positive time arrives or the list is empty.
     */
    private int retryCount;
    private boolean showBatchPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArguments();

        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view.
        dataInvalidReceiver = new DataInValidReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataInvalidReceiver,
                new IntentFilter("com.netease.cbg.order_invalid"));

        return inflater.inflate(R.layout.fragment_paid_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flowListView = (SwipeRefreshFlowListView) findViewById(R.id.flow_list);
        initList();
        // Reset so that a recreated view loads again, even if an earlier view had loaded data.
        dataLoaded = false;
        viewCreated = true;
        // Loading can start from view creation, from becoming visible or from resuming, and only
        // the call that finds every condition true calls loadData.
        refreshIfVisible();
        initBatchPayViews();
        // Needs countDownTextView, which initBatchPayViews assigns, so it must come after that
        // call.
        setupCountDown();
    }

    private DataInValidReceiver dataInvalidReceiver;

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataInvalidReceiver);
        super.onDestroyView();
    }

    private void initArguments() {
        if (getArguments() != null) {
            orderStatus = getArguments().getString(KEY_ORDER_STATUS);
            showBatchPay = getArguments().getBoolean(KEY_SHOW_BATCH_PAY);
        }
    }

    private void setupCountDown() {
        countDownTextView.setTimeFormator(new CountDownTextView.TimeFormator() {
            @Override
            public CharSequence formatTime(int hour, int minute, int second) {
                // Pads every part to two digits, so 1 hour, 5 minutes and 9 seconds show as
                // "01:05:09".
                return String.format("%02d:%02d:%02d", hour, minute, second);
            }
        });
        countDownTextView.setOnCountEndListener(new CountDownTextView.onCountEndListener() {
            @Override
            public void onCountEnd() {
                // 500 ms after the countdown ends, broadcasts that the data is stale. The receiver
                // then clears dataLoaded and reloads, so expired orders drop out.
                countDownTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BroadcastUtil.sendBroadcast(getContext(), new Intent("com.netease.cbg.order_invalid"));
                    }
                }, 500);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIfVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfVisible();
    }

    private void initBatchPayViews() {
        batchPayLayout = findViewById(R.id.layout_batch_pay_con);
        batchPayButton = findViewById(R.id.layout_batch_pay_button);
        countDownTextView = (CountDownTextView) findViewById(R.id.count_time_left);
        // Hidden until updateBatchPay finds orders while batch pay is enabled.
        batchPayLayout.setVisibility(View.GONE);
        batchPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is every order loaded into the adapter, and the total comes from the
                // last updateBatchPay.
                String confirmText = String.format("您共有%s件待付款商品\n需支付%s元",
                        String.valueOf(orderAdapter.getCount()), totalPriceText);
                DialogUtil.confirm(mActivity, confirmText, "确定付款", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        payAllUnpaid();
                    }
                });
            }
        });
    }

    private void refreshIfVisible() {
        // The view must exist, nothing may have loaded yet, and the fragment must be both visible
        // to the user and resumed.
        if (viewCreated && !dataLoaded && getUserVisibleHint()
                && isResumed()) {
            flowListView.loadData();
        }
    }

    private void loadPage(final int page) {
        // With no activity the fragment is detached, and neither a toast nor a request can use a
        // context.
        if (getActivity() == null) {
            return;
        }
        if (!LoginInformation.checkIsLogin()) {
            // Without a login no request is made. The toast shows only if this fragment is visible
            // and the parent order page is showing.
            if (isVisible() && isOrderPageShow) {
                ToastUtils.show(getActivity(), "您还没有登录或登录超时， 无法查看订单信息");
            }
        } else {
            if (loading) {
                return;
            }
            loading = true;
            Map<String, String> raw = new HashMap<String, String>();
            if (!TextUtils.isEmpty(orderStatus)) {
                raw.put("status", orderStatus);
            }
            // The page number the list helper asks for goes out as a decimal string.
            raw.put("page", page + "");
            mProductFactory.Http.get("user_info.py?act=my_orders", raw,

                    new CbgAsyncHttpResponseHandler(getActivity()) {

                        @Override
                        public void onStart() {
                            super.onStart();
                            listConfig.setLoadingStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loading = false;
                            listConfig.setLoadingFinish();
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            List<Order> orderList;
                            try {
                                // If "orders" is missing, the user gets a toast and the method
                                // returns early. dataLoaded then stays false, so a later trigger
                                // tries again.
                                orderList = Order.parseList(data.getJSONArray("orders"));
                                Intent intent = new Intent(CbgIntent.ACTION_UPDATE_ORDER_NUM);
                                // optInt gives 0 when the server leaves out the unpaid count.
                                intent.putExtra("unpaid_order_num", data.optInt("unpaid_order_num"));
                                BroadcastUtil.sendBroadcast(getContext(), intent);
                            } catch (JSONException e) {
                                ToastUtils.show(OrderSubFragment.this.getActivity(), "获取数据错误");
                                return;
                            }

                            // Must come before updateBatchPay, which reads the adapter's contents
                            // to work out the sum and the countdown.
                            listConfig.setLoadingResult(orderList, data);

                            updateBatchPay();

                            dataLoaded = true;
                        }
                    }
            );
        }
    }

    private void updateBatchPay() {
        // Batch pay is off unless newInstance turned it on. The bar then stays hidden and no
        // retries are scheduled.
        if (!showBatchPay) {
            return;
        }
        // Zero orders hides the bar and clears the retry counter.
        if (orderAdapter.getCount() == 0) {
            batchPayLayout.setVisibility(View.GONE);
            retryCount = 0;
        } else {
            batchPayLayout.setVisibility(View.VISIBLE);
            int totalPrice = getTotalPrice();
            // Prices are in fen. A total of 12345 becomes "123.45".
            totalPriceText = String.format("%.2f", totalPrice * 0.01);
            priceTextView.setPriceFen(totalPrice);
            int remainSeconds = getMaxRemainSeconds();
            if (remainSeconds > 0) {
                retryCount = 0;
                countDownTextView.setVisibility(View.VISIBLE);
                // Seconds become milliseconds, so 90 becomes 90000.
                countDownTextView.countDown(remainSeconds * 1000);
            } else {
                // no time left reported yet: reload the list, at most three times in a row
                retryCount++;
                countDownTextView.setVisibility(View.GONE);
                // The first three reloads in a row with no time reported each schedule a reload
                // 2000 ms later. The fourth schedules nothing, so polling stops until another load
                // reports time or an empty list.
                if (retryCount <= 3) {
                    countDownTextView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flowListView.loadData();
                        }
                    }, 2000);
                }

            }
        }
    }

    /**
     * Adds price_total, in fen, over every order in the adapter, not just the last page. It
     * returns 0 for an empty list.
     */
    private int getTotalPrice() {
        int total = 0;
        for (Order order : orderAdapter.getDatas()) {
            total += order.price_total;
        }
        return total;
    }

    /**
     * Finds the largest remain_seconds over all loaded orders. It returns 0 when the list is empty
     * or no value is positive, and that is the case that triggers a retry.
     */
    private int getMaxRemainSeconds() {
        int remainSecond = 0;
        for (Order order : orderAdapter.getDatas()) {
            if (remainSecond < order.remain_seconds) {
                remainSecond = order.remain_seconds;
            }
        }
        return remainSecond;
    }

    private void initList() {
        priceTextView = (PriceTextView) findViewById(R.id.price_text_view_all);
        orderAdapter = new OrderAdapter(getContext());
        // Row buttons go to actionCallback, which calls the confirm, pay and rebuy helpers below.
        orderAdapter.setOrderActionCallback(actionCallback);

        // The adapter must be attached to listConfig before the config is given to the list view.
        listConfig.setAdapter(orderAdapter);
        flowListView.setConfig(listConfig);
        flowListView.setOnItemClickListener(this);
        flowListView.getListView().setDividerHeight(0);

        // This view shows the "no orders" text and icon when the list has no rows.
        flowListView.setEmptyView(createEmptyView(getString(R.string.not_order), R.drawable.icon_placeholder_empty));
    }

    private OrderControlViewHolder.OrderActionCallback actionCallback = new OrderControlViewHolder.OrderActionCallback() {
        @Override
        public void onDelete(Order order) {
            confirmDelete(order);
        }

        @Override
        public void onPay(Order order) {
            // Pays for this one order, using its product and epay order id.
            PayUtil.payOrder(getActivity(), order.product, order.orderid_to_epay, 6);
        }

        @Override
        public void onRebuy(Order order) {
            rebuyOrder(order);
        }

        @Override
        public void onCancel(Order order) {
            confirmCancel(order);
        }
    };

    private void confirmCancel(final Order order) {
        DialogUtil.confirm(getContext(), "确定要取消订单吗？", "确定", "暂不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder(order);
            }
        });
    }

    /**
     * The server marks the order cancelled. It sends the order's orderid_to_epay as "order_sn",
     * while delete sends the same field under its own name.
     */
    private void cancelOrder(Order order) {
        Map<String, String> raw = new HashMap<String, String>();
        raw.put("act", "cancel_order");
        raw.put("serverid", order.serverid + "");
        raw.put("order_sn", order.orderid_to_epay);
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(JSONObject data) {
                // A successful cancel fires the invalid broadcast, so this list and any other
                // registered list reload.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
                ToastUtils.show(getContext(), "取消成功");
            }
        };
        // Shows a "processing" dialog while the request runs.
        handler.setDialog("处理中...", false);
        mProductFactory.Http.get("user_trade.py", raw, handler);
    }

    private void confirmDelete(final Order order) {
        DialogUtil.confirm(getContext(), "确定要删除订单吗？", "确定", "暂不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteOrder(order);
            }
        });
    }

    private void deleteOrder(Order order) {
        Map<String, String> raw = new HashMap<String, String>();
        raw.put("act", "delete_order");
        raw.put("serverid", order.serverid + "");
        raw.put("orderid_to_epay", order.orderid_to_epay);
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(JSONObject data) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
                ToastUtils.show(getContext(), "删除成功");
            }
        };
        handler.setDialog("处理中...", false);
        mProductFactory.Http.get("user_trade.py", raw, handler);
    }

    private void rebuyOrder(Order order) {
        Intent intent = new Intent(getContext(), AddOrderActivity.class);
        Bundle bundle = new Bundle();
        try {
            // Turns the order's equip into JSON and drops "equip_desc". If that fails, the stack
            // trace is printed and the activity still starts, just without "detail_equip_info".
            JSONObject equipInfo = new JSONObject(JsonUtil.toJson(order.equip));
            equipInfo.remove("equip_desc");
            bundle.putString("detail_equip_info", equipInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("key_product", mProductFactory.getIdentifier());
        intent.putExtra("key_game_ordersn", order.game_ordersn);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Connects the list helper's paging to this fragment. Every page the helper asks for ends up
     * in loadPage.
     */
    private FlowListHelper.Config<Order> listConfig
            = new FlowListHelper.Config<Order>(getContext()) {
        @Override
        public void loadPage(int nextPage) {
            OrderSubFragment.this.loadPage(nextPage);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the clicked row to an adapter index. A negative result means no order was clicked,
        // and nothing opens.
        position = ViewUtils.getListRealPosition(flowListView.getListView(), position);
        if (position >= 0) {
            Order order = orderAdapter.getItem(position);
            if (order != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_order_info", order);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Pays for every loaded order in one payment, matching the count and total the dialog showed.
     */
    private void payAllUnpaid() {
        PayUtil.payOrder(getActivity(), mProductFactory.getIdentifier(),
                orderAdapter.getDatas(), 6);
    }

    public View createEmptyView(String emptyHint, int iconResId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the caller adds it to the list itself.
        View root = inflater.inflate(R.layout.empty_result, null);
        TextView textView = (TextView) root.findViewById(R.id.textView1);
        textView.setText(emptyHint);
        // Puts the icon above the hint text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        return root;
    }

    /**
     * Stores both values as arguments, which initArguments reads in onCreateView.
     */
    public static OrderSubFragment newInstance(String orderStatus, boolean showBatchPay) {
        OrderSubFragment fragment = new OrderSubFragment();
        Bundle bundle = new Bundle();
        bundle.putString(OrderSubFragment.KEY_ORDER_STATUS, orderStatus);
        bundle.putBoolean(OrderSubFragment.KEY_SHOW_BATCH_PAY, showBatchPay);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A non-static inner class, because it clears this fragment's dataLoaded and calls
     * refreshIfVisible.
     */
    public class DataInValidReceiver extends BroadcastReceiver {
        private DataInValidReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, so only the order-invalid broadcast has any effect.
            if ("com.netease.cbg.order_invalid".equals(intent.getAction())) {
                dataLoaded = false;
                refreshIfVisible();
            }
        }
    }
}
