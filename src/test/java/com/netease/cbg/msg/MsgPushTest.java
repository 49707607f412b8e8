/*
 * Tests push handling at two levels: a full start, which registers with PushManager and reports
 * its device id to the server, and broadcasts sent straight to the app's two push receivers. push
 * builds the intent NgPushReceiver reads, and notifications reads what Robolectric's
 * NotificationManager recorded. The logged-out test runs without an AppDriver and sets
 * LoginInformation itself. It clears the login in finally, so later tests start signed out even
 * when an assertion fails.
 */
package com.netease.cbg.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.activities.AdvertiseWebviewActivity;
import com.netease.cbg.activities.NotifyMessageActivity;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.receiver.NgPushMiuiReceiver;
import com.netease.cbg.receiver.NgPushReceiver;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.pushclient.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push: registration, token report, notifications and their targets. */
public class MsgPushTest extends AppTestBase {

    /** What the push stand-in's receiver takes: one delivered message. */
    static void push(Context context, String title, String msg, String ext) {
        // The explicit component means only NgPushReceiver gets the broadcast; ext carries the
        // message's JSON, whose type picks how it is handled.
        context.sendBroadcast(new Intent(context, NgPushReceiver.class)
                .putExtra("title", title).putExtra("msg", msg).putExtra("ext", ext));
    }

    static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void tokenIsReportedAndPushesOpenTheirTargets() throws Exception {
        AppDriver driver = appDriver();
        // the user granted the storage permission earlier
        shadowOf(driver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start();
        String token = PushManager.getDevId();
        assertFalse(token.isEmpty());
        // The server keeps the token under a key ending in the phone serial, so the check is per
        // device.
        assertEquals(token, driver.server.state.get("msg.push.token." + CbgAppUtil.getPhoneSerial(driver.app)));

        push(driver.app, "系统公告", "维护通知", "{\"type\":1,\"broadcast_type\":5,\"product\":\"tx2\",\"detail\":\"今晚维护两小时\"}");
        driver.waitFor(0.5);
        List<Notification> shown = notifications(driver.app);
        assertEquals(1, shown.size());
        // its tap starts the launcher activity with the target on top
        Intent[] tap = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        // getSavedIntents returns the stack the PendingIntent starts: the launcher at index 0 and
        // the target at index 1, hence length 2.
        assertEquals(2, tap.length);
        assertEquals(NotifyMessageActivity.class.getName(), tap[1].getComponent().getClassName());
        // Robolectric's PendingIntent only records its intents, so the tap is replayed by starting
        // the target intent by hand.
        driver.app.startActivity(tap[1]);
        driver.waitFor(0.5);
        assertTrue(driver.current() instanceof NotifyMessageActivity);
        assertTrue(driver.shownText().contains("今晚维护两小时"));

        // the other channel: the system showed it, the tap comes to NgPushMiuiReceiver
        driver.app.sendBroadcast(new Intent(driver.app, NgPushMiuiReceiver.class).putExtra("title", "活动")
                .putExtra("content", "{\"type\":1,\"broadcast_type\":2,\"url\":\"https://cbg.example/tx2/act.html\"}"));
        // Idling delivers the broadcast; this receiver starts an activity instead of posting a
        // notification, so peekNextStartedActivity finds it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent target = shadowOf(driver.app).peekNextStartedActivity();
        assertEquals(AdvertiseWebviewActivity.class.getName(), target.getComponent().getClassName());
        // The url field inside the content JSON is passed to the target as its "url" extra.
        assertEquals("https://cbg.example/tx2/act.html", target.getStringExtra("url"));
    }

    @Test
    public void userMessageIsNotShownWhenLoggedOut() {
        Context app = RuntimeEnvironment.getApplication();
        push(app, "站内信", "您有新的站内信", "{\"type\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        // A type 2 message while nobody is signed in posts no notification at all.
        assertTrue(notifications(app).isEmpty());
        // Any saved login is enough for the identical push to be shown.
        LoginInformation.getInstance().saveLogin("player@example.com");
        try {
            push(app, "站内信", "您有新的站内信", "{\"type\":2}");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, notifications(app).size());
        } finally {
            LoginInformation.getInstance().clearLogin();
        }
    }
}
