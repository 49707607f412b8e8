/*
 * Confirms a price change for one item by SMS. The intent supplies the product, server id, item
 * id, price and bound mobile number. The send button asks the product's user_trade.py endpoint for
 * a price change code. The finish action sends the typed code back with the same server, item and
 * price to be checked. A successful check returns RESULT_OK to the caller and closes the screen,
 * and the SmsSender's timer is cancelled in onDestroy.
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
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyMobile extends CommonActivityBase {
    private ProductFactory product;
    private int serverId;
    private String equipId;
    private String price;
    private EditText smsCodeEdit;
    private Button sendSmsButton;
    private SmsSender smsSender;
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitVerifyCode();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        setupToolbar();
        setTitle("验证手机");
        String productName = getIntent().getStringExtra("product");
        // A missing serverid extra becomes 0 and is sent as "0" in both requests.
        serverId = getIntent().getIntExtra("serverid", 0);
        equipId = getIntent().getStringExtra("equipid");
        price = getIntent().getStringExtra("price");
        // The product named in the intent, not the current one, supplies the HTTP client for both
        // requests.
        product = ProductFactory.getProduct(productName);

        ((TextView)findViewById(R.id.txt_mobile)).setText("您绑定的手机号为 " + getIntent().getStringExtra("mobile"));

        smsCodeEdit = (EditText)findViewById(R.id.edit_text_sms_code);
        sendSmsButton = (Button)findViewById(R.id.btn_send_sms_code);
        // The SmsSender gets the user_trade.py URL, and the parameters are supplied on each click,
        // because the same endpoint serves both the send and the check acts.
        smsSender = new SmsSender(this ,
                sendSmsButton,
                "获取验证码",
                "重新获取",
                product.Http.getHttpUrl("user_trade.py"));
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same serverid, equipid and price that submitVerifyCode sends, so the
                // code is requested for the very change that is later checked.
                Map<String, String> params = new HashMap<>();
                params.put("act", "send_price_change_sms");
                params.put("serverid", "" + serverId);
                params.put("equipid", equipId);
                params.put("price", price);
                smsSender.send(params);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the finish action is handled here; every other item goes to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_finish:
                submitVerifyCode();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void submitVerifyCode() {
        String smsCode = smsCodeEdit.getText().toString();
        // An empty code only shows a toast, and nothing is sent.
        if (smsCode == null || "".equals(smsCode)) {
            ViewUtils.showToast(this, "请输入手机验证码");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("act", "check_price_change_sms");
            params.put("serverid", "" + serverId);
            params.put("equipid", equipId);
            params.put("price", price);
            // Carries the same item details as the send request, plus the typed code.
            params.put("verify_code", smsCode);
            product.Http.get(
                    "user_trade.py",
                    params,
                    new CbgAsyncHttpResponseHandler(this, "验证中...") {
                        @Override
                        public void onSuccess(JSONObject rst) {
                            // RESULT_OK is set only here, after the check succeeds; otherwise the
                            // screen stays open so the user can retry.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smsSender.cancelTimer();
    }
}
