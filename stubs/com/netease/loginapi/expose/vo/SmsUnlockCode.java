/* Stand-in for the closed sign-in SDK com.netease.loginapi: the text to send, and the number to send
 * it to, once the free SMS codes of a number are used up (error 411 of an SMS code request). */
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {
    private final String unlockCode;
    private final String number;

    public SmsUnlockCode(String unlockCode, String number) {
        this.unlockCode = unlockCode;
        this.number = number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    public String getNumber() {
        return number;
    }
}
