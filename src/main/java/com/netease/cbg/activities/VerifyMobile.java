/*
 * Confirms the bound phone before a sale action, in one of two flows chosen by the from extra:
 * consignment, or put-on-sale (the default). onCreate reads the item, price, server and agent
 * values from the intent and switches mProductFactory to the product named there. getSmsUrl,
 * getSmsParams, getVerifyPath and getVerifyParams all branch on from, so the SMS request and the
 * code check reach the same script with matching act values. Pressing finish runs verifySmsCode,
 * which sets RESULT_OK and closes the screen on success. Most methods first let the static thunder
 * field take the call through ThunderUtil.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SmsSender;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyMobile extends NewActivityBase {
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_EQUIP_ID = "equipid";
    public static final String KEY_SERVER_ID = "serverid";
    public static final String KEY_PRICE = "price";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_FROM = "from";
    public static final String KEY_AGENT_ID = "agent_id";
    /**
     * Values for the from extra. Any value other than FROM_CONSIGNMENT takes the put-on-sale
     * branch in every helper.
     */
    public static final int FROM_PUT_ON_SALE = 0;
    public static final int FROM_CONSIGNMENT = 1;

    private int from;
    private String serverId;
    private String equipId;
    private String price;
    private String agentId;

    private Button sendButton;
    private EditText smsCodeInput;
    private SmsSender smsSender;

    public static Thunder thunder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 705)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 705);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        setupToolbar();
        setTitle("验证手机");

        String product = getIntent().getStringExtra(KEY_PRODUCT);
        // A missing extra defaults to the put-on-sale flow.
        from = getIntent().getIntExtra(KEY_FROM, FROM_PUT_ON_SALE);
        serverId = getIntent().getStringExtra(KEY_SERVER_ID);
        equipId = getIntent().getStringExtra(KEY_EQUIP_ID);
        price = getIntent().getStringExtra(KEY_PRICE);
        agentId = getIntent().getStringExtra(KEY_AGENT_ID);
        // This must run before getSmsUrl below, because that URL is built from mProductFactory.
        // The product extra therefore decides which product's HTTP client serves both the SMS and
        // the check requests.
        mProductFactory = ProductFactory.getProduct(product);

        TextView txtMobile = (TextView) findViewById(R.id.txt_mobile);
        txtMobile.setText("您绑定的手机号为 " + getIntent().getStringExtra((KEY_MOBILE)));
        smsCodeInput = (EditText) findViewById(R.id.edit_text_sms_code);
        sendButton = (Button) findViewById(R.id.btn_send_sms_code);

        // The URL is fixed here, while the parameters are rebuilt on every click by getSmsParams.
        smsSender = new SmsSender(this, sendButton, "获取验证码", "重新获取", getSmsUrl());
        sendButton.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;
            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 703)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 703);
                        return;
                    }
                }
                smsSender.send(getSmsParams());
            }
        });
    }

    private String getSmsUrl() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 706)) {
                return (String) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 706);
            }
        }
        // Consignment (from == 1) uses mobile.py, and every other value uses user_trade.py, both
        // resolved to full URLs by the product's Http.
        if (from == FROM_CONSIGNMENT) {
            return mProductFactory.Http.getHttpUrl("mobile.py");
        } else {
            return mProductFactory.Http.getHttpUrl("user_trade.py");
        }
    }

    /**
     * Consignment sends act plus agent_id. Put-on-sale sends act with serverid, equipid and price.
     * A null or empty serverid becomes "0": with no serverid extra, the request carries serverid=0
     * while equipid and price pass through as read.
     */
    private Map<String, String> getSmsParams() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 707)) {
                return (Map<String, String>) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 707);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        if (from == FROM_CONSIGNMENT) {
            params.put("act", "get_first_onsale_mobile_code");
            params.put("agent_id", agentId);
        } else {
            params.put("act", "send_price_change_sms");
            params.put("serverid", TextUtils.isEmpty(serverId) ? "0" : serverId);
            params.put("equipid", equipId);
            params.put("price", price);
        }
        return params;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, argTypes, this, thunder, false, 708)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, argTypes, this, thunder, false, 708);
            }
        }
        getMenuInflater().inflate(R.menu.action_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, argTypes, this, thunder, false, 709)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, argTypes, this, thunder, false, 709);
            }
        }
        if (item.getItemId() == R.id.action_finish) {
            verifySmsCode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty input stops with a toast before any request is made. Otherwise a GET goes to the
     * flow's script with the code. Only success is overridden, so after a failure the screen stays
     * open for another try.
     */
    private void verifySmsCode() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 710)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 710);
                return;
            }
        }
        String verifyCode = smsCodeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(this, "请输入手机验证码");
            return;
        }
        mProductFactory.Http.get(getVerifyPath(), getVerifyParams(verifyCode), new CbgAsyncHttpResponseHandler(this, "验证中...") {
            public static Thunder thunder;
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jsonObject}, argTypes, this, thunder, false, 704)) {
                        ThunderUtil.dropVoid(new Object[]{jsonObject}, argTypes, this, thunder, false, 704);
                        return;
                    }
                }
                // RESULT_OK tells the opener that the phone check passed.
                VerifyMobile.this.setResult(RESULT_OK);
                VerifyMobile.this.finish();
            }
        });
    }

    /**
     * Uses the same script names as getSmsUrl, but as bare paths for mProductFactory.Http.get
     * rather than full URLs.
     */
    private String getVerifyPath() {
        if (from == FROM_CONSIGNMENT) {
            return "mobile.py";
        } else {
            return "user_trade.py";
        }
    }

    /**
     * Mirrors getSmsParams but uses the check act values. The code goes under sms_code for
     * consignment and under verify_code for put-on-sale. For example, from=1, agent 7 and code
     * 1234 give act=verify_first_onsale_mobile_code, agent_id=7 and sms_code=1234.
     */
    private Map<String, String> getVerifyParams(String verifyCode) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{verifyCode}, argTypes, this, thunder, false, 711)) {
                return (Map<String, String>) ThunderUtil.drop(new Object[]{verifyCode}, argTypes, this, thunder, false, 711);
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        if (from == FROM_CONSIGNMENT) {
            params.put("act", "verify_first_onsale_mobile_code");
            params.put("agent_id", agentId);
            params.put("sms_code", verifyCode);
        } else {
            params.put("act", "check_price_change_sms");
            params.put("serverid", TextUtils.isEmpty(serverId) ? "0" : serverId);
            params.put("equipid", equipId);
            params.put("price", price);
            params.put("verify_code", verifyCode);
        }
        return params;
    }

    @Override
    protected void onDestroy() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 712)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 712);
                return;
            }
        }
        super.onDestroy();
        // Cancels SmsSender's timer after the base teardown, so its countdown stops with the
        // screen.
        smsSender.cancelTimer();
    }
}
