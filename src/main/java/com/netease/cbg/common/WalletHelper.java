/*
 * Static helpers for wallet card and payment requests. Two value types parse card JSON strings
 * into public fields and return null for null input or any field that cannot be read. The
 * sign-card and pay helpers copy a Bundle's entries into a String map and post it over HTTPS
 * through GlobalConfig's root HTTP client. Matching helpers return the same URL and the same map
 * without sending anything. The parseVerify methods go the other way, turning every key of a JSON
 * object into a String entry in a Bundle. Each method first checks the static thunder hook and
 * returns the ThunderUtil.drop result when canDrop accepts the call.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.os.Bundle;

import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.mobsecurity.interfacejni.SecruityInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHelper {
    public static Thunder thunder;

    /**
     * Bank and card-type description for one card type, with no card-specific data.
     */
    public static class CardTypeInfo {
        public static Thunder thunder;
        public String bankId; //银行的id
        public String bankName; //银行名
        public String bankStyleId; //银行风格的id
        public String cardType; //卡种类型
        public String cardTypeName; //卡种

        /**
         * getString throws JSONException for a missing key. The object is assigned only after all
         * five reads succeed, so a single missing key returns null, never a half-filled object.
         */
        public static CardTypeInfo parseJSON(String jsonString) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{jsonString}, new Class[]{String.class}, null, thunder, true, 1200)) {
                return (CardTypeInfo) ThunderUtil.drop(new Object[]{jsonString}, new Class[]{String.class}, null, thunder, true, 1200);
            }
            CardTypeInfo cardTypeInfo = null;
            if (null != jsonString) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    CardTypeInfo parsed = new CardTypeInfo();
                    parsed.bankId = json.getString("bankId");
                    parsed.bankName = json.getString("bankName");
                    parsed.bankStyleId = json.getString("bankStyleId");
                    parsed.cardType = json.getString("cardType");
                    parsed.cardTypeName = json.getString("cardTypeName");
                    cardTypeInfo = parsed;
                } catch (JSONException e) {
                    // 解析失败时返回 null
                }
            }
            return cardTypeInfo;
        }
    }

    /**
     * CardTypeInfo's five fields plus the card tail, quick-pay id and a withdraw flag.
     */
    public static class CardInfo {
        public static Thunder thunder;
        public String bankId; //银行的id
        public String bankName; //银行名
        public String bankStyleId; //银行风格的id
        public String cardType; //卡种类型
        public String cardTypeName; //卡种
        public String cardNoTail;
        public String quickPayId; //快捷支付方案的id
        public boolean supportWithdraw;

        /**
         * As with CardTypeInfo, all eight reads must succeed. A missing key, or a supportWithdraw
         * that cannot be read as a boolean, returns null.
         */
        public static CardInfo parseJSON(String jsonString) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{jsonString}, new Class[]{String.class}, null, thunder, true, 1199)) {
                return (CardInfo) ThunderUtil.drop(new Object[]{jsonString}, new Class[]{String.class}, null, thunder, true, 1199);
            }
            CardInfo card = null;
            if (null != jsonString) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    CardInfo parsed = new CardInfo();
                    parsed.bankId = json.getString("bankId");
                    parsed.bankName = json.getString("bankName");
                    parsed.bankStyleId = json.getString("bankStyleId");
                    parsed.cardType = json.getString("cardType");
                    parsed.cardTypeName = json.getString("cardTypeName");
                    parsed.cardNoTail = json.getString("cardNoTail");
                    parsed.quickPayId = json.getString("quickPayId");
                    parsed.supportWithdraw = json.getBoolean("supportWithdraw");
                    card = parsed;
                } catch (JSONException e) {
                    // 解析失败时返回 null
                }
            }
            return card;
        }
    }

    /**
     * Bundle.getString returns null for an entry that is not a String, so such entries reach the
     * map with null values. Sending and the response go entirely through the given handler.
     */
    public static void applySignCard(Bundle argst, CbgAsyncHttpResponseHandler responseHandler) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{argst, responseHandler}, new Class[]{Bundle.class, CbgAsyncHttpResponseHandler.class}, null, thunder, true, 1201)) {
            ThunderUtil.dropVoid(new Object[]{argst, responseHandler}, new Class[]{Bundle.class, CbgAsyncHttpResponseHandler.class}, null, thunder, true, 1201);
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : argst.keySet()) {
            params.put(key, argst.getString(key));
        }
        GlobalConfig
                .getInstance()
                .mRootHttp
                .httpsPost("wallet/sign_card", params, responseHandler);
    }


    /**
     * This builds the HTTPS URL for the same "wallet/sign_card" path that applySignCard posts to.
     */
    public static String getApplySignCardUrl() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1202)) {
            return (String) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1202);
        }
        return GlobalConfig
                .getInstance()
                .mRootHttp
                .getHttpsUrl("wallet/sign_card");
    }

    /**
     * Same Bundle-to-map copy as applySignCard, returned instead of posted, with the same null
     * values for non-String entries.
     */
    public static Map<String, String> getApplySignCardParams(Bundle argst) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{argst}, new Class[]{Bundle.class}, null, thunder, true, 1203)) {
            return (Map) ThunderUtil.drop(new Object[]{argst}, new Class[]{Bundle.class}, null, thunder, true, 1203);
        }
        Map<String, String> params = new HashMap<>();
        for (String key : argst.keySet()) {
            params.put(key, argst.getString(key));
        }
        return params;
    }

    /**
     * Every value is read through getString and stored as a String. The Bundle can therefore be
     * passed to applySignCard without entries turning into null. Later keys overwrite earlier ones
     * only if the JSON repeats a key.
     */
    public static Bundle parseVerifySignArgs(JSONObject json) throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{json}, new Class[]{JSONObject.class}, null, thunder, true, 1204)) {
            return (Bundle) ThunderUtil.drop(new Object[]{json}, new Class[]{JSONObject.class}, null, thunder, true, 1204);
        }
        Bundle bundle = new Bundle();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            bundle.putString(key, json.getString(key));
        }
        return bundle;
    }

    /**
     * Same copy-and-post pattern as applySignCard, aimed at "wallet/apply_pay".
     */
    public static void applyPay(Bundle argst, CbgAsyncHttpResponseHandler responseHandler) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{argst, responseHandler}, new Class[]{Bundle.class, CbgAsyncHttpResponseHandler.class}, null, thunder, true, 1205)) {
            ThunderUtil.dropVoid(new Object[]{argst, responseHandler}, new Class[]{Bundle.class, CbgAsyncHttpResponseHandler.class}, null, thunder, true, 1205);
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : argst.keySet()) {
            params.put(key, argst.getString(key));
        }
        GlobalConfig
                .getInstance()
                .mRootHttp
                .httpsPost("wallet/apply_pay", params, responseHandler);
    }

    /**
     * This builds the HTTPS URL for the same path that applyPay posts to.
     */
    public static String getApplyPayUrl() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1206)) {
            return (String) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1206);
        }
        return GlobalConfig
                .getInstance()
                .mRootHttp
                .getHttpsUrl("wallet/apply_pay");
    }

    /**
     * Same map as applyPay builds, returned without sending.
     */
    public static Map<String, String> getApplyPayParams(Bundle argst) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{argst}, new Class[]{Bundle.class}, null, thunder, true, 1207)) {
            return (Map) ThunderUtil.drop(new Object[]{argst}, new Class[]{Bundle.class}, null, thunder, true, 1207);
        }
        Map<String, String> params = new HashMap<>();
        for (String key : argst.keySet()) {
            params.put(key, argst.getString(key));
        }
        return params;
    }


    /**
     * Same conversion as parseVerifySignArgs, giving a String-only Bundle that can feed applyPay.
     */
    public static Bundle parseVerifyPayArgs(JSONObject json) throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{json}, new Class[]{JSONObject.class}, null, thunder, true, 1208)) {
            return (Bundle) ThunderUtil.drop(new Object[]{json}, new Class[]{JSONObject.class}, null, thunder, true, 1208);
        }
        Bundle bundle = new Bundle();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            bundle.putString(key, json.getString(key));
        }
        return bundle;
    }

    /**
     * A new SecruityInfo is built for the given context on every call, and its getUUID result for
     * the fixed argument shown is returned. Nothing is cached here.
     */
    public static String getWalletDeviceId(Context context) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{context}, new Class[]{Context.class}, null, thunder, true, 1209)) {
            return (String) ThunderUtil.drop(new Object[]{context}, new Class[]{Context.class}, null, thunder, true, 1209);
        }
        SecruityInfo info = new SecruityInfo(context);
        return info.getUUID(101);
    }

}
