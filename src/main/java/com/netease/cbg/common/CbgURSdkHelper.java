/*
 * Wraps one URSdkHelper set up for one product and links the URS SDK with the Center server. login
 * opens the URS screen. requestLogin then posts the account token to the Center "login" over HTTPS
 * and saves the returned urs in LoginInformation. When a login is already saved, it runs cbgLogout
 * first and retries from the logout's success callback. The cookie getter asks the Center to
 * refresh the URS cookie, then reads NTES_SESS from the shared HttpCookieManager for that same
 * URL.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.ErrorInfo;
import com.netease.cbg.urssdk.URSdkHelper;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.net.cookie.HttpCookieManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login of one product: the URS login screen (URSdkHelper) gives an account and token, which the
 * Center "login" turns into the urs kept by LoginInformation. Logout, the current URS account, the
 * URS cookie and the URS web ticket go through here as well.
 */
public class CbgURSdkHelper {
    /**
     * Name of the cookie read back from the store after refresh_urs_cookie.
     */
    public static final String URS_COOKIE_NAME = "NTES_SESS";

    private static final String URS_APP_ID = "YOUR_URS_APP_ID";
    private static final String URS_APP_KEY = "YOUR_URS_APP_KEY";
    private static final String URS_APP_SECRET = "YOUR_URS_APP_SECRET";

    private Activity mActivity;
    private String mProduct;
    private URSdkHelper mURSdkHelper;

    /**
     * Login tips are set only when the product name resolves to a ProductFactory.
     */
    public CbgURSdkHelper(Activity activity, String product) {
        mActivity = activity;
        mProduct = product;
        mURSdkHelper = new URSdkHelper(activity);
        mURSdkHelper.initConfig(URS_APP_ID, URS_APP_KEY, URS_APP_SECRET);
        ProductFactory productFactory = ProductFactory.getProduct(product);
        if (productFactory != null) {
            mURSdkHelper.setLoginTips(productFactory.Config.mString_LoginTips.value());
        }
    }

    public String getProduct() {
        return mProduct;
    }

    public UrsAccountInfo getCurrentAccountInfo() {
        return mURSdkHelper.getCurrentAccountInfo();
    }

    /**
     * Opens the URS login screen; once the account is in, the Center login is made with it.
     */
    public void login(final OnUrsLoginListener listener) {
        mURSdkHelper.login(new URSdkHelper.LoginCallback() {
            @Override
            public void onLoginSuccess(UrsAccountInfo info) {
                requestLogin(info, listener);
            }
        });
    }

