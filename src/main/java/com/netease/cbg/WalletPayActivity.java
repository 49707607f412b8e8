/*
 * Chooses how to pay an order and drives the payment. onCreate checks the order id and price from
 * the intent; loadPayInfo then fetches the wallet's payment options, and renderPayInfo lists a
 * balance row and one row per saved card. Tapping a row calls applyPay, which asks to activate the
 * wallet, opens WalletPayVerifyActivity, or offers the Epay page. onActivityResult dispatches on
 * request codes: 1 (verify) and 4 (Epay) mean payment finished, while 2 (new card) and 3
 * (activation) reload the options. When an order list was passed in, a finished payment is
 * confirmed with checkOrderPaid before the screen closes.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.common.AppType;
import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbg.activities.EpayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPayActivity extends CommonActivityBase {
    /**
     * Holds the generated payment rows; renderPayInfo clears and refills it on every load.
     */
    private ViewGroup cardsContainer;
    /**
     * Amount from the "price_fen" extra, compared against the balance's "balance_fen"; it must be
     * positive for the screen to load.
     */
    private int priceFen;
    private JSONArray cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pay);
        // orderId and orderList are fields declared near the end of the class. orderId is sent as
        // batchOrderId in every apply-pay request.
        orderId = getIntent().getStringExtra("orderid_from_epay");
        priceFen = getIntent().getIntExtra("price_fen",0);
        orderList = getIntent().getStringExtra(KEY_ORDER_LIST);
        // A missing or empty order id, or a price of zero or less, only shows a toast. Zero is
        // also the default when the extra is absent. In this case no toolbar, listeners or network
        // load are set up.
        if (orderId == null || "".equals(orderId) || priceFen <= 0) {
            ViewUtils.showToast(this,"请指定订单号和要支付的金额");
        } else {
            cardsContainer = (ViewGroup) findViewById(R.id.layout_cards_con);
            setupToolbar();
            setTitle("选择支付方式");
            findViewById(R.id.layout_new_card_pay).setOnClickListener(newCardClickListener);
            findViewById(R.id.layout_epay_pay).setOnClickListener(epayClickListener);
            loadPayInfo();
        }
    }

    private void loadPayInfo(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("app_type", AppType.getInstance().getName());
        // Fixed request parameters: the app type name, type "3" and the wallet device id from
        // WalletHelper.
        params.put("type","3");
        params.put("deviceId", WalletHelper.getWalletDeviceId(this));
        GlobalConfig.getInstance().mRootHttp.httpsPost("wallet/pay_info", params,
                new CbgAsyncHttpResponseHandler(this,"加载中...") {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            // A JSONException from any missing key in renderPayInfo, including
                            // inside addBalanceItem, is caught here as a single error toast. Rows
                            // added before the failing key stay in the container.
                            renderPayInfo(json);
                        } catch (JSONException e) {
                            ViewUtils.showToast(WalletPayActivity.this,"获取账号信息错误");
                        }
                    }
                });
    }

    private void renderPayInfo(JSONObject jsonData) throws JSONException{
        // Clearing first keeps rows from being duplicated when loadPayInfo runs again after a card
        // is added (request codes 2 and 3).
        cardsContainer.removeAllViews();
        // When supported, the balance row is always placed before the card rows.
        if (jsonData.getBoolean("support_balance_pay")) {
            addBalanceItem(jsonData.getJSONObject("balance_data"));
        }
        cards = jsonData.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            View view = getLayoutInflater().inflate(R.layout.common_item,cardsContainer,false);
            TextView textView = (TextView) view.findViewById(R.id.txt_item);
            // E.g. bankName "X Bank", cardTypeName "储蓄卡" and cardNoTail "1234" give "X Bank 储蓄卡(尾号
            // 1234)".
            String text = String.format("%s %s(尾号 %s)",card.getString("bankName"),card.getString("cardTypeName"),card.getString("cardNoTail"));
            textView.setText(text);
            // The tag carries the card's quickPayId, which quickPayClickListener reads back when
            // the row is tapped.
            view.setTag(card.getString("quickPayId"));
            view.setOnClickListener(quickPayClickListener);
            cardsContainer.addView(view);
        }
    }

    private void addBalanceItem(JSONObject balanceData) throws JSONException{
        View view = getLayoutInflater().inflate(R.layout.common_item,cardsContainer,false);
        TextView textView = (TextView) view.findViewById(R.id.txt_item);
        String text;
        // There are three outcomes. A null or absent balance gives a grey "no balance info" row;
        // balance_fen below priceFen gives a grey "insufficient" row; otherwise the row shows the
        // balance as payable. Only the last gets balanceClickListener, so tapping a grey row does
        // nothing.
        if (balanceData.isNull("balance")) {
            text = "暂时无余额信息";
            textView.setTextColor(getResources().getColor(R.color.pre_grey4));
        } else {
            // With priceFen 1000, a balance_fen of 500 is insufficient, while 1000 is enough
            // because equal values pass this check.
            if (balanceData.getInt("balance_fen") < priceFen) {
                text = String.format("余额%s元,余额不足",balanceData.getString("balance"));
                textView.setTextColor(getResources().getColor(R.color.pre_grey4));
            } else {
                text = String.format("余额%s元,可以支付",balanceData.getString("balance"));
                view.setOnClickListener(balanceClickListener);
            }
        }
        textView.setText(text);
        cardsContainer.addView(view);
    }

    /**
     * quickPayId is added only when non-null, so a balance payment sends just payMethod and
     * batchOrderId.
     */
    private Bundle buildApplyPayArgs(String payMethod,String quickPayId){
        Bundle args = new Bundle();
        args.putString("payMethod",payMethod);
        args.putString("batchOrderId", orderId);
        if (quickPayId != null) {
            args.putString("quickPayId",quickPayId);
        }
        return args;
    }

    private void applyPay(String payMethod,String quickPayId){
        // Declared final because the callback forwards this same Bundle to WalletPayVerifyActivity
        // as "apply_pay_args".
        final Bundle applyPayArgs = buildApplyPayArgs(payMethod, quickPayId);

        WalletHelper.applyPay(applyPayArgs, new CbgAsyncHttpResponseHandler(this,"处理中...") {
            @Override
            public void onSuccess(JSONObject json) {
                // A successful response can still report an inactive wallet through "is_inactive".
                // That case gets the same activation dialog as the "epay_inactive" error below.
                if (json.optBoolean("is_inactive",false)) {
                    showActivateDialog();
                } else {
                    Bundle verifyPayArgs;
                    try {
                        // pay_data becomes the verify arguments. If it is missing or not an
                        // object, a toast is shown and no verify screen opens.
                        verifyPayArgs = WalletHelper.parseVerifyPayArgs(json.getJSONObject("pay_data"));
                    } catch (JSONException e) {
                        ViewUtils.showToast(WalletPayActivity.this, "toverfy pay error");
                        return;
                    }
                    Intent intent = new Intent(WalletPayActivity.this, WalletPayVerifyActivity.class);
                    intent.putExtra("verify_pay_args", verifyPayArgs);
                    intent.putExtra("apply_pay_args",applyPayArgs);
                    intent.putExtra("epay_url",getIntent().getStringExtra("epay_url"));
                    // Request code 1 marks the verify screen; its RESULT_OK is treated as a
                    // completed payment in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onInvalidResult(JSONObject json) {
                String errorType = json.optString("error_type");
                if ("epay_inactive".equals(errorType)) {
                    showActivateDialog();
                } else if ("exceed_pay_limit".equals(errorType)) {
                    // The server's "msg" becomes the dialog text, followed by an offer to pay
                    // through Epay instead.
                    showExceedLimitDialog(json.optString("msg"));
                } else {
                    super.onInvalidResult(json);
                }
            }
        });
    }

    private void showActivateDialog(){
        CbgConfirmDialog dialog = new CbgConfirmDialog(this,"提示",
                "支付功能还未激活,您可以通过绑定一个银行卡来激活,点确定前去绑定银行卡",
                "取消","确定");
        dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                Intent intent = new Intent(WalletPayActivity.this,WalletAddCardActivity.class);
                // Request code 3: once a card has been added, onActivityResult reloads the pay
                // info.
                startActivityForResult(intent,3);
            }
        });
        dialog.show();
    }

    private void showExceedLimitDialog(String tip){
        CbgConfirmDialog dialog = new CbgConfirmDialog(this,"提示",
                tip + "\n点击确定尝试用“网易支付”进行支付",
                "取消","确定");
        dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                openEpay();
            }
        });
        dialog.show();
    }

    /**
     * Intent extra key for the order list. A non-empty value makes a finished payment go through
     * checkOrderPaid.
     */
    public static final String KEY_ORDER_LIST = "orderList";
    /**
     * Forwards this activity's "epay_url" extra unchanged and uses request code 4.
     */
    private void openEpay(){
        Intent intent = new Intent(this, EpayActivity.class);
        intent.putExtra("epay_url",getIntent().getStringExtra("epay_url"));
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, which leaves the screen open for another attempt.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 || requestCode == 4) {
                // Without an order list there is nothing to check, so the payment counts as done
                // at once.
                if (TextUtils.isEmpty(orderList)) {
                    ViewUtils.showToast(this, "支付成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Any earlier dialog is cancelled before being replaced, so the field only
                    // ever holds the dialog currently shown.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    progressDialog = new CbgProgressDialog(this, "加载中", false);
                    progressDialog.show();
                    // After 2000 ms the server is asked whether all orders are paid.
                    // checkOrderPaid finishes the activity on every outcome.
                    HandlerUtil.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkOrderPaid();
                        }
                    }, 2000);

                    // Separately, the dialog is cancelled after 5000 ms, whether or not the check
                    // has ended by then.
                    HandlerUtil.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                        }
                    }, 5000);
                }
            } else if (requestCode == 3 || requestCode == 2) {
                loadPayInfo();
            }
        }
    }

    /**
     * Asks the server for the payment result of every order in orderList. A non-empty "pay_result"
     * message is shown as a toast before the counts are checked.
     */
    public void checkOrderPaid() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid_to_epay_list", orderList);
        mProductFactory.Http.get("user_trade.py?act=check_order_pay_result", params,
                new CbgAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        boolean isPaid = false;
                        String pay_result = json.optString("pay_result");
                        if (!TextUtils.isEmpty(pay_result)) {
                            ToastUtils.show(getContext(), pay_result);
                        }
                        int suc_num = json.optInt("suc_num", 0);
                        int all_num = json.optInt("all_num", 0);
                        // Counts as paid only when at least one order is counted and all of them
                        // succeeded. For example, all_num 3 with suc_num 2 counts as unpaid, and
                        // so does 0 with 0.
                        if (all_num > 0 && all_num == suc_num) {
                            isPaid = true;
                        }
                        if (isPaid) {
                            ViewUtils.showToast(WalletPayActivity.this, "支付成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // An unpaid result still closes the screen, but without RESULT_OK, so
                            // the caller gets no success result.
                            finish();
                        }
                    }

                    @Override
                    public void onInvalidResult(JSONObject json) {
                        super.onInvalidResult(json);
                        // Invalid results and exceptions also close the screen after the default
                        // handling.
                        finish();
                    }

                    @Override
                    public void onException(Throwable error) {
                        super.onException(error);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the loading dialog opened in onActivityResult once the request
                        // ends.
                        progressDialog.cancel();
                    }
                });
    }

    /**
     * Loading dialog for the order check; it is shared by onActivityResult, the delayed cancel and
     * the request's onFinish.
     */
    CbgProgressDialog progressDialog;
    private String orderId;
    private String orderList;

    private View.OnClickListener balanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyPay("balance", null);
        }
    };

    private View.OnClickListener quickPayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyPay("quickpay", v.getTag().toString());
        }
    };

    private View.OnClickListener newCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WalletPayActivity.this,WalletAddCardActivity.class);
            // Request code 2: a card added from this row triggers a reload of the payment options.
            startActivityForResult(intent,2);
        }
    };

    private View.OnClickListener epayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openEpay();
        }
    };
}
