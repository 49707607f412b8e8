/*
 * Holds the login state: the urs value, whose presence means logged in, and a map of default roles
 * keyed by product and server id. Both are loaded from LoginInfoSetting when the single instance
 * is first built, and they are written back there whenever they change. saveLogin and clearLogin
 * change the state and then send local broadcasts so other parts of the app can react. clearLogin
 * also wipes cookies, the remembered login account and UserData. Static helpers such as
 * checkIsLogin and getLoginUrs go through getInstance.
 */
package com.netease.cbg.common;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.netease.cbg.CbgApp;
import com.netease.cbg.activities.ChoseRoleActivity;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.setting.LoginInfoSetting;
import com.netease.cbgbase.net.cookie.HttpCookieManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginInformation {
    private static LoginInformation instance = null;
    private String urs = null;
    /**
     * Maps a key built by buildRoleKey to the role picked for that product and server; the
     * constructor replaces this empty map with the persisted one.
     */
    private Map<String, ChoseRoleActivity.RoleItem> defaultChoseRoles = new HashMap<String, ChoseRoleActivity.RoleItem>();

    public static LoginInformation getInstance() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1055)){
            return (LoginInformation) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1055);
        }else {
            // The first call builds the instance, which restores urs and the role map from
            // LoginInfoSetting.
            if (instance == null) {
                instance = new LoginInformation();
            }
            return instance;
        }
    }

    public static boolean checkIsLogin() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1056)){
            return (Boolean) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1056);
        }else {
            // Logged in means only that urs is non-null; an empty string still counts as logged
            // in.
            if (getInstance().getUrs() == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * 仅供在登录界面使用
     */
    public void saveLoginAccount(String oid) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{oid}, new Class[]{String.class}, this, thunder, false, 1057)){
            ThunderUtil.dropVoid(new Object[]{oid}, new Class[]{String.class}, this, thunder, false, 1057);
        }else {
            // Stores the account name for the login screen separately from urs; clearLogin resets
            // it to an empty string.
            LoginInfoSetting.getInstance().mLoginAccount.setValue(oid);
        }
    }

    /**
     * 仅供在登录界面使用
     */
    public String getLoginAccount() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1058)){
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1058);
        }else {
            return LoginInfoSetting.getInstance().mLoginAccount.value();
        }
    }

    public void saveLogin(String newUrs) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{newUrs}, new Class[]{String.class}, this, thunder, false, 1059)){
            ThunderUtil.dropVoid(new Object[]{newUrs}, new Class[]{String.class}, this, thunder, false, 1059);
        }else {
            // Goes through getInstance, which persists the value before the broadcasts go out, so
            // receivers already see the new urs.
            getInstance().setUrs(newUrs);

            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(CbgApp.getContext());
            manager.sendBroadcast(new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID));
            // Two broadcasts: the login status action and an order invalidation action.
            manager.sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
        }
    }

    public void clearLogin() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1060)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1060);
        }else {
            // Clears in-memory and persisted login data first, then cookies, the saved account and
            // user data, and only then broadcasts, so receivers see the fully cleared state.
            getInstance().clearData();
            HttpCookieManager.getInstance().clear();
            LoginInfoSetting.getInstance().mLoginAccount.setValue("");

            UserData.get().reset();

            LocalBroadcastManager.getInstance(CbgApp.getContext()).sendBroadcast(new Intent(CbgIntent.ACTION_LOGIN_STATUS_INVALID));
        }
    }

    public static String getLoginUrs() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1061)){
            return (String) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1061);
        }else {
            return getInstance().getUrs();
        }
    }

    public LoginInformation() {
        // The role map is stored as a Gson JSON string and parsed back here into a map of RoleItem
        // values.
        urs = LoginInfoSetting.getInstance().mUrs.value();
        defaultChoseRoles = GsonFactory.getGson().fromJson(LoginInfoSetting.getInstance().mDefaultChoseRole.value(), new TypeToken<Map<String, ChoseRoleActivity.RoleItem>>() {
        }.getType());
    }

    public void setUrs(String urs) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{urs}, new Class[]{String.class}, this, thunder, false, 1062)){
            ThunderUtil.dropVoid(new Object[]{urs}, new Class[]{String.class}, this, thunder, false, 1062);
        }else {
            // Updates memory and storage together, so a manager built later restores the same
            // value.
            this.urs = urs;
            LoginInfoSetting.getInstance().mUrs.setValue(urs);
        }
    }

    public String getUrs() {
        return urs;
    }

    public ChoseRoleActivity.RoleItem getDefaultChoseRole(String product, int serverId) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{product, serverId}, new Class[]{String.class, int.class}, this, thunder, false, 1063)){
            return (ChoseRoleActivity.RoleItem) ThunderUtil.drop(new Object[]{product, serverId}, new Class[]{String.class, int.class}, this, thunder, false, 1063);
        }else {
            // Returns null when no role has been stored for this product and server id.
            return defaultChoseRoles.get(buildRoleKey(product, serverId));
        }
    }

    public void setDefaultChoseRole(String product, int serverId, ChoseRoleActivity.RoleItem roleItem) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{product, serverId, roleItem}, new Class[]{String.class, int.class, ChoseRoleActivity.RoleItem.class}, this, thunder, false, 1064)){
            ThunderUtil.dropVoid(new Object[]{product, serverId, roleItem}, new Class[]{String.class, int.class, ChoseRoleActivity.RoleItem.class}, this, thunder, false, 1064);
        }else {
            // The whole map is serialized and saved on each change, not just the new entry.
            defaultChoseRoles.put(buildRoleKey(product, serverId), roleItem);
            LoginInfoSetting.getInstance().mDefaultChoseRole.setValue(GsonFactory.getGson().toJson(defaultChoseRoles));
        }
    }

    public void clearData() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1065)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1065);
        }else {
            urs = null;
            defaultChoseRoles.clear();
            // Clears everything held by LoginInfoSetting, not only the urs and role entries.
            LoginInfoSetting.getInstance().clear();
        }
    }

    private String buildRoleKey(String product, int serverId) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{product, serverId}, new Class[]{String.class, int.class}, this, thunder, false, 1066)){
            return (String) ThunderUtil.drop(new Object[]{product, serverId}, new Class[]{String.class, int.class}, this, thunder, false, 1066);
        }else {
            // Locale.US keeps the server id in ASCII digits whatever the device locale; product
            // xy2 with server 12 gives xy2_12.
            return String.format(Locale.US, "%s_%d", product, serverId);
        }
    }
    public static Thunder thunder;

}
