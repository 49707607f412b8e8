package com.netease.cbg;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app-driving test classes share: the Robolectric runner and this test's app, whose
 * stand-in server stops after the test. A class's tests share the app's singletons, which keep
 * the first app's context: classes that start the app in more than one test make it fresh first
 * (see login.LoginSteps.freshStart).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private AppDriver driver;

    /** This test's driver: its stand-in server runs, the app is not started yet. */
    protected AppDriver appDriver() throws Exception {
        if (driver == null) {
            driver = new AppDriver();
        }
        return driver;
    }

    /** Starts the app as a tap on its icon does. */
    protected AppDriver startApp() throws Exception {
        return appDriver().start();
    }

    @After
    public void stopApp() {
        if (driver != null) {
            driver.stop();
        }
    }

    /** The first view of the type under root (root itself included), shown or not. */
    public static <T> T firstView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
