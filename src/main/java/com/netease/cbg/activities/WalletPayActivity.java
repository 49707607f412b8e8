/*
 * Runs a checkout screen for one order. It reads the price, the Epay SDK pay arguments and the
 * remaining seconds from the launching intent, then loads the wallet balance and saved quick-pay
 * cards from the server and shows them next to two fixed choices. The selection listeners store
 * the choice in payType, and quickPayId for cards; updatePayButton and the confirm listener both
 * switch on that value. Every pay path first runs checkLoginAndInitEpay, which hands the login
 * token and the signed arguments to the SDK before the SDK is called. When a payment succeeds, the
 * screen either closes or goes through onPayFinish, which asks the server whether every order in
 * orderList was paid. A countdown started in onCreate sets expired, and from then on the confirm
 * button refuses to pay.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.AppType;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.viewholder.PayTypeViewHolder;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.CountDownTextView;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.EpayInitParams;
import com.netease.epay.sdk.core.UserCredentials;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPayActivity extends NewActivityBase implements EpayCallBack {
    /**
     * SDK result code that sends a failed payment into the re-login flow instead of the generic
     * failure toast.
     */
    public static final String EPAY_CODE_LOGIN_TIMEOUT = "250001";
    /**
     * Intent extra holding the order list that checkOrderPaid sends as orderid_to_epay_list. When
     * it is empty, a successful activity result closes the screen without any server check.
     */
    public static final String KEY_ORDER_LIST = "mOrderList";
    /**
     * Intent extra holding a JSON string with total_price_fen, epay_sdk_pay_sign,
     * epay_sdk_pay_args and remain_seconds. epay_sdk_pay_args is itself a JSON string that carries
     * orderId.
     */
    public static final String KEY_PAY_ARGS = "key_pay_args";
    /**
     * Amount in fen, 1/100 yuan. After a successful parse in onCreate, total_price_fen replaces
     * the intent's price_fen, so only that value is used afterwards.
     */
    private int priceFen;
    private String orderId;
    private String orderList;
    // -1: none, 16: balance, 17: saved quick-pay card, 18: new bank card, 21: mobile online bank
    private int payType = -1;
    /**
     * quickPayId of the chosen saved card. It is read only when payType is 17.
     */
    private String quickPayId;
    /**
     * A new instance is created on every checkLoginAndInitEpay call, so each payment attempt uses
     * a fresh helper.
     */
    private EpayHelper epayHelper;
    /**
     * Set only when the countdown ends and never cleared, so an expired screen stays unable to
     * pay.
     */
    private boolean expired = false;

    /**
     * Passed unchanged, together with epayArgs, into EpayInitParams on each pay attempt.
     */
    private String epaySign;
    private String epayArgs;
    private int remainSeconds;
    private CountDownTextView countDownView;

    private TextView priceView;
    private TextView priceCentsView;
    private View priceLayout;
    private Button confirmButton;
    /**
     * Kept so that showPayInfo can relabel the new-card row depending on whether saved cards
     * exist.
     */
    private PayTypeViewHolder bankQuickPayHolder;

    /**
     * Holds the server-driven rows (balance and saved cards) and is emptied on every reload.
     * cardsContainer2 holds the two fixed rows, which are added only once.
     */
    private ViewGroup cardsContainer;
    private ViewGroup cardsContainer2;
    private JSONArray cards;
    private View mainLayout;
    /**
     * The checkbox currently shown. switchCheckedIcon hides it before showing a new one, so at
     * most one row appears checked.
     */
    private ImageView checkedIcon;

    /**
     * Shared by onPayFinish and checkOrderPaid; either may cancel it, and onPayFinish cancels any
     * earlier dialog before creating a new one.
     */
    CbgProgressDialog progressDialog;

    /**
     * Each selection listener sets payType, refreshes the button, and moves the check mark to the
     * tapped row. It wraps the clicked view in a new holder only to reach that row's checkbox.
     */
    private View.OnClickListener balanceClickListener =new View.OnClickListener() {
        public void onClick(View v) {
            payType = 16;
            updatePayButton();
            switchCheckedIcon(new PayTypeViewHolder(v).ivCheckBox);
        }
    };

    private View.OnClickListener cardClickListener =new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is the card's quickPayId, set in showPayInfo. Only enabled card rows get
            // this listener.
            quickPayId = v.getTag().toString();
            payType = 17;
            updatePayButton();
            switchCheckedIcon(new PayTypeViewHolder(v).ivCheckBox);
        }
    };

    private View.OnClickListener bankClickListener =new View.OnClickListener() {
        public void onClick(View v) {
            payType = 18;
            updatePayButton();
            switchCheckedIcon(new PayTypeViewHolder(v).ivCheckBox);
        }
    };

    private View.OnClickListener mobileClickListener =new View.OnClickListener() {
        public void onClick(View v) {
            payType = 21;
            updatePayButton();
            switchCheckedIcon(new PayTypeViewHolder(v).ivCheckBox);
        }
    };

    private View.OnClickListener payClickListener =new View.OnClickListener() {
        public void onClick(View v) {
            // Checked before payType because the countdown already resets payType to -1. This
            // check also covers a tap made before that reset is shown.
            if (expired) {
                ToastUtils.show(getContext(), "支付时间已过，请重新下单～");
                return;
            }
            switch (payType) {
                case -1:
                    ToastUtils.show(getContext(), "请先选择支付方式");
                    break;
                case 16:
                    payWithEpay();
                    break;
                case 21:
                    openOnlineBankPay();
                    break;
                case 17:
                    payWithQuickCard(quickPayId);
                    break;
                case 18:
                    addBankCard();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pay);

        // A fallback only; the pay-args parse below overwrites it, and a parse failure closes the
        // screen anyway.
        priceFen =getIntent().getIntExtra("price_fen", 0);
        orderList =getIntent().getStringExtra(KEY_ORDER_LIST);
        countDownView = findViewById(R.id.tv_countdown_remain_pay_time);
        priceView = findViewById(R.id.tv_price);
        priceCentsView = findViewById(R.id.tv_price_2);
        priceLayout = findViewById(R.id.layout_price);
        confirmButton = findViewById(R.id.btn_confirm_pay);
        mainLayout = findViewById(R.id.layout_main);
        // Stays hidden until showPayInfo has filled the rows, so the user never sees an empty
        // list.
        mainLayout.setVisibility(View.GONE);
        confirmButton.setOnClickListener(payClickListener);

        String payArgs =getIntent().getStringExtra(KEY_PAY_ARGS);
        // Any unparseable value or missing key throws into the catch, which logs an error and
        // closes the screen.
        try {
            JSONObject jsonObj = new JSONObject(payArgs);
            priceFen =jsonObj.getInt("total_price_fen");

            epaySign =jsonObj.getString("epay_sdk_pay_sign");
            epayArgs =jsonObj.getString("epay_sdk_pay_args");
            JSONObject obj2 = new JSONObject(epayArgs);
            orderId =obj2.getString("orderId");
            remainSeconds =jsonObj.getInt("remain_seconds");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(this, "参数错误");
            TrackerHelper.get().traceAppError("app_mpay_sdk", "pay item is empty:");
            finish();
            return;
        }
        // Guards against an empty orderId string or a zero or negative total even when parsing
        // succeeded.
        if (!TextUtils.isEmpty(orderId) && priceFen > 0) {
            priceLayout.setVisibility(View.VISIBLE);
            cardsContainer = findViewById(R.id.layout_cards_con);
            cardsContainer2 = findViewById(R.id.layout_cards_con2);
            setupToolbar();
            setTitle("收银台");
            // The fixed rows must exist before requestPayInfo, because showPayInfo relabels
            // bankQuickPayHolder.
            addFixedPayTypes();

            requestPayInfo();
            startCountDown(remainSeconds);
        } else {
            ToastUtils.show(this, "请指定订单号和要支付的金额");
            TrackerHelper.get().traceAppError("app_mpay_sdk", "mPriceFen or mOrderId is Empty:");
            finish();
        }
    }

    /**
     * Assumes checkBox is non-null; the previously checked box is hidden first.
     */
    private void switchCheckedIcon(ImageView checkBox) {
        if(checkedIcon != null) {
            checkedIcon.setVisibility(View.GONE);
        }
        checkedIcon = checkBox;
        checkedIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the new-card and mobile-banking rows. Only the first holder is kept, since the second
     * row's label never changes.
     */
    private void addFixedPayTypes() {
        PayTypeViewHolder holder;
        holder = new PayTypeViewHolder(getContext(), R.layout.common_pay_type_item, cardsContainer2, true);
        holder.tvItem.setText("银行卡快捷支付");
        holder.mView.setOnClickListener(bankClickListener);
        holder.ivIcon.setImageResource(R.drawable.ic_pay_type_new_bank);
        bankQuickPayHolder =holder;

        holder = new PayTypeViewHolder(getContext(), R.layout.common_pay_type_item, cardsContainer2, true);
        holder.tvItem.setText("手机网银支付");
        holder.mView.setOnClickListener(mobileClickListener);
        holder.ivIcon.setImageResource(R.drawable.ic_pay_type_mobile);
        holder.tvItemDesc.setVisibility(View.VISIBLE);
        holder.tvItemDesc.setText("建议开通过网银的用户使用");
    }

    /**
     * Starts the visible countdown after a 500 ms post and also fills in the price header. For
     * example, priceFen 12345 shows "¥123" and ".45".
     */
    private void startCountDown(final int seconds) {
        countDownView.reset();
        countDownView.setTimeFormator(new CountDownTextView.TimeFormator() {
            @Override
            public CharSequence formatTime(int hours, int minutes, int second) {
                // Locale.US keeps the digits ASCII whatever the device locale is.
                return Html.fromHtml(String.format(Locale.US,"支付剩余时间：<font color='#E76464'>%d</font>时<font color='#E76464'>%d</font>分<font color='#E76464'>%d</font>秒", hours, minutes, second));
            }
        });
        countDownView.setOnCountEndListener(new CountDownTextView.onCountEndListener() {
            @Override
            public void onCountEnd() {
                countDownView.setText("支付时间已过，请重新下单～");
                expired = true;
                // Clearing the selection and calling updatePayButton turns the button grey and
                // changes its label back to the neutral text.
                payType = -1;
                updatePayButton();
            }
        });
        countDownView.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownView.countDown(seconds * 1000L);
            }
        }, 500);

        priceView.setText("¥" + priceFen / 100);
        priceCentsView.setText(String.format(".%02d", priceFen % 100));
    }

    /**
     * Labels the button with the amount through StringUtil.fen2yuan. Choices 17 and 18 share the
     * bank-card label.
     */
    private void updatePayButton() {

        switch (payType) {
            case -1:
                confirmButton.setText("确认支付 ¥" + StringUtil.fen2yuan(priceFen));
                confirmButton.setBackgroundResource(R.drawable.selector_btn_gray);
                break;
            case 16:
                confirmButton.setText("余额支付 ¥" + StringUtil.fen2yuan(priceFen));
                confirmButton.setBackgroundResource(R.drawable.selector_btn_red);
                break;
            case 21:
                confirmButton.setText("手机网银支付 ¥" + StringUtil.fen2yuan(priceFen));
                confirmButton.setBackgroundResource(R.drawable.selector_btn_red);
                break;
            case 17:
            case 18:
                confirmButton.setText("银行卡支付 ¥" + StringUtil.fen2yuan(priceFen));
                confirmButton.setBackgroundResource(R.drawable.selector_btn_red);
                break;
            default:
                break;
        }
        
        // Applied after the switch so that an expired screen stays grey whatever payType says.
        if(expired) {
            confirmButton.setBackgroundResource(R.drawable.selector_btn_gray);
        }
    }

    /**
     * Posts type "3" together with the wallet device id. The response goes to showPayInfo, and a
     * JSONException there ends in a toast with the rows left unchanged.
     */
    private void requestPayInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_type", AppType.getInstance().getName());
        params.put("type", "3");
        params.put("deviceId", WalletHelper.getWalletDeviceId(this));
        GlobalConfig.getInstance().mRootHttp.httpsPost("wallet/pay_info", params,
                new CbgAsyncHttpResponseHandler(this, "加载中...") {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        try {
                            showPayInfo(obj);
                        } catch (JSONException e) {
                            ToastUtils.show(WalletPayActivity.this, "获取支付信息错误");
                        }
                    }
                });
    }

    /**
     * Must run before every SDK pay call. With no current account it starts the login-expired flow
     * and returns false, so the caller makes no SDK call.
     */
    private boolean checkLoginAndInitEpay() {
        epayHelper = new EpayHelper(this);
        UrsAccountInfo account = getCbgURSdkHelper().getCurrentAccountInfo();
        if (account == null) {
            handleLoginExpired();
            return false;
        }

        EpayInitParams result = new EpayInitParams(
                UserCredentials.initWithToken(account.token, account.ursDevId, account.ursKey),
                epayArgs, epaySign);

        // Called on each attempt, so the SDK always receives the current token and this order's
        // signed arguments.
        EpayHelper.initParams(result);
        return true;
    }

    /**
     * Rebuilds the dynamic rows. The balance row is added before the cards, so it wins the default
     * selection whenever it is usable. Because a default is picked only while payType is -1, a
     * selection made before a reload is kept. The button is refreshed and the layout shown only if
     * no JSONException occurs.
     */
    private void showPayInfo(JSONObject obj) throws JSONException {
        cardsContainer.removeAllViews();
        if(obj.getBoolean("support_balance_pay")) {
            addBalancePayType(obj.getJSONObject("balance_data"));
        }
        cards =obj.getJSONArray("cards");

        // With saved cards present, the fixed row is worded as paying with a new card.
        bankQuickPayHolder.tvItem.setText(cards.length() == 0 ? "银行卡快捷支付" : "使用新银行卡支付");

        for (int i =0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            PayTypeViewHolder holder = new PayTypeViewHolder(getContext(), R.layout.common_pay_type_item, cardsContainer, true);

            holder.tvItem.setText(String.format("%s %s(尾号 %s)",
                    card.getString("bankName"),
                    card.getString("cardTypeName"),
                    card.getString("cardNoTail")));

            holder.mView.setTag(card.getString("quickPayId"));
            ImageHelper.getInstance().display(holder.ivIcon, card.optString("icon"));

            // Converts the per-order quota from yuan to fen and truncates the result; for example,
            // 500.5 becomes 50050. A missing quotaPerOrder gives NaN, which casts to 0, so that
            // card is disabled whenever priceFen is above 0.
            int maxPriceFen =(int) (card.optDouble("quotaPerOrder") * 100);
            // The quota check comes before the maintenance check, so an over-quota card shows only
            // the quota message.
            if (maxPriceFen  < priceFen) {
                holder.tvItemDesc.setText(String.format("单笔限额%s元,当前已超限，请尝试其他支付方式。", card.optString("quotaPerOrder")));
                holder.tvItemDesc.setVisibility(View.VISIBLE);
                disablePayType(holder);
            }
            else if(isInMaintenance(card)){
                holder.tvItemDesc.setText(String.format("系统维护中，预计%s结束维护。", card.optString("maintainEndTime")));
                holder.tvItemDesc.setVisibility(View.VISIBLE);
                disablePayType(holder);
            }
            else {
                holder.mView.setOnClickListener(cardClickListener);
                // The first enabled card becomes the default only when neither the balance nor an
                // earlier selection has claimed it.
                if (payType ==-1) {
                    payType = 17;
                    quickPayId = card.getString("quickPayId");
                    switchCheckedIcon(holder.ivCheckBox);
                }
            }
        }
        updatePayButton();

        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True only when both maintenance keys exist and now lies strictly between them. The times are
     * parsed in the device's default time zone. For example, a window from 10:00:00 to 12:00:00
     * with now at 11:00 returns true, and exactly 10:00:00 returns false. A parse failure is
     * logged and counted as not in maintenance.
     */
    private boolean isInMaintenance(JSONObject card) {
        if(card.has("maintainEndTime") && card.has("maintainStartTime")){
            try {
                DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long startT=format.parse(card.getString("maintainStartTime")).getTime();
                long endT=format.parse(card.getString("maintainEndTime")).getTime();
                long now=System.currentTimeMillis();
                if(now > startT && now < endT) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Disables and dims a row. Its callers never attach a click listener to such rows.
     */
    private void disablePayType(PayTypeViewHolder holder) {
        holder.mView.setEnabled(false);
        holder.mView.setAlpha(0.3f);
    }

    /**
     * Adds the balance row. A null balance shows an unavailable message and disables the row.
     * Otherwise the row is enabled only when balance_fen is at least priceFen; for example, 10000
     * against 10000 is allowed and 9999 is not. The displayed amount comes from the separate
     * balance string.
     */
    private void addBalancePayType(JSONObject balanceData) throws JSONException {
        PayTypeViewHolder holder = new PayTypeViewHolder(getContext(), R.layout.common_pay_type_item, cardsContainer, true);
        holder.ivIcon.setImageResource(R.drawable.ic_pay_type_epay);
        if (!balanceData.isNull("balance")) {
            if (balanceData.getLong("balance_fen") < priceFen) {
                holder.tvItem.setText(String.format("网易支付余额(%s元)", balanceData.getString("balance")));
                holder.tvItemDesc.setText("当前余额不足");
                holder.tvItemDesc.setVisibility(View.VISIBLE);
                disablePayType(holder);
            }
            else {
                holder.tvItem.setText(String.format("网易支付余额(%s元)", balanceData.getString("balance")));
                holder.mView.setOnClickListener(balanceClickListener);
                if (payType ==-1) {
                    payType = 16;
                    switchCheckedIcon(holder.ivCheckBox);
                }
            }
        }
        else {
            holder.tvItem.setText("暂时无网易支付余额信息");
            disablePayType(holder);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the user stays on the screen with the
        // current choice.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request codes 1 and 4 count as a completed payment; codes 2 and 3 only reload the
            // payment methods.
            case 1:
            case 4:
                if (TextUtils.isEmpty(orderList)) {
                    ToastUtils.show(this, "支付成功");
                    setResult(RESULT_OK);
                    finish();
                }
                else {
                    onPayFinish();
                }
                break;
            case 2:
            case 3:
                requestPayInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a blocking dialog, checks the result on the server after 2 s, and cancels the dialog
     * after 5 s as a fallback in case the request has not finished.
     */
    public void onPayFinish() {
        if(progressDialog!= null) {
            progressDialog.cancel();
        }
        progressDialog=new CbgProgressDialog(this, "加载中", false);
        progressDialog.show();

        HandlerUtil.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkOrderPaid();
            }
        }, 2000);

        HandlerUtil.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!= null) {
                    progressDialog.cancel();
                }
            }
        }, 5000);
    }

    private void payWithQuickCard(String quickPayId) {
        if (checkLoginAndInitEpay()) {
            epayHelper.cashier_payQuickCard(this, orderId, quickPayId);
        }
    }

    private void openOnlineBankPay() {
        if (checkLoginAndInitEpay()) {
            epayHelper.openH5OnLineBankPay(this, null, orderId);
        }
    }

    private void addBankCard() {
        if (checkLoginAndInitEpay()) {
            epayHelper.cashier_AddCard(this, orderId);
        }
    }

    private void payWithEpay() {
        if (checkLoginAndInitEpay()) {
            epayHelper.pay(this, orderId);
        }
    }

    /**
     * Sends two broadcasts so other screens refresh their user and order data, then asks the
     * server for the pay result.
     */
    public void checkOrderPaid() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid_to_epay_list", orderList);
        BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_UPDATE_USER_DATA));
        BroadcastUtil.sendBroadcast(getContext(), new Intent("com.netease.cbg.order_invalid"));
        mProductFactory.Http.get("user_trade.py?act=check_order_pay_result", params, new CbgAsyncHttpResponseHandler(this){
            @Override
            public void onSuccess(JSONObject obj) {
                String payResult = obj.optString("pay_result");
                if (!TextUtils.isEmpty(payResult)) {
                    ToastUtils.show(getContext(), payResult);
                }
                int sucNum = obj.optInt("suc_num", 0);
                int allNum = obj.optInt("all_num", 0);

                // Counts as success only when at least one order exists and every order succeeded.
                // For example, 3 of 3 is success, while 2 of 3 or 0 of 0 closes the screen.
                boolean paySuc = (allNum > 0 && allNum ==sucNum);
                if (paySuc) {
                    // On success a new screen opens and this one is not finished. Every other
                    // outcome, including errors and invalid results, finishes this screen.
                    WalletPayActivity.this.startActivity(new Intent(getContext(), PaySuccessActivity.class));
                }
                else {
                    WalletPayActivity.this.finish();
                }
            }

            @Override
            public void onInvalidResult(JSONObject obj) {
                super.onInvalidResult(obj);
                WalletPayActivity.this.finish();
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                WalletPayActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whatever the outcome, so the dialog is dismissed as soon as the request
                // ends.
                if(progressDialog!= null) {
                    progressDialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its end callback cannot run on a destroyed screen.
        countDownView.reset();
    }

    /**
     * Logs out at once, while the dialog is still shown; the dialog button then opens the main
     * screen's personal tab.
     */
    private void handleLoginExpired() {
        DialogUtil.confirm(getContext(), "登录已失效，请重新登录", "我知道了", "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProductMainActivity.showMainMeTab(WalletPayActivity.this);
            }
        });
        getCbgURSdkHelper().cbgLogout(null, "加载中");
    }

    // 网易支付弹出的订单状态回调通知
    @Override
    public void result(EpayEvent event) {
        // Any success, whatever its business type, goes through onPayFinish. A failure is traced
        // with its code and description before the user is told.
        if (event.isSucc) {
            int biztypeId = event.biztype;
            onPayFinish();
        } else {
            TrackerHelper.get().traceAppError("app_epay_sdk", String.format("%s:%s", event.code, event.desp));
            if (EPAY_CODE_LOGIN_TIMEOUT.equals(event.code)) {
                handleLoginExpired();
            } else {
                ToastUtils.show(getContext(), getString(R.string.tip_pay_faile));
            }
        }
    }

    public static Thunder thunder;
}
