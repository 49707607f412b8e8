/*
 * Drives login through the URSdk library: initConfig creates the API from app credentials, login
 * opens UrsLoginActivity after handing it this helper, and notifyLoginSuccess passes the result to
 * the stored LoginCallback and persists it through UrsAccountSetting. Token checks and web ticket
 * requests attach a URSAPICallback, show a non-cancelable progress dialog while pending, and
 * report failures both to the caller and to the static GlobalListener. The loginCallback field is
 * shared by login and authenticateUserByAccount, so the later call's callback wins.
 */
package com.netease.cbg.urssdk;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.netease.cbg.urssdk.model.ErrorInfo;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.cbg.urssdk.ui.activity.UrsLoginActivity;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.WebTicket;

import util.Util;

public class URSdkHelper {
    /**
     * Default for ursRegex: a local part and a domain of 1 to 32 letters, digits, '.', '-' or '_',
     * then a dot and a 2 to 4 letter suffix.
     */
    public static final String DEFAULT_MAIL_REGEX = "[a-zA-Z0-9.\\-_]{1,32}@[a-zA-Z0-9.\\-_]{1,32}\\.[A-Za-z]{2,4}";
    public static final String DEFAULT_DOMAIN = "163.com";
    public static final String DEFAULT_ERROR_URL = "http://reg.163.com/error.jsp";

    /**
     * The two login types are separate bits, so the default 1 | 2 = 3 enables both mail and phone.
     */
    public static final int LOGIN_TYPE_MAIL = 1;
    public static final int LOGIN_TYPE_PHONE = 2;

    private int logoId = R.drawable.urs_logo;
    private int toolbarBackId = R.drawable.urs_ic_navigation_black_normal;

    private int loginType = LOGIN_TYPE_MAIL | LOGIN_TYPE_PHONE;

    private int logoWidth = WRAP_CONTENT;
    private int logoHeight = WRAP_CONTENT;

    private String ursRegex = DEFAULT_MAIL_REGEX;

    /**
     * Negative by default, which makes login use startActivity; 0 or more, with an Activity
     * context, switches it to startActivityForResult.
     */
    private int activityRequestCode = -1;
    private String loginTips;

    static {
        // Runs once when the class loads and registers with URSdk a handler for error type 7 whose
        // handle method does nothing and returns false.
        URSdk.addGlobalErrorHandler(new URSErrorHandler() {
            @Override
            public int getErrorType() {
                return 7;
            }

            @Override
            public boolean handle(Context context, URSAPI ursapi, int i, int i1, Object o) {
                return false;
            }
        });
    }

    private LoginCallback loginCallback;
    private Context context;
    private Dialog progressDialog;
    /**
     * Static, so one listener serves every helper instance and the static notify methods; each
     * setGlobalErrorListener call replaces it.
     */
    private static GlobalListener globalListener;

    public interface LoginCallback {
        void onLoginSuccess(UrsAccountInfo info);
    }

    public interface GlobalListener {
        /**
         * @param api URSAPI
         * @param code ErrorInfo.errorCode
         * @param desc 人工拼接的错误信息
         */
        void onError(URSAPI api, int code, String desc);

        void onAccountDelete(String account);
    }

    public URSdkHelper(Context context) {
        this.context = context;
    }

    private String appId;
    private String appKey;
    private String appSecret;

