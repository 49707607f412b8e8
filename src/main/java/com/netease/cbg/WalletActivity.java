/*
 * Runs the wallet screen. On creation it sends two independent requests: one for the balance and
 * whether the account supports withdrawal, one for recent trade records. Each response handler
 * fills only its own part of the layout. The balance response decides whether the withdraw and
 * withdraw-history entries or the epay entry are shown, and only then attaches their click
 * listeners. Record rows carry their JSON object as a tag, so one shared listener can open order
 * detail for buys or item detail for sells. A successful return from the withdraw screen reloads
 * the balance info only.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.common.AppType;
import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.models.Equip;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.DataStructUtil;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbg.activities.EpayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the four fixed entry views, told apart by view id; trade record rows use
 * recordClickListener instead.
 */
public class WalletActivity extends CommonActivityBase implements View.OnClickListener {
    private TextView balanceText;
    private View myCardView;
    private View withdrawView;
    private View withdrawHistoryView;
    private View epayView;

    private ViewGroup recordContainer;
    private View emptyRecordView;

    /**
     * Request code for the withdraw screen; onActivityResult compares against it to decide whether
     * to refresh the balance.
     */
    private static int withdrawRequestCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setupToolbar();
        setTitle("我的钱包");
        balanceText = (TextView) findViewById(R.id.txt_balance);
        myCardView = findViewById(R.id.layout_my_card);
        withdrawView = findViewById(R.id.layout_withdraw);
        withdrawHistoryView = findViewById(R.id.layout_withdraw_history);
        epayView = findViewById(R.id.layout_epay);

        recordContainer = (ViewGroup)

                findViewById(R.id.layout_record_con);
        emptyRecordView = findViewById(R.id.layout_empty_record);

        // Only the card entry is wired here; the withdraw, withdraw-history and epay entries get
        // their listener in showBalance, so they do nothing until the info request succeeds.
        myCardView.setOnClickListener(this);

