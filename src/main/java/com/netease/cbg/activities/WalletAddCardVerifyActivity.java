/*
 * Final step of binding a card: it shows the mobile number the code was sent to, lets the user
 * request a new SMS code, and submits the typed code together with the sign verification
 * arguments. Both bundles come from the previous screen's intent. The SMS timer starts in onCreate
 * and is cancelled in onDestroy. A successful verify call returns RESULT_OK, which the add-card
 * screen passes up before closing.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletAddCardVerifyActivity extends NewActivityBase implements View.OnClickListener {
    public static Thunder thunder;

    /**
     * Card request bundle from step two. Its mobilePhone value labels the screen, and the whole
     * bundle is reused to request a new SMS code.
     */
    private Bundle cardArgs;
    /**
     * Server-provided sign verification values. Every key is copied into the verify request
     * alongside the code.
     */
    private Bundle verifySignArgs;

    private TextView descText;
    private EditText authCodeEdit;
    private Button verifyButton;
    private Button sendSmsButton;

    private SmsSender smsSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 752)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 752);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_verify_add_card);

        setupToolbar();
        setTitle("添加银行卡");

        cardArgs = getIntent().getBundleExtra("card_args");
        verifySignArgs = getIntent().getBundleExtra("verify_sign_args");

        descText = (TextView) findViewById(R.id.txt_mobile_desc);
        authCodeEdit = (EditText) findViewById(R.id.edit_txt_auth_code);
        verifyButton = (Button) findViewById(R.id.btn_verify_card);
        sendSmsButton = (Button) findViewById(R.id.btn_send_sms_code);

        // Both bundles are used without a null check, so the caller must always supply card_args
        // and verify_sign_args.
        descText.setText("验证码已发送至手机号:" + cardArgs.getString("mobilePhone"));
        verifyButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);

        // The sender is bound to the resend button and the bind URL. Its timer starts immediately,
        // before any tap on that button.
        smsSender = new SmsSender(this, sendSmsButton, "发送验证码", "重新发送", WalletHelper.getApplySignCardUrl());
        smsSender.startTimer();
    }

    @Override
    protected void onDestroy() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 753)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 753);
                return;
            }
        }
        super.onDestroy();
        // Cancels the timer started in onCreate, so its lifetime ends with this activity.
        smsSender.cancelTimer();
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 754)) {
                ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 754);
                return;
            }
        }
        if (v.getId() == R.id.btn_verify_card) {
            submitAuthCode();
        } else if (v.getId() == R.id.btn_send_sms_code) {
            // Resending rebuilds the bind parameters from the same card bundle, so the new code is
            // requested for unchanged card data.
            smsSender.send(WalletHelper.getApplySignCardParams(cardArgs));
        }
    }

    private void submitAuthCode() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 755)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 755);
                return;
            }
        }
        // Whitespace-only input counts as empty and is rejected with a toast before any request is
        // made.
        String authCode = authCodeEdit.getText().toString().trim();
        if (authCode.isEmpty()) {
            ToastUtils.show(this, "验证码不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("authCode", authCode);
        // The verify args are added after authCode, so a verify arg named authCode would replace
        // the typed code. Values are read with getString, so any non-string entry becomes null.
        for (String string : verifySignArgs.keySet()) {
            params.put(string, verifySignArgs.getString(string));
        }

        // Sent as a GET request. Only success is handled here; failures fall back to the response
        // handler's defaults.
        GlobalConfig.getInstance().mRootHttp.get("wallet/verify_sign_card",
                params,
                new CbgAsyncHttpResponseHandler(this, "处理中...") {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (thunder != null) {
                            if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 751)) {
                                ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 751);
                                return;
                            }
                        }
                        ToastUtils.show(WalletAddCardVerifyActivity.this, "绑卡成功");
                        // RESULT_OK makes the add-card screen finish with OK as well.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
