/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.util.SdkBase64. */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

public class SdkBase64 {

    /**
     * Base64 text of the bytes on one line; null stays null.
     */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
