/*
 * Turns a click on an advertise view into a page jump whose target is chosen by advertise.type: an
 * in-app web page, the system browser, a game detail screen, an installed app, or the main screen
 * keyed by a product. For the go_to_app type, a package that is not installed sends control to
 * handleWebUrlJump, which offers the webview, browser and game_detail choices again using webUrl
 * and webUrlOpenType instead of type and url. Both methods first offer the call to the static
 * thunder hook through ThunderUtil.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.netease.cbg.activities.AdvertiseWebviewActivity;
import com.netease.cbg.activities.CbgAdvertiseGameDetailActivity;
import com.netease.cbg.activities.NewMainActivity;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Advertise;
import com.netease.cbgbase.net.HttpClient;
import com.netease.cbgbase.net.request.HttpRequest;

/**
 * Opens the advertise target chosen by advertise.type. The callback fires only after a jump
 * actually starts.
 */
public class AdvertiseClickListener implements View.OnClickListener {

    /**
     * Static, so one hook is shared by every listener instance; while it is null both methods run
     * their normal bodies.
     */
    public static Thunder thunder;
    /**
     * Used both to start activities and to reach the PackageManager.
     */
    private Context context;
    /**
     * Read on every click rather than copied, so fields changed after construction affect later
     * clicks.
     */
    private Advertise advertise;
    /**
     * May be null; each call site checks it before use.
     */
    private PageJumpCallBack callBack;

    /**
     * Invoked after startActivity in the webview, browser, game_detail and go_to_app branches, and
     * in their webUrl fallbacks.
     */
    public interface PageJumpCallBack {
        void pageJumpCallBack();
    }

    /**
     * No argument is checked here; a null callBack just means no notification.
     */
    public AdvertiseClickListener(Context context, Advertise advertise, PageJumpCallBack callBack) {
        this.context = context;
        this.advertise = advertise;
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // When thunder is set and canDrop accepts the call, ThunderUtil handles it and the body
        // below is skipped. Each method passes its own number.
        if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 909)) {
            ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 909);
            return;
        }
        // Types are matched by exact, case-sensitive string comparison; a type matching no branch
        // makes the click do nothing.
        if (advertise.type.equals("donothing")) {
            // do nothing
        } else if (advertise.type.equals("webview")) {
            // A blank url ends the click with no jump and no callback.
            if (advertise.url == null || advertise.url.trim().equals("")) {
                return;
            }
            // The title and the url travel to the web view screen as the "title" and "url" extras.
            Intent intent = new Intent(context, AdvertiseWebviewActivity.class);
            intent.putExtra("title", advertise.title);
            intent.putExtra("url", advertise.url);
            context.startActivity(intent);
            if (callBack != null) {
                callBack.pageJumpCallBack();
            }
        } else if (advertise.type.equals("browser")) {
            if (advertise.url == null || advertise.url.trim().equals("")) {
                return;
            }
            // An implicit ACTION_VIEW intent lets the system pick an app for the URI; Android
            // throws ActivityNotFoundException from startActivity when none can handle it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(advertise.url));
            context.startActivity(intent);
            if (callBack != null) {
                callBack.pageJumpCallBack();
            }
        } else if (advertise.type.equals("game_detail")) {
            if (advertise.url == null || advertise.url.trim().equals("")) {
                return;
            }
            // Here url is handed over under the "game_json_data_url" extra rather than opened as a
            // page.
            Intent intent = new Intent(context, CbgAdvertiseGameDetailActivity.class);
            intent.putExtra("game_json_data_url", advertise.url);
            context.startActivity(intent);
            if (callBack != null) {
                callBack.pageJumpCallBack();
            }
        } else if ("go_to_app".equals(advertise.type)) {
            // Kept final and reused for both the install check and the launch intent.
            final PackageManager pManager = context.getPackageManager();
            try {
                // getPackageInfo throws when the package is not installed. The listener then falls
                // back to the webUrl target chosen by webUrlOpenType.
                pManager.getPackageInfo(advertise.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                handleWebUrlJump();
                return;
            }
            // getLaunchIntentForPackage returns null for an installed package with no launcher
            // entry; then nothing starts, yet the request and the callback below still run.
            Intent intent = pManager.getLaunchIntentForPackage(advertise.packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
            // After launching the installed app, a request is sent to url. Its response is not
            // read here.
            if (advertise.url != null) {
                HttpClient.getInstance().request(new HttpRequest(advertise.url));
            }
            if (callBack != null) {
                callBack.pageJumpCallBack();
            }
        } else if ("go_to_product".equals(advertise.type)) {
            // Only products present in AutoConfig's game map are opened. This branch never fires
            // the callback.
            if (advertise.product == null
                    || "".equals(advertise.product)
                    || !AutoConfig.get().mGameMap.containsKey(advertise.product)) {
                return;
            }
            // The product travels as the "key_jump_product" extra, so the same entry activity
            // handles every product.
            Intent intent = new Intent(context, NewMainActivity.class);
            intent.putExtra("key_jump_product", advertise.product);
            context.startActivity(intent);
        }
    }

    /**
     * Mirrors the webview, browser and game_detail branches of onClick, reading webUrl and
     * webUrlOpenType so the fallback never touches url or type.
     */
    private void handleWebUrlJump() {
        // The hook is given no arguments here, hence the empty array and the null parameter types.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 910)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 910);
            return;
        }
        // A null open type counts as "donothing", so a missing webUrlOpenType just ends the click.
        if (advertise.webUrlOpenType == null || advertise.webUrlOpenType.equals("donothing")) {
            // do nothing
        } else if (advertise.webUrlOpenType.equals("webview")) {
            // A blank webUrl ends the fallback with no jump and no callback, just as a blank url
            // does in onClick.
            if (advertise.webUrl == null || advertise.webUrl.trim().equals("")) {
                return;
            }
            Intent intent = new Intent(context, AdvertiseWebviewActivity.class);
            intent.putExtra("title", advertise.title);
            intent.putExtra("url", advertise.webUrl);
            context.startActivity(intent);
            if (callBack != null) {
                callBack.pageJumpCallBack();
            }
        } else if (advertise.webUrlOpenType.equals("browser")) {
            if (advertise.webUrl == null || advertise.webUrl.trim().equals("")) {
                return;
            }
            // Same implicit-intent rule as the browser branch of onClick, applied to webUrl.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(advertise.webUrl));
            context.startActivity(intent);
            if (callBack != null) {
                callBack.pageJumpCallBack();
            }
        } else if (advertise.webUrlOpenType.equals("game_detail")) {
            if (advertise.webUrl == null || advertise.webUrl.trim().equals("")) {
                return;
            }
            // The game detail screen receives webUrl under the same extra name used by onClick.
            Intent intent = new Intent(context, CbgAdvertiseGameDetailActivity.class);
            intent.putExtra("game_json_data_url", advertise.webUrl);
            context.startActivity(intent);
            if (callBack != null) {
                callBack.pageJumpCallBack();
            }
        }
    }
}
