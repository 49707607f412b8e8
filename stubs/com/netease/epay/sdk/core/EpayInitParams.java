/* Stand-in for the closed payment SDK com.netease.epay.sdk: the account and the server's signed pay
 * arguments for the next flow. */
package com.netease.epay.sdk.core;

public class EpayInitParams {
    private final UserCredentials credentials;
    /** The server's pay arguments (JSON: orderId, amount, notifyUrl). */
    final String args;
    private final String sign;

    public EpayInitParams(UserCredentials credentials, String args, String sign) {
        this.credentials = credentials;
        this.args = args;
        this.sign = sign;
    }
}
