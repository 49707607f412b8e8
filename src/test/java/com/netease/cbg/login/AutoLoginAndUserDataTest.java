/*
 * Covers two paths on a freshly installed app. The first is launching LoadingActivity with the
 * game's auto-login token, which signs in through /cgi/auto_login and lands on
 * ProductMainActivity. The second is the user data fetched after a normal sign-in: it gives Me its
 * message count and shows a payment-reminder banner for an unpaid order whose pay window is nearly
 * over.
 */
package com.netease.cbg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.LoadingActivity;
import com.netease.cbg.R;
import com.netease.cbg.activities.EmbedFragmentActivity;
import com.netease.cbg.activities.ProductMainActivity;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.UserData;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The game's auto-login launch, and the user data behind Me's counts and the unpaid-order banner. */
public class AutoLoginAndUserDataTest extends AppTestBase {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // Each test starts from cleared singletons and a new app, so a login from an earlier test
        // cannot carry over.
        driver = LoginSteps.freshStart(appDriver());
    }

    @Test
    public void aLaunchWithTheGamesTokenLogsIn() {
        driver.open(new Intent(driver.app, LoadingActivity.class).putExtra(LoadingActivity.KEY_AUTO_LOGIN_TOKEN, "GT-alice-0001"));
        driver.waitFor(4);
        assertTrue(driver.server.requests.toString(), driver.server.requests.contains("/cgi/auto_login"));
        // The client's stored account and the server's session must agree on the account the token
        // belongs to.
        assertEquals("alice@163.com", LoginInformation.getLoginUrs());
        assertEquals("alice@163.com", driver.server.state.get("user.urs"));
        assertTrue(driver.screen(), driver.current() instanceof ProductMainActivity);
    }

    @Test
    public void userDataShowsCountsOnMeAndTheUnpaidOrderBanner() {
        LoginSteps.signIn(driver, "alice@163.com", "secret1");
        // The test server's user data for alice gives a message count of 3.
        assertEquals("3", ((TextView) driver.find("tv_message_num")).getText().toString());

        // an order whose pay window ends in about 305 s: the banner comes 5 minutes before
        driver.server.state.put("trade.pay_seconds", 305);
        Map<String, String> params = new HashMap<>();
        params.put("equipid", "1001");
        params.put("serverid", "101");
        // The order is created through the app's own HTTP client; its answer is ignored.
        ProductFactory.getCurrent().Http.get("user_trade.py?act=add_order", params, new CbgAsyncHttpResponseHandler(driver.current()) {
            @Override
            public void onSuccess(JSONObject result) {
            }
        });
        // The test moves to another screen so the banner has a toolbar to drop under.
        driver.tap("我的收藏");
        UserData.get().requestUpdate(driver.current());
        // 305 s of pay window minus the 5-minute lead leaves about 5 s before the banner is due,
        // so waiting 7 covers it.
        driver.waitFor(7);
        // the banner drops down under the screen's toolbar
        PopupWindow banner = shadowOf(driver.app).getLatestPopupWindow();
        assertTrue(banner != null && banner.isShowing());
        TextView title = (TextView) banner.getContentView().findViewById(R.id.tv_title);
        assertEquals("支付提醒", title.getText().toString());
        // Tapping the banner's main layout opens an EmbedFragmentActivity.
        banner.getContentView().findViewById(R.id.layout_notification_main).performClick();
        driver.waitFor(1);
        assertTrue(driver.screen(), driver.current() instanceof EmbedFragmentActivity);
    }
}
