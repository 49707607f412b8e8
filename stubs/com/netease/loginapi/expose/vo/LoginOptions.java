/* Stand-in for the closed sign-in SDK com.netease.loginapi: options of a login, by account type. */
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public enum AccountType {
        EMAIL,
        MOBILE
    }

    private final AccountType accountType;

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }
}
