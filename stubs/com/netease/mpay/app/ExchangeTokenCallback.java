/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the answer of a token
 * exchange. */
package com.netease.mpay.app;

public interface ExchangeTokenCallback {
    void onSuccessed(User user);

    void onFailed(String reason);
}
