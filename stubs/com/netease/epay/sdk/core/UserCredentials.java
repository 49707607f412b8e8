/* Stand-in for the closed payment SDK com.netease.epay.sdk: the signed-in account a flow pays from. */
package com.netease.epay.sdk.core;

public class UserCredentials {
    private final String token;
    private final String devId;
    private final String key;

    private UserCredentials(String token, String devId, String key) {
        this.token = token;
        this.devId = devId;
        this.key = key;
    }

    public static UserCredentials initWithToken(String token, String devId, String key) {
        return new UserCredentials(token, devId, key);
    }
}
