/*
 * Handles incoming deep-link URIs. A URI with host "share" and path "/equip_detail" carries
 * product, serverid and game_ordersn query parameters. checkAndJump opens the equipment detail
 * screen for such a link and hands any other URI to InnerActionHelper. checkAndJumpForNewMain
 * switches the main screen to the shared product and declines every other URI. Both paths run the
 * same parameter and product checks and show a toast instead of navigating when a check fails.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.NewMainActivity;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.utils.ToastUtils;

import java.io.Serializable;

public class SchemaOpen {
    // Hotfix hook: when set, it may take over any method below.
    public static Thunder thunder;

    /**
     * Returns false for a null uri. A share link counts as handled, returning true, even when
     * validation fails and only a toast is shown.
     */
    public static boolean checkAndJump(Context context, Uri uri) {
        if (thunder != null) {
            Class[] types = {Context.class, Uri.class};
            if (ThunderUtil.canDrop(new Object[]{context, uri}, types, null, thunder, true, 1119)) {
                return (Boolean) ThunderUtil.drop(new Object[]{context, uri}, types, null, thunder, true, 1119);
            }
        }
        if (uri == null) {
            return false;
        } else if ("share".equals(uri.getHost()) && "/equip_detail".equals(uri.getPath())) {
            openShareWithCheck(context, uri);
            return true;
        } else {
            // For any URI that is not a share link, the result is whatever InnerActionHelper
            // decides.
            return InnerActionHelper.getInstance().check(context, uri.toString());
        }
    }

    /**
     * Only share links are handled here; every other URI returns false so the caller can process
     * it another way.
     */
    public static boolean checkAndJumpForNewMain(NewMainActivity activity, Uri uri) {
        if (thunder != null) {
            Class[] types = {NewMainActivity.class, Uri.class};
            if (ThunderUtil.canDrop(new Object[]{activity, uri}, types, null, thunder, true, 1120)) {
                return (Boolean) ThunderUtil.drop(new Object[]{activity, uri}, types, null, thunder, true, 1120);
            }
        }
        if (uri == null) {
            return false;
        } else if ("share".equals(uri.getHost()) && "/equip_detail".equals(uri.getPath())) {
            openEquipDetailInMain(activity, uri);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires a non-null uri. Example:
     * "<scheme>://share/equip_detail?product=x&serverid=12&game_ordersn=ab" opens the detail
     * screen for an equip with serverid 12.
     */
    public static void openShareWithCheck(Context context, Uri uri) {
        if (thunder != null) {
            Class[] types = {Context.class, Uri.class};
            if (ThunderUtil.canDrop(new Object[]{context, uri}, types, null, thunder, true, 1121)) {
                ThunderUtil.dropVoid(new Object[]{context, uri}, types, null, thunder, true, 1121);
                return;
            }
        }
        String product = uri.getQueryParameter("product");
        String serverId = uri.getQueryParameter("serverid");
        String sn = uri.getQueryParameter("game_ordersn");
        // serverid must parse as an int, so "12a" or a value past the int range fails. The blank
        // checks run first, so isIntegerString never receives null.
        if (!isBlank(product) && !isBlank(serverId) && !isBlank(sn) && isIntegerString(serverId)) {
            // The product must be configured and its data already loaded. Each failure has its own
            // toast.
            if (!AutoConfig.get().mGameMap.containsKey(product)) {
                ToastUtils.show(context, "分享的产品不存在");
            } else if (!CbgAppUtil.checkHasProductData(product)) {
                ToastUtils.show(context, "分享的产品尚未初始化");
            } else {
                // Any exception while building the equip or starting the activity is only logged,
                // and no toast is shown.
                try {
                    Equip equip = new Equip();
                    equip.product = product;
                    equip.serverid = Integer.valueOf(serverId);
                    equip.game_ordersn = sn;
                    Intent intent = new Intent(context, EquipInfoActivity.class);
                    // The cast picks the Serializable overload of putExtra.
                    intent.putExtra("equip_info", (Serializable) equip);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.show(context, "分享内容错误");
        }
    }

    private static void openEquipDetailInMain(NewMainActivity activity, Uri uri) {
        if (thunder != null) {
            Class[] types = {NewMainActivity.class, Uri.class};
            if (ThunderUtil.canDrop(new Object[]{activity, uri}, types, null, thunder, true, 1122)) {
                ThunderUtil.dropVoid(new Object[]{activity, uri}, types, null, thunder, true, 1122);
                return;
            }
        }
        String product = uri.getQueryParameter("product");
        String serverId = uri.getQueryParameter("serverid");
        String sn = uri.getQueryParameter("game_ordersn");
        if (!isBlank(product) && !isBlank(serverId) && !isBlank(sn) && isIntegerString(serverId)) {
            if (!AutoConfig.get().mGameMap.containsKey(product)) {
                ToastUtils.show(activity, "分享的产品不存在");
            } else if (!CbgAppUtil.checkHasProductData(product)) {
                ToastUtils.show(activity, "分享的产品尚未初始化");
            } else {
                // Presets the product's default server, then switches the main screen to that
                // product with the right-side slide animation.
                activity.setDefaultSelectServer(ProductFactory.getProduct(product));
                activity.selectGame(product, NewMainActivity.GOTO_PRODUCT_ANIM_FROM_RIGHT);
            }
        } else {
            ToastUtils.show(activity, "分享内容错误");
        }
    }

    private static boolean isBlank(String s) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{s}, types, null, thunder, true, 1123)) {
                return (Boolean) ThunderUtil.drop(new Object[]{s}, types, null, thunder, true, 1123);
            }
        }
        // Whitespace-only strings count as non-blank.
        return s == null || "".equals(s);
    }

    private static boolean isIntegerString(String s) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{s}, types, null, thunder, true, 1124)) {
                return (Boolean) ThunderUtil.drop(new Object[]{s}, types, null, thunder, true, 1124);
            }
        }
        try {
            // Accepts a leading sign, so "-5" passes.
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
