/*
 * Runs the second step of a wallet payment, where the user enters an SMS code and confirms. It
 * receives two Bundles from the caller. "apply_pay_args" drives the title, the SMS resend and
 * payMethod; the entries of "verify_pay_args" are sent with the code to "wallet/verify_pay". On
 * success it broadcasts that order data is stale and returns RESULT_OK. On an exceed-limit error
 * it offers the Epay page, whose successful result is passed back the same way.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.widget.CbgConfirmDialog;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbg.activities.EpayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletPayVerifyActivity extends CommonActivityBase implements View.OnClickListener {
    private EditText authCodeEdit;
    private Button verifyButton;
    private Button sendSmsButton;
    private Bundle applyPayArgs;
    private Bundle verifyPayArgs;
    private SmsSender smsSender;
    private CbgProgressDialog payDoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pay_verify);

        applyPayArgs = getIntent().getBundleExtra("apply_pay_args");
        verifyPayArgs = getIntent().getBundleExtra("verify_pay_args");
        authCodeEdit = (EditText) findViewById(R.id.edit_txt_auth_code);
        verifyButton = (Button) findViewById(R.id.btn_verify_pay);
        sendSmsButton = (Button) findViewById(R.id.btn_send_sms_code);
        verifyButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);

        smsSender = new SmsSender(this,sendSmsButton,"发送验证码","重新发送",WalletHelper.getApplyPayUrl());
        // The resend countdown starts as soon as the screen opens, not on the first tap of the
        // send button; onDestroy cancels it.
        smsSender.startTimer();

        setupToolbar();
        setTitle(resolveTitle());
    }

    private String resolveTitle(){
        // A "cardNo" key in the apply arguments marks a payment with a new card; without it the
        // plain payment title is used.
        boolean isNewCardPay = applyPayArgs.containsKey("cardNo");
        return isNewCardPay ? "添加新卡支付" : "支付";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not run on after the activity is gone. payDoneDialog is
        // also cancelled here, because onPaySuccess finishes while it is still showing.
        smsSender.cancelTimer();
        if (payDoneDialog != null) {
            payDoneDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_verify_pay) {
            verifyPay();
        } else if (v.getId() == R.id.btn_send_sms_code) {
            // A resend uses the apply-pay parameters built from applyPayArgs and the URL given to
            // SmsSender in onCreate.
            smsSender.send(WalletHelper.getApplyPayParams(applyPayArgs));
        }
    }

    private void verifyPay(){
        String url = "wallet/verify_pay";
        Map<String,String> params = new HashMap<String,String>();
        params.put("payMethod", applyPayArgs.getString("payMethod"));
        // The order of puts matters. Verify arguments overwrite payMethod if they hold the same
        // key, and the typed authCode is put last so nothing overrides it. Bundle.getString yields
        // null for any value that is not a String.
        for (String key : verifyPayArgs.keySet()) {
            params.put(key, verifyPayArgs.getString(key));
        }
        // An empty field is sent as an empty authCode; nothing is checked on the device first.
        params.put("authCode",authCodeEdit.getText().toString());
        GlobalConfig.getInstance().mRootHttp.get(url, params,
                new CbgAsyncHttpResponseHandler(this,"处理中...") {
                    @Override
                    public void onSuccess(JSONObject json) {
                        onPaySuccess();
                    }

                    @Override
                    public void onInvalidResult(JSONObject json) {
                        String errType = json.optString("error_type");
                        // Only the exceed-limit error is handled here; other errors get the
                        // default handling and the screen stays open.
                        if ("exceed_pay_limit".equals(errType)) {
                            showExceedLimitDialog(json.optString("msg"));
                        } else {
                            super.onInvalidResult(json);
                        }
                    }
                });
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
                Intent intent = new Intent(WalletPayVerifyActivity.this,EpayActivity.class);
                intent.putExtra("epay_url",getIntent().getStringExtra("epay_url"));
                // Request code 1 here as well: onActivityResult turns an OK from Epay into this
                // activity's own RESULT_OK, which WalletPayActivity then treats as a finished
                // payment.
                startActivityForResult(intent, 1);
            }
        });
        dialog.show();
    }

    private void onPaySuccess(){
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        // Two local broadcasts tell any registered receivers that unpaid and paid order data are
        // out of date.
        localBroadcastManager.sendBroadcast(new Intent("com.netease.cbg.unpaid_order_invalid"));
        localBroadcastManager.sendBroadcast(new Intent("com.netease.cbg.paid_order_invalid"));
        payDoneDialog = new CbgProgressDialog(this,"完成支付...",false);
        payDoneDialog.show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from Epay leaves the verify screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
