/*
 * Confirms a payment by SMS auth code. onCreate stores the two intent bundles, binds both buttons
 * to onClick, starts the SMS countdown and sets the title. The verify button sends the typed code
 * with the bundle values to wallet/verify_pay, and a success broadcasts and closes the screen with
 * RESULT_OK. An "exceed_pay_limit" reply offers EpayActivity instead, and a RESULT_OK from it also
 * closes this screen with RESULT_OK. Both bundles and smsSender must be set in onCreate before any
 * click or before onDestroy, since nothing later reassigns or null-checks them.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.cbg.R;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbgbase.utils.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Confirms a payment with an SMS auth code. It reads the "apply_pay_args" and "verify_pay_args"
 * bundles from the intent without null checks, and reads "epay_url" only for the fallback.
 */
public class WalletPayVerifyActivity extends NewActivityBase implements View.OnClickListener {
    /**
     * When set and canDrop accepts, each method hands its call to ThunderUtil and skips its body,
     * as in the other screens, with ids 804 to 814 here.
     */
    public static Thunder thunder;
    /**
     * Read by resolveTitle for "cardNo", by the resend branch to build SMS params, and by
     * submitVerify for "payMethod".
     */
    private Bundle applyPayArgs;
    /**
     * Every key in this bundle is copied into the verify request in submitVerify.
     */
    private Bundle verifyPayArgs;

    private EditText authCodeEdit;
    private Button verifyPayButton;
    private Button sendSmsButton;
    /**
     * Created and started in onCreate, sent again on each resend tap, and cancelled in onDestroy.
     */
    private SmsSender smsSender;
    /**
     * Stays null until finishWithSuccess; onDestroy cancels it only when it was created.
     */
    private CbgProgressDialog finishingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 807)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 807);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pay_verify);

        // The bundles are stored here, before setTitle(resolveTitle()) at the end of onCreate,
        // because resolveTitle reads applyPayArgs.
        applyPayArgs = getIntent().getBundleExtra("apply_pay_args");
        verifyPayArgs = getIntent().getBundleExtra("verify_pay_args");

        authCodeEdit = (EditText) findViewById(R.id.edit_txt_auth_code);
        verifyPayButton = (Button) findViewById(R.id.btn_verify_pay);
        sendSmsButton = (Button) findViewById(R.id.btn_send_sms_code);

        verifyPayButton.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);

        // The countdown starts at once, before any tap on send. onDestroy cancels it.
        smsSender = new SmsSender(this, sendSmsButton, "发送验证码", "重新发送", WalletHelper.getApplyPayUrl());
        smsSender.startTimer();

        setupToolbar();
        setTitle(resolveTitle());
    }

    /**
     * Gives "支付" by default, or "添加新卡支付" when applyPayArgs has "cardNo". If the guard drops the
     * call, ThunderUtil.drop's value is returned in place of either.
     */
    private String resolveTitle() {
        String title = "支付";
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 808)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 808);
        }
        // Only the presence of "cardNo" matters here; its value is never read.
        if (applyPayArgs.containsKey("cardNo")) {
            title = "添加新卡支付";
        }
        return title;
    }

    @Override
    protected void onDestroy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 809)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 809);
            return;
        }
        super.onDestroy();
        smsSender.cancelTimer();
        if (finishingDialog != null) {
            finishingDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 810)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 810);
                return;
            }
        }
        // Both buttons were bound to this listener in onCreate, so dispatch is by view id; any
        // other id does nothing.
        if (v.getId() == R.id.btn_verify_pay) {
            submitVerify();
        } else if (v.getId() == R.id.btn_send_sms_code) {
            // A resend uses the same apply-pay URL and the params built from applyPayArgs.
            smsSender.send(WalletHelper.getApplyPayParams(applyPayArgs));
        }
    }

    private void submitVerify() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 811)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 811);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Insertion order decides which value wins. Keys from verifyPayArgs overwrite "payMethod",
        // and "authCode" is put last, so the typed code always overrides any "authCode" in the
        // bundle.
        params.put("payMethod", applyPayArgs.getString("payMethod"));
        // Bundle.getString gives null for a key whose value is not a String, so such keys are sent
        // with a null value.
        for (String key : verifyPayArgs.keySet()) {
            params.put(key, verifyPayArgs.getString(key));
        }
        params.put("authCode", authCodeEdit.getText().toString());
        // A GET with a "处理中..." progress handler; a success goes to finishWithSuccess, and an
        // invalid result is split by error_type below.
        GlobalConfig.getInstance().mRootHttp.get("wallet/verify_pay", params, new CbgAsyncHttpResponseHandler(WalletPayVerifyActivity.this, "处理中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject response) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, argTypes, this, thunder, false, 804)) {
                        ThunderUtil.dropVoid(new Object[]{response}, argTypes, this, thunder, false, 804);
                        return;
                    }
                }
                finishWithSuccess();
            }

            @Override
            public void onInvalidResult(JSONObject response) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, argTypes, this, thunder, false, 805)) {
                        ThunderUtil.dropVoid(new Object[]{response}, argTypes, this, thunder, false, 805);
                        return;
                    }
                }
                // Only "exceed_pay_limit" offers the fallback payment. Every other invalid result
                // gets the default handling.
                if ("exceed_pay_limit".equals(response.optString("error_type"))) {
                    // optString gives "" when "msg" is absent, so the dialog then opens with a
                    // bare line break before the prompt.
                    showEpayConfirm(response.optString("msg"));
                } else {
                    super.onInvalidResult(response);
                }
            }
        });
    }

    private void showEpayConfirm(String msg) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{msg}, argTypes, this, thunder, false, 812)) {
                ThunderUtil.dropVoid(new Object[]{msg}, argTypes, this, thunder, false, 812);
                return;
            }
        }
        // The server's message comes first, and the fallback prompt is appended on a new line.
        msg += "\n点击确定尝试用“网易支付”进行支付";
        // The listener runs on confirm and starts the fallback payment; this screen stays open
        // underneath.
        DialogUtil.confirm(getContext(), msg, new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 806)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, argTypes, this, thunder, false, 806);
                        return;
                    }
                }
                Intent intent = new Intent(WalletPayVerifyActivity.this, EpayActivity.class);
                // The URL comes from this screen's own intent, so a caller that passed no
                // "epay_url" sends a null extra.
                intent.putExtra("epay_url", getIntent().getStringExtra("epay_url"));
                // Request code 1 is matched in onActivityResult, where a RESULT_OK from the
                // fallback also finishes this screen with RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void finishWithSuccess() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 813)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 813);
            return;
        }
        // LocalBroadcastManager delivers the "order_invalid" action only to receivers in this
        // app's process.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
        broadcastManager.sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
        // The result is set before finish so the caller receives RESULT_OK when this screen
        // closes.
        setResult(RESULT_OK);
        finish();
        // The dialog is shown after finish() has been called; because finishingDialog is now set,
        // onDestroy cancels it when the activity is torn down.
        finishingDialog = new CbgProgressDialog(WalletPayVerifyActivity.this, "完成支付...", false);
        finishingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 814)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 814);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the user on this screen, so the code can be retried.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
