/*
 * Integer and string codes for message state, equipment status, order status, cross-server
 * purchase, agent role registration, storage type, order origin and rarity grade. Groups reuse the
 * same small numbers, for example 1 is MSG_UNREAD, EQUIP_STORE and ORDER_NO_PAY at once, so a
 * value means something only together with the group it is compared against. The cross-server
 * codes are Strings, so they must be compared with equals rather than ==.
 */
package com.netease.cbg.common;

/**
 * 常量类
 */
public class CbgConstants {
    //已删除消息
    public static final int MSG_DELETE = 3;
    //未读消息
    public static final int MSG_UNREAD = 1;
    //已读消息
    public static final int MSG_READ = 2;

    //装备状态 取回自己身上
    public static final int EQUIP_TAKE_BACK = 0;
    //装备状态 放置仓库
    public static final int EQUIP_STORE = 1;
    //装备状态 正在出售
    public static final int EQUIP_SELLING = 2;
    //装备状态 已点预约
    public static final int EQUIP_BOOKING = 3;
    //装备状态 已被购买
    public static final int EQUIP_PAID = 4;
    //装备状态 交易完成
    public static final int EQUIP_TRADE_FINISH = 5;
    //装备状态 被扣押或取走
    public static final int EQUIP_TAKE_AWAY = 6;
    //装备状态 买家有问题
    public static final int EQUIP_PROBLEM_TRADE = 7;

    //通过交易所公示检查
    public static final int EQUIP_PASS_FAIR_SHOW = 1;
    //未通过交易所公示检查
    public static final int EQUIP_UNPASS_FAIR_SHOW = 0;
    //接受还价
    public static final int EQUIP_ACCEPT_BARGAIN = 1;
    //不接受还价
    public static final int EQUIP_NOT_ACCEPT_BARGAIN = 0;
    // 移动端来源 ios
    public static final int EQUIP_PLATFORM_TYPE_IOS = 1;
    // 移动端来源 android
    public static final int EQUIP_PLATFORM_TYPE_ANDROID = 2;
    //无支付购物车中
    public static final int ORDER_NO_PAY = 1;
    //已支付 等待确认中
    public static final int ORDER_PAIED = 2;
    //已取消
    public static final int ORDER_CANCEL = 3;
    //已过期
    public static final int ORDER_EXPIRED = 4;
    //退款中
    public static final int ORDER_REFUNDMENT = 5;
    //购买成功
    public static final int ORDER_SUCCESS = 6;
    //退款完成
    public static final int ORDER_REFUNDMENT_FINISH = 7;

    //24小时跨服购买可以
    public static final String CROSS_BUY_CAN = "2";
    //24小时跨服购买不可以
    public static final String CROSS_BUY_CANNOT = "3";
    //24小时跨服购买不支持
    public static final String CROSS_BUY_NOT_SUPPORT = "1";

    //现世代理
    // 状态:正在登记
    public static final int AGENT_ROLE_REGISTERING = 1;
    // 状态:登记完成
    public static final int AGENT_ROLE_REGISTER_FINISH = 2;
    // 状态:登记过期
    public static final int AGENT_ROLE_REGISTER_EXPIRE = 3;
    // 状态:取消登记
    public static final int AGENT_ROLE_REGISTER_CANCEL = 4;
    // 状态:代理中
    public static final int AGENT_ROLE_AGENTING = 5;
    // 状态:代理完成(交易成功)
    public static final int AGENT_ROLE_AGENT_SUCCESS = 6;
    // 状态:代理失败(交易失败)
    public static final int AGENT_ROLE_AGENT_FAIL = 7;
    // 状态:代理准备数据中
    public static final int AGENT_ROLE_AGENT_PREPARE_DATA = 8;

    //存储类别
    public static final int STORAGE_TYPE_UNDEFINED = 0;
    /**
     * Storage kinds run from 1 to 4; 0, STORAGE_TYPE_UNDEFINED, means no kind.
     */
    public static final int STORAGE_TYPE_NORMAL_EQUIP = 1;
    public static final int STORAGE_TYPE_PET = 2;
    public static final int STORAGE_TYPE_MONEY = 3;
    public static final int STORAGE_TYPE_ROLE = 4;

    //来自全服搜索订单流程的类型(分别是角色+号，装备+号，宠物+号)
    public static final int ORDER_FROM_OVER_ALL_SEARCH_ROLE = 11;
    /**
     * Values 11 to 13 do not overlap the ORDER_ status codes 1 to 7.
     */
    public static final int ORDER_FROM_OVER_ALL_SEARCH_EQUIP = 12;
    public static final int ORDER_FROM_OVER_ALL_SEARCH_PET = 13;
    //阴阳师的品质N = 1; R = 2; SR = 3; SSR = 4
    public static final int YYS_RARITY_N = 1;
    /**
     * Values rise in the order N, R, SR, SSR, so a check such as rarity >= YYS_RARITY_SR matches
     * both SR (3) and SSR (4).
     */
    public static final int YYS_RARITY_R = 2;
    public static final int YYS_RARITY_SR = 3;
    public static final int YYS_RARITY_SSR = 4;
}
