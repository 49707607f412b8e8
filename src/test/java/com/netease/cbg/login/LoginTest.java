/*
 * Drives login from Me on a fresh app for each test. It covers mail and mobile sign-in with their
 * refused inputs, switching between and removing saved accounts, and logout. Logout is checked in
 * three places: LoginInformation, the server's session, and the app's cookie jar.
 */
package com.netease.cbg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.ProductMainActivity;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.urssdk.ui.activity.UrsLoginActivity;
import com.netease.cbgbase.net.cookie.HttpCookieManager;

import org.junit.Before;
import org.junit.Test;

import okhttp3.HttpUrl;

/** Log in (mail, mobile), switch and remove saved accounts, log out: from Me as a user does. */
public class LoginTest extends AppTestBase {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = LoginSteps.freshStart(appDriver());
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheCookies() {
        LoginSteps.signIn(driver, "alice@163.com", "secret1");
        HttpUrl url = HttpUrl.parse(driver.server.url() + "/cgi/");
        // After sign-in, the first cookie sent to the server's /cgi/ path is the NTES_SESS session
        // cookie.
        assertEquals("NTES_SESS", HttpCookieManager.getInstance().loadForRequest(url).get(0).name());

        // Logout asks first, so "确定" has to be tapped before the session ends.
        driver.tap("btn_logout").tap("确定").waitFor(1);
        assertFalse(LoginInformation.checkIsLogin());
        assertNotNull(driver.screen(), driver.find("btn_login"));
        assertNull(driver.server.state.get("user.urs"));
        // Logout also empties the cookies held for the server, not just the local login flag.
        assertTrue(HttpCookieManager.getInstance().loadForRequest(url).isEmpty());
    }

    /**
     * Log in by mail and by mobile (an empty password and a malformed SMS code refused), then switch
     * between the saved accounts and remove one.
     */
    @Test
    public void loginByMailAndByMobileThenSwitchAndRemoveSavedAccounts() {
        // with the password empty the login button stays off
        driver.tap("tv_me").tap("btn_login").tap("btn_login_urs").type("et_user", "alice@163.com").tap("btn_login");
        // With the password empty the button is disabled, so the tap does nothing and the screen
        // stays on UrsLoginActivity.
        assertFalse(driver.find("btn_login").isEnabled());
        assertTrue(driver.current() instanceof UrsLoginActivity);
        driver.type("et_pwd", "secret1").tap("btn_login").waitFor(1);
        assertTrue(driver.current() instanceof ProductMainActivity);
        assertEquals("alice@163.com", ((TextView) driver.find("tv_urs")).getText().toString());
        assertEquals("alice@163.com", driver.server.state.get("user.urs"));

        // After logout the login screen lists saved accounts, so "添加帐号" is needed to reach the
        // mobile form; the "确定" after btn_next dismisses a dialog.
        driver.tap("btn_logout").tap("确定").waitFor(1).tap("btn_login").tap("添加帐号").tap("btn_login_mobile")
                .type("et_phone", "13800000000").tap("btn_next").tap("确定");
        // An SMS code of "12ab" is refused with a toast, and the login screen stays in front.
        driver.type("et_pwd", "12ab").tap("btn_login");
        assertTrue(driver.screen().contains("toast: 验证码格式错误"));
        assertTrue(driver.current() instanceof UrsLoginActivity);
        // A six-digit code is accepted, and the phone number becomes the signed-in account.
        driver.type("et_pwd", "123456").tap("btn_login").waitFor(1);
        assertEquals("13800000000", ((TextView) driver.find("tv_urs")).getText().toString());
        assertEquals("13800000000", driver.server.state.get("user.urs"));

        // both accounts are saved: switch back to the first one, then remove it
        driver.tap("btn_logout").tap("确定").waitFor(1).tap("btn_login");
        assertTrue(driver.shownText().contains("13800000000"));
        // Tapping a saved account signs in again without a password.
        driver.tap("alice@163.com").waitFor(1);
        assertEquals("alice@163.com", LoginInformation.getLoginUrs());
        assertEquals("alice@163.com", driver.server.state.get("user.urs"));

        // "删除" switches the list into delete mode, btn_delete removes the entry, and "确认" confirms
        // it.
        driver.tap("btn_logout").tap("确定").waitFor(1).tap("btn_login").tap("删除").tap("btn_delete").tap("确认");
        String shown = driver.shownText();
        assertFalse(shown, shown.contains("alice@163.com"));
        assertTrue(shown, shown.contains("13800000000"));
    }
}
