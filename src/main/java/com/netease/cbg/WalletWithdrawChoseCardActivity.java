/*
 * Shows the cards that can be withdrawn to, queried from wallet/query_user_card with
 * support_withdraw set to 1, and returns the tapped card to its caller. Each row keeps its card
 * JSON as a tag. A click puts that string into the card_info extra with RESULT_OK and finishes,
 * and WalletWithdrawActivity parses that extra.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletWithdrawChoseCardActivity extends CommonActivityBase {

    private ViewGroup cardContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_chose_card);
        cardContainer = (ViewGroup) findViewById(R.id.layout_card_con);
        setupToolbar();
        setTitle("选择提现银行卡");
        loadCards();
    }

    private void loadCards() {
        Map<String, String> params = new HashMap<>();
        // This parameter is what separates this query from the plain card list, which sends no
        // parameters.
        params.put("support_withdraw", "1");

        GlobalConfig.getInstance().mRootHttp.get("wallet/query_user_card", params,
                new CbgAsyncHttpResponseHandler(this, "加载中...") {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        try {
                            showCards(resp);
                        } catch (JSONException jsonE) {
                            // A malformed response is shown as a toast, and the screen stays open
                            // with whatever rows were added before the error.
                            ViewUtils.showToast(WalletWithdrawChoseCardActivity.this, "获取提现卡信息错误");
                        }

                    }
                });
    }

    private void showCards(JSONObject resp) throws JSONException {
        cardContainer.removeAllViews();
        JSONArray cardArray = resp.getJSONArray("cards");
        // With no cards, the screen shows a toast and finishes without setting a result, so the
        // caller receives RESULT_CANCELED and keeps its earlier choice. The loop below then runs
        // zero times.
        if(cardArray.length() == 0) {
            ViewUtils.showToast(this, "您还没有可以提现的银行卡");
            finish();
        }
        for(int i = 0; i < cardArray.length(); i++) {
            JSONObject card = cardArray.getJSONObject(i);
            View item = getLayoutInflater().inflate(R.layout.common_item, cardContainer, false);
            ((TextView)item.findViewById(R.id.txt_item)).setText(String.format("%s %s(尾号 %s)", card.getString("bankName"), card.getString("cardTypeName"), card.getString("cardNoTail")));
            // The tag is the whole card as a JSON string, and the caller reads quickPayId and the
            // display fields from it.
            item.setTag(card.toString());
            item.setOnClickListener(cardClickListener);
            cardContainer.addView(item);
        }
    }

    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("card_info", (String) v.getTag());
            // The result goes back through setResult before finish, so the caller's
            // onActivityResult receives the chosen card.
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
