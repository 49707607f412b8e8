/*
 * Registers a role for sale as a seller with no bound phone. It answers the sale page's web call,
 * chooses a role, binds a phone when the app asks, and then confirms. It ends by checking that the
 * sale page is skipped the next time, because of the not_remind flag sent in the web call.
 */
package com.netease.cbg.sale;

import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.BindNewMobile;
import com.netease.cbg.activities.ChooseRegisterRoleActivity;
import com.netease.cbg.activities.MyRegisterActivity;
import com.netease.cbg.activities.RegisterRoleSuccessActivity;

import org.junit.Test;

/** Register a role for sale: the sale page, choose a role, bind a phone when asked, confirm. */
public class SaleRegisterTest extends AppTestBase {

    @Test
    public void roleIsRegisteredOnceAPhoneIsBound() throws Exception {
        AppDriver driver = SaleSteps.signIn(startApp(), "seller@163.com");
        driver.tap("我的登记");
        assertTrue(driver.current() instanceof MyRegisterActivity);
        driver.tap("tv_register");
        // not_remind set to 1 both moves on to role choice and stops the sale page from showing
        // again, as checked at the end.
        driver.web("showSaleProcess", "{\"not_remind\":1}");
        assertTrue(driver.screen(), driver.current() instanceof ChooseRegisterRoleActivity);
        // The list already holds a role that has been registered.
        assertTrue(driver.shownText().contains("已登记"));

        driver.tap("西窗剪烛").tap("tv_confirm").tap("tv_confirm_register");
        // Registering without a bound phone stops at this prompt instead of registering.
        assertTrue(driver.shownText().contains("需绑定手机号"));
        driver.tap("绑定手机");
        assertTrue(driver.screen(), driver.current() instanceof BindNewMobile);
        // waitFor(1) lets the bind finish and the app resend the registration before the screen is
        // checked.
        driver.type("edit_text_mobile", "13800006601").tap("btn_send_sms_code")
                .type("edit_text_sms_code", "006601").tap("action_finish").waitFor(1);

        // back from binding, the registration is sent again
        assertTrue(driver.screen(), driver.current() instanceof RegisterRoleSuccessActivity);
        driver.tap("tv_confirm");
        String registering = driver.shownText();
        // After confirming, the chosen role appears in the list with the registering state.
        assertTrue(registering, registering.contains("西窗剪烛") && registering.contains("登记中"));

        // the sale page is not shown again
        driver.tap("tv_register");
        // Because of the earlier not_remind, tv_register goes straight to role choice.
        assertTrue(driver.current() instanceof ChooseRegisterRoleActivity);
    }
}
