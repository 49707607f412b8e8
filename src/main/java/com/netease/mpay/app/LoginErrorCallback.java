/*
 * Callback that receives an integer code when login fails.
 */
package com.netease.mpay.app;

public interface LoginErrorCallback {
    void onLoginError(int errorCode);
}
