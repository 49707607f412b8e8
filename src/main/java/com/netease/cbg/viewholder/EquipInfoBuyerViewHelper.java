/*
 * Drives the buyer's bottom bar on an equipment detail screen. setData passes the detail JSON to
 * the base class, keeps any unpaid order, then refreshes the share, collect, bargain and buy/pay
 * controls in that order. With an unpaid order it shows a pay panel with fee, total and a
 * countdown whose end refreshes the detail; otherwise it decides between the buy button and a
 * status text. Buy, bargain and collect go through checkLogin first and replay themselves after a
 * successful login, and collecting sends an HTTP request whose CollectHandler updates the shared
 * collected flag, collect_num and the button. Most methods first let the static thunder hook run
 * in place of their body.
 */
package com.netease.cbg.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.AddOrderActivity;
import com.netease.cbg.activities.BargainActivity;
import com.netease.cbg.activities.MyFavorActivity;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.PayUtil;
import com.netease.cbg.widget.ShareDialog;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.CountDownTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买家(普通用户)查看装备详情页面
 */
public class EquipInfoBuyerViewHelper extends BaseEquipInfoViewHelper {
    /**
     * When this is non-null and ThunderUtil.canDrop accepts a method's fixed number, that method
     * hands its arguments to ThunderUtil and returns without running its own body; each anonymous
     * class below declares its own separate field of the same kind.
     */
    public static Thunder thunder;
    private Button buyButton = null;
    private TextView statusDescText;
    private Button collectButton = null;
    private View buyBtnArea;
    /**
     * Mirrors has_collect from the detail JSON, is set in updateCollectButton and is flipped by
     * CollectHandler on success; it picks add or del in requestToggleCollect and the label in
     * updateCollectState.
     */
    private boolean collected = false;

    private CountDownTextView countDownView;
    /**
     * Counts back-to-back refreshes scheduled because the unpaid order reported no time left; it
     * is capped at 3 and goes back to 0 once a positive remain_seconds arrives.
     */
    private int refreshRetryCount = 0;
    private View payLayout;
    /**
     * The unpaid_user_order object from the latest setData, or null when that key is missing or
     * not an object; non-null switches updateBuyArea to the pay panel and supplies orderid_to_epay
     * to payUnpaidOrder.
     */
    private JSONObject unpaidOrder;
    private TextView poundageText;
    private TextView totalMoneyText;

    /**
     * Looks up the pay panel and buy area views once; collectButton is looked up only in
     * updateCollectButton, so it stays null until setData has run.
     */
    public EquipInfoBuyerViewHelper(NewActivityBase activity, View rootView) {
        super(activity, rootView);
        countDownView = (CountDownTextView) findViewById(R.id.count_time_left);
        payLayout = findViewById(R.id.layout_pay);
        poundageText = (TextView) findViewById(R.id.txt_buyer_poundage);
        totalMoneyText = (TextView) findViewById(R.id.txt_total_money);
        buyButton = (Button) findViewById(R.id.btn_buy);
        buyBtnArea = findViewById(R.id.buy_btn_area);
        statusDescText = (TextView) findViewById(R.id.tv_equip_status_desc_bottom);
        bindClickListeners();
    }

