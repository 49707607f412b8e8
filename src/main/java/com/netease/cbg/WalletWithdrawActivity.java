/*
 * Collects a bank card and an amount and submits a withdrawal through wallet/withdraw. Tapping the
 * card row opens WalletWithdrawChoseCardActivity. Its card_info JSON result is parsed into
 * selectedCard and shown as a one-line description. submitWithdraw needs a card chosen first, then
 * checks the amount, and on success returns RESULT_OK to its caller and closes.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletWithdrawActivity extends CommonActivityBase implements View.OnClickListener {

    private View chooseCardLayout;
    private TextView cardDescView;
    private EditText amountEdit;
    private Button withdrawButton;

    private static int chooseCardRequestCode = 1;
    /**
     * Set only in onActivityResult and null until a card has been picked; getQuickPayId turns that
     * null into a toast and a null id.
     */
    private JSONObject selectedCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw);
        setupToolbar();
        setTitle("提现");

        chooseCardLayout = findViewById(R.id.layout_chose_card);
        cardDescView = (TextView) findViewById(R.id.txt_card_desc);
        amountEdit = (EditText) findViewById(R.id.edit_txt_amount);
        withdrawButton = (Button) findViewById(R.id.btn_req_withdraw);

        chooseCardLayout.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the card row and the withdraw button register this listener, so any other id is
        // treated as the withdraw button.
        if(v.getId() == R.id.layout_chose_card) {
            startActivityForResult(new Intent(this, WalletWithdrawChoseCardActivity.class), chooseCardRequestCode);
        } else {
            submitWithdraw();
        }
    }

    private void submitWithdraw() {
        String quickPayId = getQuickPayId();
        // getQuickPayId has already shown a toast explaining why, so returning quietly is enough.
        if(quickPayId == null) return;

        String amount = amountEdit.getText().toString().trim();
        if(amount == null || "".equals(amount)) {
            ViewUtils.showToast(this, "金额不能为空");
            return;
        }

        // Rejects more than two digits after the first dot: for "12.345" dot is 2 and 6 - 2 = 4 >
        // 3, while "12.34" gives 5 - 2 = 3 and passes. Text with no dot skips this check.
        int dot = amount.indexOf(".");
        if(dot >= 0 && amount.length() - dot > 3) {
            ViewUtils.showToast(this, "金额最多2位小数");
            return;
        }

        // The amount is sent as the trimmed text, not converted to a number.
        Map<String, String> params = new HashMap<>();
        params.put("quickPayId", quickPayId);
        params.put("withdrawAmount", amount);

        GlobalConfig.getInstance().mRootHttp.get("wallet/withdraw", params, new CbgAsyncHttpResponseHandler(this, "加载中...") {
            @Override
            public void onSuccess(JSONObject resp) {
                ViewUtils.showToast(WalletWithdrawActivity.this, "提现成功");
                // RESULT_OK tells the caller that a withdrawal went through.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private String getQuickPayId() {
        if(selectedCard == null) {
            ViewUtils.showToast(this, "没有提现银行卡");
            return null;
        }
        try {
            // getString throws if the key is absent, and the catch below turns that into a toast
            // and a null id.
            return selectedCard.getString("quickPayId");
        } catch (JSONException jsonE) {
            ViewUtils.showToast(this, "提现银行卡信息错误");
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == chooseCardRequestCode && resultCode == RESULT_OK) {
            // The extra is the card JSON string that the chooser stored as its row tag. The
            // description uses the same three fields as the card list.
            String json = data.getStringExtra("card_info");
            try {
                selectedCard = new JSONObject(json);
                String desc = String.format("%s %s(尾号 %s)", selectedCard.getString("bankName"), selectedCard.getString("cardTypeName"), selectedCard.getString("cardNoTail"));
                cardDescView.setText(desc);
            } catch (JSONException jsonE) {
                ViewUtils.showToast(this, "选择提现银行卡错误");
            }
        }
    }
}
