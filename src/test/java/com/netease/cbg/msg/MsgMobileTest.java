/*
 * Walks one account through the phone screens in order: bind, report the number lost, cancel the
 * report, unbind, then bind the earlier number again. The send-code button's countdown is driven
 * by advancing Robolectric's paused main looper rather than by waiting. smsRequests counts the
 * bind-code requests the server saw. Each stage starts from the screen the last one left, so the
 * order of steps can't change.
 */
package com.netease.cbg.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.LostMobile;
import com.netease.cbg.activities.BindNewMobile;
import com.netease.cbg.activities.MobileServiceActivity;
import com.netease.cbg.activities.UnBindMobile;
import com.netease.cbg.login.LoginSteps;

import org.junit.Test;

import java.time.Duration;

/**
 * Phone binding: bind with an SMS code (sent once within its wait), report lost and cancel,
 * unbind, bind the earlier number again. The stand-in's code is the last six
 * digits of the number.
 */
public class MsgMobileTest extends AppTestBase {

    /**
     * Counts exact matches of the bind-SMS path in the server's request log, so every send,
     * including a repeat, adds one.
     */
    private static long smsRequests(AppDriver driver) {
        return driver.server.requests.stream().filter(r -> r.equals("/cgi/mobile/send_bind_sms")).count();
    }

    @Test
    public void bindReportLostUnbindAndBindAgain() throws Exception {
        AppDriver driver = LoginSteps.signIn(startApp(), "alice@163.com", "secret1").tap("item_phone_service");
        assertTrue(driver.current() instanceof BindNewMobile);
        driver.type("edit_text_mobile", "13812345678").tap("btn_send_sms_code");
        assertTrue(driver.shownText().contains("秒后重新发送"));
        // no second code within the 60 s wait: the button stays disabled until it ends
        assertFalse(driver.find("btn_send_sms_code").isEnabled());
        // Advancing 58 s, still inside the 60 s wait, runs the countdown's posted ticks without
        // reaching its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertFalse(driver.find("btn_send_sms_code").isEnabled());
        // Three more seconds make 61 s, just past the wait, so the button must now be enabled; the
        // 58/61 split brackets the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(driver.find("btn_send_sms_code").isEnabled());
        // One request after the whole wait shows the countdown itself sends nothing.
        assertEquals(1, smsRequests(driver));
        driver.type("edit_text_sms_code", "345678").tap("action_finish");
        assertTrue(driver.current() instanceof MobileServiceActivity);
        // The number is shown masked, keeping the first three and last four digits: 13812345678
        // becomes 138****5678.
        assertTrue(driver.shownText().contains("138****5678"));

        driver.tap("item_lost_mobile");
        assertTrue(driver.current() instanceof LostMobile);
        driver.type("edit_text_mobile", "13987654321").tap("btn_send_sms_code")
                .type("edit_text_sms_code", "654321").tap("action_finish");
        // The same masking applies to the new number, so 13987654321 shows as 139****4321.
        assertTrue(driver.shownText().contains("您的新手机号为 139****4321"));
        driver.tap("btn_cancel_lost_mobile");
        assertTrue(driver.shownText().contains("解绑手机"));

        driver.tap("item_unbind_mobile");
        assertTrue(driver.current() instanceof UnBindMobile);
        // The unbind screen's code field has its own id, edit_txt_sms_code, not the bind screens'
        // edit_text_sms_code.
        driver.tap("btn_send_sms_code").type("edit_txt_sms_code", "345678").tap("action_finish");
        assertTrue(driver.shownText().contains("是否继续使用此号码"));
        // Choosing the earlier number needs no new code, and the masked 138****5678 and the
        // report-lost row return.
        driver.tap("btn_bind_default_mobile");
        assertTrue(driver.shownText().contains("138****5678"));
        assertTrue(driver.shownText().contains("挂失手机"));
    }
}
