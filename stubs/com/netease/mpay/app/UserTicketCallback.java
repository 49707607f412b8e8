/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the answer of a ticket
 * request. */
package com.netease.mpay.app;

public interface UserTicketCallback {
    void onSuccess(String ticket);

    void onFailure(int errorCode, String errorMsg);
}
