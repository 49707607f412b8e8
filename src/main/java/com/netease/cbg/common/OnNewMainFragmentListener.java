package com.netease.cbg.common;

/**
 * Host activity calls that fragments use for login, logout and Mpay access.
 */
public interface OnNewMainFragmentListener {
    void onLogin(MpayWraper.OnMpayLoginListener listener, String identifier);

    void onLogout(MpayWraper.OnMpayLogoutListener listener);

    void onGameSelected(String game);

    MpayWraper getMpayWraper();

}
