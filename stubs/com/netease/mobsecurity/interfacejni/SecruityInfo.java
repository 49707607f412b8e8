/* Stand-in for the closed device-id SDK com.netease.mobsecurity: a random id per kind, made once and
 * kept in the app's preferences. */
package com.netease.mobsecurity.interfacejni;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SecruityInfo {
    private final Context context;

    public SecruityInfo(Context context) {
        this.context = context;
    }

    public String getUUID(int kind) {
        SharedPreferences preferences = context.getSharedPreferences("mobsecurity", Context.MODE_PRIVATE);
        String key = "uuid_" + kind;
        String uuid = preferences.getString(key, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(key, uuid).apply();
        }
        return uuid;
    }
}