    public void initConfig(String appId, String appKey, String appSecret) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        URSdk.createAPI(context.getApplicationContext(), appId, appKey, appSecret);
    }

    public void resetConfig() {
        // The API is created again with the stored credentials, which are null if initConfig never
        // ran, and the cached UrsAccountSetting is dropped so the next getInstance rereads
        // accounts from preferences.
        NEConfig.reset();
        if (context != null) {
            URSdk.createAPI(context.getApplicationContext(), appId, appKey, appSecret);
            UrsAccountSetting.getInstance(context).release();
        }
    }

    public static void setGlobalErrorListener(GlobalListener listener) {
        globalListener = listener;
    }

    public static void notifyGlobalError(URSAPI api, int code, String desc) {
        // With no listener registered, the error is dropped.
        if (globalListener != null) {
            globalListener.onError(api, code, desc);
        }
    }

    public static void notifyAccountDelete(String account) {
        if (globalListener != null) {
            globalListener.onAccountDelete(account);
        }
    }

    public int getLogoId() {
        return logoId;
    }

    public URSdkHelper setLogoId(int logoId) {
        this.logoId = logoId;
        return this;
    }

    public URSdkHelper setUrsRegex(String regex) {
        this.ursRegex = regex;
        return this;
    }

    public String getUrsRegex() {
        return ursRegex;
    }

    public final void login(LoginCallback callback) {
        login(null, callback);
    }

    public final void login(String account, LoginCallback callback) {
        login(account, LoginOptions.AccountType.EMAIL, callback);
    }

    public final void login(String account, LoginOptions.AccountType accountType, LoginCallback callback) {
        // The account type maps to LOGIN_TYPE_MAIL only for EMAIL and to LOGIN_TYPE_PHONE for any
        // other value, including null.
        loginCallback = callback;
        Intent intent = new Intent(context, UrsLoginActivity.class);
        intent.putExtra("key_to_login_account", account);
        intent.putExtra("key_to_login_account_type", accountType == LoginOptions.AccountType.EMAIL ? LOGIN_TYPE_MAIL : LOGIN_TYPE_PHONE);
        // The activity gets this helper through a static setter before it starts, because the
        // intent carries only the account and its type.
        UrsLoginActivity.setUrSdkHelper(this);
        if (context instanceof Activity && activityRequestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, activityRequestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public final void notifyLoginSuccess(UrsAccountInfo info) {
        // The callback runs before saving, so a callback must already be set by login or
        // authenticateUserByAccount; saveInfo then makes this account current with the newest
        // index.
        loginCallback.onLoginSuccess(info);
        UrsAccountSetting.getInstance(context).saveInfo(info);
    }

    public UrsAccountInfo getCurrentAccountInfo() {
        return UrsAccountSetting.getInstance(context).getCurrentAccountInfo();
    }

    public String getCurrentAccount() {
        return UrsAccountSetting.getInstance(context).getCurrentAccount();
    }

    private void showProgress() {
        // The dialog is built once, on first use, and made non-cancelable so it stays up while a
        // request is pending; a failing show is ignored.
        if (progressDialog == null) {
            progressDialog = Util.createProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    private void dismissProgress() {
        try {
            // Any exception is swallowed, including the one raised when showProgress never created
            // the dialog.
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    public interface UidLoginCallback extends LoginCallback {
        void onFailure(int code, String description);
    }

    /**
     * 从已保存账号列表中取出该账号，并校验其token：
     * 账号在列表中且校验成功：成功回调
     * 账号不在列表中或校验失败：失败回调
     */
    public void authenticateUserByAccount(String uid, final UidLoginCallback callback) {
        // The UidLoginCallback becomes loginCallback, so a passed check reaches its onLoginSuccess
        // through notifyLoginSuccess. An account missing from the saved list fails at once: the
        // caller gets the token-check code, the global listener the login-401 code.
        loginCallback = callback;
        final UrsAccountInfo info = UrsAccountSetting.getInstance(context).getUrsAccountInfo(uid);
        if (info == null) {
            callback.onFailure(ErrorInfo.ERR_URS_TOKEN_CHECK_400.errorCode, "");
            notifyGlobalError(URSAPI.CHECK_TOKEN, ErrorInfo.ERR_URS_LOGIN_401.errorCode, "info == null");
        } else {
            showProgress();
            // The saved account type and token are sent for checking. On success, the same stored
            // info is saved again and moves to the newest index; on error, the code and the string
            // form of the error object ("null" for null) go to the caller and the global listener.
            // Both branches dismiss the dialog last.
            URSdk.attach(new URSAPICallback() {
                @Override
                public void onSuccess(URSAPI ursapi, Object o, Object o1) {
                    notifyLoginSuccess(info);
                    dismissProgress();
                }

                @Override
                public void onError(URSAPI ursapi, int type, int code, Object o, Object extra) {
                    callback.onFailure(code, o + "");
                    notifyGlobalError(ursapi, code, o + "");
                    dismissProgress();
                }
            }).requestCheckToken(info.accountType, info.token);
        }
    }

    public interface UserTicketCallback {
        void onSuccess(WebTicket webTicket);

        void onFailure(int code, String description);
    }

    /**
     * 使用当前账号的token获取WebTicket
     */
    public void acquireWebTicket(String url, final UserTicketCallback callback) {
        // Without a current account this fails at once, showing no dialog; otherwise the current
        // token is sent with DEFAULT_ERROR_URL and DEFAULT_DOMAIN.
        if (getCurrentAccountInfo() == null) {
            callback.onFailure(ErrorInfo.ERR_URS_TOKEN_CHECK_400.errorCode, "");
            notifyGlobalError(URSAPI.AQUIRE_WEB_TICKET, ErrorInfo.ERR_URS_TOKEN_CHECK_400.errorCode, "info == null");
        } else {
            acquireWebTicket(url, DEFAULT_ERROR_URL, DEFAULT_DOMAIN, getCurrentAccountInfo().token, callback);
        }
    }

    public void acquireWebTicket(String url, String errorUrl, String domain, String token, final UserTicketCallback callback) {
        showProgress();
        URSdk.attach(new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI ursapi, Object data, Object extras) {
                callback.onSuccess((WebTicket) data);
                dismissProgress();
            }

            @Override
            public void onError(URSAPI ursapi, int type, int code, Object data, Object extras) {
                callback.onFailure(code, data + "");
                notifyGlobalError(ursapi, code, data + "");
                dismissProgress();
            }
        }).aquireWebTicket(url, errorUrl, domain, token);
    }

    public void setActivityRequestCode(int activityRequestCode) {
        this.activityRequestCode = activityRequestCode;
    }

    /**
     * Takes LOGIN_TYPE_MAIL and LOGIN_TYPE_PHONE as bits, for example 1 for mail only or 3 for
     * both.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getToolbarBackId() {
        return toolbarBackId;
    }

    public void setToolbarBackId(int toolbarBackId) {
        this.toolbarBackId = toolbarBackId;
    }

    public void setLogoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public void setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public void setLoginTips(String loginTips) {
        this.loginTips = loginTips;
    }

    public String getLoginTips() {
        return loginTips;
    }
}
