/* Stand-in for the closed sign-in SDK com.netease.loginapi: a global hook offered every error
 * before the request's own callback. */
package com.netease.loginapi.expose;

import android.content.Context;

public interface URSErrorHandler {
    /**
     * The error types it takes, as a mask of bit flags.
     */
    int getErrorType();

    /**
     * Returns true when it has dealt with the error; the request's callback is then not called.
     */
    boolean handle(Context context, URSAPI api, int type, int code, Object data);
}
