/*
 * Shows a screen offering to bind a withdrawal bank card. Tapping the bind button checks the
 * current URS account, asks the server for signed epay SDK arguments and opens the epay add-card
 * flow; the already-bound button skips straight to success. Both success paths send the
 * ACTION_BIND_CARD_SUCCESS broadcast and finish the activity. Every method, including those of the
 * anonymous classes, first checks its static thunder hook: when ThunderUtil.canDrop accepts the
 * arguments, the call is handed to ThunderUtil.dropVoid and the method's own body is skipped.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.EpayInitParams;
import com.netease.epay.sdk.core.OnlyForApp;
import com.netease.epay.sdk.core.UserCredentials;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindCardTipActivity extends NewActivityBase implements View.OnClickListener, EpayCallBack {
    /**
     * Static hook shared by all instances; while it stays null every method runs its normal body.
     */
    public static Thunder thunder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] parameterTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, parameterTypes, this, thunder, false, 97)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, parameterTypes, this, thunder, false, 97);
                return;
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card_tip);
        setupToolbar();

        setTitle("绑定提现银行卡");

        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.tv_to_bind).setOnClickListener(this);
        findViewById(R.id.tv_binded).setOnClickListener(this);
    }

    /**
     * Takes the activity explicitly so the dialog, the logout helper and the HTTP handler are all
     * tied to it; onClick passes this.
     */
    private void startBindCard(final Activity activity){
        if (thunder != null) {
            Class[] parameterTypes = {Activity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, parameterTypes, this, thunder, false, 98)) {
                ThunderUtil.dropVoid(new Object[]{activity}, parameterTypes, this, thunder, false, 98);
                return;
            }
        }
        // The helper is built for the current product's identifier, so the account read back
        // belongs to that product.
        final CbgURSdkHelper ursSdkHelper = new CbgURSdkHelper(
                activity, ProductFactory.getCurrent().getIdentifier());
        final UrsAccountInfo ursAccountInfo = ursSdkHelper.getCurrentAccountInfo();
        // A null account means there is no usable login: a confirm dialog is shown whose button
        // returns to the main Me tab, a logout is started, and no server request is sent.
        if (ursAccountInfo == null) {
            DialogUtil.confirm(activity, "登录已失效，请重新登录", "我知道了", "", new DialogInterface.OnClickListener() {

                public static Thunder thunder;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (thunder != null) {
                        Class[] clsArr = {DialogInterface.class, Integer.TYPE};
                        if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, clsArr, this, thunder, false, 95)) {
                            ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, clsArr, this, thunder, false, 95);
                            return;
                        }
                    }
                    ProductMainActivity.showMainMeTab(activity);
                }
            });
            // Logout starts right after the dialog is shown, without waiting for the user to press
            // the dialog button.
            ursSdkHelper.cbgLogout(null, "加载中");
            return;
        }
        // The request carries the device id and token from the same account object that later
        // supplies the epay credentials.
        Map<String, String> params = new HashMap<>();
        params.put("loginId", ursAccountInfo.ursDevId);
        params.put("loginToken", ursAccountInfo.token);
        ProductFactory.getCurrent().Http.get("pay.py?act=get_epay_sdk_pay_info", params, new CbgAsyncHttpResponseHandler(activity, "处理中...") {

            public static Thunder thunder;

            @Override
            public void onSuccess(JSONObject json) {
                if (thunder != null) {
                    Class[] clsArr = {JSONObject.class};
                    if (ThunderUtil.canDrop(new Object[]{json}, clsArr, this, thunder, false, 96)) {
                        ThunderUtil.dropVoid(new Object[]{json}, clsArr, this, thunder, false, 96);
                        return;
                    }
                }
                // optString returns an empty string rather than throwing when a key is absent.
                String sign = json.optString("epay_sdk_pay_sign");
                String args = json.optString("epay_sdk_pay_args");
                // epay is initialized with the account credentials plus the server-signed args
                // before addCard runs, so this order has to be kept.
                EpayHelper.initParams(new EpayInitParams(UserCredentials.initWithToken(ursAccountInfo.token, ursAccountInfo.ursDevId, ursAccountInfo.ursKey), args, sign));

                // OnlyForApp receives this activity, which implements EpayCallBack, so epay
                // outcomes can come back through result below.
                OnlyForApp onlyForApp = new OnlyForApp(BindCardTipActivity.this);
                onlyForApp.addCard(getContext());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] parameterTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[]{v}, parameterTypes, this, thunder, false, 99)) {
                ThunderUtil.dropVoid(new Object[]{v}, parameterTypes, this, thunder, false, 99);
                return;
            }
        }

        switch (v.getId()) {
            case R.id.tv_to_bind:
                startBindCard(this);
                break;
            case R.id.tv_binded:
                // Already bound: announce success through the broadcast without contacting the
                // server, then close.
                BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_BIND_CARD_SUCCESS));
                finish();
                break;
        }
    }

    @Override
    public void result(EpayEvent epayEvent) {
        if (thunder != null) {
            Class[] parameterTypes = {EpayEvent.class};
            if (ThunderUtil.canDrop(new Object[]{epayEvent}, parameterTypes, this, thunder, false, 100)) {
                ThunderUtil.dropVoid(new Object[]{epayEvent}, parameterTypes, this, thunder, false, 100);
                return;
            }
        }

        // Only a successful event whose biztype is 803 closes the screen; any other event,
        // failures included, leaves it open.
        if (epayEvent.biztype == 803 && epayEvent.isSucc) {
            BroadcastUtil.sendBroadcast(getContext(), new Intent(CbgIntent.ACTION_BIND_CARD_SUCCESS));
            finish();
        }
    }
}
