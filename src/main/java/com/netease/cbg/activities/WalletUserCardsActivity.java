/*
 * Shows the user's bound bank cards and leads to the card detail and add-card screens. onCreate
 * binds the card container, the add-card row and the empty-state view, then loadUserCards requests
 * "wallet/query_user_card". renderCards rebuilds the container from the response's "cards" array,
 * one row per card, and tags each row with that card's JSON text. Tapping a row sends that text to
 * WalletCardDetailActivity, and tapping the add-card row opens WalletAddCardActivity. Any
 * RESULT_OK coming back from either screen reloads the list, so what is shown follows the server
 * after changes.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletUserCardsActivity extends NewActivityBase implements View.OnClickListener {
    public static Thunder thunder;
    /**
     * The two request codes differ, but onActivityResult checks only the result code, so either
     * screen's RESULT_OK triggers the same reload.
     */
    private static int REQUEST_CARD_DETAIL = 1;
    private static int REQUEST_ADD_CARD = 2;
    private ViewGroup cardContainer;
    private View addCardLayout;
    private View emptyCardLayout;

    /**
     * One listener shared by every card row; it relies on renderCards having set each row's tag to
     * the card's JSON string, which it casts back to String.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] argTypes = new Class[]{View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 816)) {
                    ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 816);
                    return;
                }
            }
            Intent intent = new Intent(WalletUserCardsActivity.this, WalletCardDetailActivity.class);
            intent.putExtra("card_info", (String) v.getTag());
            startActivityForResult(intent, REQUEST_CARD_DETAIL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 817)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 817);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_user_cards);

        setupToolbar();
        setTitle("已绑定银行卡");

        cardContainer = (ViewGroup) findViewById(R.id.layout_card_con);
        addCardLayout = findViewById(R.id.layout_add_card);
        emptyCardLayout = findViewById(R.id.layout_empty_card);
        // The activity listens only on the add-card row, which is why its onClick does not look at
        // the view id.
        addCardLayout.setOnClickListener(this);

        loadUserCards();
    }

    private void loadUserCards() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 818)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 818);
            return;
        }
        GlobalConfig.getInstance().mRootHttp.get("wallet/query_user_card", null, new CbgAsyncHttpResponseHandler(WalletUserCardsActivity.this, "加载中...") {
            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject response) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{response}, argTypes, this, thunder, false, 815)) {
                        ThunderUtil.dropVoid(new Object[]{response}, argTypes, this, thunder, false, 815);
                        return;
                    }
                }
                try {
                    // If "cards" or a field of some card is missing, a toast is shown; rows added
                    // before the failing card stay in the container and the empty view keeps its
                    // old visibility.
                    renderCards(response);
                } catch (JSONException e) {
                    ToastUtils.show(WalletUserCardsActivity.this, "数据格式错误");
                }
            }
        });
    }

    private void renderCards(JSONObject data) throws JSONException {
        if (thunder != null) {
            Class[] argTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{data}, argTypes, this, thunder, false, 819)) {
                ThunderUtil.dropVoid(new Object[]{data}, argTypes, this, thunder, false, 819);
                return;
            }
        }
        // Cleared first so a reload after a child screen replaces the rows instead of appending
        // duplicates.
        cardContainer.removeAllViews();
        JSONArray cards = data.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            // Inflated against the container so the row gets its layout params, but not attached,
            // since addView is called after the tag and listener are set.
            View view = getLayoutInflater().inflate(R.layout.common_item, cardContainer, false);

            TextView text = (TextView) view.findViewById(R.id.txt_item);
            // For bankName "A", cardTypeName "Debit" and cardNoTail "1234" the row reads "A
            // Debit(尾号 1234)"; any of the three fields missing throws.
            text.setText(String.format("%s %s(尾号 %s)", card.getString("bankName"), card.getString("cardTypeName"), card.getString("cardNoTail")));

            // The whole card JSON is kept on the view so the detail screen gets every field
            // without a second request.
            view.setTag(card.toString());
            view.setOnClickListener(cardClickListener);
            cardContainer.addView(view);
        }
        // Decided after the loop from the array length: the empty view shows only for zero cards,
        // while the add-card row stays visible in both cases.
        if (cards.length() == 0) {
            emptyCardLayout.setVisibility(View.VISIBLE);
        } else {
            emptyCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 820)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 820);
                return;
            }
        }
        Intent intent = new Intent(this, WalletAddCardActivity.class);
        startActivityForResult(intent, REQUEST_ADD_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, Intent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 821)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, argTypes, this, thunder, false, 821);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves the current list as it is.
        if (resultCode == RESULT_OK) {
            loadUserCards();
        }
    }
}
