/*
 * Action strings for broadcasts sent within the app. Most are the package name from
 * CbgApp.getContext() plus a suffix, computed once when the class initializes, so the first use of
 * any field needs that context to exist. ACTION_ORDER_INVALID and its two deprecated aliases hold
 * one literal, so a receiver registered for any of them gets all three.
 */
package com.netease.cbg.common;

import com.netease.cbg.CbgApp;

/**
 * app内广播intent常量
 */
public class CbgIntent {

    /**
     * Must stay declared above the constants that build on it, since static fields initialize in
     * textual order.
     */
    private static final String packageName = CbgApp.getContext().getPackageName();
    /**
     * 用户登录状态过期
     */
    public static final String ACTION_LOGIN_STATUS_INVALID = packageName + ".login_status_invalid";

    /**
     * A fixed literal, unlike the package-based actions, so it does not follow the package name.
     */
    public static final String ACTION_ORDER_INVALID = "com.netease.cbg.order_invalid";   //订单失效

    @Deprecated
    public static final String ACTION_PAID_ORDER_INVALID = "com.netease.cbg.order_invalid";

    @Deprecated
    public static final String ACTION_UNPAID_ORDER_INVALID = "com.netease.cbg.order_invalid";
    /**
     * 用户数据改变
     */
    public static final String ACTION_USER_DATA_CHANGED = packageName + ".action_user_data_changed";
    /**
     * 更新用户数据
     */
    public static final String ACTION_UPDATE_USER_DATA = packageName + ".update_user_data";


    public static final String ACTION_UPDATE_ORDER_NUM = packageName+".update_order_num";
    /**
     * 登录成功
     */
    public static final String ACTION_LOGIN_SUCCESS = packageName + ".action_login_success";
    /**
     * 显示全部订单tab
     */
    public static final String ACTION_SHOW_ORDER_ALL_TAB = packageName + ".action_all_tab";

    /**
     * 现世代理 注册代理数据变更
     */
    public static final String ACTION_REGISTER_ROLE_DATA_CHANGED = packageName + ".action_register_role_data_changed";
    /**
     * 我的装备 装备状态改变
     */
    public static final String ACTION_MY_EQUIP_STATUS_CHANGED = packageName + ".action_my_equip_status_changed";

    /**
     * 绑定手机成功
     */
    public static final String ACTION_BIND_PHONE_SUCCESS = packageName + ".action_bind_phone_success";

    /**
     * 绑定卡成功
     */
    public static final String ACTION_BIND_CARD_SUCCESS = packageName + ".action_bind_card_success";
}
