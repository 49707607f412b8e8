/*
 * A static facade through which an app drives push: registerPush checks that ConnectionService is
 * exported, then starts NpnsPushService with the app ID, ticket, receiver class and alias as
 * intent extras, and the other calls forward to the PushManager singleton, DeviceUtils, PushStatus
 * or Logger. Start and stop share PushManager's enabled flag, and isPushStopped reads the stored
 * PushStatus value after initialising it with a context. Because registerPush only asks for the
 * service to be started, the token, tag and alias calls depend on state that PushManager fills in
 * later.
 */
package com.netease.npnssdk.interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.netease.npnssdk.util.DeviceUtils;
import com.netease.npnssdk.util.Logger;
import com.netease.npnssdk.core.NpnsPushService;
import com.netease.npnssdk.core.PushManager;
import com.netease.npnssdk.core.PushStatus;

/**
 * 推送接口.
 * 
 * 管理推送信道开关和注册等行为.
 */

public class NpnsSdkInterface {

    /**
     * Tag for the error logs written when ConnectionService is missing or not exported.
     */
    private static final String logTag = Logger.makeTag(NpnsSdkInterface.class);

    /**
     * Looks up ConnectionService by class name inside the calling app's own package, so the
     * service must be declared in that app's manifest.
     */
    private static boolean isConnectionServiceExported(Context context) {

        boolean exported = false;
        PackageManager manager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), "com.netease.npnssdk.core.ConnectionService");
        try {
            ServiceInfo info = manager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            exported = info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, "The `exported` attribute of ConnectionService is not set!", true);
            e.printStackTrace();
        }

        return exported;
    }

    /**
     * 删除标签.
     * 
     * @param tags 多个标签
     * @param callback 标签接口
     */
    public static void deleteTags(String[] tags, TagCallback callback) {
        PushManager.getInstance().deleteTags(tags, callback);
    }

    /**
     * 获取设备token.
     * 
     * 返回设备的注册token, 注册成功后才能使用, 可以将token存储起来.
     * 
     * @return 当前设备注册后的token. 
     */
    public static String getDeviceToken() {
        return PushManager.getInstance().getDeviceToken();
    }

    /**
     * 获取设备指纹.
     * 
     * @param context 应用上下文
     * @return 设备指纹
     */
    public static String getFingerPrint(Context context) {

        return DeviceUtils.getFingerPrint(context);
       
    }

    /**
     * 当前信道连接状态.
     * 
     * @return true: 连接状态正常, false: 连接状态异常.
     */
    public static boolean isConnectionAlive() {

        return PushManager.getInstance().isConnectionAlive();
    }

    /**
     * 判断推送服务是否已注册.
     *
     * @return true: 可以使用push功能, false: 调用push功能会失败.
     */
    public static boolean isPushServiceRegistered() {

        return PushManager.getInstance().isPushServiceRegistered();
    }

    /**
     * 返回当前消息推送是否已停止.
     *
     * @param context 应用上下文
     * @return true: 已停止接收消息, false: 未停止接收消息.
     */
    public static boolean isPushStopped(Context context) {

        boolean b = false;
        // The context is handed to PushStatus before the stored flag is read from it.
        PushStatus.init(context);
        Boolean stopStatus = PushStatus.getPushEnabled();
        // A null flag, meaning nothing is stored, counts as running, so only an explicit false
        // yields true: null gives false, TRUE gives false, FALSE gives true.
        if (stopStatus == null || stopStatus) {
            b = false;
        } else {
            b = true;
        }

        return b;
    }

    /**
     * 开启所有服务的call, 必须要调用.
     * 
     * 主要注册Sdk内部消息广播并开启推送服务.
     *
     * @param context 应用上下文
     * @param appID 应用的AppID
     * @param deviceTicket 设备唯一码
     */
    public static void registerPush(Context context, String appID, String deviceTicket) {

        // Every overload funnels into the five-argument form, passing null for any receiver class
        // or alias it omits.
        registerPush(context, appID, deviceTicket, null, null);
    }

    /**
     * 开启所有服务的call
     * 
     * @param receiverClass 接收类，继承自BaseReceiver类.
     */
    public static void registerPush(Context context, String appID, String deviceTicket, Class receiverClass) {
        registerPush(context, appID, deviceTicket, receiverClass, null);
    }

    /**
     * 开启所有服务的call
     * 
     * @param receiverClass 接收类，继承自BaseReceiver类.
     * @param alias 注册时的别名
     */
    public static void registerPush(Context context, String appID, String deviceTicket, Class receiverClass, String alias) {
        
        // Registration stops here, with only an error log, when the service is absent or
        // unexported; no exception reaches the caller.
        if (!isConnectionServiceExported(context)) {
            Logger.error(logTag, "The `exported` attribute of ConnectionService has to be `true`!", true);
            return;
        }
        // start NpnsPushService
        Intent intent = new Intent(context.getApplicationContext(), NpnsPushService.class);
        intent.putExtra("app_id", appID);
        intent.putExtra("ticket", deviceTicket);
        // Class is Serializable, so the receiver class travels as a serializable extra, and a null
        // receiver class or alias is stored as a null extra.
        intent.putExtra("receiver_class", receiverClass);
        intent.putExtra("alias", alias);
        // The intent is built and started with the application context rather than the caller's
        // context.
        context.getApplicationContext().startService(intent);
    }

    /**
     * 注册token与别名设置.
     * 
     * 设置别名, 便于管理.
     * 
     * @param alias 别名
     * @param callback 别名返回接口
     */
    public static void setAlias(String alias, AliasCallback callback) {

        PushManager.getInstance().setAlias(alias, callback);
    }

    /**
     * 设置debug模式.
     * 
     * @param debug true:Debug, false:Online
     */
    public static void setDebugMode(boolean debug) {
        Logger.setDebugMode(debug);
    }

    /**
     * 设置显示在notification bar中的最新消息总数
     * 
     * @param num 消息数
     */
    public static void setLastestNotificationNumber(int num) {
        // The count is forwarded unchanged; no range check happens here.
        PushManager.getInstance().setLatestNotificationNumber(num);
    }

    /**
     * 添加标签.
     * 
     * 设置标签, 便于管理.
     * 
     * @param tags 多个标签
     * @param callback 标签回调接口
     */
    public static void setTags(String[] tags, TagCallback callback) {

        PushManager.getInstance().setTags(tags, callback);
    }

    /**
     * 启动消息推送服务
     */
    public static void startReceivePushMessage() {

        // The enabled flag is set before start, so PushManager sees push as enabled when it
        // starts.
        PushManager.getInstance().setPushEnabled(true);
        PushManager.getInstance().start();
    }

    /**
     * 停止消息推送服务
     */
    public static void stopReceivePushMessage() {

        // Only the enabled flag is cleared, and no stop call is made, unlike the start path, which
        // both sets the flag and calls start.
        PushManager.getInstance().setPushEnabled(false);
    }

}
