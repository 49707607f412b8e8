package com.netease.cbg.sale;

import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.BindCardTipActivity;
import com.netease.cbg.activities.RegisterRoleSuccessActivity;
import com.netease.epay.sdk.core.EpayHelper;

import org.junit.After;
import org.junit.Test;

/** Register a role for sale without an active payment account: bind a card when asked. */
public class SaleRegisterCardTest extends AppTestBase {
    @After
    public void answerUnpaidAgain() {
        EpayHelper.setPaidForTest(false);
    }

    @Test
    public void roleIsRegisteredOnceACardIsBound() throws Exception {
        AppDriver driver = SaleSteps.signIn(startApp(), "newseller@163.com");
        driver.tap("我的登记").tap("tv_register");
        driver.web("showSaleProcess", "{\"not_remind\":1}");
        driver.tap("初出茅庐").tap("tv_confirm").tap("tv_confirm_register");
        assertTrue(driver.screen(), driver.current() instanceof BindCardTipActivity);
        // the payment stand-in answers not bound: the screen stays
        driver.tap("tv_to_bind").waitFor(1);
        assertTrue(driver.current() instanceof BindCardTipActivity);

        // bound: the server learns of the card, and back from binding the registration is sent again
        EpayHelper.setPaidForTest(true);
        driver.tap("tv_to_bind").waitFor(2);
        assertTrue(driver.screen(), driver.current() instanceof RegisterRoleSuccessActivity);
    }
}
