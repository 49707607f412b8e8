package com.netease.cbg.sale;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.cbg.AppDriver;

import java.lang.reflect.Method;

/** Steps the sale tests share: signing in from Me, a page's call to the app, a look at the listings. */
final class SaleSteps {
    private SaleSteps() {
    }

    /** Starts the app and signs in from Me with the sign-in screen; accepts the user agreement when asked. */
    static AppDriver signIn(String account) throws Exception {
        AppDriver driver = new AppDriver().start();
        driver.tap("tv_me").tap("btn_login").tap("btn_login_urs")
                .type("et_user", account).type("et_pwd", "secret1").tap("btn_login");
        if (driver.find("btn_right") != null) {
            driver.tap("btn_right");
        }
        return driver;
    }

    /** What the shown page's script does on a button: Android.loadMethod(method, json). */
    static void page(AppDriver driver, String method, String json) throws Exception {
        WebView web = webView(driver.current().getWindow().getDecorView());
        assertNotNull(driver.screen(), web);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method call = bridge.getClass().getDeclaredMethod("loadMethod", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, method, json);
        driver.waitFor(1);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
