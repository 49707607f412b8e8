/*
 * Defines the error codes that the login, token-check and SMS requests produce as shared ErrorInfo
 * constants, and groups them into Matcher tables, one per kind of request. Each constant holds a
 * code, a raw message, an optional user-facing detail and a display mode. A caller passes a
 * numeric code to a table's matchInfo. It first asks the table's base table, which for most tables
 * is the common network and component table. Only if that misses does it scan its own entries in
 * the order they were added, returning the first hit or null. Java runs static field initializers
 * and static blocks top to bottom, so each static block fills its table right after the table is
 * declared, and every base table is complete before a table built on it is filled.
 */
package com.netease.cbg.urssdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 错误码定义
 */
public class ErrorInfo
{
    // 通用逻辑错误码定义
    public static final ErrorInfo ERR_COMMON_427 = new ErrorInfo(427, "配置错误", ShowType.TOAST);
    /**
     * The 500 and 503 entries, like 427, are never added to ERR_COMMON_MATCHER; each per-request
     * table below adds whichever of them it accepts, so a table that lists only 427 and 500
     * returns null for 503.
     */
    public static final ErrorInfo ERR_COMMON_500 = new ErrorInfo(500, "服务器异常，请稍后重试", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_503 = new ErrorInfo(503, "服务器异常，请稍后重试", ShowType.TOAST);


    // 内部错误
    public static final ErrorInfo ERR_COMMON_N1 = new ErrorInfo(-1, "内部逻辑异常", ShowType.TOAST);

    // 通讯网络层错误码定义
    public static final ErrorInfo ERR_COMMON_2002 = new ErrorInfo(2002, "网络不可用", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2003 = new ErrorInfo(2003, "连接超时", ShowType.TOAST); //超时
    public static final ErrorInfo ERR_COMMON_2004 = new ErrorInfo(2004, "无法连接", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2005 = new ErrorInfo(2005, "连接中断", ShowType.TOAST);
    /**
     * 2010 and 2011, and likewise 2012 through 2014, carry identical messages but stay separate
     * entries, so the entry found for 2011 still reports errorCode 2011.
     */
    public static final ErrorInfo ERR_COMMON_2010 = new ErrorInfo(2010, "证书异常", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2011 = new ErrorInfo(2011, "证书异常", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2012 = new ErrorInfo(2012, "安全协议异常", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2013 = new ErrorInfo(2013, "安全协议异常", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2014 = new ErrorInfo(2014, "安全协议异常", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2015 = new ErrorInfo(2015, "连接异常", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2016 = new ErrorInfo(2016, "响应错误", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_2030 = new ErrorInfo(2030, "请求异常", ShowType.TOAST);

    // Urs组件内部错误码
    public static final ErrorInfo ERR_COMMON_1001 = new ErrorInfo(1001, "URL非法", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_1002 = new ErrorInfo(1002, "请求错误", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_1003 = new ErrorInfo(1003, "参数非法", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_1004 = new ErrorInfo(1004, "响应格式错误", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_1006 = new ErrorInfo(1006, "数据加密异常", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_1007 = new ErrorInfo(1007, "数据解密异常", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_1020 = new ErrorInfo(1020, "响应错误", ShowType.TOAST);
    public static final ErrorInfo ERR_COMMON_1022 = new ErrorInfo(1022, "响应数据为空", ShowType.TOAST);

    /**
     * Root table for the common codes; it has no base, so its lookup is a plain scan of the
     * entries added in the next static block. Most per-request tables take it as their base, so
     * every code it holds wins over any same-numbered entry those tables add.
     */
    public static final Matcher ERR_COMMON_MATCHER = new Matcher();

    static {
        // 构建通用错误码匹配器
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_N1);
        // Code -1 was added just above; together with the network codes here and the component
        // codes below, these are the codes every table built on this one resolves before it looks
        // at its own list.
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2002);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2003);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2004);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2005);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2010);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2011);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2012);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2013);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2014);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2015);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2016);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_2030);
        // 组件
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_1001);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_1002);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_1003);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_1004);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_1006);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_1007);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_1020);
        ERR_COMMON_MATCHER.addErrInfo(ERR_COMMON_1022);
    }

    // URS登录
    public static final ErrorInfo ERR_URS_LOGIN_401 = new ErrorInfo(401, "URL语法错误或参数值非法", "您的输入有误，请重新输入");
    /**
     * Many of the lockout and rate codes share one detail string, so getDesc gives the user the
     * same text while errorCode still tells them apart.
     */
    public static final ErrorInfo ERR_URS_LOGIN_412 = new ErrorInfo(412, "不存在用户，同一地址验证口令失败次数超过6次", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_LOGIN_412414 = new ErrorInfo(412414, "10分钟内，同一个地址，不同的存在帐号，连续失败1000次，锁定10分钟", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_LOGIN_412415 = new ErrorInfo(412415, "同一个存在的帐号，不同地址，一天内登录失败超过100次，后续登录被限制，次数限制第二天凌晨5点自动清空", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_LOGIN_460416 = new ErrorInfo(460416, "同一个ip不同帐号，两次登录时间间隔小于100毫秒", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_LOGIN_460417 = new ErrorInfo(460417, "同一个ip每天登录成功次数超过60000次", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_LOGIN_460418 = new ErrorInfo(460418, "同一ip和帐号，一天内登录成功次数超过300次", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_LOGIN_460419 = new ErrorInfo(460419, "同一ip和帐号，两次登录请求间隔小于500毫秒", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_LOGIN_420 = new ErrorInfo(420, "用户不存在", "您输入的帐号不存在，请重新输入", ShowType.TOAST);
    /**
     * Built with the three-argument form (code, message, detail), so showType defaults to DIALOG
     * and showByToast returns false, unlike the TOAST entries around it.
     */
    public static final ErrorInfo ERR_URS_LOGIN_422 = new ErrorInfo(422, "帐号锁定", "您的帐号遭到冻结/锁定，详情请咨询精灵");
    public static final ErrorInfo ERR_URS_LOGIN_423 = new ErrorInfo(423, "VIP或188帐号被冻结", "您的帐号遭到冻结/锁定，详情请咨询精灵");
    public static final ErrorInfo ERR_URS_LOGIN_460 = new ErrorInfo(460, "密码错误", "您的输入有误，请重新输入");

    /**
     * Login table on the common base, which is already filled because its field and static block
     * come earlier in the file. Example: 2003 is found by the base and returns ERR_COMMON_2003;
     * 460 misses the base and is found here; 999 misses both and yields null.
     */
    public static final Matcher ERR_URS_LOGIN_MATCHER = new Matcher(ERR_COMMON_MATCHER);

    static {
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_401);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_412);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_412414);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_412415);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_460416);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_460417);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_460418);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_460419);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_420);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_422);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_423);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_URS_LOGIN_460);

        // The common 427, 500 and 503 are appended after the login entries; no login entry shares
        // those codes, so their position in the list does not change any result.
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_COMMON_427);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_COMMON_500);
        ERR_URS_LOGIN_MATCHER.addErrInfo(ERR_COMMON_503);
    }

    // URS TOKEN 校验（pwd）
    public static final ErrorInfo ERR_URS_TOKEN_CHECK_400 = new ErrorInfo(400, "appid和token不匹配帐号不存在用户上次修改信息时间晚于token创建时", "token过去");
    /**
     * Codes such as 401 and 420 are reused across tables with different text; a code resolves to
     * whatever entry the queried table holds, so the caller must query the table that belongs to
     * the request that produced the code.
     */
    public static final ErrorInfo ERR_URS_TOKEN_CHECK_401 = new ErrorInfo(401, "请求参数错误", "您的输入有误，请重新输入");
    public static final ErrorInfo ERR_URS_TOKEN_CHECK_420 = new ErrorInfo(420, "帐号格式错误", "您输入的帐号不存在，请重新输入", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_TOKEN_CHECK_422 = new ErrorInfo(422, "帐号被锁定", "您的帐号遭到冻结/锁定，详情请咨询精灵");

    /**
     * Token-check table on the common base; it lists 400, 401, 420, 422 and the common 503, 427
     * and 500, while a network code such as 2003 is still answered by the base.
     */
    public static final Matcher ERROR_URS_TOKEN_CHECK_MATCHER = new Matcher(ERR_COMMON_MATCHER);

    static {
        ERROR_URS_TOKEN_CHECK_MATCHER.addErrInfo(ERR_URS_TOKEN_CHECK_400);
        ERROR_URS_TOKEN_CHECK_MATCHER.addErrInfo(ERR_URS_TOKEN_CHECK_401);
        ERROR_URS_TOKEN_CHECK_MATCHER.addErrInfo(ERR_URS_TOKEN_CHECK_420);
        ERROR_URS_TOKEN_CHECK_MATCHER.addErrInfo(ERR_URS_TOKEN_CHECK_422);

        ERROR_URS_TOKEN_CHECK_MATCHER.addErrInfo(ERR_COMMON_503);
        ERROR_URS_TOKEN_CHECK_MATCHER.addErrInfo(ERR_COMMON_427);
        ERROR_URS_TOKEN_CHECK_MATCHER.addErrInfo(ERR_COMMON_500);
    }

    /**
     * Built without a base, so network and component codes such as 2003 or -1 return null here. It
     * lists 400, 401, 420 and 427 but not 422, so 422 also returns null here while
     * ERROR_URS_TOKEN_CHECK_MATCHER resolves it. The entries are the same instances, so a code
     * found in both tables yields the same object.
     */
    public static final Matcher ERROR_URS_TOKEN_CHECK_MATCHER_TOKEN_INVALID = new Matcher();

    static {
        ERROR_URS_TOKEN_CHECK_MATCHER_TOKEN_INVALID.addErrInfo(ERR_URS_TOKEN_CHECK_400);
        ERROR_URS_TOKEN_CHECK_MATCHER_TOKEN_INVALID.addErrInfo(ERR_URS_TOKEN_CHECK_401);
        ERROR_URS_TOKEN_CHECK_MATCHER_TOKEN_INVALID.addErrInfo(ERR_URS_TOKEN_CHECK_420);

        ERROR_URS_TOKEN_CHECK_MATCHER_TOKEN_INVALID.addErrInfo(ERR_COMMON_427);
    }

    // URS TOKEN 校验（mobile sms）
    public static final ErrorInfo ERR_URS_MOBILE_TOKEN_CHECK_401 = new ErrorInfo(401, "请求参数错误");
    /**
     * Built with the two-argument constructor: detail is empty and showType is DIALOG, so getDesc
     * falls back to the message.
     */
    public static final ErrorInfo ERR_URS_MOBILE_TOKEN_CHECK_411 = new ErrorInfo(411, "登录已失效");
    public static final ErrorInfo ERR_URS_MOBILE_TOKEN_CHECK_420 = new ErrorInfo(420, "帐号已被锁定");
    /**
     * Passes its own ShowType but no detail, so it shows as a toast and getDesc returns the
     * message.
     */
    public static final ErrorInfo ERR_URS_MOBILE_TOKEN_CHECK_601 = new ErrorInfo(601, "非手机帐号", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_MOBILE_TOKEN_CHECK_602 = new ErrorInfo(602, "帐号已被冻结");
    public static final ErrorInfo ERR_URS_MOBILE_TOKEN_CHECK_605 = new ErrorInfo(605, "帐号已被回收");
    public static final ErrorInfo ERR_URS_MOBILE_TOKEN_CHECK_609 = new ErrorInfo(609, "强制用户验证码登入", "请使用验证码登录", ShowType.TOAST);
    public static final ErrorInfo ERR_URS_MOBILE_TOKEN_CHECK_644 = new ErrorInfo(644, "手机帐号已冻结，可以通过验证码登录解冻");
    public static final Matcher ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER = new Matcher(ERR_COMMON_MATCHER);
    /**
     * Unlike the table above, this one has no base and holds only 401, 411 and 420, so any other
     * code, common ones included, yields null.
     */
    public static final Matcher ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER_INVALID = new Matcher();

    static {
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_401);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_411);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_420);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_601);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_602);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_605);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_609);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_644);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_COMMON_427);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER.addErrInfo(ERR_COMMON_500);

        // 当token无效时
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER_INVALID.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_401);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER_INVALID.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_411);
        ERR_URS_MOBILE_TOKEN_CHECKER_MATCHER_INVALID.addErrInfo(ERR_URS_MOBILE_TOKEN_CHECK_420);
    }


    // 手机号 发验证码
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_401 = new ErrorInfo(401, "参数缺少或格式错误", "您输入的手机号有误，请返回重新输入");
    /**
     * Without a detail or ShowType argument, this entry is a DIALOG whose getDesc is the message
     * string.
     */
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_411 = new ErrorInfo(411, "此号码在一定时间内发送超过5次需要发送解锁码后才能继续获取验证码");
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_412 = new ErrorInfo(412, "验证码验证失败次数超过阀值阀值:20次", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_413 = new ErrorInfo(413, "下发验证码超过了次数限制。国际号5次", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_414 = new ErrorInfo(414, "次数限制：您的IP登录错误次数过多，请稍候再试", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_415 = new ErrorInfo(415, "您今天登录错误次数已经太多,请明天再试", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_416 = new ErrorInfo(416, "您的IP今天登录过于频繁，请稍后再试", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_417 = new ErrorInfo(417, "您的IP今天登录次数过多，请明天再试", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    /**
     * Has a detail but no ShowType, so it falls back to DIALOG while the neighbouring 412 to 417
     * and 419 entries are TOAST.
     */
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_418 = new ErrorInfo(418, "您今天登录次数过多,请明天再试", "您的操作过于频繁，请稍后再试");
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_419 = new ErrorInfo(419, "您的登录操作过于频繁", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_422 = new ErrorInfo(422, "帐号被锁定", "您输入的手机号被锁定，详情请咨询精灵");
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_433 = new ErrorInfo(433, "Referer 受限");
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_601 = new ErrorInfo(601, "非手机账号", "您输入的帐号不存在，请重新输入", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_SMS_SEND_602 = new ErrorInfo(602, "用户已冻结", "您的帐号遭到冻结/锁定，详情请咨询精灵");

    /**
     * SMS-send table on the common base; each code in its own list appears once, so the scan order
     * among them has no effect.
     */
    public static final Matcher ERR_MOBILE_SMS_SEND_MATCHER = new Matcher(ERR_COMMON_MATCHER);

    static {
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_401);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_411);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_412);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_413);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_414);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_415);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_416);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_417);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_418);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_419);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_422);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_433);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_601);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_MOBILE_SMS_SEND_602);

        // 427 and 500 are added but 503 is not; the base lacks 503 too, so matchInfo(503) returns
        // null for this table.
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_COMMON_427);
        ERR_MOBILE_SMS_SEND_MATCHER.addErrInfo(ERR_COMMON_500);
    }

    // 手机号 密码登录

    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_401 = new ErrorInfo(401, "参数缺少或格式错误或产品接口限制");
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_412 = new ErrorInfo(412, "访问不存在用户超过限制 不存在用户阀值: 限制生效1分钟内限制30次（5分钟内自动清除） 密码登入不限制验证码验证失败次数", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_413 = new ErrorInfo(413, "密码不正确", "您输入的密码有误，请重新输入", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_414 = new ErrorInfo(414, "次数限制：您的IP登录错误次数过多，请稍候再试", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_415 = new ErrorInfo(415, "次数限制：您今天登录错误次数已经太多,请明天再试(验证码和密码登入总和)100次", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_416 = new ErrorInfo(416, "次数限制：您的IP今天登录过于频繁，请稍后再试", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_417 = new ErrorInfo(417, "您今天登录次数过多,请明天再试", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_418 = new ErrorInfo(418, "您今天登录次数过多,请明天再试", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_419 = new ErrorInfo(419, "您的登录操作过于频繁，请稍候再试", "您的操作过于频繁，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_420 = new ErrorInfo(420, "用户不存在", "您输入的帐号不存在，请重新输入", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_422 = new ErrorInfo(422, "帐号已被锁定", "您的帐号遭到冻结/锁定，详情请咨询精灵", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_433 = new ErrorInfo(433, "Referer 受限");
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_601 = new ErrorInfo(601, "帐号非移动帐号");
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_602 = new ErrorInfo(602, "帐号已冻结");
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_609 = new ErrorInfo(609, "强制用户验证码登入", "请使用验证码登录", ShowType.TOAST);
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_635 = new ErrorInfo(635, "该帐号已进入考察期，无法登陆");
    public static final ErrorInfo ERR_MOBILE_PWD_LOGIN_644 = new ErrorInfo(644, "手机帐号已冻结，可以通过验证码登录解冻");
    /**
     * Collects the ERR_MOBILE_PWD_LOGIN_* entries on the common base; every code in its own list
     * is distinct, so only the base can shadow one of them.
     */
    public static final Matcher ERR_SMS_LOGIN_MATCHER = new Matcher(ERR_COMMON_MATCHER);

    static {
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_401);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_412);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_413);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_414);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_415);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_416);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_417);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_418);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_419);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_420);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_422);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_433);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_601);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_602);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_609);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_635);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_MOBILE_PWD_LOGIN_644);

        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_COMMON_427);
        ERR_SMS_LOGIN_MATCHER.addErrInfo(ERR_COMMON_500);
    }

    // 手机号 验证码认证用户
    public static final ErrorInfo ERR_VERIFY_SMS_CODE_401 = new ErrorInfo(401, "参数缺少或格式错误,产品受限制");
    public static final ErrorInfo ERR_VERIFY_SMS_CODE_420 = new ErrorInfo(420, "创建用户失败，返回用户不存在", "您输入的帐号不存在，请重新输入", ShowType.TOAST);
    public static final ErrorInfo ERR_VERIFY_SMS_CODE_412 = new ErrorInfo(412, "验证码失败次数超过阀值,请1小时后重试", "您输入的次数过多，请稍后再试", ShowType.TOAST);
    public static final ErrorInfo ERR_VERIFY_SMS_CODE_413 = new ErrorInfo(413, "验证码不正确", "您输入的验证码有误，请重新输入", ShowType.TOAST);
    public static final ErrorInfo ERR_VERIFY_SMS_CODE_422 = new ErrorInfo(422, "帐号已被锁定");
    public static final ErrorInfo ERR_VERIFY_SMS_CODE_601 = new ErrorInfo(601, "非手机账号登录");
    public static final ErrorInfo ERR_VERIFY_SMS_CODE_602 = new ErrorInfo(602, "用户已冻结");
    /**
     * Three-argument form: the second string is the detail, so getDesc returns it instead of the
     * message, and showType is DIALOG.
     */
    public static final ErrorInfo ERR_VERIFY_SMS_CODE_635 = new ErrorInfo(635, "账号已进入考察期，不能登录", "该帐号已进入考察期，无法登陆");

    /**
     * Verification table on the common base; 420 is added before 412 here, but the codes are
     * distinct, so the order does not change any lookup.
     */
    public static final Matcher ERR_VERIFY_SMS_CODE_MATCHER = new Matcher(ERR_COMMON_MATCHER);

    static {
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_VERIFY_SMS_CODE_401);
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_VERIFY_SMS_CODE_420);
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_VERIFY_SMS_CODE_412);
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_VERIFY_SMS_CODE_413);
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_VERIFY_SMS_CODE_422);
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_VERIFY_SMS_CODE_601);
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_VERIFY_SMS_CODE_602);
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_VERIFY_SMS_CODE_635);

        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_COMMON_427);
        ERR_VERIFY_SMS_CODE_MATCHER.addErrInfo(ERR_COMMON_500);
    }


    /**
     * Public and not final, unlike the other fields; both match methods compare against it. Each
     * constant is shared by every table that adds it, so writing to it changes lookups in all of
     * those tables.
     */
    public int errorCode;
    /**
     * Raw text for the code; getDesc returns it only when detail is empty.
     */
    private String message;
    // 详细描述文案，可选字段
    private String detail;
    // 错误类型，区分展示形式，可选字段
    private ShowType showType;

    public ErrorInfo(int errorCode, String message) {
        // Two-argument form: empty detail and DIALOG, so getDesc returns the message and
        // showByToast returns false.
        this(errorCode, message, "", ShowType.DIALOG);
    }

    public ErrorInfo(int errorCode, String message, ShowType showType) {
        // Keeps the given display mode but sets detail to the empty string, so getDesc returns the
        // message.
        this(errorCode, message, "", showType);
    }

    public ErrorInfo(int errorCode, String message, String detail) {
        // Detail is kept, display is fixed to DIALOG.
        this(errorCode, message, detail, ShowType.DIALOG);
    }

    /**
     * Every other constructor delegates here; no argument is checked, so a null message or
     * showType is stored as given.
     */
    public ErrorInfo(int errorCode, String message, String detail, ShowType showType) {
        this.errorCode = errorCode;
        this.message = message;
        this.detail = detail;
        this.showType = showType;
    }

    /**
     * True only for TOAST; DIALOG or a null showType gives false.
     */
    public boolean showByToast() {
        return this.showType == ShowType.TOAST;
    }

    public String getDesc() {
        // TextUtils.isEmpty treats null and the empty string alike, so ERR_COMMON_2003, built
        // without a detail, returns its message, while ERR_URS_LOGIN_460 returns its detail.
        return TextUtils.isEmpty(this.detail) ? this.message : this.detail;
    }

    /**
     * Exact int equality with no ranges or prefixes, so an entry with code 412 does not match
     * 412414.
     */
    public boolean match(int errorCode) {
        return this.errorCode == errorCode;
    }

    /**
     * Ordered list of entries plus an optional base table that is consulted first; tables form a
     * chain through baseMatcher.
     */
    public static class Matcher {
        private List<ErrorInfo> errInfos;
        /**
         * Null for a root table; when set, its hits override this table's own entries with the
         * same code. The chain must not loop back on itself, since matchInfo recurses into it with
         * no depth limit.
         */
        private Matcher baseMatcher;

        public Matcher() {
            errInfos = new ArrayList<>();
        }

        /**
         * Stores the given table as base; passing null gives the same result as the no-argument
         * constructor.
         */
        public Matcher(Matcher matcher) {
            errInfos = new ArrayList<>();

            setBaseMatcher(matcher);
        }

        /**
         * 匹配错误码
         */
        public ErrorInfo matchInfo(int errorCode) {
            // Stays null when neither the base chain nor this list holds the code.
            ErrorInfo errorInfo = null;
            // step 1, match base matcher
            if (baseMatcher != null) {
                // The recursion checks the whole base chain first, so the deepest table decides
                // before any table above it.
                errorInfo = baseMatcher.matchInfo(errorCode);
                if (errorInfo != null) {
                    return errorInfo;
                }
            }

            // step 2, match current matcher
            for (ErrorInfo info : errInfos) {
                // The first entry added with this code wins; later duplicates in the same list are
                // never reached.
                if (info.match(errorCode)) {
                    errorInfo = info;
                    break;
                }
            }
            return errorInfo;
        }

        public boolean match(int errorCode) {
            // Runs a full lookup, including the base chain, and reports only whether anything was
            // found.
            return matchInfo(errorCode) != null;
        }

        public void addErrInfo(ErrorInfo errInfo) {
            // No check for null or duplicate codes; a duplicate is shadowed by the earlier entry,
            // and an entry whose code the base already resolves is never returned.
            errInfos.add(errInfo);
        }

        public void setBaseMatcher(Matcher matcher) {
            // Replaces the base at any time; later lookups use the new chain at once.
            this.baseMatcher = matcher;
        }
    }

    /**
     * Display modes read through showByToast; constructors that omit the mode use DIALOG.
     */
    public enum ShowType {
        TOAST,
        DIALOG
    }
}
