/*
 * Handles the first step of adding a bank card. It takes the holder name and card number, queries
 * the number at wallet/query_card, and opens step two with the name, the number and any card_info
 * the server returned. When started with apply_pay_args, the flow is adding a new card to pay:
 * that changes the title, and those args plus epay_url are forwarded. A RESULT_OK from step two is
 * passed back by finishing this screen with RESULT_OK too.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletAddCardActivity extends CommonActivityBase implements View.OnClickListener {
    // views
    private EditText nameEdit;
    private EditText cardNoEdit;
    private Button addCardButton;

    // data
    private Bundle applyPayArgs;

    // request code
    private static int step2RequestCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_add_card);
        // Null means plain card binding; non-null switches the title and forwarding to the pay
        // flow.
        applyPayArgs = getIntent().getBundleExtra("apply_pay_args");

        nameEdit = (EditText) findViewById(R.id.edit_txt_name);
        cardNoEdit = (EditText) findViewById(R.id.edit_txt_card_no);
        addCardButton = (Button) findViewById(R.id.btn_apply_add_card);
        addCardButton.setOnClickListener(this);

        setupToolbar();
        setTitle(getTitleText());
    }

    private String getTitleText() {
        return applyPayArgs == null ? "添加银行卡" : "添加新卡支付";
    }

    /**
     * Only the add button is registered, so any click is a submit. Both inputs are trimmed, so
     * whitespace-only counts as empty. The trimmed values are captured final for the async
     * callback.
     */
    @Override
    public void onClick(View v) {
        final String name = nameEdit.getText().toString().trim();
        final String cardNo = cardNoEdit.getText().toString().trim();
        if (name.isEmpty() || cardNo.isEmpty()) {
            ViewUtils.showToast(this, "持卡人和卡号不能为空");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("cardNo", cardNo);
        GlobalConfig.getInstance().mRootHttp.httpsPost("wallet/query_card", param,
                new CbgAsyncHttpResponseHandler(this, "处理中...") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Step two is opened even when the response has no usable card_info; it
                        // then gets no card_info extra and lets the user pick the card type.
                        goToStep2(extractCardInfo(result), cardNo, name);
                    }
                });
    }

    private void goToStep2(String cardInfo, String cardNo, String name) {
        Intent intent = new Intent(this, WalletAddCardStep2Activity.class);
        if (cardInfo != null) {
            intent.putExtra("card_info", cardInfo);
        }
        intent.putExtra("card_no", cardNo);
        intent.putExtra("card_holder_name", name);
        // Pay arguments and epay_url from this screen's own intent are forwarded only in the pay
        // flow.
        if (applyPayArgs != null) {
            intent.putExtra("apply_pay_args", applyPayArgs);
            intent.putExtra("epay_url", getIntent().getStringExtra("epay_url"));
        }

        startActivityForResult(intent, step2RequestCode);
    }

    /**
     * Returns card_info serialized as a JSON string, or null when the key is absent, JSON null, or
     * not an object (that exception is swallowed).
     */
    private String extractCardInfo(JSONObject result) {
        String cardInfo = null;
        if (!result.isNull("card_info")) {
            try {
                cardInfo = result.getJSONObject("card_info").toString();
            } catch (JSONException ignored) { }
        }
        return cardInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == step2RequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
