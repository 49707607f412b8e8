/*
 * Lets a user bind a new mobile number in two steps. The send-code button passes an 11-character
 * number to SmsSender, which is given the button, its two labels and the mobile/send_bind_sms URL.
 * The toolbar finish action then posts the number and the typed code to mobile/bind. On success
 * the screen shows a toast, sets RESULT_OK and finishes, so a caller that started it for a result
 * can react. onDestroy cancels the SmsSender timer. As in the other activities, each method defers
 * to ThunderUtil when the static thunder hook accepts the call.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.cbg.R;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindNewMobile extends NewActivityBase {
    public static Thunder thunder;

    private EditText mobileEditText;
    private EditText smsCodeEditText;
    private Button sendCodeButton;
    /**
     * Created in onCreate and used by the send listener and onDestroy, so both rely on onCreate
     * having run to the end.
     */
    private SmsSender smsSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] parameterTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, parameterTypes, this, thunder, false, 103)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, parameterTypes, this, thunder, false, 103);
                return;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new_mobile);
        setupToolbar();
        setTitle("绑定手机");

        sendCodeButton = (Button) findViewById(R.id.btn_send_sms_code);
        sendCodeButton.setOnClickListener(sendCodeClickListener);
        mobileEditText = (EditText) findViewById(R.id.edit_text_mobile);
        smsCodeEditText = (EditText) findViewById(R.id.edit_text_sms_code);
        // The send URL is built by the root HTTP client, and the button is passed along with its
        // initial and resend labels.
        smsSender = new SmsSender(this, sendCodeButton, "发送验证码", "重新发送", GlobalConfig.getInstance().mRootHttp.getHttpUrl("mobile/send_bind_sms"));
    }

    /**
     * This field initializer runs before onCreate, while the view fields are still null; it is
     * safe only because it reads them on click, after onCreate has assigned them.
     */
    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {

        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] parameterTypes = {View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, parameterTypes, this, thunder, false, 102)) {
                    ThunderUtil.dropVoid(new Object[]{v}, parameterTypes, this, thunder, false, 102);
                    return;
                }
            }

            // Only the length is validated: any 11-character text passes, while 10 or 12
            // characters show a toast instead.
            String mobile = mobileEditText.getText().toString();
            if(mobile != null && mobile.length() == 11){
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                smsSender.send(params);
            }else {
                ToastUtils.show(BindNewMobile.this, "请输入正确的手机号");
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] parameterTypes = {Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, parameterTypes, this, thunder, false, 104)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, parameterTypes, this, thunder, false, 104);
            }
        }

        // Inflates the finish action that triggers submitBind.
        getMenuInflater().inflate(R.menu.action_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] parameterTypes = {MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, parameterTypes, this, thunder, false, 105)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, parameterTypes, this, thunder, false, 105);
            }
        }

        boolean result;
        // The finish item submits and consumes the event; every other item falls through to the
        // base class.
        if (item.getItemId() == R.id.action_finish) {
            submitBind();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 106)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 106);
            return;
        }

        super.onDestroy();
        // Cancels the SmsSender timer so that it does not outlive the activity.
        smsSender.cancelTimer();
    }

    private void submitBind() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 107)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 107);
            return;
        }

        // The number is checked again on submit with the same 11-character rule, so text edited
        // after the code was sent is caught here.
        String mobile = mobileEditText.getText().toString();

        if (mobile == null || mobile.length() != 11) {
            ToastUtils.show(this, "请输入正确的手机号");
            return;
        }

        String smsCode = smsCodeEditText.getText().toString();
        // An empty code stops submission; no other check on the code is made here.
        if (smsCode == null || "".equals(smsCode)) {
            ToastUtils.show(this, "请输入手机验证码");
            return;
        }

        Map<String,String> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("verify_code", smsCode);

        // The handler shows a progress text while the post runs. Only onSuccess is overridden, so
        // failures go to CbgAsyncHttpResponseHandler's own handling.
        GlobalConfig.getInstance().mRootHttp.post("mobile/bind", param, new CbgAsyncHttpResponseHandler(this, "绑定中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject json) {
                if (thunder != null) {
                    Class[] parameterTypes = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{json}, parameterTypes, this, thunder, false, 101)) {
                        ThunderUtil.dropVoid(new Object[]{json}, parameterTypes, this, thunder, false, 101);
                        return;
                    }
                }

                ToastUtils.show(BindNewMobile.this, "绑定成功");
                // RESULT_OK lets a caller that started this screen for a result learn that the
                // binding succeeded.
                BindNewMobile.this.setResult(RESULT_OK);
                BindNewMobile.this.finish();
            }
        });
    }
}
