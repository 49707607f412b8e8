/*
 * Lists the user's bound bank cards fetched from wallet/query_user_card, one inflated row per
 * card, and reloads the list whenever a child screen returns RESULT_OK. Each row carries its
 * card's JSON as a string tag, which is passed on as the card_info extra to
 * WalletCardDetailActivity. A separate view opens WalletAddCardActivity. The container is cleared
 * before each fill, so a reload replaces the rows rather than appending to them.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletUserCardsActivity extends CommonActivityBase implements View.OnClickListener {

    private ViewGroup cardContainer;
    private View addCardView;

    /**
     * Request codes for the detail and add-card screens; onActivityResult never checks which one
     * returned, so either screen ending with RESULT_OK triggers a reload.
     */
    private static int cardDetailRequestCode = 1;
    private static int addCardRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_user_cards);
        setupToolbar();
        setTitle("已绑定银行卡");

        cardContainer = (ViewGroup) findViewById(R.id.layout_card_con);
        addCardView = findViewById(R.id.layout_add_card);

        addCardView.setOnClickListener(this);

        loadCards();
    }

    private void loadCards() {
        // A JSON error while building rows is caught here and shown as a toast, and rows added
        // before the failing card stay on screen.
        GlobalConfig.getInstance().mRootHttp.get("wallet/query_user_card", null, new CbgAsyncHttpResponseHandler(this, "加载中...") {
            @Override
            public void onSuccess(JSONObject resp) {
                try {
                    showCards(resp);
                } catch (JSONException jsonE) {
                    ViewUtils.showToast(WalletUserCardsActivity.this, "数据格式错误");
                }
            }
        });
    }

    private void showCards(JSONObject resp) throws JSONException {
        // Needed because loadCards runs again after each RESULT_OK; without it the same cards
        // would be listed twice.
        cardContainer.removeAllViews();
        JSONArray cardArray = resp.getJSONArray("cards");
        for(int i = 0; i < cardArray.length(); i++) {
            JSONObject card = cardArray.getJSONObject(i);
            // Inflated with attachToRoot false so that the explicit addView below is the only
            // place the row joins the container.
            View item = getLayoutInflater().inflate(R.layout.common_item, cardContainer, false);
            ((TextView)item.findViewById(R.id.txt_item)).setText(String.format("%s %s(尾号 %s)", card.getString("bankName"), card.getString("cardTypeName"), card.getString("cardNoTail")));
            // The tag holds the card serialized back to a JSON string, so the click listener can
            // hand it on without a separate list. A card missing bankName, cardTypeName or
            // cardNoTail throws before this line and stops the loop.
            item.setTag(card.toString());
            item.setOnClickListener(cardClickListener);
            cardContainer.addView(item);
        }
    }

    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WalletUserCardsActivity.this, WalletCardDetailActivity.class);
            intent.putExtra("card_info", (String) v.getTag());
            startActivityForResult(intent, cardDetailRequestCode);
        }
    };

    @Override
    public void onClick(View v) {
        //add card
        startActivityForResult(new Intent(this, WalletAddCardActivity.class), addCardRequestCode);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Cancelling a child screen leaves the current rows untouched; only RESULT_OK issues a
        // fresh query.
        if(resultCode == RESULT_OK) {
            loadCards();
        }
    }
}
