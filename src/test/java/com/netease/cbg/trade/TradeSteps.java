package com.netease.cbg.trade;

import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.login.LoginSteps;

import java.util.List;

/** Steps the buy tests share: a fresh app, signing in, ordering an item from its detail. */
final class TradeSteps {
    private TradeSteps() {
    }

    /** Starts a fresh app and signs in from Me with a mail account of the stand-in server. */
    static AppDriver startSignedIn(AppDriver driver) {
        LoginSteps.freshStart(driver);
        return LoginSteps.signIn(driver, "alice@163.com", "secret1").tap("tv_buyer");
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
