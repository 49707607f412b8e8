/* Stand-in for the closed game-account login SDK com.netease.mpay.app: the register loader page is
 * the stand-in's plain sign-in page; the register type it is given is not used. */
package com.netease.mpay.app;

public class UrsRegisterLoaderHandler extends LoginNewHandler {
    public UrsRegisterLoaderHandler(MpayApiActivity activity, String type) {
        super(activity, "注册通行证");
    }
}
