/*
 * Drives the seller-side buttons and status lines on an item detail screen from the item's JSON.
 * setData hands the data to the base helper, then reads the "status" of mEquipDetailInfoJson to
 * set up the take-back button, the list/delist button, the status text and the time, fee and
 * income lines, in that order. Button clicks open confirm dialogs or the listing screen. The
 * delist and take-back requests call user_trade.py, and on success they broadcast
 * ACTION_MY_EQUIP_STATUS_CHANGED locally and call refreshEquipDetailInfo. Each method other than
 * the constructor, and each listener, first checks the static thunder hook: when
 * ThunderUtil.canDrop accepts the call, ThunderUtil.dropVoid receives it and the body is skipped.
 */
package com.netease.cbg.viewholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.activities.PutOnSaleActivity;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.widget.PriceTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 出售方物品详情的按钮及状态Helper类 */
public class EquipInfoSellerViewHelper extends BaseEquipInfoViewHelper {
    /**
     * Static hook checked at the top of every method and callback here; while it is null, every
     * body runs normally.
     */
    public static Thunder thunder;
    private Button takeBackButton;// 取回按钮
    private Button saleButton;// 上架/下架按钮
    private TextView statusText;// 出售状态
    private TextView timeDescText;// 时间描述
    private TextView poundageText;// 信息费金额
    private PriceTextView incomePriceText;// 收入金额
    private LinearLayout incomeLayout;// 收入layout

    public EquipInfoSellerViewHelper(NewActivityBase activity, View view) {
        super(activity, view);

        // Views are looked up once here and reused by every later setData, so each id must exist
        // in the passed view with the cast type.
        takeBackButton = (Button) findViewById(R.id.btn_takeback);
        saleButton = (Button) findViewById(R.id.btn_sale);
        statusText = (TextView) findViewById(R.id.tv_equip_status);
        timeDescText = (TextView) findViewById(R.id.tv_time_desc);
        poundageText = (TextView) findViewById(R.id.tv_equip_poundage_info);
        incomePriceText = (PriceTextView) findViewById(R.id.price_text_income);
        incomeLayout = (LinearLayout) findViewById(R.id.layout_income);
    }

    @Override
    public void setData(JSONObject data) {
        if (thunder != null) {
            Class[] paramTypes = { JSONObject.class };
            if (ThunderUtil.canDrop(new Object[]{ data }, paramTypes, this, thunder,
                    false, 2098)) {
                ThunderUtil.dropVoid(new Object[]{ data }, paramTypes, this,
                        thunder, false, 2098);
                return;
            }
        }
        // Runs before the updates below, which all read mEquipDetailInfoJson.
        super.setData(data);
        updateTakeBackButton();
        updateSaleButton();

        // Overrides the visibility chosen in updateSaleButton. That method leaves the button
        // untouched for items that are not the user's, so this is where those items get GONE. For
        // the user's own item the button stays visible only at status 1 or 2, the two cases that
        // get a click listener.
        int status = mEquipDetailInfoJson.optInt("status");
        boolean shouldShow = checkIsMyEquip() && (status == 1 || status == 2);
        if(shouldShow){
            saleButton.setVisibility(View.VISIBLE);
        }else {
            saleButton.setVisibility(View.GONE);
        }

        // A missing status reads as 0 through optInt and is formatted like any other value.
        statusText.setText(CbgAppUtil.formatSellerEquipDesc(mEquipDetailInfoJson.optInt("status")));
        updateStatusDetail();// 出售状态的详细信息
    }

