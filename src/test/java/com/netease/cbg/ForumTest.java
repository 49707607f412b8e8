package com.netease.cbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.cbg.activities.ProductMainActivity;
import com.netease.forum.ForumApi;
import com.netease.forum.ForumSDKActivity;
import com.netease.forum.widget.RIdentifier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The forum: Me's forum row, and the post page's check of an empty post. */
public class ForumTest extends AppTestBase {

    @Test
    public void forumRowAsksTheForumsOwnHostAndShowsItsAlert() throws Exception {
        AppDriver driver = startApp();
        driver.tap("tv_me").tap("item_forum").waitFor(2);
        // the forum's config request goes to the host fixed in its code, which no setting changes
        // and which is not reachable here: the forum shows its alert and opens no page
        assertTrue(driver.current() instanceof ProductMainActivity);
        String shown = driver.shownText();
        assertTrue(shown, shown.contains("提示") && shown.contains("确定"));
    }

    @Test
    public void anEmptyPostIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        ForumApi.init(app);
        // a new thread (type 2) with neither title nor text
        Intent intent = new Intent(app, ForumSDKActivity.class).setAction("post").putExtra("type", 2);
        ForumSDKActivity activity = Robolectric.buildActivity(ForumSDKActivity.class, intent).setup().get();
        activity.findViewById(RIdentifier.id.netease_mpay__actionbar_manage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("标题不能为空。", ((TextView) alert.findViewById(RIdentifier.id.forum_sdk__alert_message)).getText().toString());
    }
}
