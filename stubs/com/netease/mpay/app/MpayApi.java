/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the SDK's entry point. It
 * opens the stand-in sign-in page, keeps the signed-in user for the whole app (in memory), exchanges
 * a non-empty token for a user and hands out a ticket while someone is signed in. No server is
 * reached. */
package com.netease.mpay.app;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

public class MpayApi {
    private static LoginErrorCallback sLoginErrorCallback;
    private static MpayApi sLoginCaller;
    private static boolean sLoginDone;
    private static User sUser;

    private Activity activity;
    private AuthenticationCallback authenticationCallback;

    public MpayApi(Activity activity, String appId, String environment, MpayConfig config) {
        this.activity = activity;
    }

    public static void setLoginErrorCallback(LoginErrorCallback callback) {
        sLoginErrorCallback = callback;
    }

    public void setAuthenticationCallback(AuthenticationCallback callback) {
        this.authenticationCallback = callback;
    }

    public ThemeConfig createDefaultTheme() {
        return ThemeConfig.create(activity);
    }

    public void setTheme(ThemeConfig theme) {
        ThemeProvider.setConfig(theme);
    }

    public void authenticateUser(int type) {
        sLoginCaller = this;
        sLoginDone = false;
        activity.startActivity(MpayApiActivity.getLaunchIntent(activity, "login_new", null));
    }

    public void exchangeToken(String token, String envTag, String gameCode, String clientToken,
                              ExchangeTokenCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onFailed("token为空");
            return;
        }
        sUser = new User(deviceId(activity), token, token);
        callback.onSuccessed(sUser);
    }

    public void logoutAuthenticatedUser() {
        sUser = null;
    }

    public void getUserTicket(UserTicketCallback callback) {
        if (sUser == null) {
            callback.onFailure(1, "未登录");
            return;
        }
        callback.onSuccess("ticket-" + sUser.uid + "-" + System.currentTimeMillis());
    }

    public User getAuthenticatedUser() {
        return sUser;
    }

    static void signIn(Activity page, String account) {
        sUser = new User(deviceId(page), account, "token-" + account);
        sLoginDone = true;
        if (sLoginCaller != null && sLoginCaller.authenticationCallback != null) {
            sLoginCaller.authenticationCallback.onLoginSuccess(sUser);
        }
    }

    static void reportLoginError(int code) {
        if (sLoginErrorCallback != null) {
            sLoginErrorCallback.onLoginError(code);
        }
    }

    static void pageClosed() {
        if (sLoginCaller != null && sLoginCaller.authenticationCallback != null && !sLoginDone) {
            sLoginCaller.authenticationCallback.onDialogFinish();
        }
        sLoginCaller = null;
    }

    private static String deviceId(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "mpay-device";
    }
}
