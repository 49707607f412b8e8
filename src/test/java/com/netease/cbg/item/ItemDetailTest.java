package com.netease.cbg.item;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.cbg.AppDriver;
import com.netease.cbg.AppTestBase;
import com.netease.cbg.R;
import com.netease.cbg.activities.EquipDescItemActivity;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.SinglePageActivity;
import com.netease.cbg.dialog.MultiWebDialog;
import com.netease.cbg.fragments.EquipDescScrollView;
import com.netease.cbg.models.Equip;
import com.netease.cbgbase.web.CustomWebView;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** An item's detail, its description pages and a share link, signed out. */
public class ItemDetailTest extends AppTestBase {
    private AppDriver driver;

    @Test
    public void listingOpensItsDetailItsDescriptionPagesAndAShareLinkTheSameItem() throws Exception {
        driver = startApp();
        // a role: buyer bar, the description as role.html in the product's tabs
        driver.tap("85级剑客，全身紫装");
        assertTrue(driver.screen(), driver.current() instanceof EquipInfoActivity);
        String shown = driver.shownText();
        for (String text : new String[]{"剑客", "等级 85", "2688", "上架中", "36人收藏", "上架时间：2024-05-01 12:00:00",
                "立即购买", "还价", "基本信息", "技能"}) {
            assertTrue(text + "\n" + shown, shown.contains(text));
        }
        WebView tab = webViews(driver.current().getWindow().getDecorView()).get(0);
        assertTrue(lastUrl(tab), lastUrl(tab).contains("tx2/www/role.html"));
        // a tap on a section of its tab page opens a dialog of pages (role.html's call to ShowDialogWebHook)
        callPage(tab, "show_dialog", "{\"index\":1,\"height\":\"60%\",\"pages\":[{\"file\":\"role.html\",\"data\":{\"desc\":\"x\",\"index\":0}},"
                + "{\"file\":\"role.html\",\"data\":{\"desc\":\"x\",\"index\":1}}]}");
        assertTrue(((EquipInfoActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("multi_web") instanceof MultiWebDialog);
        driver.back().back();

        // an equipment: equip_desc.html, whose page opens the other description pages (EquipDetailWebHook):
        // a page of its own, and its sections paged (equip_desc.html's call on a tap on a section)
        driver.tap("攻击+320 暴击+5%");
        WebView desc = driver.current().findViewById(R.id.equip_desc_webview);
        assertTrue(lastUrl(desc), lastUrl(desc).contains("tx2/www/equip_desc.html"));
        callPage(desc, "show_single_page", "{\"file\":\"equip_desc.html\",\"param\":{\"desc\":\"攻击+320\"},\"title\":\"属性\"}");
        assertTrue(driver.screen(), driver.current() instanceof SinglePageActivity);
        driver.back();
        callPage(desc, "show_equips_desc", "{\"index\":1,\"descs\":[{\"title\":\"甲\",\"file\":\"equip_desc.html\",\"desc\":\"a\"},"
                + "{\"title\":\"乙\",\"file\":\"equip_desc.html\",\"desc\":\"b\"}]}");
        assertTrue(driver.screen(), driver.current() instanceof EquipDescScrollView);
        driver.back().back();

        // a pet: its sections as a menu, each opening pet.html
        EquipInfoActivity.showEquip(driver.current(), equip(101, "T21010014"));
        driver.waitFor(2).tap("属性");
        assertTrue(driver.screen(), driver.current() instanceof EquipDescItemActivity);
        WebView pet = webViews(driver.current().getWindow().getDecorView()).get(0);
        assertTrue(lastUrl(pet), lastUrl(pet).contains("tx2/www/pet.html"));

        // a share link opens its item from the start
        driver.open(new Intent(Intent.ACTION_VIEW, Uri.parse("cbg://share/equip_detail?product=tx2&serverid=102&game_ordersn=T21020004"))
                .setPackage(driver.app.getPackageName()));
        driver.waitFor(3);
        assertTrue(driver.screen(), driver.current() instanceof EquipInfoActivity);
        assertTrue(driver.shownText(), driver.shownText().contains("88级术士，双修满技能"));
    }

    private static Equip equip(int serverid, String gameOrdersn) {
        Equip equip = new Equip();
        equip.product = "tx2";
        equip.serverid = serverid;
        equip.game_ordersn = gameOrdersn;
        return equip;
    }

    private static String lastUrl(WebView view) {
        return String.valueOf(shadowOf(view).getLastLoadedUrl());
    }

    /** The web views shown under a view, in order. */
    private static List<WebView> webViews(View root) {
        List<WebView> found = new ArrayList<>();
        if (root instanceof WebView) {
            found.add((WebView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(webViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** A call of the page's script to the app: Android.loadMethod(name, json). */
    private void callPage(WebView view, String method, String json) throws Exception {
        assertTrue(view instanceof CustomWebView);
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        Method loadMethod = bridge.getClass().getMethod("loadMethod", String.class, String.class);
        loadMethod.setAccessible(true);
        loadMethod.invoke(bridge, method, json);
        driver.waitFor(2);
    }
}
