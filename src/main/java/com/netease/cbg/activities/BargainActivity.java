/*
 * Lets the user enter a whole-number counter-offer for one item and sends it as a "bargain"
 * request to user_info.py. onCreate reads the intent extras, swaps mProductFactory for the product
 * named there, shows the current price and makes this activity the confirm button's listener.
 * onClick routes that button to submitBargain, which validates the input and builds the request
 * from the stored extras. The screen closes only after a successful response. Every method first
 * offers its arguments to ThunderUtil.canDrop with a fixed index and, when accepted, lets
 * ThunderUtil handle the call and returns without running its own body.
 */
package com.netease.cbg.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a counter-offer for one item, identified by the "serverid" and "equipid" extras.
 */
public class BargainActivity extends NewActivityBase implements View.OnClickListener {
    public static Thunder thunder;
    /**
     * Set in onCreate and read again in submitBargain for serverid and equipid, so onCreate must
     * have run before any submit.
     */
    private Bundle extras;
    private EditText priceInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 68)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 68);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bargain);
        this.extras = getIntent().getExtras();
        // The product named in the extras replaces mProductFactory, so the request below goes
        // through that product's Http.
        this.mProductFactory = ProductFactory.getProduct(this.extras.getString("product"));
        ((TextView) findViewById(R.id.txt_current_price)).setText("¥" + this.extras.getString("price_desc"));
        ((Button) findViewById(R.id.btn_confirm_bargain)).setOnClickListener(this);
        this.priceInput = (EditText) findViewById(R.id.edit_txt_bargain);
        setupToolbar();
        setTitle("还价");
    }

    @Override
    public void onClick(View view) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{view}, argTypes, this, thunder, false, 69)) {
                ThunderUtil.dropVoid(new Object[]{view}, argTypes, this, thunder, false, 69);
                return;
            }
        }
        // Only the confirm button gets this listener, and the id check keeps any other view from
        // submitting.
        if (view.getId() == R.id.btn_confirm_bargain) {
            submitBargain();
        }
    }

    private void submitBargain() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 70)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 70);
            return;
        }
        String priceStr = this.priceInput.getText().toString();
        // Blank input is rejected before parsing.
        if (priceStr == null || priceStr.trim().length() == 0) {
            ToastUtils.show(this, "还价的价格不能为空");
            return;
        }
        // The initial 0 is never sent, because every path where parsing fails returns first.
        int price = 0;
        try {
            // Only whole numbers parse. Input such as "12.5" shows the price error instead.
            price = Integer.parseInt(priceStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtils.show(this, "请输入正确的价格");
            return;
        }

        // Every parameter is a string. The price uses a long product (100L), so even
        // Integer.MAX_VALUE times 100 does not overflow.
        Map<String, String> params = new HashMap();
        params.put("act", "bargain");
        // String concatenation turns each extra into text whatever its stored type, e.g. an int 7
        // becomes "7".
        params.put("serverid", "" + this.extras.get("serverid"));
        params.put("equipid", "" + this.extras.get("equipid"));
        // The entered price is sent multiplied by 100, e.g. 25 becomes "2500".
        params.put("price", "" + (price * 100L));
        // Only onSuccess is overridden here, so every other response outcome is left to
        // CbgAsyncHttpResponseHandler and the screen stays open.
        this.mProductFactory.Http.get("user_info.py", params, new CbgAsyncHttpResponseHandler(this, "还价中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject jSONObject) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{jSONObject}, argTypes, this, thunder, false, 67)) {
                        ThunderUtil.dropVoid(new Object[]{jSONObject}, argTypes, this, thunder, false, 67);
                        return;
                    }
                }
                // Only a successful response shows the success toast and closes the screen.
                ToastUtils.show(BargainActivity.this, "还价成功");
                // BargainActivity.this is needed because inside the anonymous handler plain this
                // refers to the handler, not the activity.
                BargainActivity.this.finish();
            }
        });
    }

}
