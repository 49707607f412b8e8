package com.netease.npnssdk.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.npnssdk.util.NotificationHelper;

/**
 * 广播接收器基类.
 * 
 * 使用时请继承这个类.
 */

public class BaseReceiver extends BroadcastReceiver {

    /**
     * 推送消息回执.
     * 
     * 收到推送消息时会回调此方法.
     * 
     * @param context 应用的上下文 
     * @param msg_id  消息的唯一标识
     * @param payload 消息的内容
     */
    public void onPushNotificationReceived(Context context, int msg_id, String payload) {
        NotificationHelper.showNotification(context, msg_id, payload);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data = intent.getExtras();
        if (data != null) {
            if (intent.getAction().equals("com.netease.npnssdk.intent.PUSH_NOTIFICATION_RECEIVED")) {
                onPushNotificationReceived(context, data.getInt("msg_id"), data.getString("payload"));
            } else if (intent.getAction().equals("com.netease.npnssdk.intent.USER_MESSAGE_RECEIVED")) {
                onUserDefinedMessageReceived(context, data.getInt("msg_id"), data.getString("payload"));
            } else if (intent.getAction().equals("com.netease.npnssdk.intent.REGISTRATION_STATUS_RECEIVED")) {
                onRegistrationStateReceived(context, data.getInt("status_code"), data.getString("token"));
            } else if (intent.getAction().equals("com.netease.npnssdk.intent.CONNECTION_STATUS_RECEIVED")) {
                onConnectionStateReceived(context, data.getBoolean("connection_state"));
            }
        }
    }

    /**
     * 注册token回执.
     * 
     * 注册成功会收到通知, 可将token存储起来.
     * 
     * @param context 应用上下文
     * @param status_code 状态码
     * @param token 注册token
     */
    public void onRegistrationStateReceived(Context context, int status_code, String token) {

    }

    /**
     * 透传消息回执.
     * 
     * 收到透传消息时会收到通知, 透传消息内容可利用payload获取, 将信息传递给应用.
     * 
     * @param context 应用的上下文
     * @param id 消息的id
     * @param payload 消息的内容
     */
    public void onUserDefinedMessageReceived(Context context, int id, String payload) {

    }

    /**
     * 连接状态回执.
     * 
     * 连接状态发生变化时收到通知, 可利用connectionState获得当前连接的状态来做一些重连机制.
     * 
     * @param context 应用的上下文
     * @param connectionState 连接状态
     */
    protected void onConnectionStateReceived(Context context, boolean connectionState) {

    }
}
