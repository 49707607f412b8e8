package com.netease.cbg.common;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.config.ServerConfig;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.ErrorInfo;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbgbase.net.AsyncHttp;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.mpay.app.AuthenticationCallback;
import com.netease.mpay.app.ExchangeTokenCallback;
import com.netease.mpay.app.LoginErrorCallback;
import com.netease.mpay.app.MpayApi;
import com.netease.mpay.app.MpayConfig;
import com.netease.mpay.app.ThemeConfig;
import com.netease.mpay.app.User;
import com.netease.mpay.app.UserTicketCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one MpayApi per activity. The login listener is replaced by every login or tokenLogin call
 * and is cleared after its first success.
 */
public class MpayWraper {
    private MpayApi mpayApi;

    /**
     * Maps login-way names from the root config to bit flags that are OR-ed together, so each
     * value must stay a distinct bit. For example, "urs" plus "weibo" gives 1 | 256 = 257.
     */
    public final static HashMap<String, Integer> LOGIN_WAYS_MAP = new HashMap<String, Integer>();

    static {
        LOGIN_WAYS_MAP.put("urs", 1);
        LOGIN_WAYS_MAP.put("mobile", 16);
        LOGIN_WAYS_MAP.put("weibo", 256);

        // Runs once when the class loads. The callback is posted to the UI handler, so it is
        // registered on the main thread, some time after this initializer returns.
        registerLoginErrorCallback();
    }

    private OnMpayLoginListener loginListener;
    private Activity activity;

    public final static String URS_COOKIE_NAME = "NTES_SESS";
    public final static String URS_COOKIE_DOMAIN = "163.com";

    public MpayWraper(Activity activity) {
        this.activity = activity;
        initMpayApi();
    }

    private void initMpayApi() {
        MpayConfig mpayConfig = new MpayConfig();

        ArrayList<String> loginWays =
                GlobalConfig.getInstance().mRootConfig.getLoginWays();

        // Names not in LOGIN_WAYS_MAP are skipped. A null or empty list, or one with no known
        // names, leaves this at 0.
        int loginOpts = 0;
        if (loginWays != null) {
            for (int i = 0; i < loginWays.size(); i++) {
                String way = loginWays.get(i);

                if (LOGIN_WAYS_MAP.containsKey(way)) {
                    loginOpts |= LOGIN_WAYS_MAP.get(way);
                }
            }
        }

        // With no recognised way, MpayConfig keeps its own default login options.
        if (loginOpts > 0) {
            mpayConfig.setLoginOptions(loginOpts);
        }

        if (ServerConfig.MPAY_IS_TEST_ENVIRONMENT) {
            mpayApi = new MpayApi(activity, "YOUR_MPAY_APP_ID",
                    "Mpay_Sandbox_Environment", mpayConfig);
        } else {
            mpayApi = new MpayApi(activity, "YOUR_MPAY_APP_ID",
                    "Mpay_Product_Environment", mpayConfig);
        }

        // Every SDK login success goes through handleLoginUser, which also does the server login.
        mpayApi.setAuthenticationCallback(new MpayAuthCallback());
    }


    /**
     * Scales each channel to 80% and floors it. Alpha is dropped, because Color.rgb returns an
     * opaque color. For example, 0x33FF99 gives r 51→40, g 255→204, b 153→122, which is 0x28CC7A.
     */
    private int darkenColor(int rgb) {
        float k = 0.8f;
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;

        r = (int) (Math.floor(r * k));
        g = (int) (Math.floor(g * k));
        b = (int) (Math.floor(b * k));

        return Color.rgb(r, g, b);
    }

