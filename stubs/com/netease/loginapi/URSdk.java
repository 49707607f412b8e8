/* Stand-in for the closed sign-in SDK com.netease.loginapi: keeps the app's keys and answers each
 * request through the attached callback, later on the main thread. A non-empty account with a
 * non-empty password or SMS code signs in; empty input is refused with error 401. */
package com.netease.loginapi;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.expose.vo.WebTicket;

import java.util.ArrayList;
import java.util.List;

public class URSdk {
    /**
     * Code of every refusal: a required value is missing. Each error matcher of the login screens
     * knows it.
     */
    private static final int ERROR_CODE_PARAM = 401;
    /**
     * Error types are bit flags; a handler takes the types in its getErrorType() mask. This stand-in
     * only fails on its own input checks.
     */
    private static final int ERROR_TYPE_INPUT = 1;

    private static final List<URSErrorHandler> errorHandlers = new ArrayList<>();
    private static Context appContext;

    public static void addGlobalErrorHandler(URSErrorHandler handler) {
        errorHandlers.add(handler);
    }

    public static void createAPI(Context context, String appId, String appKey, String appSecret) {
        appContext = context;
        NEConfig.set(appId, appKey);
    }

    public static Request attach(URSAPICallback callback) {
        return new Request(callback);
    }

    /**
     * One request bound to its callback. Each call answers once, posted to the main thread.
     */
    public static class Request {
        private final URSAPICallback callback;

        Request(URSAPICallback callback) {
            this.callback = callback;
        }

        /**
         * Mail login: the answer is a URSMailAccount.
         */
        public void requestURSLogin(String account, String password) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                fail(URSAPI.URS_LOGIN, "account or password is empty");
            } else {
                succeed(URSAPI.URS_LOGIN, new URSMailAccount(account, tokenFor(account)));
            }
        }

        /**
         * Mobile login with a password: the answer is a URSAccount.
         */
        public void requestURSLogin(String mobile, String password, LoginOptions options) {
            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
                fail(URSAPI.URS_LOGIN, "mobile or password is empty");
            } else {
                succeed(URSAPI.URS_LOGIN, new URSAccount(tokenFor(mobile), mobile, mobile));
            }
        }

        /**
         * Nothing is sent; any non-empty number is told the code is on its way.
         */
        public void aquireSmsCode(String mobile) {
            if (TextUtils.isEmpty(mobile)) {
                fail(URSAPI.AQUIRE_SMS_CODE, "mobile is empty");
            } else {
                succeed(URSAPI.AQUIRE_SMS_CODE, null);
            }
        }

        /**
         * Mobile login with an SMS code: any non-empty code is taken.
         */
        public void vertifySmsCode(String mobile, String code, LoginOptions options) {
            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
                fail(URSAPI.VERTIFY_SMS_CODE, "mobile or code is empty");
            } else {
                succeed(URSAPI.VERTIFY_SMS_CODE, new URSAccount(tokenFor(mobile), mobile, mobile));
            }
        }

        public void requestCheckToken(LoginOptions.AccountType accountType, String token) {
            if (accountType == null || TextUtils.isEmpty(token)) {
                fail(URSAPI.CHECK_TOKEN, "account type or token is empty");
            } else {
                succeed(URSAPI.CHECK_TOKEN, null);
            }
        }

        /**
         * The ticket URL is the given URL with the token added as its "ticket" parameter.
         */
        public void aquireWebTicket(String url, String errorUrl, String domain, String token) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
                fail(URSAPI.AQUIRE_WEB_TICKET, "url or token is empty");
            } else {
                String ticketUrl = url + (url.contains("?") ? "&" : "?") + "ticket=" + Uri.encode(token);
                succeed(URSAPI.AQUIRE_WEB_TICKET, new WebTicket(ticketUrl));
            }
        }

        public void requestLogout(String token) {
            if (TextUtils.isEmpty(token)) {
                fail(URSAPI.LOGOUT, "token is empty");
            } else {
                succeed(URSAPI.LOGOUT, null);
            }
        }

        private void succeed(final URSAPI api, final Object data) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(api, data, null);
                }
            });
        }

        /**
         * A global handler whose mask takes the error type may handle it; then the request's own
         * callback is not called.
         */
        private void fail(final URSAPI api, final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (URSErrorHandler handler : errorHandlers) {
                        if ((handler.getErrorType() & ERROR_TYPE_INPUT) != 0
                                && handler.handle(appContext, api, ERROR_TYPE_INPUT, ERROR_CODE_PARAM, message)) {
                            return;
                        }
                    }
                    callback.onError(api, ERROR_TYPE_INPUT, ERROR_CODE_PARAM, message, null);
                }
            });
        }
    }

    private static String tokenFor(String account) {
        return "token-" + account;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
