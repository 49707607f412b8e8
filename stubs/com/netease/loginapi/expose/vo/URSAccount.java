/* Stand-in for the closed sign-in SDK com.netease.loginapi: the result of a mobile login. */
package com.netease.loginapi.expose.vo;

public class URSAccount {
    private final String token;
    private final String majorAccount;
    private final String mobileAccount;

    public URSAccount(String token, String majorAccount, String mobileAccount) {
        this.token = token;
        this.majorAccount = majorAccount;
        this.mobileAccount = mobileAccount;
    }

    public String getToken() {
        return token;
    }

    public String getMajorAccount() {
        return majorAccount;
    }

    public String getMobileAccount() {
        return mobileAccount;
    }
}
