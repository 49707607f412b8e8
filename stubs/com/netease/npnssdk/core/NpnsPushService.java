/* Stand-in for the closed push SDK com.netease.npnssdk: the service that registers the device. It
 * makes a token from the app id, the ticket and the device fingerprint and reports it (status 0) to
 * the receiver class it was started with. */
package com.netease.npnssdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.netease.npnssdk.util.DeviceUtils;

public class NpnsPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra("app_id") + "-" + intent.getStringExtra("ticket") + "-"
                    + DeviceUtils.getFingerPrint(this);
            PushManager.getInstance().register(token);
            Class<?> receiverClass = (Class<?>) intent.getSerializableExtra("receiver_class");
            if (receiverClass != null) {
                Intent state = new Intent("com.netease.npnssdk.intent.REGISTRATION_STATUS_RECEIVED");
                state.setClass(this, receiverClass);
                state.putExtra("status_code", 0);
                state.putExtra("token", token);
                sendBroadcast(state);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
