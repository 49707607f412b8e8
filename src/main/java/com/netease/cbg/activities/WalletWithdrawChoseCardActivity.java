/*
 * Lets the user pick a bank card to withdraw to. onCreate inflates the layout and requests the
 * user's withdraw-capable cards from "wallet/query_user_card". renderCards then fills the
 * container with one clickable row per card, tagging each row with the card's JSON. Tapping a row
 * returns that JSON under the "card_info" extra with RESULT_OK and closes the screen. An empty
 * list shows a toast and finishes without setting a result, so the caller gets RESULT_CANCELED.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletWithdrawChoseCardActivity extends NewActivityBase {
    /**
     * Static hook checked at the top of each method; while it is null the normal body always runs,
     * and when ThunderUtil.canDrop accepts a call the hook's dropVoid runs instead and the body is
     * skipped.
     */
    public static Thunder thunder;
    private ViewGroup cardContainer;
    /**
     * One listener is shared by all rows, which works only because renderCards stores each card's
     * JSON string as the row's tag before attaching this listener.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {

        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] paramArgsTypes = new Class[]{View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, paramArgsTypes, this, thunder, false, 829)) {
                    ThunderUtil.dropVoid(new Object[]{v}, paramArgsTypes, this, thunder, false, 829);
                    return;
                }
            }
            Intent intent = new Intent();
            // The extra holds the whole card object serialized by card.toString(), so the caller
            // must parse it to read fields such as bankName or cardNoTail.
            intent.putExtra("card_info", (String) v.getTag());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramArgsTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 830)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 830);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_chose_card);
        // Must be set before loadCards runs, because renderCards clears and fills this container.
        cardContainer = (ViewGroup) findViewById(R.id.layout_card_con);
        setupToolbar();
        setTitle("选择提现银行卡");
        loadCards();
    }

    private void loadCards() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 831)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 831);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        // Asks the server to list only cards that support withdrawal.
        params.put("support_withdraw", "1");
        GlobalConfig.getInstance().mRootHttp.get("wallet/query_user_card", params,
                new CbgAsyncHttpResponseHandler(this, "加载中...") {

                    public static Thunder thunder;

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (thunder != null) {
                            Class[] paramArgsTypes = new Class[]{JSONObject.class};
                            if (ThunderUtil.canDrop(new Object[]{response}, paramArgsTypes, this, thunder, false, 828)) {
                                ThunderUtil.dropVoid(new Object[]{response}, paramArgsTypes, this, thunder, false, 828);
                                return;
                            }
                        }
                        try {
                            // A missing "cards" array or a missing field in any card throws
                            // JSONException, which ends here as a toast; rows added before the bad
                            // card stay on screen.
                            renderCards(response);
                        } catch (JSONException e) {
                            ToastUtils.show(WalletWithdrawChoseCardActivity.this, "获取提现卡信息错误");
                        }
                    }
                });
    }

    private void renderCards(JSONObject response) throws JSONException {
        if (thunder != null) {
            Class[] paramArgsTypes = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{response}, paramArgsTypes, this, thunder, false, 832)) {
                ThunderUtil.dropVoid(new Object[]{response}, paramArgsTypes, this, thunder, false, 832);
                return;
            }
        }
        // Clearing first makes a repeated load replace the rows rather than append duplicates.
        cardContainer.removeAllViews();
        JSONArray cardArray = response.getJSONArray("cards");
        // finish() does not return from this method, but with length 0 the loop below runs zero
        // times, so nothing is added.
        if (cardArray.length() == 0) {
            ToastUtils.show(this, "您还没有可以提现的银行卡");
            finish();
        }
        for (int i = 0; i < cardArray.length(); i++) {
            // For example, a card {"bankName":"A","cardTypeName":"B","cardNoTail":"1234"} is shown
            // as "A B(尾号 1234)".
            JSONObject card = cardArray.getJSONObject(i);
            // Passing the container with attachToRoot false applies its layout params without
            // attaching; addView below attaches the row.
            View view = getLayoutInflater().inflate(R.layout.common_item, cardContainer, false);
            ((TextView) view.findViewById(R.id.txt_item)).setText(String.format(
                    "%s %s(尾号 %s)",
                    card.getString("bankName"),
                    card.getString("cardTypeName"),
                    card.getString("cardNoTail")
            ));
            view.setTag(card.toString());
            view.setOnClickListener(cardClickListener);
            cardContainer.addView(view);
        }
    }
}
