/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the signed-in user the
 * stand-in MpayApi hands out (device id, account id, session token). */
package com.netease.mpay.app;

public class User {
    public String devId;
    public String uid;
    public String token;

    User(String devId, String uid, String token) {
        this.devId = devId;
        this.uid = uid;
        this.token = token;
    }
}
