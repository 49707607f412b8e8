/*
 * Lets a user report their bound phone as lost in two steps: request an SMS code for a typed
 * number, then submit that number with the code. The send button's click passes a length check and
 * goes to SmsSender, which onCreate builds around that button and the send_report_lost_sms URL;
 * onDestroy cancels the sender's timer. The toolbar's finish action runs reportLost, which posts
 * to mobile/report_lost and, on success, returns RESULT_OK to the caller and closes.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 挂失手机
 */
public class LostMobile extends NewActivityBase {
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    private Button sendSmsButton;
    /**
     * Built once in onCreate; every send click reuses this instance, and onDestroy stops its
     * timer.
     */
    private SmsSender smsSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_mobile);
        setupToolbar();
        this.setTitle("挂失手机");
        // The caller passes the currently bound number as the "mobile" extra. It is only
        // displayed; the number sent to the server comes from mobileEdit.
        String mobile = getIntent().getStringExtra("mobile");
        TextView txt = (TextView) findViewById(R.id.txt_current_mobile);
        txt.setText("您当前绑定手机号 " + mobile);
        sendSmsButton = (Button) findViewById(R.id.btn_send_sms_code);
        sendSmsButton.setOnClickListener(sendClickListener);
        mobileEdit = (EditText) findViewById(R.id.edit_text_mobile);
        smsCodeEdit = (EditText) findViewById(R.id.edit_text_sms_code);
        smsSender = new SmsSender(this, sendSmsButton, "发送验证码", "重新发送",
            GlobalConfig.getInstance().mRootHttp.getHttpUrl("mobile/send_report_lost_sms"));
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String mobileNo = mobileEdit.getText().toString();
            // Only the length is checked, not the characters. A 10-digit entry shows the toast and
            // no code is requested.
            if (mobileNo == null || mobileNo.length() != 11) {
                ViewUtils.showToast(LostMobile.this, "请输入正确的手机号");
                return;
            }

            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("mobile", mobileNo);
            smsSender.send(postParams);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_finish) {
            reportLost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // smsSender is created in onCreate, so this relies on onCreate having completed. The
        // sender's timer is stopped once the screen is gone.
        smsSender.cancelTimer();
    }

    private void reportLost() {
        String mobileNo = mobileEdit.getText().toString();
        if (mobileNo == null || mobileNo.length() != 11) {
            ViewUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        String verifyCode = smsCodeEdit.getText().toString();
        // An empty code stops the submission before any request is made. The code's content and
        // length are left for the server to judge.
        if (verifyCode == null || "".equals(verifyCode)) {
            ViewUtils.showToast(this, "请输入手机验证码");
            return;
        }

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("mobile", mobileNo);
        postParams.put("verify_code", verifyCode);

        // The handler shows the 挂失中... progress text. Only onSuccess is overridden here, so the
        // result is set and the screen closed only when the server reports success.
        GlobalConfig.getInstance().mRootHttp.post("mobile/report_lost", postParams,
            new CbgAsyncHttpResponseHandler(this, "挂失中...") {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ViewUtils.showToast(LostMobile.this, "挂失成功");
                    LostMobile.this.setResult(RESULT_OK);
                    LostMobile.this.finish();
                }
            });
    }
}
