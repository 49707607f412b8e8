/*
 * Shows one bound bank card, passed in as a JSON string extra, and lets the user unbind it.
 * onCreate parses the "card_info" extra into a WalletHelper.CardInfo and fills the views. A tap on
 * the unbind button opens a confirm dialog, and its right button calls unsignCard. unsignCard
 * posts the card's quickPayId and, on success, returns RESULT_OK and closes. The parsed cardInfo
 * field is shared by the display code and the unbind request.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.WalletHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletCardDetailActivity extends CommonActivityBase implements View.OnClickListener{
    private TextView bankNameText;
    private TextView cardDescText;
    private TextView supportWithdrawText;
    /**
     * Set in onCreate and read by unsignCard for its quickPayId; the button listener is attached
     * only when this is non-null, so unsignCard cannot run without it.
     */
    private WalletHelper.CardInfo cardInfo;
    private Button unsignButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_card_detail);
        setupToolbar();
        setTitle("银行卡信息");
        cardInfo = WalletHelper.CardInfo.parseJSON(getIntent().getStringExtra("card_info"));
        // A null result from parseJSON means the extra could not be turned into card info. In that
        // branch only an error toast is shown: no views are bound and the button gets no listener.
        if (cardInfo == null) {
            ViewUtils.showToast(this,"卡信息错误");
        } else {
            bankNameText = (TextView) findViewById(R.id.txt_bank_name);
            cardDescText = (TextView) findViewById(R.id.txt_card_desc);
            supportWithdrawText = (TextView) findViewById(R.id.txt_support_withdraw);
            unsignButton = (Button) findViewById(R.id.btn_unsign_card);
            bankNameText.setText(cardInfo.bankName);
            // Joins the card type and last digits, e.g. cardTypeName "储蓄卡" and cardNoTail "1234"
            // give "储蓄卡 尾号 1234".
            String cardTypeDesc = String.format("%s 尾号 %s", cardInfo.cardTypeName, cardInfo.cardNoTail);
            cardDescText.setText(cardTypeDesc);
            if (cardInfo.supportWithdraw) {
                supportWithdrawText.setText("是");
            } else {
                supportWithdrawText.setText("否");
            }
            // The activity is registered as the listener on this one button only, so onClick does
            // no view id check.
            unsignButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        CbgConfirmDialog dialog = new CbgConfirmDialog(this,"确认","确定解除绑定该银行卡?","取消","确定");
        dialog.setClickListener(new CbgConfirmDialog.CbgConfirmDialogClickListener() {
            // The left button is cancel and adds nothing beyond the dialog's own handling.
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                unsignCard();
            }
        });
        dialog.show();
    }

    private void unsignCard(){
        Map<String,String> params = new HashMap<>();
        params.put("quickPayId",cardInfo.quickPayId);
        GlobalConfig.getInstance().mRootHttp.httpsPost("wallet/unsign_card", params, new CbgAsyncHttpResponseHandler(this,"处理中...") {
            @Override
            public void onSuccess(JSONObject json) {
                ViewUtils.showToast(WalletCardDetailActivity.this,"解绑成功");
                // Only the success path sets RESULT_OK and finishes; on a failed request the
                // activity stays open.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
