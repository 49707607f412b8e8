/*
 * Forwards push-service calls to NpnsSdkInterface. The two register methods add the app id and
 * ticket from ServerConfig and skip registration when the SDK reports it is already registered;
 * the other methods pass straight through.
 */
package com.netease.cbg.util;

import android.content.Context;

import com.netease.cbg.config.ServerConfig;
import com.netease.npnssdk.interfaces.NpnsSdkInterface;

public class NpnsMessagePushUtil {
	public static void registerPush(Context context) {
		if (!NpnsSdkInterface.isPushServiceRegistered()) {
			NpnsSdkInterface.registerPush(context, ServerConfig.NPNS_APP_ID, ServerConfig.NPNS_TICKET);
		}
	}

	public static void registerPush(Context context, Class<?> recClass) {
		if (!NpnsSdkInterface.isPushServiceRegistered()) {
			// Uses the same guard, and also hands recClass to the SDK.
			NpnsSdkInterface.registerPush(context, ServerConfig.NPNS_APP_ID, ServerConfig.NPNS_TICKET, recClass);
		}
	}
	
	public static void stopReceivePushMessage() {
		NpnsSdkInterface.stopReceivePushMessage();
	}
	
	public static void startReceivePushMessage() {
		NpnsSdkInterface.startReceivePushMessage();
	}
	
	public static String getDeviceToken() {
		return NpnsSdkInterface.getDeviceToken();
	}

	public static void setDebugMode(boolean isDebug) {
		NpnsSdkInterface.setDebugMode(isDebug);
	}
}
