/*
 * Shows the user's wallet balance and recent trades. onCreate looks up the views, wires click
 * handlers, then sends two independent requests: a POST to wallet/get_info and a GET for trade
 * records. Their success handlers pass the parsed JSON to showBalance and showRecords, which fill
 * views that must already be found, so the lookups in onCreate have to come before the loads.
 * showBalance decides whether the withdraw entries or the epay entry appear, onClick routes taps
 * on those entries to other screens, and a RESULT_OK from the withdraw screen reloads the balance.
 * Each method first asks ThunderUtil whether to hand the call off, and if so returns without
 * running its own body.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.CurrencyUtil;
import com.netease.cbg.widget.HorizontalItem;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.PriceTextView;
import com.netease.cbgbase.widget.StatusBarView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends NewActivityBase implements View.OnClickListener {
    /**
     * When non-null, each guarded method passes its arguments, their types and its own number to
     * ThunderUtil.canDrop; a true answer makes it delegate to ThunderUtil and return early. The
     * anonymous listeners and handlers declare their own public thunder field, which shadows this
     * one, so their guards depend on that field instead.
     */
    public static Thunder thunder;
    private View withdrawItem;
    private HorizontalItem epayItem;
    private View withdrawHistoryItem;
    private ViewGroup recordContainer;
    private View emptyRecordView;
    private PriceTextView priceTextView;
    private Toolbar toolbar;
    private StatusBarView statusBarView;
    private View toolbarLayout;
    /**
     * Computed once when the class loads, using the application context rather than an activity,
     * so its value does not depend on any activity instance.
     */
    private static final int defaultWidth = DimenUtil.dip2px(CbgApp.getContext(), 150.0F);
    /**
     * Matched in onActivityResult to decide when to reload the balance; its value 1 differs from
     * the 3 used for the card detail screen, so the two results cannot be confused.
     */
    private static int withdrawRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the call is handed off, the whole setup is skipped, including super.onCreate and
        // setContentView.
        if (thunder != null && ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 718)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 718);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setupToolbar();
        setTitle("我的钱包");
        withdrawItem = findViewById(R.id.item_withdraw);
        epayItem = (HorizontalItem) findViewById(R.id.item_epay);
        withdrawHistoryItem = findViewById(R.id.item_withdraw_history);
        recordContainer = (ViewGroup) findViewById(R.id.layout_record_con);
        emptyRecordView = findViewById(R.id.layout_empty_record);
        toolbar = (Toolbar) findViewById(R.id.toolbar2);
        statusBarView = (StatusBarView) findViewById(R.id.status_bar_view);
        priceTextView = (PriceTextView) findViewById(R.id.price_text_view);
        toolbarLayout = findViewById(R.id.layout_toolbar);
        // The toolbar layout starts fully transparent; a view at alpha 0 is still laid out and
        // still receives touches, unlike one set to GONE.
        toolbarLayout.setAlpha(0);
        // Listeners are bound before the loads start. The two requests run independently, so
        // either response may arrive first, and each handler touches only its own views.
        bindListeners();
        loadWalletInfo();
        loadTradeRecords();
    }

    private void bindListeners() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 719)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 719);
            return;
        }
        // The card entry always gets this listener. The withdraw, history and epay entries only
        // get it once showBalance knows which of them apply.
        findViewById(R.id.item_my_card).setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 713)) {
                    ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 713);
                    return;
                }
                WalletActivity.this.onBackPressed();
            }
        });
    }

    private void loadWalletInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 720)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 720);
            return;
        }
        // type is fixed at "3", deviceId comes from WalletHelper, and app_type is the name of the
        // current AppType singleton.
        Map<String, String> params = new HashMap<>();
        params.put("app_type", AppType.getInstance().getName());
        params.put("type", "3");
        params.put("deviceId", WalletHelper.getWalletDeviceId(this));
        // Posted over HTTPS through the root HTTP client. Only the success path is overridden
        // here, so failed requests are left to CbgAsyncHttpResponseHandler.
        GlobalConfig.getInstance().mRootHttp.httpsPost("wallet/get_info", params, new CbgAsyncHttpResponseHandler(this, "加载中...") {
            public Thunder thunder;

            @Override
            public void onSuccess(JSONObject jo) {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{jo}, new Class[]{JSONObject.class}, this, thunder, false, 714)) {
                    ThunderUtil.dropVoid(new Object[]{jo}, new Class[]{JSONObject.class}, this, thunder, false, 714);
                    return;
                }
                try {
                    // Both keys are required. A missing balance_data object or
                    // account_support_withdraw flag throws JSONException, and so does showBalance
                    // when balance is null and balance_error is absent. Each of these cases ends
                    // in the same format-error toast.
                    showBalance(jo.getJSONObject("balance_data"), jo.getBoolean("account_support_withdraw"));
                } catch (JSONException e) {
                    ToastUtils.show(WalletActivity.this, "数据格式错误");
                }
            }
        });
    }

    private void loadTradeRecords() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 721)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 721);
            return;
        }
        // Uses the product factory's HTTP client with a parameterless GET, unlike the wallet info
        // POST above.
        mProductFactory.Http.get("user_info.py?act=get_user_trade_record", null, new CbgAsyncHttpResponseHandler(this, "加载中...") {
            public Thunder thunder;

            @Override
            public void onSuccess(JSONObject jo) {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{jo}, new Class[]{JSONObject.class}, this, thunder, false, 715)) {
                    ThunderUtil.dropVoid(new Object[]{jo}, new Class[]{JSONObject.class}, this, thunder, false, 715);
                    return;
                }
                try {
                    // A missing records array, or a bad field in any record, aborts showRecords
                    // partway. Rows added before the failure stay on screen, and a toast reports
                    // the error.
                    showRecords(jo.getJSONArray("records"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(WalletActivity.this, "获取最近交易记录错误");
                }
            }
        });
    }

    private void showRecords(JSONArray jsonArray) throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{jsonArray}, new Class[]{JSONArray.class}, this, thunder, false, 722)) {
            ThunderUtil.dropVoid(new Object[]{jsonArray}, new Class[]{JSONArray.class}, this, thunder, false, 722);
            return;
        }
        // Clearing first makes a repeated call replace the rows rather than append to them.
        recordContainer.removeAllViews();
        // The empty placeholder is chosen only by the array's length, before any record is
        // filtered by trade_type.
        if (jsonArray.length() == 0) {
            recordContainer.setVisibility(View.GONE);
            emptyRecordView.setVisibility(View.VISIBLE);
        } else {
            emptyRecordView.setVisibility(View.GONE);
            recordContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo_record = jsonArray.getJSONObject(i);
                JSONObject jo_equip = null;
                // For a buy, the display fields sit in the nested equip object; for a sell, they
                // sit on the record itself. For example, {trade_type:"sell",
                // format_equip_name:..., level_desc:...} is read directly. Any other trade_type
                // gets no row.
                if ("buy".equals(jo_record.getString("trade_type"))) {
                    jo_equip = jo_record.getJSONObject("equip");
                } else if ("sell".equals(jo_record.getString("trade_type"))) {
                    jo_equip = jo_record;
                } else {
                    continue;// 暂时不支持展示非买入 或 卖出 的订单记录
                }
                View recordView = getLayoutInflater().inflate(R.layout.list_item_equip_trade, recordContainer, false);
                View gongshiView = recordView.findViewById(R.id.mark_gongshi);
                // pass_fair_show defaults to 1 when absent, which hides the gongshi mark; any
                // other value, such as 0, shows it.
                if (jo_equip.optInt("pass_fair_show", 1) == 1) {
                    gongshiView.setVisibility(View.GONE);
                } else {
                    gongshiView.setVisibility(View.VISIBLE);
                }
                ((TextView) recordView.findViewById(R.id.equip_name)).setText(jo_equip.getString("format_equip_name"));
                ((TextView) recordView.findViewById(R.id.uni_desc)).setText(jo_equip.getString("level_desc"));
                ((TextView) recordView.findViewById(R.id.equip_desc)).setText(jo_equip.getString("desc_sumup_short"));
                // The image is hidden on every row; only the text fields are filled.
                recordView.findViewById(R.id.equip_img).setVisibility(View.GONE);
                TextView et2 = (TextView) recordView.findViewById(R.id.equip_price);
                // The price always comes from the outer record, even for a buy, where the other
                // fields come from equip.
                et2.setText(jo_record.getString("price_desc"));
                // A sell row adds the transfer-money tip and a green price. Each row is freshly
                // inflated, so a buy row keeps the layout's own defaults.
                if ("sell".equals(jo_record.getString("trade_type"))) {
                    TextView tipTextView = (TextView) recordView.findViewById(R.id.equip_trade_tip);
                    tipTextView.setText(jo_record.getString("transfer_money_desc"));
                    tipTextView.setVisibility(View.VISIBLE);
                    et2.setTextColor(Color.parseColor("#00B266"));
                }
                // The whole record is stored as the tag so that recordClickListener can rebuild an
                // Order or an Equip from it when the row is tapped.
                recordView.setTag(jo_record);
                recordView.setOnClickListener(recordClickListener);
                recordContainer.addView(recordView);
            }
        }
    }

    private void showBalance(JSONObject balanceJSON, boolean accountSupportWithdraw) throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{balanceJSON, new Boolean(accountSupportWithdraw)}, new Class[]{JSONObject.class, boolean.class}, this, thunder, false, 723)) {
            ThunderUtil.dropVoid(new Object[]{balanceJSON, new Boolean(accountSupportWithdraw)}, new Class[]{JSONObject.class, boolean.class}, this, thunder, false, 723);
            return;
        }
        // isNull is true both for a missing key and for JSON null. Either way the balance shows as
        // zero and a toast shows balance_error, and getString throws if balance_error is absent as
        // well.
        if (balanceJSON.isNull("balance")) {
            ToastUtils.show(this, "暂时无法显示余额:" + balanceJSON.getString("balance_error"));
            priceTextView.setPriceFen(0L);
        } else {
            priceTextView.setPriceFen(CurrencyUtil.yuanToFen(balanceJSON.getString("balance")));
        }
        // The two modes exclude each other: either the withdraw and withdraw-history entries are
        // shown with listeners, or the epay entry is. Listeners are attached only to entries made
        // visible in that mode.
        if (accountSupportWithdraw) {
            withdrawItem.setVisibility(View.VISIBLE);
            withdrawHistoryItem.setVisibility(View.VISIBLE);
            withdrawItem.setOnClickListener(this);
            withdrawHistoryItem.setOnClickListener(this);
            epayItem.setVisibility(View.GONE);
        } else {
            withdrawItem.setVisibility(View.GONE);
            withdrawHistoryItem.setVisibility(View.GONE);
            epayItem.setVisibility(View.VISIBLE);
            epayItem.setOnClickListener(this);
        }
    }

    /**
     * Expects a String tag holding card info and opens the card detail screen with request code 3.
     * A tag of another type would throw ClassCastException on the cast.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        public Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 716)) {
                ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 716);
                return;
            }
            Intent intent = new Intent(WalletActivity.this, WalletCardDetailActivity.class);
            intent.putExtra("card_info", (String) v.getTag());
            startActivityForResult(intent, 3);
        }
    };

    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        public Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 717)) {
                ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 717);
                return;
            }
            // The tag is the record set in showRecords. A buy opens order details built by
            // Order.parse, and a sell opens equip info built by Equip.parse, cast to Serializable
            // for the extra. Rows of other types are never created, so no other branch is needed.
            JSONObject record = (JSONObject) v.getTag();
            try {
                if ("buy".equals(record.getString("trade_type"))) {
                    Intent intent = new Intent(WalletActivity.this, OrderDetailActivity.class);
                    intent.putExtra("extra_order_info", Order.parse(record));
                    startActivity(intent);
                } else if ("sell".equals(record.getString("trade_type"))) {
                    Intent intent = new Intent(WalletActivity.this, EquipInfoActivity.class);
                    intent.putExtra("equip_info", (Serializable) Equip.parse(record));
                    startActivity(intent);
                }
            } catch (JSONException e) {
                // A record that Order.parse or Equip.parse cannot read produces only this toast,
                // and no screen opens.
                ToastUtils.show(WalletActivity.this, "数据格式错误");
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 724)) {
            ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 724);
            return;
        }
        // Dispatches by view id. Only the withdraw screen is started for a result, so only it can
        // trigger the balance reload below.
        if (v.getId() == R.id.item_my_card) {
            startActivity(new Intent(this, WalletUserCardsActivity.class));
        } else if (v.getId() == R.id.item_withdraw) {
            startActivityForResult(new Intent(this, WalletWithdrawActivity.class), withdrawRequestCode);
        } else if (v.getId() == R.id.item_withdraw_history) {
            startActivity(new Intent(this, WalletWithdrawHistoryActivity.class));
        } else if (v.getId() == R.id.item_epay) {
            Intent intent = new Intent(this, EpayActivity.class);
            // The epay address is read from the root config each time the entry is tapped.
            intent.putExtra("epay_url", GlobalConfig.getInstance().mRootConfig.epayUrl);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{requestCode, resultCode, data}, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, this, thunder, false, 725)) {
            ThunderUtil.dropVoid(new Object[]{requestCode, resultCode, data}, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, this, thunder, false, 725);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the withdraw screen leaves the shown balance as it is. Trade records are not
        // reloaded, even on success.
        if (requestCode == withdrawRequestCode && resultCode == RESULT_OK) {
            loadWalletInfo();
        }
    }

    /**
     * Copies every top-level key of contentObj into a string map. Nested objects and arrays become
     * their JSON text, and numbers and booleans their string form. The null fallback applies only
     * when the key yields no value.
     */
    public Map<String, String> parseMapInfoJSON(JSONObject contentObj) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{contentObj}, new Class[]{JSONObject.class}, this, thunder, false, 726)) {
            return (Map<String, String>) ThunderUtil.drop(new Object[]{contentObj}, new Class[]{JSONObject.class}, this, thunder, false, 726);
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = contentObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, contentObj.optString(key, null));
        }
        return map;
    }
}
