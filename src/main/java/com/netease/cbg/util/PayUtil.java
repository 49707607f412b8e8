/*
 * Starts the wallet payment for one or more orders. Both payOrder overloads reduce their input to
 * one order-id string and call payOrderInternal, which checks the logged-in account. With no
 * account it prompts the user and logs out; otherwise it requests pay info from the server, and on
 * success startPayPage opens WalletPayActivity for a result. Each static method, and the click and
 * response callbacks, first let ThunderUtil take the call when their thunder field is set and
 * canDrop accepts. The callbacks pass themselves and false where the static methods pass null and
 * true.
 */
package com.netease.cbg.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.netease.cbg.activities.ProductMainActivity;
import com.netease.cbg.activities.WalletPayActivity;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Order;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayUtil {
    public static Thunder thunder;

    /**
     * Sends the pay arguments as a JSON string under key_pay_args and the order-id string under
     * mOrderList; the result comes back to the calling activity with requestCode.
     */
    public static void startPayPage(Activity activity, JSONObject payArgs, int requestCode, String mOrderList) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class, JSONObject.class, int.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{activity, payArgs, new Integer(requestCode), mOrderList}, paramTypes, null, thunder, true, 2027)) {
                ThunderUtil.dropVoid(new Object[]{activity, payArgs, new Integer(requestCode), mOrderList}, paramTypes, null, thunder, true, 2027);
                return;
            }
        }
        Intent intent = new Intent(activity, WalletPayActivity.class);
        intent.putExtra("key_pay_args", payArgs.toString());
        intent.putExtra("mOrderList", mOrderList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Single-id form: the given string is passed to payOrderInternal unchanged.
     */
    public static void payOrder(final Activity activity, final String pid, final String orderIdToEpay, final int requestCode) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class, String.class, String.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{activity, pid, orderIdToEpay, new Integer(requestCode)}, paramTypes, null, thunder, true, 2028)) {
                ThunderUtil.dropVoid(new Object[]{activity, pid, orderIdToEpay, new Integer(requestCode)}, paramTypes, null, thunder, true, 2028);
                return;
            }
        }
        payOrderInternal(activity, pid, orderIdToEpay, requestCode);
    }

    public static void payOrder(final Activity activity, final String pid, List<Order> orderList, final int requestCode) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class, String.class, List.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{activity, pid, orderList, new Integer(requestCode)}, paramTypes, null, thunder, true, 2029)) {
                ThunderUtil.dropVoid(new Object[]{activity, pid, orderList, new Integer(requestCode)}, paramTypes, null, thunder, true, 2029);
                return;
            }
        }
        StringUtil stringUtil = new StringUtil();
        // Joins each order's orderid_to_epay with commas, so orders with ids A and B yield "A,B".
        String orderIdToEpay = stringUtil.join(orderList, ",", new StringUtil.StringFilter<Order>() {
            public static Thunder thunder;

            @Override
            public String filter(Order object) {
                return object.orderid_to_epay;
            }
        });
        payOrderInternal(activity, pid, orderIdToEpay, requestCode);
    }

    public static void payOrderInternal(final Activity activity, final String pid, final String orderIdToEpay, final int requestCode) {
        if (thunder != null) {
            Class[] paramTypes = {Activity.class, String.class, String.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{activity, pid, orderIdToEpay, new Integer(requestCode)}, paramTypes, null, thunder, true, 2030)) {
                ThunderUtil.dropVoid(new Object[]{activity, pid, orderIdToEpay, new Integer(requestCode)}, paramTypes, null, thunder, true, 2030);
                return;
            }
        }
        // The account info comes from a helper built for this activity and pid; a null result
        // takes the login-expired branch.
        CbgURSdkHelper urSdkHelper = new CbgURSdkHelper(activity, pid);
        UrsAccountInfo accountInfo = urSdkHelper.getCurrentAccountInfo();
        if (accountInfo == null) {
            // The dialog says the login has expired and offers one button, whose click calls
            // ProductMainActivity.showMainMeTab with the same activity.
            DialogUtil.confirm(activity, "登录已失效，请重新登录", "我知道了", "", new DialogInterface.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (thunder != null) {
                        Class[] paramTypes = {DialogInterface.class, int.class};
                        if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, paramTypes, this, thunder, false, 2025)) {
                            ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, paramTypes, this, thunder, false, 2025);
                            return;
                        }
                    }
                    ProductMainActivity.showMainMeTab(activity);
                }
            });
            // The logout and the error trace run right after the dialog is shown, without waiting
            // for the button tap.
            urSdkHelper.cbgLogout(null, "加载中");
            TrackerHelper.get().traceAppError("app_mpay_sdk", "user is null");
        } else {
            // The account's ursDevId and token are sent as loginId and loginToken alongside the
            // order-id string.
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("loginId", accountInfo.ursDevId);
            postParams.put("loginToken", accountInfo.token);
            postParams.put("orderid_to_epay", orderIdToEpay);

            // The handler is built with a processing message. Only onSuccess is overridden, and it
            // passes the returned JSON and the same order-id string to startPayPage, so the page
            // receives the ids that were paid.
            ProductFactory.getCurrent().Http.get(
                    "pay.py?act=get_epay_sdk_pay_info",
                    postParams,
                    new CbgAsyncHttpResponseHandler(activity, "处理中...") {
                        public static Thunder thunder;

                        @Override
                        public void onSuccess(JSONObject json_ret) {
                            if (thunder != null) {
                                Class[] paramTypes = {JSONObject.class};
                                if (ThunderUtil.canDrop(new Object[]{json_ret}, paramTypes, this, thunder, false, 2026)) {
                                    ThunderUtil.dropVoid(new Object[]{json_ret}, paramTypes, this, thunder, false, 2026);
                                    return;
                                }
                            }
                            PayUtil.startPayPage(activity, json_ret, requestCode, orderIdToEpay);
                        }
                    }
            );
        }
    }
}