    /**
     * 日志类型：mpay_login_error
     * */
    private static void registerLoginErrorCallback() {

        HandlerUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {

                MpayApi.setLoginErrorCallback(new LoginErrorCallback() {
                    @Override
                    public void onLoginError(int code) {
                        TrackerHelper.get().traceAppError("mpay_login_error", code + "");
                    }
                });
            }
        });
    }

    /**
     * The theme is rebuilt before every authentication, so the status bar is always a darker shade
     * of the action bar color passed in.
     */
    public void login(int type, OnMpayLoginListener listener, int color) {
        this.loginListener = listener;

        ThemeConfig theme = mpayApi.createDefaultTheme();
        theme.mActionBarColor = color;
        theme.mStatusBarColor = darkenColor(color);
        theme.mActionBarTextColor = Color.WHITE;
        theme.mActionBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        theme.mActionBarBackIcon = R.drawable.icon_back;
        theme.mActionBarBackIconSize = ViewGroup.LayoutParams.WRAP_CONTENT;
        mpayApi.setTheme(theme);

        mpayApi.authenticateUser(type);
    }

    /**
     * failListener is called without a null check, so it must not be null. On failure,
     * loginListener is kept but never notified.
     */
    public void tokenLogin(
            String envTag, String token, String gameCode, String clientToken,
            OnMpayLoginListener loginListener, final OnMpayLoginFailListener failListener) {
        this.loginListener = loginListener;

        mpayApi.exchangeToken(token, envTag, gameCode, clientToken,
                new ExchangeTokenCallback() {
                    @Override
                    public void onSuccessed(final User user) {
                        handleLoginUser(user);
                    }

                    @Override
                    public void onFailed(String reason) {
                        final String info = "登录验证失败:" + reason;
                        failListener.onLoginFail(info);
                    }
                });
    }

    /**
     * The SDK session is dropped locally first. requestLogout then clears the saved login,
     * whatever the server answers.
     */
    public void logout(OnMpayLogoutListener listener) {
        mpayApi.logoutAuthenticatedUser();
        requestLogout(listener, "退出登录...");
    }

    /**
     * 获取网易通行证Cbg相关接口的Cookie
     */
    public void getUrsCookie(final OnGetUrsCookieListener listener) {
        // On failure, the SDK error code and message are replaced by a fixed text.
        UserTicketCallback callback = new UserTicketCallback() {
            @Override
            public void onSuccess(String token) {
                refreshUrsCookie(token, listener);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure("获取ticket失败");
            }
        };
        mpayApi.getUserTicket(callback);
    }

    /**
     * 获取Ticket
     */
    public void getUserTicket(final OnGetUserTicketListener listener) {
        UserTicketCallback callback = new UserTicketCallback() {
            @Override
            public void onSuccess(String token) {
                listener.onSuccess(token);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure("获取ticket失败:" + errorMsg);
            }
        };
        mpayApi.getUserTicket(callback);
    }

    public User getMpayUser() {
        return mpayApi.getAuthenticatedUser();
    }

    /**
     * The cookie is not read from the JSON body. It is read by name and domain from AsyncHttp's
     * cookie store, which the response is expected to have filled. Only a valid result reaches the
     * listener.
     */
    private void refreshUrsCookie(String token, final OnGetUrsCookieListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tickets", token);
        GlobalConfig.getInstance().mRootHttp.get("refresh_urs_cookie", params,
                new CbgAsyncHttpResponseHandler(activity) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        AsyncHttp asyncHttp = AsyncHttp.getInstance(getContext());
                        String cookie = asyncHttp.getCookie("http://" + URS_COOKIE_DOMAIN, URS_COOKIE_NAME);
                        listener.onSuccess(cookie);
                    }
                });
    }

    /**
     * 处理Mpay获取的登录User信息，请求到服务器换取登录用的urs
     */
    private void handleLoginUser(final User user) {
        // If a login is already saved, the server logout runs first and the same user is tried
        // again. This relies on requestLogout clearing the saved login before onLogoutSuccess;
        // otherwise the retry would take this branch again.
        if (LoginInformation.checkIsLogin()) {
            requestLogout(new OnMpayLogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    handleLoginUser(user);
                }
            }, "登录中，请稍后...");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("device_id", CbgAppUtil.getPhoneSerial(activity));
            params.put("sdk_device_id", user.devId);
            params.put("uid", user.uid);
            params.put("token", user.token);
            params.put("type", "3");
            params.put("app_type", AppType.getInstance().getName());

            // device_token is sent only when the push token is non-empty.
            String ngpushDeviceToken = NgpushHelper.getDeviceToken(activity);
            if (!TextUtils.isEmpty(ngpushDeviceToken)) {
                params.put("device_token", ngpushDeviceToken);
            }


            GlobalConfig.getInstance().mRootHttp.httpsPost("login", params, new
                    CbgAsyncHttpResponseHandler(activity, "登录中，请稍后...") {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                String urs = result.getString("urs");
                                LoginInformation.getInstance().saveLogin(urs);
                                // Clearing the listener means a later SDK login with no new
                                // listener does not notify this caller a second time.
                                if (loginListener != null) {
                                    //通知登录成功
                                    loginListener.onLoginSuccess(urs);
                                    loginListener = null;
                                }
                            } catch (JSONException e) {
                                // A missing "urs" key leaves nothing saved and the listener
                                // untouched; only the dialog and the trace happen.
                                new CbgAlertDialog(mActivity, "提示", "登录失败，数据格式错误", "确定").show();
                                TrackerHelper.get().traceAppError("cbg_login_error", "数据格式错误:" + result);
                            }
                        }

                        @Override
                        public void onInvalidResult(JSONObject result) {
                            // The base handler runs first, then the failure is traced.
                            super.onInvalidResult(result);
                            TrackerHelper.get().traceAppError("cbg_login_error", "onError:" + result);
                        }

                        @Override
                        public void onException(Throwable error) {
                            super.onException(error);
                            TrackerHelper.get().traceAppError("cbg_login_error", "onErrorResponse:" + error);
                        }
                    });
        }
    }

    /**
     * 请求服务端授权退出
     */
    private void requestLogout(final OnMpayLogoutListener listener, String msg) {
        Map<String, String> params = new HashMap<String, String>();
        String ngpushDeviceToken = NgpushHelper.getDeviceToken(activity);
        params.put("app_type", AppType.getInstance().getName());
        if (!TextUtils.isEmpty(ngpushDeviceToken)) {
            params.put("device_token", ngpushDeviceToken);
        }
        GlobalConfig.getInstance().mRootHttp.get("logout", params,
                new CbgAsyncHttpResponseHandler(activity, msg) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The login is cleared before the listener runs, so onLogoutSuccess
                        // already sees it cleared.
                        LoginInformation.getInstance().clearLogin();
                        if (listener != null) {
                            listener.onLogoutSuccess();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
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
     * 登录成功回调
     */
    public interface OnMpayLoginListener {
        void onLoginSuccess(String urs);
    }

    public interface OnMpayLogoutListener {
        void onLogoutSuccess();
    }

    public interface OnMpayLoginFailListener {
        void onLoginFail(String reason);
    }

    public interface OnGetUrsCookieListener {
        void onSuccess(String cookie);

        void onFailure(String msg);
    }

    public interface OnGetUserTicketListener {
        void onSuccess(String ticket);

        void onFailure(String msg);
    }

    /**
     * Guest binding and dialog finish need no action here. An SDK-side logout triggers a server
     * logout with no listener.
     */
    class MpayAuthCallback implements AuthenticationCallback {
        private MpayAuthCallback() {
        }

        @Override
        public void onLoginSuccess(User user) {
            handleLoginUser(user);
        }

        @Override
        public void onGuestBindSuccess(User user) {
        }

        @Override
        public void onDialogFinish() {

        }

        @Override
        public void onLogout(String reason) {
            requestLogout(null, "退出登录");
        }
    }
}
