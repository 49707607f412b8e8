package com.netease.cbg.sale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;
import com.netease.cbg.login.LoginSteps;

/** Steps the sale tests share: signing in from Me, a look at the listings. */
final class SaleSteps {
    private SaleSteps() {
    }

    /** Signs in from Me with the sign-in screen; accepts the user agreement when asked. */
    static AppDriver signIn(AppDriver driver, String account) {
        LoginSteps.signIn(driver, account, "secret1");
        if (driver.find("btn_right") != null) {
            driver.tap("btn_right");
        }
        return driver;
    }

    /** The stand-in server's listing of the item, or null when it is not on sale there. */
    static JsonObject listing(AppDriver driver, String equipid) {
        for (JsonElement e : driver.server.data().getAsJsonArray("equips")) {
            if (e.getAsJsonObject().get("equipid").getAsString().equals(equipid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
