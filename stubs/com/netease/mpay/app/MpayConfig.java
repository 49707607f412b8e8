/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the login options (bit flags
 * 1 = urs, 16 = mobile, 256 = weibo). The stand-in's sign-in page is the same for every option. */
package com.netease.mpay.app;

public class MpayConfig {
    int loginOptions = 1;

    public void setLoginOptions(int loginOptions) {
        this.loginOptions = loginOptions;
    }
}
