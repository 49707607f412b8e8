package com.netease.cbg.trade;

import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.UserData;
import com.netease.cbg.setting.DefaultSetting;
import com.netease.cbg.urssdk.UrsAccountSetting;

import java.util.List;

/** Steps the buy tests share: a fresh app, signing in, ordering an item from its detail. */
final class TradeSteps {
    private TradeSteps() {
    }

    /**
     * The tests of one class share a JVM, where the app's singletons outlive a test: as on a fresh
     * install they forget the last test's user, and the settings they hold point at this test's
     * server (as the test-server screen sets it).
     */
    static void freshInstall(AppDriver driver) {
        LoginInformation.getInstance().clearData();
        UrsAccountSetting.getInstance(driver.app).release();
        UserData.get().reset();
        DefaultSetting.getInstance().mString_TestServerUrl.setValue(driver.server.url());
        ProductFactory product = ProductFactory.getProduct("tx2");
        if (product != null) {
            product.getProductSetting().mString_TestServerUrl.setValue(driver.server.url());
        }
    }

    /** Starts a fresh app and signs in from Me with a mail account of the stand-in server. */
    static AppDriver startSignedIn() throws Exception {
        AppDriver driver = new AppDriver();
        freshInstall(driver);
        driver.start();
        driver.tap("tv_me").tap("btn_login").tap("btn_login_urs")
                .type("et_user", "alice@163.com").type("et_pwd", "secret1").tap("btn_login").waitFor(1);
        return driver.tap("tv_buyer");
    }

    /** Home → the listing shown as name → its detail → buy: the order screen. */
    static AppDriver openOrderScreen(AppDriver driver, String name) {
        return driver.tap(name).waitFor(1).tap("btn_buy");
    }

    /** The orders the stand-in server keeps (trade.orders). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> serverOrders(AppDriver driver) {
        synchronized (driver.server.state) {
            return (List<JsonObject>) driver.server.state.get("trade.orders");
        }
    }
}
