/*
 * Handles the final step of binding a card. It shows the mobile number from card_args and starts
 * the SMS countdown at once, matching the text saying the code was already sent. Resending
 * rebuilds the bind parameters from card_args. Verifying combines the typed authCode with every
 * verify_sign_args entry in a GET to wallet/verify_sign_card; success shows a toast and finishes
 * with RESULT_OK, which the step-two screen passes on.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletAddCardVerifyActivity extends CommonActivityBase implements View.OnClickListener {
    // views
    private TextView mobileDescText;
    private EditText authCodeEdit;
    private Button verifyButton;
    private Button sendSmsButton;

    private SmsSender smsSender;
    // data
    private Bundle cardArgs;
    private Bundle verifySignArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_verify_add_card);
        setupToolbar();
        setTitle("添加银行卡");

        // card_args must be present, since onCreate reads mobilePhone from it directly.
        cardArgs = getIntent().getBundleExtra("card_args");
        verifySignArgs = getIntent().getBundleExtra("verify_sign_args");

        mobileDescText = (TextView) findViewById(R.id.txt_mobile_desc);
        authCodeEdit = (EditText) findViewById(R.id.edit_txt_auth_code);
        verifyButton = (Button) findViewById(R.id.btn_verify_card);
        sendSmsButton = (Button) findViewById(R.id.btn_send_sms_code);

        mobileDescText.setText("验证码已发送至手机号:" + cardArgs.getString("mobilePhone"));

        verifyButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);

        smsSender = new SmsSender(this, sendSmsButton, "发送验证码", "重新发送",
                WalletHelper.getApplySignCardUrl());
        // Starts the resend countdown immediately, because the bind request that sent the first
        // code has already been made.
        smsSender.startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown started in onCreate when the screen is destroyed.
        smsSender.cancelTimer();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_verify_card) {
            verifyCard();
        } else if (v.getId() == R.id.btn_send_sms_code) {
            smsSender.send(WalletHelper.getApplySignCardParams(cardArgs));
        }
    }

    private void verifyCard() {
        String authCode = authCodeEdit.getText().toString().trim();
        if (authCode.isEmpty()) {
            ViewUtils.showToast(this, "验证码不能为空");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("authCode", authCode);
        // Each verify_sign_args value is read with getString and put after authCode, so a key
        // named authCode there would overwrite the typed code.
        for (String key : verifySignArgs.keySet()) {
            params.put(key, verifySignArgs.getString(key));
        }
        GlobalConfig.getInstance().mRootHttp.get("wallet/verify_sign_card", params,
                new CbgAsyncHttpResponseHandler(this, "处理中...") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        ViewUtils.showToast(WalletAddCardVerifyActivity.this, "绑卡成功");
                        WalletAddCardVerifyActivity.this.setResult(RESULT_OK);
                        WalletAddCardVerifyActivity.this.finish();
                    }
                });
    }
}
