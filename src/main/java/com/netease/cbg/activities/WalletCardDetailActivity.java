/*
 * Shows a bound card's bank, its type with the card number tail, and whether it supports
 * withdrawal, and lets the user unbind it. The card arrives as JSON in the card_info extra. The
 * unbind button asks for confirmation, then posts the card's quickPayId to the unsign API. Success
 * returns RESULT_OK and closes the screen.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletCardDetailActivity extends NewActivityBase implements View.OnClickListener {
    public static Thunder thunder;

    /**
     * Parsed once from the intent. unsignCard reads quickPayId from it, so it must be non-null
     * whenever the unbind button can be tapped.
     */
    private WalletHelper.CardInfo cardInfo;

    private TextView bankNameText;
    private TextView cardDescText;
    private TextView withdrawText;
    private Button unsignButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 758)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 758);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_card_detail);

        setupToolbar();
        setTitle("银行卡信息");

        cardInfo = WalletHelper.CardInfo.parseJSON(getIntent().getStringExtra("card_info"));
        // On a parse failure a toast is shown and setup stops. The views stay empty and no click
        // listener is attached, so unsignCard can never run with a null card.
        if (cardInfo == null) {
            ToastUtils.show(this, "卡信息错误");
            return;
        }
        bankNameText = (TextView) findViewById(R.id.txt_bank_name);
        cardDescText = (TextView) findViewById(R.id.txt_card_desc);
        withdrawText = (TextView) findViewById(R.id.txt_support_withdraw);
        unsignButton = (Button) findViewById(R.id.btn_unsign_card);

        bankNameText.setText(cardInfo.bankName);
        // Type name, a fixed label and the tail digits, separated by spaces; for example, tail
        // 1234 ends the text with 1234.
        String desc = String.format("%s 尾号 %s", cardInfo.cardTypeName, cardInfo.cardNoTail);
        cardDescText.setText(desc);
        // The boolean is rendered as one of two fixed words rather than shown raw.
        if (cardInfo.supportWithdraw) {
            withdrawText.setText("是");
        } else {
            withdrawText.setText("否");
        }

        // The activity is the listener, and only the unbind button is registered, so onClick needs
        // no view id check.
        unsignButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 759)) {
                ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 759);
                return;
            }
        }
        // Unbinding starts only from the dialog's confirm callback, never directly from the button
        // tap.
        DialogUtil.confirm(getContext(), "确定解除绑定该银行卡?", new DialogInterface.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, new Class[]{DialogInterface.class, Integer.TYPE}, this, thunder, false, 756)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, new Class[]{DialogInterface.class, Integer.TYPE}, this, thunder, false, 756);
                        return;
                    }
                }
                unsignCard();
            }
        });
    }

    private void unsignCard() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 760)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 760);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        // quickPayId is the only parameter sent to identify the card to the server.
        params.put("quickPayId", cardInfo.quickPayId);
        // Sent by HTTPS POST. Only success is handled here; errors use the response handler's
        // defaults.
        GlobalConfig.getInstance().mRootHttp.httpsPost(
                "wallet/unsign_card",
                params,
                new CbgAsyncHttpResponseHandler(this, "处理中...") {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (thunder != null) {
                            if (ThunderUtil.canDrop(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 757)) {
                                ThunderUtil.dropVoid(new Object[]{result}, new Class[]{JSONObject.class}, this, thunder, false, 757);
                                return;
                            }
                        }
                        ToastUtils.show(WalletCardDetailActivity.this, "解绑成功");
                        // RESULT_OK reports the successful unbind to the caller just before this
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