    /** 出售状态的详细信息(时间、信息费、收入) */
    private void updateStatusDetail(){
        if(thunder!=null){
            if(ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2099)){
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2099);
                return ;
            }
        }
        // All three detail views are hidden first, so a repeated setData with a new status leaves
        // none of the previous lines showing.
        timeDescText.setVisibility(View.GONE);
        poundageText.setVisibility(View.GONE);
        incomeLayout.setVisibility(View.GONE);
        int status = mEquipDetailInfoJson.optInt("status");
        // Status 2 and 3 show only the time description. Status 4, 5 and 6 also show the fee and
        // the income. Any other status leaves all three hidden.
        if(status == 2 || status == 3){
            timeDescText.setText(mEquipDetailInfoJson.optString("time_desc"));
            timeDescText.setVisibility(View.VISIBLE);
        }else if(status == 6 || status == 4 || status == 5){
            timeDescText.setText(mEquipDetailInfoJson.optString("time_desc"));
            timeDescText.setVisibility(View.VISIBLE);

            int serviceFee = mEquipDetailInfoJson.optInt("poundage");
            // Income is price minus poundage, both read with optInt, so a missing key counts as 0.
            // Example: price 10000 and poundage 500 give income 9500; the fee line gets 500
            // through fen2yuan and the income view gets 9500 through setPriceFen.
            int income = mEquipDetailInfoJson.optInt("price") - serviceFee;

            // A fee of zero or less keeps the fee line hidden. Income of zero or less, meaning the
            // price is not above the fee, keeps the income row hidden.
            if(serviceFee>0){
                poundageText.setVisibility(View.VISIBLE);
                poundageText.setText(String.format("信息费：-￥%s", StringUtil.fen2yuan(serviceFee)));
            }
            if(income>0){
                incomeLayout.setVisibility(View.VISIBLE);
                incomePriceText.setPriceFen(income);
            }
        }
    }

    /** 上架、下架按钮 */
    private void updateSaleButton() {
        if(thunder!=null){
            if(ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2100)){
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2100);
                return;
            }
        }
        // Nothing happens here for items that are not the user's; setData hides the button for
        // them afterwards.
        if(checkIsMyEquip()){
            int status = mEquipDetailInfoJson.optInt("status");
            // At status 1 the button reads 上架 and its click goes straight to startPutOnSale, with
            // no dialog.
            if(status==1){
                saleButton.setText("上架");
                saleButton.setVisibility(View.VISIBLE);
                saleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(thunder!=null){
                            Class[] paramClasses = {View.class};
                            if(ThunderUtil.canDrop(new Object[]{v}, paramClasses, this, thunder, false, 2091)){
                                ThunderUtil.dropVoid(new Object[]{v}, paramClasses, this, thunder, false, 2091);
                                return;
                            }
                        }
                        startPutOnSale();
                    }
                });
            }else if(status == 2){
                // At status 2 the time line is forced visible, and the button reads 下架. Its click
                // asks for confirmation before offSale sends the request. updateStatusDetail later
                // hides and reshows the time line for this status anyway.
                timeDescText.setVisibility(View.VISIBLE);
                saleButton.setText("下架");
                saleButton.setVisibility(View.VISIBLE);
                saleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(thunder!=null){
                            Class[] paramClasses = {View.class};
                            if(ThunderUtil.canDrop(new Object[]{v}, paramClasses, this, thunder, false, 2093)){
                                ThunderUtil.dropVoid(new Object[]{v}, paramClasses, this, thunder, false, 2093);
                                return;
                            }
                        }
                        DialogUtil.confirm(mContext, "确定下架此物品？", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(thunder!=null){
                                    Class[] paramClasses = {DialogInterface.class, int.class};
                                    if(ThunderUtil.canDrop(new Object[]{dialog, which}, paramClasses, this, thunder, false, 2092)){
                                        ThunderUtil.dropVoid(new Object[]{dialog, which}, paramClasses, this, thunder, false, 2092);
                                        return;
                                    }
                                }
                                offSale();
                            }
                        });
                    }
                });
            }else {
                // Any other status hides the button, and the later check in setData agrees.
                saleButton.setVisibility(View.GONE);
            }
        }
    }

    /** 取回按钮 */
    private void updateTakeBackButton() {
        if(thunder!=null){
            if(ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2101)){
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2101);
                return;
            }
        }
        int status = mEquipDetailInfoJson.optInt("status");
        // The button is hidden when the product config disallows take-back, when the item is not
        // the user's, or while status is 2. Only status 1 shows it; every other status falls to
        // the final else.
        if(!mProductFactory.Config.canTakeBack || !checkIsMyEquip() || status==2 ){
            takeBackButton.setVisibility(View.GONE);
        }else if(status == 1){
            takeBackButton.setVisibility(View.VISIBLE);
            takeBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(thunder!=null){
                        Class[] paramClasses = {View.class};
                        if(ThunderUtil.canDrop(new Object[]{v}, paramClasses, this, thunder, false, 2095)){
                            ThunderUtil.dropVoid(new Object[]{v}, paramClasses, this, thunder, false, 2095);
                            return;
                        }
                    }
                    // The confirmation text depends on mBoolean_SupportRegister; takeBack runs
                    // only from the dialog's confirm button.
                    String message = mProductFactory.Config.mBoolean_SupportRegister.isTrue() ?
                            "角色取回后，再次上架时需重新登记，确定取回？" : "物品将从藏宝阁退回游戏内，如需再次出售，请在游戏中重新寄售，确定取回此物品吗？";
                    DialogUtil.confirm(mContext, message, "确定取回",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(thunder!=null){
                                        Class[] paramClasses = {DialogInterface.class, int.class};
                                        if(ThunderUtil.canDrop(new Object[]{dialog, which}, paramClasses, this, thunder, false, 2094)){
                                            ThunderUtil.dropVoid(new Object[]{dialog, which}, paramClasses, this, thunder, false, 2094);
                                            return;
                                        }
                                    }
                                    takeBack();
                                }
                            });
                }
            });
        }else {
            takeBackButton.setVisibility(View.GONE);
        }
    }

    private void startPutOnSale() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this,
                    thunder, false, 2102)) {
                ThunderUtil.dropVoid(new Object[]{}, null, this,
                        thunder, false, 2102);
                return;
            }
        }
        // A non-empty last_price_desc is needed to open the listing screen from here; without it
        // only a toast is shown.
        String p= mEquipDetailInfoJson.optString("last_price_desc");
        if(p!=null && !p.equals("")){
            Intent intent = new Intent(mActivity, PutOnSaleActivity.class);
            try {
                // The detail JSON is cloned through a string round trip, so the added keys and the
                // removal below change only the copy, not mEquipDetailInfoJson. product, serverid
                // and game_ordersn are filled in only when missing, and equip_desc is dropped
                // before the copy goes into the intent extra.
                JSONObject json = new JSONObject(mEquipDetailInfoJson.toString()); //给detail_equip_info加上"product"
                if(!json.has("product")) json.put("product",mProductFactory.getIdentifier());
                if(!json.has("serverid")) json.put("serverid",mServerid);
                if(!json.has("game_ordersn")) json.put("game_ordersn",mGameOrdersn);
                json.remove("equip_desc");
                intent.putExtra("detail_equip_info", json.toString());
            } catch (JSONException e) {
                // On a JSONException the extra is not set, but the activity is still started
                // below.
                e.printStackTrace();
            }
            // REQUEST_CODE_PUT_ONSALE is what the activity's onActivityResult sees for this launch.
            mActivity.startActivityForResult(intent, NewActivityBase.REQUEST_CODE_PUT_ONSALE);
        }else {
            ToastUtils.show(mActivity, "首次上架操作不可在手机上执行");
        }
    }

    private void offSale() {
        if(thunder!=null){
            if(ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2103)){
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2103);
                return;
            }
        }
        // act=offsale goes into the params map, whereas takeBack puts its act in the URL. serverid
        // becomes a string by concatenation.
        Map<String, String> params = new HashMap<String, String>();
        params.put("act", "offsale");
        params.put("serverid", mServerid + "");
        params.put("equipid", mEquipDetailInfoJson.optString("equipid"));
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(
                mActivity, "处理中...") {
            @Override
            public void onSuccess(JSONObject data) {
                if(thunder!=null){
                    Class[] paramTypes = {JSONObject.class};
                    if(ThunderUtil.canDrop(new Object[]{data}, paramTypes, this, thunder, false, 2096)){
                        ThunderUtil.dropVoid(new Object[]{data}, paramTypes, this, thunder, false, 2096);
                        return;
                    }
                }
                // On success two local broadcasts go out, status-changed and then
                // login-status-invalid, before refreshEquipDetailInfo reloads the detail.
                Intent cancelintent = new Intent(CbgIntent.ACTION_MY_EQUIP_STATUS_CHANGED);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(cancelintent);
                Intent loginIntent = new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(loginIntent);

                refreshEquipDetailInfo();
            }
        };
        mProductFactory.Http.get("user_trade.py", params, handler);
    }

    /** 角色取回 */
    private void takeBack() {
        if(thunder!=null){
            if(ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2104)){
                ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 2104);
                return;
            }
        }
        // Take-back identifies the item by serverid and game_ordersn rather than by equipid.
        Map<String, String> params = new HashMap<>();
        params.put("serverid", mServerid + "");
        params.put("game_ordersn", mGameOrdersn);

        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(mActivity, "处理中...") {
            @Override
            public void onSuccess(JSONObject data) {
                if(thunder!=null){
                    Class[] paramTypes = {JSONObject.class};
                    if(ThunderUtil.canDrop(new Object[]{data}, paramTypes, this, thunder, false, 2097)){
                        ThunderUtil.dropVoid(new Object[]{data}, paramTypes, this, thunder, false, 2097);
                        return;
                    }
                }
                // Only the status-changed broadcast is sent here, followed by a reload of the
                // detail.
                Intent intent = new Intent(CbgIntent.ACTION_MY_EQUIP_STATUS_CHANGED);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                refreshEquipDetailInfo();
            }
        };
        mProductFactory.Http.get("user_trade.py?act=take_back", params, handler);
    }

}
