/*
 * Screen that removes the phone number bound to the logged-in account. It shows the account and
 * the number passed in the "mobile" extra, and it lets the user request an SMS code through
 * SmsSender. On the finish menu action, it posts the entered code to the unbind endpoint. A
 * successful post sets RESULT_OK and closes the screen, so the caller can tell from the result
 * that an unbind happened. Every method first lets the static thunder field take the call through
 * ThunderUtil.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnBindMobile extends NewActivityBase {

    /**
     * Created in onCreate and owned by this screen. The send button's clicks and onDestroy both go
     * through it.
     */
    private SmsSender smsSender;
    private Button sendButton;
    private EditText smsCodeInput;
    public static Thunder thunder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 698)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 698);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind_mobile);
        setupToolbar();
        setTitle("解绑手机");
        Intent intent = getIntent();
        // The number may be null if the extra is absent. It is only displayed; unbindMobile sends
        // just the code.
        String mobile = intent.getStringExtra("mobile");
        ((TextView) findViewById(R.id.txt_urs)).setText("您的账号：" + LoginInformation.getLoginUrs());
        ((TextView) findViewById(R.id.txt_mobile)).setText("您绑定的手机号码：" + mobile);

        sendButton = (Button) findViewById(R.id.btn_send_sms_code);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;
            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 696)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 696);
                        return;
                    }
                }
                // Sends with null parameters, unlike VerifyMobile, which passes a map built for
                // each click.
                smsSender.send(null);
            }
        });
        smsCodeInput = (EditText) findViewById(R.id.edit_txt_sms_code);

        // Built after the click listener is attached. This order works because the listener reads
        // the field only when clicked, and no click can arrive before onCreate returns. The button
        // and its two labels are handed to SmsSender together with the send URL.
        smsSender = new SmsSender(this, sendButton, "获取验证码", "重新获取", GlobalConfig.getInstance().mRootHttp.getHttpUrl("mobile/send_unbind_sms"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, argTypes, this, thunder, false, 699)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, argTypes, this, thunder, false, 699);
            }
        }
        getMenuInflater().inflate(R.menu.action_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, argTypes, this, thunder, false, 700)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, argTypes, this, thunder, false, 700);
            }
        }
        // Only the finish action is handled here. Any other item falls through to the base class.
        if (item.getItemId() == R.id.action_finish) {
            String mobileCode = smsCodeInput.getText().toString();
            // An empty code is rejected locally with a toast and no request is sent. True is still
            // returned because the item was handled.
            if (mobileCode == null || "".equals(mobileCode)) {
                ToastUtils.show(this, "请输入手机验证码");
                return true;
            }
            unbindMobile(mobileCode);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the code as verify_code to the mobile/unbind path of the root HTTP client, with a
     * progress message for the handler. Only success is overridden, so failures are left to
     * CbgAsyncHttpResponseHandler and the screen stays open.
     */
    private void unbindMobile(String verify_code) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{verify_code}, argTypes, this, thunder, false, 701)) {
                ThunderUtil.dropVoid(new Object[]{verify_code}, argTypes, this, thunder, false, 701);
                return;
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify_code", verify_code);
        GlobalConfig.getInstance().mRootHttp.post("mobile/unbind", params, new CbgAsyncHttpResponseHandler(this, "解绑中...") {
            public static Thunder thunder;
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jsonObject}, argTypes, this, thunder, false, 697)) {
                        ThunderUtil.dropVoid(new Object[]{jsonObject}, argTypes, this, thunder, false, 697);
                        return;
                    }
                }
                ToastUtils.show(UnBindMobile.this, "解绑成功");
                // RESULT_OK tells the opener that unbinding succeeded. Leaving the screen any
                // other way keeps the default result.
                UnBindMobile.this.setResult(RESULT_OK);
                UnBindMobile.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 702)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 702);
                return;
            }
        }
        super.onDestroy();
        // Stops SmsSender's timer along with the screen. SmsSender is the object created in
        // onCreate.
        smsSender.cancelTimer();
    }
}
