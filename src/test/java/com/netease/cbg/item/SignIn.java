package com.netease.cbg.item;

import com.netease.cbg.AppDriver;
import com.netease.cbg.login.LoginSteps;

/** Signs in from Me with the mail account form, as a user does. */
final class SignIn {
    private SignIn() {
    }

    static AppDriver as(AppDriver driver, String account) {
        return LoginSteps.signIn(driver, account, "secret1").waitFor(1);
    }
}
