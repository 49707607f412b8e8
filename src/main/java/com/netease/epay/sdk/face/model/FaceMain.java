/* FaceMain: the
 * payment server's answer to faceDetect_main_info.htm. */
package com.netease.epay.sdk.face.model;

public class FaceMain {
    /**
     * True when the account has yet to set a short payment password.
     */
    public boolean isNeedSetShortPwd;
}
