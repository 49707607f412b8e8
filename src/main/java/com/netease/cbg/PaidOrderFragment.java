/*
 * Lists the user's orders page by page in a FlowListView and opens OrderDetailActivity for a
 * tapped order. Loading is lazy: loadDataIfReady starts it only once the view exists, the fragment
 * is resumed and visible to the user, and nothing has loaded yet. It is called from onCreateView,
 * setUserVisibleHint and onResume because any of them may be the last condition to come true.
 * FlowListView asks pagingConfig.loadPage for pages, which runs requestOrderPage, and the response
 * handler reports start, result and finish back to pagingConfig. The local broadcast
 * "com.netease.cbg.paid_order_invalid" clears dataLoaded, so the list loads again.
 */
package com.netease.cbg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.netease.cbg.adapter.PaidOrderAdapter;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbgbase.widget.FlowListHelper;
import com.netease.cbgbase.widget.FlowListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaidOrderFragment extends OrderFragment.BaseOrderFragment implements AdapterView.OnItemClickListener {
    private ViewGroup rootView;
    private FlowListView flowList;
    private PaidOrderAdapter adapter;
    /**
     * This is set only after a response parses successfully, and it is cleared by
     * InvalidOrderReceiver.
     */
    private boolean dataLoaded = false;
    /**
     * Blocks overlapping requests. It is set before a request is sent and cleared in onFinish.
     */
    private boolean isRequesting = false;
    /**
     * Set only after initList, so loadDataIfReady never calls into flowList before it has its
     * config.
     */
    private boolean isViewCreated = false;
    private InvalidOrderReceiver invalidOrderReceiver;

    /**
     * FlowListView calls loadPage with the page index it needs. The same config also holds the
     * adapter and receives the loading state.
     */
    private FlowListHelper.Config<Order> pagingConfig = new FlowListHelper.Config<Order>(getActivity()) {
        @Override
        public void loadPage(int pageIndex) {
            requestOrderPage(pageIndex);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        invalidOrderReceiver = new InvalidOrderReceiver();
        // The receiver is registered here and unregistered in onDestroyView, so it lives only as
        // long as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(invalidOrderReceiver, new IntentFilter("com.netease.cbg.paid_order_invalid"));
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_paid_order, container, false);
        flowList = (FlowListView) rootView.findViewById(R.id.flow_list);
        initList();
        isViewCreated = true;
        loadDataIfReady();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadDataIfReady();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDataIfReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(invalidOrderReceiver);
    }

    private void loadDataIfReady() {
        if (!isViewCreated) {
            return;
        }
        // For example, if the fragment is visible but not yet resumed, nothing loads here, and the
        // call from onResume retries.
        if (isResumed() && getUserVisibleHint() && !dataLoaded) {
            flowList.loadData();
        }
    }

    private void requestOrderPage(final int index) {
        // A detached fragment skips the request, because the handler and toasts need an Activity.
        if (getActivity() == null) {
            return;
        }
        // Without a login no request is sent. The toast appears only while the fragment is visible
        // and isOrderPageShow is set.
        if (!LoginInformation.checkIsLogin()) {
            if (isVisible() && isOrderPageShow) {
                ViewUtils.showToast(getActivity(), "您还没有登录或登录超时， 无法查看订单信息");
                return;
            }
            return;
        }
        // A call made while a request is in flight is dropped without notifying pagingConfig.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        Map<String, String> params = new HashMap<>();
        // Joins the four status values with commas into "2,6,5,7".
        params.put("status", String.format("%d,%d,%s,%s", Integer.valueOf(2),
                Integer.valueOf(6), Integer.valueOf(5), Integer.valueOf(7)));
        params.put("page", index + "");
        CbgAsyncHttpResponseHandler responseHandler = new CbgAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
                pagingConfig.setLoadingStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after both success and failure, so the next page request is never left
                // blocked.
                isRequesting = false;
                pagingConfig.setLoadingFinish();
            }

            @Override
            public void onSuccess(JSONObject response) {
                List<Order> list;
                try {
                    // On a parse error the toast is shown and dataLoaded stays false, so a later
                    // loadDataIfReady tries again.
                    list = Order.parseList(response.getJSONArray("orders"));
                } catch (JSONException e) {
                    ViewUtils.showToast(getActivity(), "获取数据错误");
                    return;
                }
                pagingConfig.setLoadingResult(list, response);
                dataLoaded = true;
            }
        };

        GlobalConfig.getInstance().mRootHttp.getCenterList("my_orders", params, responseHandler);
    }

    private void initList() {
        // Adds a 10dp spacer header that cannot be selected. The header shifts adapter positions,
        // which is why onItemClick maps the position.
        flowList.getListView().addHeaderView(createHeaderView(0), null, false);
        adapter = new PaidOrderAdapter(getContext());
        pagingConfig.setAdapter(adapter);
        flowList.setConfig(pagingConfig);
        flowList.setOnItemClickListener(this);
    }

    /**
     * A colorId of 0 leaves the background unset; the only call passes 0. The width of -1 is
     * MATCH_PARENT.
     */
    private FrameLayout createHeaderView(int colorId) {
        FrameLayout layout = new FrameLayout(getActivity());
        AbsListView.LayoutParams absListParams = new AbsListView.LayoutParams(-1, ViewUtils.getDpSize(10));
        if (colorId != 0) {
            layout.setBackgroundColor(getResources().getColor(colorId));
        }
        layout.setLayoutParams(absListParams);
        return layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the list position past the header rows. A negative result, such as a tap on the
        // header, is ignored.
        int actualPosition = com.netease.cbgbase.utils.ViewUtils.getListRealPosition(flowList.getListView(), position);
        if(actualPosition < 0){
            return;
        }
        // The order is read from the tapped row's tag, and rows without one are ignored.
        Order order = (Order) view.getTag();
        if (order != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_order_info", order);
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    class InvalidOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the data as stale and reloads at once if the fragment is currently resumed and
            // visible; otherwise the next lifecycle call reloads it.
            dataLoaded = false;
            loadDataIfReady();
        }
    }
}
