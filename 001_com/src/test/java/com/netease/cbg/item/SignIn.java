package com.netease.cbg.item;

import com.netease.cbg.AppDriver;

/** Signs in from Me with the mail account form, as a user does. */
final class SignIn {
    private SignIn() {
    }

    static AppDriver as(AppDriver driver, String account) {
        driver.tap("tv_me").tap("btn_login").tap("btn_login_urs");
        driver.type("et_user", account).type("et_pwd", "secret1").tap("btn_login").waitFor(2);
        return driver;
    }
}
