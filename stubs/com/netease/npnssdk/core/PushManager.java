/* Stand-in for the closed push SDK com.netease.npnssdk: the state of the push channel (registration
 * token, tags, alias, on/off), held in memory. No server is reached. */
package com.netease.npnssdk.core;

import com.netease.npnssdk.interfaces.AliasCallback;
import com.netease.npnssdk.interfaces.TagCallback;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private String deviceToken;
    private boolean started;
    private int latestNotificationNumber;
    private String alias;
    private final Set<String> tags = new LinkedHashSet<>();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Called by NpnsPushService when it registers the device.
     */
    void register(String token) {
        deviceToken = token;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public boolean isPushServiceRegistered() {
        return deviceToken != null;
    }

    /**
     * Connected once started while registered and enabled.
     */
    public boolean isConnectionAlive() {
        return started && isPushServiceRegistered() && !Boolean.FALSE.equals(PushStatus.getPushEnabled());
    }

    public void start() {
        started = true;
    }

    public void setPushEnabled(boolean enabled) {
        PushStatus.setPushEnabled(enabled);
    }

    public void setLatestNotificationNumber(int number) {
        latestNotificationNumber = number;
    }

    public void setTags(String[] newTags, TagCallback callback) {
        tags.addAll(Arrays.asList(newTags));
    }

    public void deleteTags(String[] oldTags, TagCallback callback) {
        tags.removeAll(Arrays.asList(oldTags));
    }

    public void setAlias(String alias, AliasCallback callback) {
        this.alias = alias;
    }
}
