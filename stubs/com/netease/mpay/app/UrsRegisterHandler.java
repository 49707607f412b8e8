/* Stand-in for the closed game-account login SDK com.netease.mpay.app: this page of the SDK is the
 * stand-in's plain sign-in page under its own title. */
package com.netease.mpay.app;

public class UrsRegisterHandler extends LoginNewHandler {
    public UrsRegisterHandler(MpayApiActivity activity) {
        super(activity, "注册通行证");
    }
}
