/* Stand-in for the closed sign-in SDK com.netease.loginapi: the result of a mail login. */
package com.netease.loginapi.expose.vo;

public class URSMailAccount {
    private final String username;
    private final String token;

    public URSMailAccount(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
