package com.netease.cbg.item;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cbg.AppDriver;
import com.netease.cbg.activities.AppointedToMeActivity;
import com.netease.cbg.activities.EquipInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppointedToMeTest {
    private AppDriver driver;

    @After
    public void stopServer() {
        if (driver != null) {
            driver.stop();
        }
    }

    @Test
    public void listsTheItemsAppointedToTheBuyersRoles() throws Exception {
        driver = SignIn.as(new AppDriver().start(), "alice@163.com");
        driver.tap("指定给我的");
        assertTrue(driver.screen(), driver.current() instanceof AppointedToMeActivity);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("88级术士，双修满技能") && shown.contains("法术型灵宠 3技能"));
        assertFalse(shown, shown.contains("85级剑客，全身紫装"));
        driver.tap("88级术士，双修满技能");
        assertTrue(driver.screen(), driver.current() instanceof EquipInfoActivity);
    }
}
