/* Stand-in for the closed sign-in SDK com.netease.loginapi: names the request a callback answers. */
package com.netease.loginapi.expose;

public enum URSAPI {
    URS_LOGIN,
    AQUIRE_SMS_CODE,
    VERTIFY_SMS_CODE,
    CHECK_TOKEN,
    AQUIRE_WEB_TICKET,
    LOGOUT
}
