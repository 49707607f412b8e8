/*
 * First step of adding a bank card. The user enters the holder name and card number, the number is
 * posted to wallet/query_card, and the reply's card_info, if present, goes with both entered
 * values to WalletAddCardStep2Activity. An optional apply_pay_args bundle on the starting intent
 * changes the title and is forwarded to step 2 together with epay_url. When step 2 returns
 * RESULT_OK, this screen reports RESULT_OK to its own caller and closes; any other result leaves
 * it open.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.cbg.R;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletAddCardActivity extends NewActivityBase implements View.OnClickListener {
    public static Thunder thunder;
    private EditText nameEdit;
    private EditText cardNoEdit;
    private Button applyButton;
    /**
     * Null when the screen is opened just to add a card, and set when the card is added during a
     * payment. It is read once in onCreate, then consulted by getTitleText and openStep2.
     */
    private Bundle applyPayArgs;
    private static int addCardRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 728)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 728);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_add_card);
        // Must be read before setTitle below, because getTitleText depends on it.
        applyPayArgs = getIntent().getBundleExtra("apply_pay_args");
        this.nameEdit = (EditText) findViewById(R.id.edit_txt_name);
        this.cardNoEdit = (EditText) findViewById(R.id.edit_txt_card_no);
        applyButton = (Button) findViewById(R.id.btn_apply_add_card);
        applyButton.setOnClickListener(this);
        setupToolbar();
        setTitle(getTitleText());
    }

    private String getTitleText() {
        return applyPayArgs == null ? "添加银行卡" : "添加新卡支付";
    }

    @Override
    public void onClick(View v) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 729)) {
            ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 729);
            return;
        }
        // Both inputs are trimmed, so whitespace-only entries count as empty. They are final so
        // that the response handler can capture them.
        final String name = nameEdit.getText().toString().trim();
        final String cardNo = cardNoEdit.getText().toString().trim();
        if (name.isEmpty() || cardNo.isEmpty()) {
            ToastUtils.show(this, "持卡人和卡号不能为空");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("cardNo", cardNo);
        // Only the card number is sent; the holder name is kept locally until it is passed to step
        // 2.
        GlobalConfig.getInstance().mRootHttp.httpsPost("wallet/query_card", params,
                new CbgAsyncHttpResponseHandler(this, "处理中...") {
                    public Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject jo) {
                        if (thunder != null && ThunderUtil.canDrop(new Object[]{jo}, new Class[]{JSONObject.class}, this, thunder, false, 727)) {
                            ThunderUtil.dropVoid(new Object[]{jo}, new Class[]{JSONObject.class}, this, thunder, false, 727);
                            return;
                        }
                        // A reply without a usable card_info object still moves on to step 2, just
                        // without that extra.
                        String cardInfo = extractCardInfo(jo);
                        openStep2(cardInfo, cardNo, name);
                    }
                });
    }

    private void openStep2(String cardInfo, String cardNo, String cardHolderName) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{cardInfo, cardNo, cardHolderName}, new Class[]{String.class, String.class, String.class}, this, thunder, false, 730)) {
            ThunderUtil.dropVoid(new Object[]{cardInfo, cardNo, cardHolderName}, new Class[]{String.class, String.class, String.class}, this, thunder, false, 730);
            return;
        }
        Intent intent = new Intent(this, WalletAddCardStep2Activity.class);
        // The card_info extra is left out rather than set to null, so step 2 can test whether it
        // is present.
        if (cardInfo != null) {
            intent.putExtra("card_info", cardInfo);
        }
        intent.putExtra("card_no", cardNo);
        intent.putExtra("card_holder_name", cardHolderName);
        // Forwarded only in pay mode. epay_url is re-read from this screen's own intent, so it is
        // null if the caller did not supply it.
        if (applyPayArgs != null) {
            intent.putExtra("apply_pay_args", applyPayArgs);
            intent.putExtra("epay_url", getIntent().getStringExtra("epay_url"));
        }
        startActivityForResult(intent, addCardRequestCode);
    }

    /**
     * Returns card_info serialized as JSON text, or null when the key is missing, is JSON null, or
     * is not an object (the JSONException is swallowed). For example, {"card_info":{"bank":"x"}}
     * gives {"bank":"x"}, while {"card_info":"abc"} gives null.
     */
    private String extractCardInfo(JSONObject responseData) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{responseData}, new Class[]{JSONObject.class}, this, thunder, false, 731)) {
            return (String) ThunderUtil.drop(new Object[]{responseData}, new Class[]{JSONObject.class}, this, thunder, false, 731);
        }
        if (responseData.isNull("card_info")) {
            return null;
        } else {
            try {
                return responseData.getJSONObject("card_info").toString();
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{requestCode, resultCode, data}, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, this, thunder, false, 732)) {
            ThunderUtil.dropVoid(new Object[]{requestCode, resultCode, data}, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, this, thunder, false, 732);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Passing step 2's success up one level lets this screen's caller see RESULT_OK without
        // the user having to back out of this form.
        if (requestCode == addCardRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
