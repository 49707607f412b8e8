/* Stand-in for the closed captcha SDK com.netease.nis.captcha: what a Captcha tells its user. */
package com.netease.nis.captcha;

public interface CaptchaListener {
    /**
     * The captcha window is up.
     */
    void onReady(boolean display);

    void closeWindow();

    /**
     * @param result   "true" when passed, else "false"
     * @param validate the proof to send to the server; empty when not passed
     */
    void onValidate(String result, String validate, String msg);

    void onError(String msg);

    void onCancel();
}
