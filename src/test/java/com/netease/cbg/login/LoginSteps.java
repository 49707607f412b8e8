package com.netease.cbg.login;

import com.netease.cbg.AppDriver;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.UserData;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbg.urssdk.UrsAccountSetting;

/** Steps the app-driving tests share: signing in from Me as a user does, and a fresh app per test. */
public final class LoginSteps {
    private LoginSteps() {
    }

    /**
     * The tests of one class run in one JVM, where the app's singletons outlive a test: as on a
     * fresh install, they forget the last test's user, and the settings they hold point at this
     * test's server (set as the test-server screen sets it).
     */
    private static void freshInstall(AppDriver driver) {
        LoginInformation.getInstance().clearData();
        UrsAccountSetting.getInstance(driver.app).release();
        UserData.get().reset();
        DefaultSetting.getInstance().mString_TestServerUrl.setValue(driver.server.url());
        // the product an earlier test entered (the first test's app reads the preferences)
        ProductFactory product = ProductFactory.getCurrent();
        if (product != null) {
            product.getProductSetting().mString_TestServerUrl.setValue(driver.server.url());
        }
    }

    /** A fresh install (above), then the app started as a tap on its icon does. */
    public static AppDriver freshStart(AppDriver driver) {
        freshInstall(driver);
        return driver.start();
    }

    /** Me → login → mail login with the account and password → back to Me. */
    public static AppDriver signIn(AppDriver driver, String account, String password) {
        driver.tap("tv_me").tap("btn_login");
        if (driver.find("添加帐号") != null) {
            driver.tap("添加帐号");
        }
        return driver.tap("btn_login_urs").type("et_user", account).type("et_pwd", password).tap("btn_login").waitFor(1);
    }
}
