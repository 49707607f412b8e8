/*
 * Opens a product's game forum and posts text to it from an activity, through the forum SDK's
 * ForumApi. Both public entry points first check the product's config flags, then call
 * createForumApi. That method builds a themed ForumApi wired to two callbacks: one supplies a URS
 * login cookie on request, and one turns a clicked item into an EquipInfoActivity screen. Login
 * state decides the path. For a logged-in user, the cookie is fetched behind a progress dialog
 * before the forum opens or the post is sent; shareToForum first asks a logged-out user to log in.
 */
package com.netease.cbg.common;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.config.ProductConfig;
import com.netease.cbg.config.RootConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.forum.ForumApi;
import com.netease.forum.ForumApiCallback;
import com.netease.forum.ForumCbgCallback;
import com.netease.forum.ThemeConfig;
import com.netease.nis.bugrpt.CrashHandler;

import java.io.Serializable;

public class ForumHelper {
    /**
     * When this hook is non-null and ThunderUtil.canDrop accepts a call, each method below hands
     * its arguments to ThunderUtil and returns that result instead of running its own body. The
     * anonymous classes carry their own field of the same name and follow the same pattern.
     */
    public static Thunder thunder;
    /**
     * Does nothing when the product's config has showForum off or no ForumApi can be built.
     * Otherwise a logged-in user gets the forum opened with a cookie, and anyone else gets it
     * opened without one.
     */
    public static void gotoForum(final NewActivityBase activity, final String product) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{NewActivityBase.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{activity, product}, argTypes, null, thunder, true, 1018)) {
                ThunderUtil.dropVoid(new Object[]{activity, product}, argTypes, null, thunder, true, 1018);
                return;
            }
        }
        if (!ProductFactory.getProduct(product).Config.showForum) {
            return;
        }
        // The dialog is shown only on the logged-in path, and each cookie callback cancels it
        // before opening the forum.
        final CbgProgressDialog progressDialog = new CbgProgressDialog(activity, "加载中...");
        final ForumApi forumApi = createForumApi(activity, product);
        if (forumApi == null) {
            return;
        }

        // If the cookie fetch fails, onFail still opens the forum, just without the cookie.
        if (LoginInformation.checkIsLogin()) {
            progressDialog.show();
            activity.getCbgURSdkHelper().getUrsCookie(new CbgURSdkHelper.OnUrsCookieCallback() {
                public static Thunder thunder;

                @Override
                public void onSuccess(String cookie) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{String.class};
                        if (ThunderUtil.canDrop(new Object[]{cookie}, argTypes, this, thunder, false, 1007)) {
                            ThunderUtil.dropVoid(new Object[]{cookie}, argTypes, this, thunder, false, 1007);
                            return;
                        }
                    }
                    progressDialog.cancel();
                    forumApi.openGameForum(cookie);
                }

                @Override
                public void onFail() {
                    if (thunder != null) {
                        if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1008)) {
                            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1008);
                            return;
                        }
                    }
                    progressDialog.cancel();
                    forumApi.openGameForum();
                }
            });
        } else {
            // Logged-out users are not prompted to log in here; the ForumApiCallback set in
            // createForumApi handles any later ticket request from the forum.
            forumApi.openGameForum();
        }
    }

    /**
     * Posts title and content to the product's forum. Returns early when canShareToForum is off or
     * no ForumApi can be built.
     */
    public static void shareToForum(final NewActivityBase activity, final String product,
                                    final String title, final String content) {

        if (thunder != null) {
            Class[] argTypes = new Class[]{NewActivityBase.class, String.class, String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{activity, product, title, content}, argTypes, null, thunder, true, 1019)) {
                ThunderUtil.dropVoid(new Object[]{activity, product, title, content}, argTypes, null, thunder, true, 1019);
                return;
            }
        }
        if (!ProductFactory.getProduct(product).Config.canShareToForum) {
            return;
        }

        final CbgProgressDialog progressDialog = new CbgProgressDialog(activity, "加载中...");
        final ForumApi forumApi = createForumApi(activity, product);
        if (forumApi == null) {
            return;
        }

        // One callback serves both the logged-in path and the after-login path, so the post and
        // the failure toast behave the same either way.
        final CbgURSdkHelper.OnUrsCookieCallback callback = new CbgURSdkHelper.OnUrsCookieCallback() {
            public static Thunder thunder;

            @Override
            public void onSuccess(String cookie) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{String.class};
                    if (ThunderUtil.canDrop(new Object[]{cookie}, argTypes, this, thunder, false, 1009)) {
                        ThunderUtil.dropVoid(new Object[]{cookie}, argTypes, this, thunder, false, 1009);
                        return;
                    }
                }
                progressDialog.cancel();
                forumApi.postGameForum(cookie, title, content);
            }

            @Override
            public void onFail() {
                if (thunder != null) {
                    if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1010)) {
                        ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1010);
                        return;
                    }
                }
                progressDialog.cancel();
                // On a cookie failure nothing is posted, and the toast asks the user to try
                // logging in again.
                ToastUtils.show(activity, "发帖失败，请尝试重新登录");
            }
        };
        if (LoginInformation.checkIsLogin()) {
            progressDialog.show();
            activity.getCbgURSdkHelper().getUrsCookie(callback);
        } else {
            // The user is asked to log in for this product first; only a successful login
            // continues to the cookie fetch and the post.
            activity.login(new CbgURSdkHelper.OnUrsLoginListener() {
                public static Thunder thunder;

                @Override
                public void onLoginSuccess(String account) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{String.class};
                        if (ThunderUtil.canDrop(new Object[]{account}, argTypes, this, thunder, false, 1011)) {
                            ThunderUtil.dropVoid(new Object[]{account}, argTypes, this, thunder, false, 1011);
                            return;
                        }
                    }
                    progressDialog.show();
                    activity.getCbgURSdkHelper().getUrsCookie(callback);
                }

                // A failed login ends the flow silently. The progress dialog has not been shown on
                // this path, so nothing is left open.
                @Override
                public void onLoginFail() {
                }
            }, product);
        }
    }

    /**
     * Builds a ForumApi for the product, or returns null when product is null or its config has an
     * empty forumShortName. Both public callers treat null as nothing to open and return.
     */
    private static ForumApi createForumApi(final NewActivityBase activity, final String product) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{NewActivityBase.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{activity, product}, argTypes, null, thunder, true, 1020)) {
                return (ForumApi) ThunderUtil.drop(new Object[]{activity, product}, argTypes, null, thunder, true, 1020);
            }
        }
        if (product == null) {
            return null;
        }
        final ProductConfig conf = ProductFactory.getProduct(product).Config;
        if (TextUtils.isEmpty(conf.forumShortName)) {
            return null;
        }

        // Client source and client type come from the global root config, not from the product
        // config.
        RootConfig mRootConfig = GlobalConfig.getInstance().mRootConfig;

        // ForumApi.init runs on every build, before the constructor, and a new ForumApi is made on
        // each call rather than cached.
        ForumApi.init(activity);
        final ForumApi forumApi = new ForumApi(activity, conf.forumShortName,
                mRootConfig.forumClientSource, mRootConfig.forumClientType);

        // Starts from the SDK's default theme and overrides only the action bar, its back icon and
        // the status bar: a white bar at the app's title bar height, the app text color and a
        // black back icon.
        ThemeConfig config = forumApi.createDefaultTheme();
        config.mActionBarColor = ResourceUtil.getColor(R.color.white);
        config.mActionBarTextColor = ContextCompat.getColor(activity, R.color.textColor);
        config.mActionBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        config.mActionBarBackIcon = R.drawable.ic_back_black;
        config.mActionBarBackIconSize = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The status bar is white passed through darkenColor, which works out to rgb(204, 204,
        // 204).
        config.mStatusBarColor = darkenColor(ResourceUtil.getColor(R.color.white));
        forumApi.setTheme(config);

        // Supplies the forum with a login ticket on demand. An already logged-in user's URS cookie
        // is fetched directly; otherwise the user is asked to log in for this product first.
        forumApi.setForumApiCallback(new ForumApiCallback() {
            public static Thunder thunder;

            @Override
            public void onRequestTicket(final OnTicketGotCallback callback) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{OnTicketGotCallback.class};
                    if (ThunderUtil.canDrop(new Object[]{callback}, argTypes, this, thunder, false, 1015)) {
                        ThunderUtil.dropVoid(new Object[]{callback}, argTypes, this, thunder, false, 1015);
                        return;
                    }
                }
                if (LoginInformation.checkIsLogin()) {
                    requestCookieTicket(callback);
                } else {
                    activity.login(new CbgURSdkHelper.OnUrsLoginListener() {
                        public static Thunder thunder;

                        @Override
                        public void onLoginSuccess(String account) {
                            if (thunder != null) {
                                Class[] argTypes = new Class[]{String.class};
                                if (ThunderUtil.canDrop(new Object[]{account}, argTypes, this, thunder, false, 1012)) {
                                    ThunderUtil.dropVoid(new Object[]{account}, argTypes, this, thunder, false, 1012);
                                    return;
                                }
                            }
                            requestCookieTicket(callback);
                        }

                        // If login fails, the OnTicketGotCallback is never called, so the forum
                        // receives neither success nor failure for this request.
                        @Override
                        public void onLoginFail() {
                        }
                    }, product);
                }
            }

            // Forwards the URS cookie result to the forum's callback: success passes the cookie
            // through, and failure calls onFail.
            private void requestCookieTicket(final OnTicketGotCallback callback) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{OnTicketGotCallback.class};
                    if (ThunderUtil.canDrop(new Object[]{callback}, argTypes, this, thunder, false, 1016)) {
                        ThunderUtil.dropVoid(new Object[]{callback}, argTypes, this, thunder, false, 1016);
                        return;
                    }
                }
                activity.getCbgURSdkHelper().getUrsCookie(new CbgURSdkHelper.OnUrsCookieCallback() {
                    public static Thunder thunder;

                    @Override
                    public void onSuccess(String cookie) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{String.class};
                            if (ThunderUtil.canDrop(new Object[]{cookie}, argTypes, this, thunder, false, 1013)) {
                                ThunderUtil.dropVoid(new Object[]{cookie}, argTypes, this, thunder, false, 1013);
                                return;
                            }
                        }
                        callback.onSuccess(cookie);
                    }

                    @Override
                    public void onFail() {
                        if (thunder != null) {
                            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1014)) {
                                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1014);
                                return;
                            }
                        }
                        callback.onFail();
                    }
                });
            }

        });

        // When a forum item is clicked, opens that item's detail page in EquipInfoActivity.
        forumApi.setForumCbgCallback(new ForumCbgCallback() {
            public static Thunder thunder;

            @Override
            public void onCbgItemClick(String product, String serverid, String game_ordersn) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{String.class, String.class, String.class};
                    if (ThunderUtil.canDrop(new Object[]{product, serverid, game_ordersn}, argTypes, this, thunder, false, 1017)) {
                        ThunderUtil.dropVoid(new Object[]{product, serverid, game_ordersn}, argTypes, this, thunder, false, 1017);
                        return;
                    }
                }
                Equip equip = null;
                try {
                    // Only product, serverid and game_ordersn are filled in; the other Equip
                    // fields stay at their defaults.
                    equip = new Equip();
                    equip.product = product;
                    // Integer.valueOf throws NumberFormatException for a null or non-numeric
                    // serverid such as "abc". The catch below then logs and reports it, and no
                    // screen is opened.
                    equip.serverid = Integer.valueOf(serverid);
                    equip.game_ordersn = game_ordersn;
                    Intent intent = new Intent(activity, EquipInfoActivity.class);
                    // The extras tag the scan action as ScanAction.KEY_SCAN_FORUM and set
                    // param_disable_share to true for EquipInfoActivity.
                    intent.putExtra("equip_info", (Serializable) equip);
                    intent.putExtra("key_scan_action", ScanAction.KEY_SCAN_FORUM);
                    intent.putExtra("param_disable_share", true);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashHandler.uploadCatchedException(e);
                }
            }
        });

        return forumApi;
    }

    /**
     * Scales each RGB channel of oldColor by 0.8 and returns an opaque color. Any alpha in the
     * input is dropped, because Color.rgb sets alpha to 255.
     */
    private static int darkenColor(int oldColor) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{oldColor}, argTypes, null, thunder, true, 1021)) {
                return (int) ThunderUtil.drop(new Object[]{oldColor}, argTypes, null, thunder, true, 1021);
            }
        }
        // Channels are taken from the packed ARGB int: bits 16-23 are red, bits 8-15 green and
        // bits 0-7 blue.
        int r = (oldColor >> 16) & 0xFF;
        int g = (oldColor >> 8) & 0xFF;
        int b = oldColor & 0xFF;
        // The compound *= converts the float product back to int by truncation. So 255 becomes 204
        // (255 * 0.8 = 204.0) and 100 becomes 80, and results stay in 0-204.
        r *= 0.8f;
        g *= 0.8f;
        b *= 0.8f;
        return Color.rgb((int) Math.floor(r), (int) Math.floor(g), (int) Math.floor(b));
    }
}
