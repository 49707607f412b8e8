package com.netease.cbg;

import android.app.Activity;

import com.netease.cbg.util.PayUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Payment of an order from the oldest order screen.
 */
public class OrderPayActivity {
    /**
     * Opens the pay page with the pay arguments the server answered for the order; its result
     * comes back to the activity with request code 11.
     */
    public static void showResut(Activity activity, Map bean) {
        PayUtil.startPayPage(activity, new JSONObject(bean), 11, (String) bean.get("orderid"));
    }
}
