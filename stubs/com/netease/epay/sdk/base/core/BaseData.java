/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.core.BaseData: what the
 * running pay session knows about the account. */
package com.netease.epay.sdk.base.core;

public class BaseData {
    /**
     * Whether the account has a short payment password.
     */
    public static boolean hasShortPwd;
}
