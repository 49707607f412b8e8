/* Stand-in for the closed sign-in SDK com.netease.loginapi: the answer to one request. */
package com.netease.loginapi.expose;

public interface URSAPICallback {
    /**
     * @param data the result: a URSMailAccount or URSAccount for a login, a WebTicket for a ticket,
     *             else null
     */
    void onSuccess(URSAPI api, Object data, Object extra);

    /**
     * @param data the error message
     */
    void onError(URSAPI api, int type, int code, Object data, Object extra);
}
