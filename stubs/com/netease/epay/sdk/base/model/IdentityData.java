/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.model.IdentityData: the
 * account's real-name record as the payment server answers it. */
package com.netease.epay.sdk.base.model;

public class IdentityData {
    public IdentityInfo identityInfo;

    public static class IdentityInfo {
        public String trueName;
    }
}
