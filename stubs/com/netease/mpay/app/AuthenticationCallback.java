/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the login events the SDK
 * reports to the app. */
package com.netease.mpay.app;

public interface AuthenticationCallback {
    void onLoginSuccess(User user);

    void onGuestBindSuccess(User user);

    void onDialogFinish();

    void onLogout(String reason);
}
