/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.network.NewBaseResponse:
 * the result code and description of a payment-server answer. */
package com.netease.epay.sdk.base.network;

public class NewBaseResponse {
    public String retcode;
    public String retdesc;

    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }
}
