/*
 * Lets a logged-in user remove the phone number bound to their account. It shows the account and
 * the number passed in the "mobile" extra, and requests an unbind SMS code through an SmsSender.
 * When the finish menu action is chosen with a non-empty code, it posts that code to the unbind
 * endpoint. A successful post returns RESULT_OK to the caller and closes the screen, and the
 * SmsSender's timer is cancelled in onDestroy.
 */
package com.netease.cbg;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnBindMobile extends CommonActivityBase {
    private EditText smsCodeEdit;
    private Button sendSmsButton;
    private SmsSender smsSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind_mobile);
        setupToolbar();
        setTitle("解绑手机");
        String mobile = getIntent().getStringExtra("mobile");
        ((TextView)findViewById(R.id.txt_urs)).setText("您的账号：" + LoginInformation.getLoginUrs());
        ((TextView)findViewById(R.id.txt_mobile)).setText("您绑定的手机号码：" + mobile);
        sendSmsButton = (Button)findViewById(R.id.btn_send_sms_code);
        // The listener uses smsSender, which is assigned a few lines below; no click can reach it
        // before onCreate returns.
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsSender.send(null);
            }
        });
        smsCodeEdit = (EditText)findViewById(R.id.edit_txt_sms_code);
        // Built with the send button, its two labels and the full URL of the send_unbind_sms
        // endpoint; the click listener above forwards each press to it.
        smsSender = new SmsSender(this ,
                sendSmsButton,
                "获取验证码",
                "重新获取",
                GlobalConfig.getInstance().mRootHttp.getHttpUrl("mobile/send_unbind_sms"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so the finish action counts as handled even when the code is empty and
        // only a toast is shown.
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.action_finish:
                String smsCode = smsCodeEdit.getText().toString();
                if (smsCode == null || "".equals(smsCode)) {
                    ViewUtils.showToast(this, "请输入手机验证码");
                } else {
                    unbindMobile(smsCode);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void unbindMobile(String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("verify_code", smsCode);
        GlobalConfig.getInstance().mRootHttp.post(
                "mobile/unbind",
                params,
                new CbgAsyncHttpResponseHandler(this, "解绑中...") {
                    @Override
                    public void onSuccess(JSONObject rst) {
                        ViewUtils.showToast(UnBindMobile.this, "解绑成功");
                        // RESULT_OK is set only in this success callback, so the screen stays open
                        // with no result unless the unbind request succeeds.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smsSender.cancelTimer();
    }
}