    /**
     * A login already saved is logged out on the server first, then the same account is tried
     * again.
     */
    private void requestLogin(final UrsAccountInfo info, final OnUrsLoginListener listener) {
        // The retry ends because cbgLogout clears the saved login before calling back. If the
        // logout fails or is cancelled, the listener is never called, so this login stops without
        // onLoginFail.
        if (LoginInformation.checkIsLogin()) {
            cbgLogout(new OnUrsLogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    requestLogin(info, listener);
                }
            }, "登录中，请稍后...");
            return;
        }
        // type is always "3". device_token is sent only when the push token is non-empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", CbgAppUtil.getPhoneSerial(mActivity));
        params.put("sdk_device_id", info.ursDevId);
        params.put("uid", info.account);
        params.put("token", info.token);
        params.put("type", "3");
        params.put("app_type", AppType.getInstance().getName());
        String ngpushDeviceToken = NgpushHelper.getDeviceToken(mActivity);
        if (!TextUtils.isEmpty(ngpushDeviceToken)) {
            params.put("device_token", ngpushDeviceToken);
        }
        // Sent with httpsPost rather than get, and the URS token travels in the params.
        GlobalConfig.getInstance().mRootHttp.httpsPost("login", params,
                new CbgAsyncHttpResponseHandler(mActivity, "登录中，请稍后...") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // A reply without a string "urs" is traced as a format error and reported
                        // as a failure, and nothing is saved.
                        try {
                            String urs = result.getString("urs");
                            LoginInformation.getInstance().saveLogin(urs);
                            if (listener != null) {
                                listener.onLoginSuccess(urs);
                            }
                        } catch (JSONException e) {
                            TrackerHelper.get().traceAppError("cbg_login_error", "数据格式错误:" + result);
                            if (listener != null) {
                                listener.onLoginFail();
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Keeps the handler's default error handling, then traces the error and
                        // reports the failure.
                        super.onError(errorInfo);
                        TrackerHelper.get().traceAppError("cbg_login_error", "onError:" + errorInfo.result);
                        if (listener != null) {
                            listener.onLoginFail();
                        }
                    }
                });
    }

    public void logout(OnUrsLogoutListener listener) {
        cbgLogout(listener, "退出登录...");
    }

    /**
     * Logs out on the server. The saved login is cleared whatever the server answers; the listener
     * hears only of a successful logout.
     */
    public void cbgLogout(final OnUrsLogoutListener listener, String msg) {
        // msg is the progress text for this request, which lets requestLogin show its login
        // message during the logout.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_type", AppType.getInstance().getName());
        String ngpushDeviceToken = NgpushHelper.getDeviceToken(mActivity);
        if (!TextUtils.isEmpty(ngpushDeviceToken)) {
            params.put("device_token", ngpushDeviceToken);
        }
        GlobalConfig.getInstance().mRootHttp.get("logout", params,
                new CbgAsyncHttpResponseHandler(mActivity, msg) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // clearLogin runs before the listener, and requestLogin's retry depends on
                        // that order.
                        LoginInformation.getInstance().clearLogin();
                        if (listener != null) {
                            listener.onLogoutSuccess();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Errors and cancels also clear the saved login, but the listener hears
                        // nothing.
                        super.onError(errorInfo);
                        LoginInformation.getInstance().clearLogin();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        LoginInformation.getInstance().clearLogin();
                    }
                });
    }

    /**
     * 获取网易通行证Cbg相关接口的Cookie: the Center "refresh_urs_cookie" sets it from the token of
     * the current account, and it is read back from the cookie store.
     */
    public void getUrsCookie(final OnUrsCookieCallback callback) {
        // Without a current URS account, the callback fails at once and no request is made.
        UrsAccountInfo accountInfo = getCurrentAccountInfo();
        if (accountInfo == null) {
            callback.onFail();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("tickets", accountInfo.token);
        // The URL is built beforehand so the cookie store can be queried with the same URL after
        // the reply.
        final String url = GlobalConfig.getInstance().mRootHttp.getHttpUrl("refresh_urs_cookie");
        GlobalConfig.getInstance().mRootHttp.get("refresh_urs_cookie", params,
                new CbgAsyncHttpResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String cookie = null;
                        List<Cookie> cookies = HttpCookieManager.getInstance().loadForRequest(HttpUrl.parse(url));
                        // If several cookies share the name, the last one in the list wins.
                        for (Cookie item : cookies) {
                            if (URS_COOKIE_NAME.equals(item.name())) {
                                cookie = item.value();
                            }
                        }
                        if (cookie == null) {
                            callback.onFail();
                        } else {
                            callback.onSuccess(cookie);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Unlike the login and logout handlers, this one doesn't call
                        // super.onError, so the caller sees only onFail.
                        callback.onFail();
                    }
                });
    }

    /**
     * URS web ticket of the current account for url; its recommend url opens url with the URS
     * cookie set.
     */
    public void getUrsCookie(String url, URSdkHelper.UserTicketCallback callback) {
        // Makes no Center request; the URS SDK produces the ticket itself.
        mURSdkHelper.acquireWebTicket(url, callback);
    }

    /**
     * onLoginFail covers a bad reply and a server error, but not a failed preliminary logout.
     */
    public interface OnUrsLoginListener {
        void onLoginSuccess(String urs);

        void onLoginFail();
    }

    public interface OnUrsLogoutListener {
        void onLogoutSuccess();
    }

    /**
     * onFail covers a missing account, an error reply, and a reply after which no NTES_SESS cookie
     * is stored.
     */
    public interface OnUrsCookieCallback {
        void onSuccess(String cookie);

        void onFail();
    }
}
