/*
 * Confirms or cancels a login that was started by scanning a QR code, showing the currently
 * signed-in account. Confirming first requests a user ticket from the Mpay wrapper. Only when that
 * succeeds does it send the ticket and the scanned text to the "notify_token_login" endpoint. A
 * successful reply shows a toast and closes the screen with RESULT_OK.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.MpayWraper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于确认登录的二维码弹出的页面
 */
public class QRCodeConfirmActivity extends CommonActivityBase implements View.OnClickListener {

    /**
     * Filled from the "qrcode_text" intent extra in onCreate and later sent unchanged as
     * "login_data". It stays null if the extra is absent.
     */
    private String qrCodeText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_confirm);
        setupToolbar();
        setTitle("确认登录");

        qrCodeText = getIntent().getStringExtra("qrcode_text");
        ((TextView)findViewById(R.id.txt_urs)).setText(LoginInformation.getLoginUrs());

        ((Button)findViewById(R.id.btn_confirm_login)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_cancel_login)).setOnClickListener(this);

    }

    private void confirmLogin() {
        // The server request is nested inside the ticket callback, so the endpoint is called only
        // after a ticket has been obtained.
        getMpayWraper().getUserTicket(new MpayWraper.OnGetUserTicketListener() {

            @Override
            public void onSuccess(String userTicket) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("login_data", qrCodeText);
                param.put("sdk_ticket", userTicket);

                // The handler is given this activity and a loading message; only the success path
                // is overridden here.
                GlobalConfig.getInstance().mRootHttp.get("notify_token_login", param,
                        new CbgAsyncHttpResponseHandler(QRCodeConfirmActivity.this, "登录中...") {
                            @Override
                            public void onSuccess(JSONObject result) {
                                ViewUtils.showToast(QRCodeConfirmActivity.this, "登录成功");
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
            }

            @Override
            public void onFailure(String msg) {
                // A ticket failure only shows the message, and the screen stays open so the user
                // can press confirm again.
                ViewUtils.showToast(QRCodeConfirmActivity.this, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel_login) {
            // Cancelling returns the same RESULT_OK code as a successful login, so the caller
            // cannot tell the two apart by result code.
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.btn_confirm_login) {
            confirmLogin();
        }
    }
}
