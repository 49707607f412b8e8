/*
 * Signs in as one buyer and checks that the appointed list shows that buyer's appointed items and
 * leaves out a listing that is not appointed, then opens one. It then logs out, signs in a second
 * buyer and checks that none of the first buyer's items appear.
 */
package com.netease.cbg.item;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.AppointedToMeActivity;
import com.netease.cbg.activities.EquipInfoActivity;

import org.junit.Test;

public class AppointedToMeTest extends AppTestBase {

    @Test
    public void listsTheItemsAppointedToTheBuyersRoles() throws Exception {
        AppDriver driver = SignIn.as(startApp(), "alice@163.com");
        driver.tap("指定给我的");
        assertTrue(driver.screen(), driver.current() instanceof AppointedToMeActivity);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("88级术士，双修满技能") && shown.contains("法术型灵宠 3技能"));
        // This listing is not appointed, so it must not appear.
        assertFalse(shown, shown.contains("85级剑客，全身紫装"));
        driver.tap("88级术士，双修满技能");
        assertTrue(driver.screen(), driver.current() instanceof EquipInfoActivity);

        // the roles are alice's: bob, another buyer, sees none of her appointed items
        driver.back().back().tap("btn_logout").tap("确定").waitFor(1);
        // bob's security card asked at B3 D2 A1
        SignIn.as(driver, "bob@163.com").type("mibao_value", "934537").tap("submit").tap("指定给我的");
        assertTrue(driver.screen(), driver.current() instanceof AppointedToMeActivity);
        shown = driver.shownText();
        assertFalse(shown, shown.contains("88级术士，双修满技能") || shown.contains("法术型灵宠 3技能"));
    }
}