        // The two loads are independent and may finish in either order, since each touches only
        // its own views.
        loadWalletInfo();
        loadTradeRecords();
    }

    /**
     * Posts the app type name, a fixed type of "3" and the wallet device id to wallet/get_info,
     * then hands balance_data and account_support_withdraw to showBalance. A missing key, a wrong
     * type, or a JSONException thrown inside showBalance all end in the same format-error toast.
     */
    private void loadWalletInfo() {
        Map<String, String> param = new HashMap<>();
        param.put("app_type", AppType.getInstance().getName());
        param.put("type", "3");
        param.put("deviceId", WalletHelper.getWalletDeviceId(this));
        GlobalConfig.getInstance().mRootHttp.httpsPost("wallet/get_info", param,
                new CbgAsyncHttpResponseHandler(this, "加载中...") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            showBalance(result.getJSONObject("balance_data"), result.getBoolean("account_support_withdraw"));
                        } catch (JSONException e) {
                            ViewUtils.showToast(WalletActivity.this, "数据格式错误");
                        }
                    }
                });
    }

    private void loadTradeRecords() {
        // Fetches the user's trade records with no extra parameters; a response without a records
        // array only shows a toast and leaves the list as it was.
        GlobalConfig.getInstance().mRootHttp.getCenterList("get_user_trade_record", null,
                new CbgAsyncHttpResponseHandler(this, "加载中...") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            showTradeRecords(result.getJSONArray("records"));
                        } catch (JSONException e) {
                            ViewUtils.showToast(WalletActivity.this, "获取最近交易记录错误");
                        }
                    }
                });
    }

    /**
     * Rebuilds the list from scratch; removeAllViews first keeps repeated calls from stacking
     * duplicate rows. An empty array swaps the container for the empty view, otherwise one
     * inflated row is added per element. If any element lacks a required string, the JSONException
     * escapes, so rows already added stay and the caller shows its toast.
     */
    private void showTradeRecords(JSONArray records) throws JSONException {
        recordContainer.removeAllViews();
        if (records.length() == 0) {
            recordContainer.setVisibility(View.GONE);
            emptyRecordView.setVisibility(View.VISIBLE);
        } else {
            emptyRecordView.setVisibility(View.GONE);
            recordContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < records.length(); i++) {
                JSONObject oInfo = records.getJSONObject(i);
                View recordView =
                        getLayoutInflater().inflate(R.layout.equip_list_item, recordContainer, false);
                View v_gongshi = recordView.findViewById(R.id.mark_gongshi);
                // pass_fair_show defaults to 1 when absent, so the mark stays hidden unless the
                // server sends another value; 0, for example, shows it.
                if (oInfo.optInt("pass_fair_show", 1) == 1) {
                    v_gongshi.setVisibility(View.GONE);
                } else {
                    v_gongshi.setVisibility(View.VISIBLE);
                }
                ImageHelper.getInstance().display((ImageView) recordView.findViewById(R.id.equip_img),
                        oInfo.getString("icon"));
                ((TextView) recordView.findViewById(R.id.equip_name))
                        .setText(oInfo.getString("equip_name"));
                ((TextView) recordView.findViewById(R.id.uni_desc))
                        .setText(oInfo.getString("level_desc"));
                ((TextView) recordView.findViewById(R.id.equip_tips))
                        .setText(oInfo.getString("subtitle"));
                TextView priceText = (TextView) recordView.findViewById(R.id.equip_price);
                priceText.setText(oInfo.getString("price_desc"));

                // Only sell rows get the transfer-money tip and a green price; every row is
                // freshly inflated, so other rows keep the layout defaults without any reset.
                if ("sell".equals(oInfo.getString("trade_type"))) {
                    // 卖
                    TextView tipText = ((TextView) recordView.findViewById(R.id.equip_trade_tip));
                    tipText.setText(oInfo.getString("transfer_money_desc"));
                    tipText.setVisibility(View.VISIBLE);
                    priceText.setTextColor(getResources().getColor(R.color.pre_green));
                }

                // The whole JSON object rides on the tag so recordClickListener can read
                // trade_type and the details back on click.
                recordView.setTag(oInfo);
                recordView.setOnClickListener(recordClickListener);
                recordContainer.addView(recordView);
            }
        }
    }


    /**
     * A JSON-null balance shows a toast with balance_error and the placeholder text; if
     * balance_error is also missing, getString throws before the text is set. Otherwise the value
     * gets the yuan suffix, e.g. "12.50" shows as "12.50元".
     */
    private void showBalance(JSONObject balanceData, boolean accountSupportWithdraw) throws JSONException {
        if (balanceData.isNull("balance")) {
            ViewUtils.showToast(this, "暂时无法显示余额:" + balanceData.getString("balance_error"));
            balanceText.setText("未知");
        } else {
            balanceText.setText(balanceData.getString("balance") + "元");
        }

        // Withdraw entries and the epay entry are mutually exclusive: exactly one group is visible
        // and clickable, depending on the server flag.
        if (accountSupportWithdraw) {
            withdrawView.setVisibility(View.VISIBLE);
            withdrawHistoryView.setVisibility(View.VISIBLE);
            withdrawView.setOnClickListener(this);
            withdrawHistoryView.setOnClickListener(this);

            epayView.setVisibility(View.GONE);
        } else {
            withdrawView.setVisibility(View.GONE);
            withdrawHistoryView.setVisibility(View.GONE);

            epayView.setVisibility(View.VISIBLE);
            epayView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the withdraw screen is started for a result, so it is the only entry whose return
        // can trigger a balance reload.
        if (v.getId() == R.id.layout_my_card) {
            startActivity(new Intent(this, WalletUserCardsActivity.class));
        } else if (v.getId() == R.id.layout_withdraw) {
            startActivityForResult(new Intent(this, WalletWithdrawActivity.class), withdrawRequestCode);
        } else if (v.getId() == R.id.layout_withdraw_history) {
            startActivity(new Intent(this, WalletWithdrawHistoryActivity.class));
        } else if (v.getId() == R.id.layout_epay) {
            Intent intent = new Intent(this, EpayActivity.class);
            intent.putExtra("epay_url", GlobalConfig.getInstance().mRootConfig.epayUrl);
            startActivity(intent);
        }
    }

    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WalletActivity.this, WalletCardDetailActivity.class);
            intent.putExtra("card_info", (String) v.getTag());
            startActivityForResult(intent, 3);
        }
    };

    /**
     * Reads the JSON tag set in showTradeRecords. A buy passes the parsed Order as an extra. A
     * sell passes the record through DataStructUtil.parseMapInfoJSON, re-wraps it as a JSONObject
     * for Equip.parse, and casts the result to Serializable for the extra. Any other trade_type
     * does nothing.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject info = (JSONObject) v.getTag();
            try {
                if ("buy".equals(info.getString("trade_type"))) {
                    Intent intent = new Intent(WalletActivity.this, OrderDetailActivity.class);
                    intent.putExtra("extra_order_info", Order.parse(info));
                    startActivity(intent);
                } else if ("sell".equals(info.getString("trade_type"))) {
                    Intent intent = new Intent(WalletActivity.this, EquipInfoActivity.class);
                    intent.putExtra("equip_info", (java.io.Serializable) Equip.parse(new JSONObject(DataStructUtil.parseMapInfoJSON(info))));
                    startActivity(intent);
                }
            } catch (JSONException e) {
                ViewUtils.showToast(WalletActivity.this, "数据格式错误");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful withdraw refreshes, and only the balance info; trade records are not
        // reloaded.
        if (requestCode == withdrawRequestCode && resultCode == RESULT_OK) {
            // reload
            loadWalletInfo();
        }
    }
}
