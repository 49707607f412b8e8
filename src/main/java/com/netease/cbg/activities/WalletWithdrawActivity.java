/*
 * Collects a bank card and an amount and submits a withdrawal. Tapping the choose-card row opens
 * WalletWithdrawChoseCardActivity, whose "card_info" JSON result is parsed into selectedCard and
 * summarized in cardDescText. The withdraw button runs requestWithdraw, which needs the card's
 * quickPayId and a non-empty amount with at most two decimal places. It then sends
 * "wallet/withdraw" with quickPayId and withdrawAmount, and on success shows a toast, sets
 * RESULT_OK and finishes.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class WalletWithdrawActivity extends NewActivityBase implements View.OnClickListener {
    public static Thunder thunder;
    private static int REQUEST_CHOOSE_CARD = 1;
    private View chooseCardLayout;
    private TextView cardDescText;
    private EditText amountEdit;
    private Button withdrawButton;

    /**
     * Null until a card is chosen; requestWithdraw reads its "quickPayId" and does nothing beyond
     * a toast while it is null.
     */
    private JSONObject selectedCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 823)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 823);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw);

        setupToolbar();
        setTitle("提现");

        chooseCardLayout = findViewById(R.id.layout_chose_card);
        cardDescText = (TextView) findViewById(R.id.txt_card_desc);
        amountEdit = (EditText) findViewById(R.id.edit_txt_amount);
        withdrawButton = (Button) findViewById(R.id.btn_req_withdraw);

        chooseCardLayout.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 824)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 824);
                return;
            }
        }
        // Only the choose-card row and the withdraw button have this listener, so any other id is
        // taken to be the button.
        if (v.getId() == R.id.layout_chose_card) {
            Intent intent = new Intent(this, WalletWithdrawChoseCardActivity.class);
            startActivityForResult(intent, REQUEST_CHOOSE_CARD);
        } else {
            requestWithdraw();
        }
    }

    private void requestWithdraw() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 825)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 825);
            return;
        }
        // getSelectedQuickPayId has already shown a toast for the failing case, so a null here
        // just stops.
        String quickPayId = getSelectedQuickPayId();
        if (quickPayId == null) {
            return;
        }
        String amount = amountEdit.getText().toString().trim();
        if (amount == null || "".equals(amount)) {
            ToastUtils.show(this, "金额不能为空");
            return;
        }
        // Length minus the dot index counts the dot and its digits: "12.34" gives 5 - 2 = 3 and
        // passes, "12.345" gives 4 and is rejected, "12." gives 1 and passes. Only this digit
        // count is checked here; otherwise the trimmed text is sent as typed.
        int dotIndex = amount.indexOf(".");
        if (dotIndex >= 0 && (amount.length() - dotIndex) > 3) {
            ToastUtils.show(this, "金额最多2位小数");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("quickPayId", quickPayId);
        params.put("withdrawAmount", amount);
        // The amount goes as the same string the user typed, after trimming, in the
        // "withdrawAmount" parameter.
        GlobalConfig.getInstance().mRootHttp.get("wallet/withdraw", params, new CbgAsyncHttpResponseHandler(WalletWithdrawActivity.this, "加载中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject response) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, argTypes, this, thunder, false, 822)) {
                        ThunderUtil.dropVoid(new Object[]{response}, argTypes, this, thunder, false, 822);
                        return;
                    }
                }
                ToastUtils.show(WalletWithdrawActivity.this, "提现成功");
                // RESULT_OK tells the calling screen that a withdrawal was accepted before this
                // screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private String getSelectedQuickPayId() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 826)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 826);
        }
        // Both failure paths show their own toast and return null, which requestWithdraw treats as
        // the signal to stop.
        if (selectedCard == null) {
            ToastUtils.show(this, "没有提现银行卡");
            return null;
        }
        try {
            return selectedCard.getString("quickPayId");
        } catch (JSONException e) {
            ToastUtils.show(this, "提现银行卡信息错误");
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 827)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 827);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or a cancelled card choice, leave selectedCard and the
        // text unchanged.
        if (requestCode == REQUEST_CHOOSE_CARD && resultCode == RESULT_OK) {
            try {
                // selectedCard is replaced before the display fields are read, so if one of them
                // is missing, the new card is kept while the old description text stays.
                selectedCard = new JSONObject(data.getStringExtra("card_info"));
                String cardDesc = String.format("%s %s(尾号 %s)",
                        selectedCard.getString("bankName"),
                        selectedCard.getString("cardTypeName"),
                        selectedCard.getString("cardNoTail"));
                cardDescText.setText(cardDesc);
            } catch (JSONException e) {
                ToastUtils.show(this, "选择提现银行卡错误");
            }
        }
    }
}