    /**
     * Binds the pay and buy buttons once; their handlers read the fields at click time, so later
     * setData calls need no rebinding.
     */
    private void bindClickListeners() {
        // The same guard opens most methods below: if the hook is set and accepts this number,
        // ThunderUtil runs instead and the method returns early.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2078)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2078);
            return;
        }
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] paramTypes = {View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 2063)) {
                        ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 2063);
                        return;
                    }
                }
                payUnpaidOrder();
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] paramTypes = {View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 2065)) {
                        ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 2065);
                        return;
                    }
                }
                confirmBuy();
            }
        });
    }

    /**
     * Passes the unpaid order's orderid_to_epay with REQUEST_CODE_PAY so the activity can tell
     * this result apart; it reads unpaidOrder directly and casts mContext to Activity, so it needs
     * a prior setData that found an unpaid order and an Activity context.
     */
    private void payUnpaidOrder() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2079)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2079);
            return;
        }
        PayUtil.payOrder((Activity) mContext, mProductFactory.getIdentifier(), unpaidOrder.optString("orderid_to_epay"), NewActivityBase.REQUEST_CODE_PAY);
    }

    @Override
    public void setData(JSONObject data) {
        if (thunder != null) {
            Class[] paramTypes = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{data}, paramTypes, this, thunder, false, 2080)) {
                ThunderUtil.dropVoid(new Object[]{data}, paramTypes, this, thunder, false, 2080);
                return;
            }
        }
        // Base-class handling runs before the update calls, which read base fields such as
        // mEquipDetailInfoJson and mProductFactory.
        super.setData(data);
        // optJSONObject yields null when the key is absent or holds no object, which sends
        // updateBuyArea into its buy-button branch.
        unpaidOrder = data.optJSONObject("unpaid_user_order");
        updateShareButton();
        updateCollectButton();
        updateBargainButton();
        updateBuyArea();
    }

    @Override
    public void release() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2081)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2081);
            return;
        }
        // Only the countdown needs resetting on release; the null check covers a layout that has
        // no count_time_left view.
        if (countDownView != null) {
            countDownView.reset();
        }
    }

    /**
     * Shows either the pay panel for an unpaid order or the buy area; each branch sets both areas'
     * visibility so the other one never stays on screen from an earlier call.
     */
    private void updateBuyArea() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2082)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2082);
            return;
        }
        if (unpaidOrder != null) {
            buyBtnArea.setVisibility(View.GONE);
            payLayout.setVisibility(View.VISIBLE);
            // The fee line appears only when buyer_poundage_desc is non-empty; otherwise it is
            // cleared and hidden so an earlier order's fee text does not linger.
            if (!JsonUtil.isEmpty(unpaidOrder, "buyer_poundage_desc")) {
                poundageText.setText(String.format("(包含信息费%s)",
                        unpaidOrder.optString("buyer_poundage_desc")));
                poundageText.setVisibility(View.VISIBLE);
            } else {
                poundageText.setText("");
                poundageText.setVisibility(View.GONE);
            }
            totalMoneyText.setText(unpaidOrder.optString("total_money_desc"));

            // remain_seconds is read as int and held in a long so the later multiply by 1000
            // cannot overflow int; a missing key gives 0, for example 900 becomes 900000 ms.
            long leftTime = unpaidOrder.optInt("remain_seconds");
            // Each call with no time left schedules one refresh 2000 ms later until
            // refreshRetryCount hits 3; with remain_seconds 0 on three calls in a row three
            // refreshes are posted, and a fourth call falls to the else branch and returns without
            // touching the countdown.
            if (leftTime <= 0 && refreshRetryCount < 3) {
                refreshRetryCount++;
                // Posting through totalMoneyText only borrows that view's handler to run the
                // refresh on the UI thread after the delay.
                totalMoneyText.postDelayed(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2066)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2066);
                            return;
                        }
                        refreshEquipDetailInfo();
                    }
                }, 2000);
                // The countdown is hidden while a refresh is pending so no stale time stays
                // visible.
                countDownView.setVisibility(View.GONE);
                return;
            } else {
                if (leftTime <= 0) {
                    return;
                }
                // A positive remaining time ends the retry streak, so a later expiry again gets up
                // to three refreshes.
                refreshRetryCount = 0;
                leftTime *= 1000;
            }

            countDownView.setVisibility(View.VISIBLE);
            // countDown receives milliseconds, which is why leftTime was multiplied by 1000 just
            // above.
            countDownView.countDown(leftTime);
            // A countdown that runs out triggers refreshEquipDetailInfo to load the order's new
            // state.
            countDownView.setOnCountEndListener(new CountDownTextView.onCountEndListener() {
                public static Thunder thunder;

                @Override
                public void onCountEnd() {
                    if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2067)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2067);
                        return;
                    }
                    refreshEquipDetailInfo();
                }
            });
            countDownView.setTimeFormator(new CountDownTextView.TimeFormator() {
                public static Thunder thunder;

                @Override
                public String formatTime(int hour, int minute, int second) {
                    if (thunder != null) {
                        Class[] paramTypes = {int.class, int.class, int.class};
                        if (ThunderUtil.canDrop(new Object[]{hour, minute, second}, paramTypes, this, thunder, false, 2068)) {
                            return (String) ThunderUtil.drop(new Object[]{hour, minute, second}, paramTypes, this, thunder, false, 2068);
                        }
                    }
                    // Pads each part to two digits, for example hour 1, minute 5, second 9 gives
                    // 01:05:09.
                    return String.format("%02d:%02d:%02d", hour, minute, second);
                }
            });
        } else {
            buyBtnArea.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            int status = mEquipDetailInfoJson.optInt("status");
            // Buyable means not the user's own equipment, and status 2 or status 3 with
            // allow_multi_order true, and also pass_fair_show equal to the string 1 or the
            // product's hasFairShowBuy equal to 1; for example status 3 with allow_multi_order
            // false fails and shows status_desc instead.
            boolean isBuyable = !checkIsMyEquip() &&
                    (
                            status == 2
                                    || (status == 3
                                    && mEquipDetailInfoJson != null
                                    && mEquipDetailInfoJson.optBoolean("allow_multi_order"))
                    )
                    && (String.valueOf(1).equals(mEquipDetailInfoJson.optString("pass_fair_show"))
                    || mProductFactory.Config.hasFairShowBuy == 1);
            if (isBuyable) {
                buyButton.setVisibility(View.VISIBLE);
                statusDescText.setVisibility(View.GONE);
            } else {
                buyButton.setVisibility(View.GONE);
                statusDescText.setText(mEquipDetailInfoJson.optString("status_desc"));
                statusDescText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The share button shows only when the product config allows forum sharing and the detail's
     * allow_share is true; the listener is set again on each setData and reads the JSON at click
     * time.
     */
    private void updateShareButton() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2083)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2083);
            return;
        }
        View btnShare = findViewById(R.id.btn_share);
        if (mProductFactory.Config.canShareToForum
                && mEquipDetailInfoJson.optBoolean("allow_share")) {
            btnShare.setVisibility(View.VISIBLE);
            btnShare.setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] paramTypes = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 2069)) {
                            ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 2069);
                            return;
                        }
                    }
                    // Joins server_name, format_equip_name and desc_sumup with hyphens, for
                    // example S1-Sword-Rare, and shares it with equip_detail_url; mDisableShare is
                    // passed on to ShareDialog unchanged.
                    String shareSumup = String.format("%s-%s-%s", mEquipDetailInfoJson.optString("server_name"),
                            mEquipDetailInfoJson.optString("format_equip_name"),
                            mEquipDetailInfoJson.optString("desc_sumup"));
                    String shareUrl = mEquipDetailInfoJson.optString("equip_detail_url");
                    ShareDialog shareDialog = new ShareDialog(mActivity, mProductFactory.getIdentifier(), shareSumup, shareUrl, mDisableShare);
                    shareDialog.show();
                }
            });
        } else {
            btnShare.setVisibility(View.GONE);
        }
    }

    /**
     * The user's own equipment hides the collect button; otherwise visibility follows the current
     * product's showCollect, read through ProductFactory.getCurrent() and not through
     * mProductFactory.
     */
    private void updateCollectButton() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2084)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2084);
            return;
        }
        collectButton = (Button) findViewById(R.id.btn_collect);
        if (!checkIsMyEquip()) {
            collectButton.setVisibility(!ProductFactory.getCurrent().Config.showCollect ? View.GONE : View.VISIBLE);
            // A missing has_collect gives false, so the button starts in its uncollected look.
            collected = mEquipDetailInfoJson.optBoolean("has_collect");
            updateCollectState();
            collectButton.setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] paramTypes = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 2070)) {
                            ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 2070);
                            return;
                        }
                    }
                    requestToggleCollect();
                }
            });
        } else {
            collectButton.setVisibility(View.GONE);
        }
    }

    /**
     * The bargain area is hidden for the user's own equipment or when isAcceptBargain is false; in
     * that case no listener is set.
     */
    private void updateBargainButton() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2085)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2085);
            return;
        }
        View layoutBargain = findViewById(R.id.layout_bargain);
        final View btnBargain = layoutBargain.findViewById(R.id.btn_bargain);
        if (checkIsMyEquip() || !isAcceptBargain()) {
            layoutBargain.setVisibility(View.GONE);
            return;
        }
        btnBargain.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] paramTypes = {View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, paramTypes, this, thunder, false, 2072)) {
                        ThunderUtil.dropVoid(new Object[]{v}, paramTypes, this, thunder, false, 2072);
                        return;
                    }
                }
                // When checkLogin returns false the click stops here; after a successful login
                // performClick replays this same handler so the bargain page opens without a
                // second tap, and a failed login does nothing.
                if (!checkLogin(new CbgURSdkHelper.OnUrsLoginListener() {
                    public static Thunder thunder;

                    @Override
                    public void onLoginSuccess(String retCode) {
                        if (thunder != null) {
                            Class[] paramTypes = {String.class};
                            if (ThunderUtil.canDrop(new Object[]{retCode}, paramTypes, this, thunder, false, 2071)) {
                                ThunderUtil.dropVoid(new Object[]{retCode}, paramTypes, this, thunder, false, 2071);
                                return;
                            }
                        }
                        btnBargain.performClick();
                    }

                    @Override
                    public void onLoginFail() {

                    }
                })) {
                    return;
                }

                // BargainActivity gets the product identifier, server id, equipid and price_desc
                // as extras.
                Intent intent = new Intent(mContext, BargainActivity.class);
                intent.putExtra("product", mProductFactory.getIdentifier());
                intent.putExtra("serverid", mServerid);
                intent.putExtra("equipid", mEquipDetailInfoJson.optString("equipid"));
                intent.putExtra("price_desc", mEquipDetailInfoJson.optString("price_desc"));
                mContext.startActivity(intent);
            }
        });
        layoutBargain.setVisibility(View.VISIBLE);
    }

    /**
     * Sets label and top icon from collected; requestLayout lets the button resize when the text
     * length changes.
     */
    private void updateCollectState() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2086)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2086);
            return;
        }
        if (collected) {
            collectButton.setText("已收藏");
            collectButton.setCompoundDrawables(null, loadIconDrawable(R.drawable.icon_collected), null, null);
        } else {
            collectButton.setText("收藏");
            collectButton.setCompoundDrawables(null, loadIconDrawable(R.drawable.icon_uncollected), null, null);
        }
        collectButton.requestLayout();
    }

    /**
     * Gives the drawable bounds of its minimum size, which setCompoundDrawables needs, since it
     * uses the drawable's bounds as they are and a drawable with empty bounds draws nothing.
     */
    private Drawable loadIconDrawable(int resId) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{resId}, paramTypes, this, thunder, false, 2087)) {
                return (Drawable) ThunderUtil.drop(new Object[]{resId}, paramTypes, this, thunder, false, 2087);
            }
        }
        Drawable drawable = mContext.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    private void requestToggleCollect() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2088)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2088);
            return;
        }
        // When checkLogin returns false the toggle waits for login; on success it runs the toggle
        // again and also posts a detail refresh 2000 ms later, so the screen reloads after the
        // request.
        if (!checkLogin(new CbgURSdkHelper.OnUrsLoginListener() {
            public static Thunder thunder;

            @Override
            public void onLoginSuccess(String retCode) {
                if (thunder != null) {
                    Class[] paramTypes = {String.class};
                    if (ThunderUtil.canDrop(new Object[]{retCode}, paramTypes, this, thunder, false, 2074)) {
                        ThunderUtil.dropVoid(new Object[]{retCode}, paramTypes, this, thunder, false, 2074);
                        return;
                    }
                }
                requestToggleCollect();
                collectButton.postDelayed(new Runnable() {
                    public static Thunder thunder;

                    @Override
                    public void run() {
                        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2073)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2073);
                            return;
                        }
                        refreshEquipDetailInfo();
                    }
                }, 2000);
            }

            @Override
            public void onLoginFail() {

            }
        })) {
            return;
        }

        // collected true sends del_collect and false sends add_collect; the action string is also
        // handed to CollectHandler so the response is applied in the same direction.
        String action;
        if (collected) {
            action = "del";
        } else {
            action = "add";
        }
        Map<String, String> params = new HashMap<String, String>();
        if (action.equals("add")) {
            params.put("act", "add_collect");
        } else if (action.equals("del")) {
            params.put("act", "del_collect");
        } else {
            return;
        }
        // The request is a GET to user_info.py with serverid, game_ordersn and a fixed type of 3;
        // the handler shows a progress dialog while it runs.
        params.put("serverid", mServerid + "");
        params.put("game_ordersn", mEquipDetailInfoJson.optString("game_ordersn"));
        params.put("type", "3");
        CollectHandler handler = new CollectHandler((Activity) mContext, action);
        handler.setDialog("处理中，请稍候...", false);
        mProductFactory.Http.get("user_info.py", params, handler);
    }

    /**
     * Builds the confirmation text and passes it to openAddOrder; during the fair-show period
     * price is in hundredths and the fee is added on top.
     */
    private void confirmBuy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2089)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2089);
            return;
        }
        if (!checkLogin(new CbgURSdkHelper.OnUrsLoginListener() {
            public static Thunder thunder;

            @Override
            public void onLoginSuccess(String retCode) {
                if (thunder != null) {
                    Class[] paramTypes = {String.class};
                    if (ThunderUtil.canDrop(new Object[]{retCode}, paramTypes, this, thunder, false, 2064)) {
                        ThunderUtil.dropVoid(new Object[]{retCode}, paramTypes, this, thunder, false, 2064);
                        return;
                    }
                }
                confirmBuy();
            }

            @Override
            public void onLoginFail() {

            }
        })) {
            return;
        }

        String confirmMsg;
        String price = mEquipDetailInfoJson.optString("price");
        // optInt gives 0 for a missing pass_fair_show too, so that case also takes the fee branch;
        // updateBuyArea compares the same field as the string 1 instead.
        if (mEquipDetailInfoJson.optInt("pass_fair_show") == 0) {
            String poundage = mEquipDetailInfoJson.optString("fair_show_poundage");
            float priceF;
            float poundageF;
            try {
                // Example: price 12345 and fair_show_poundage 500 give 123.45 and 5.00, so the
                // total shown is 128.45; a non-numeric value aborts with an alert and nothing
                // opens.
                priceF = Float.parseFloat(price) / 100;
                poundageF = Float.parseFloat(poundage);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.alert(mActivity, "信息费错误，请稍候重试");
                return;
            }
            confirmMsg = String.format("该商品仍在公示期，需要额外支付预订信息费￥%s元，共计￥%s元，公示期结束后交易自动完成",
                    String.format("%.2f", poundageF / 100), String.format("%.2f", priceF + poundageF / 100));
        } else {
            // Outside the fair-show period the message shows only the price, converted by
            // StringUtil.fen2yuan.
            confirmMsg = String.format("确定以￥%s元的价格购买？", StringUtil.fen2yuan(price));
        }
        openAddOrder(confirmMsg);
    }

    /**
     * Starts AddOrderActivity with the product identifier, mGameOrdersn, the scan view location
     * and a trimmed copy of the detail JSON.
     */
    private void openAddOrder(String confirmMsg) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{confirmMsg}, paramTypes, this, thunder, false, 2090)) {
                ThunderUtil.dropVoid(new Object[]{confirmMsg}, paramTypes, this, thunder, false, 2090);
                return;
            }
        }
        Intent intent = new Intent(mContext, AddOrderActivity.class);
        Bundle bundle = new Bundle();
        try {
            // Copying through toString keeps the removal of equip_desc off mEquipDetailInfoJson
            // itself; if the copy fails, detail_equip_info is simply missing and the activity
            // still starts.
            JSONObject equip = new JSONObject(mEquipDetailInfoJson.toString());
            equip.remove("equip_desc");
            bundle.putString("detail_equip_info", equip.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("key_product", mProductFactory.getIdentifier());
        intent.putExtra("key_game_ordersn", mGameOrdersn);
        bundle.putString("key_view_loc", mScanAction.getViewLoc());
        intent.putExtras(bundle);
        // REQUEST_CODE_ADD_ORDER identifies this result when mActivity receives onActivityResult.
        mActivity.startActivityForResult(intent, NewActivityBase.REQUEST_CODE_ADD_ORDER);
    }

    /**
     * Handles one collect request; action is fixed at construction, and the button stays disabled
     * from onStart to onFinish so repeated taps cannot send a second toggle while one runs.
     */
    public class CollectHandler extends CbgAsyncHttpResponseHandler {
        public static Thunder thunder;
        private String action;

        public CollectHandler(Activity activity, String action) {
            super(activity);
            this.action = action;
        }

        @Override
        public void onStart() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2075)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2075);
                return;
            }
            super.onStart();
            collectButton.setEnabled(false);
        }

        @Override
        public void onFinish() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2076)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2076);
                return;
            }
            super.onFinish();
            collectButton.setEnabled(true);
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (thunder != null) {
                Class[] paramTypes = {JSONObject.class};
                if (ThunderUtil.canDrop(new Object[]{json}, paramTypes, this, thunder, false, 2077)) {
                    ThunderUtil.dropVoid(new Object[]{json}, paramTypes, this, thunder, false, 2077);
                    return;
                }
            }
            // A missing collect_num reads as 0; for example 7 becomes 8 after add or 6 after del,
            // and the new value is written back into the detail JSON.
            int collectNum = mEquipDetailInfoJson.optInt("collect_num");
            if (action.equals("add")) {
                collected = true;
                collectNum++;
                ToastUtils.show(getContext(), "收藏成功");
            } else if (action.equals("del")) {
                collected = false;
                collectNum--;
                ToastUtils.show(getContext(), "已取消收藏");
            }
            try {
                mEquipDetailInfoJson.put("collect_num", collectNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After the count is stored, the callback refreshes the shown count and
            // updateCollectState redraws the button from the flipped flag.
            mDetailActionCallback.updateCollectNum();
            updateCollectState();
            // Sends MyFavorActivity.ACTION_MY_FAVOR_INVALID through LocalBroadcastManager, so only
            // receivers inside this app process get it.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MyFavorActivity.ACTION_MY_FAVOR_INVALID));
        }
    }
}
