/*
 * Keeps a single in-memory copy of app settings loaded from a private SharedPreferences file: the
 * current product identifier, recent login games, a string-keyed map of request times,
 * update-check data, a file-update root URL and a last-modified value. getInstance builds that
 * instance lazily, and its constructor reads every value from disk at that moment. The static
 * setters change only the in-memory fields and return the instance so calls can be chained.
 * Nothing reaches disk until saveData or save is called on the instance, and that call writes all
 * six values back in one commit.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.netease.cbg.CbgApp;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.util.Map;

public class SettingData {
    /**
     * When set, each method below first asks ThunderUtil.canDrop whether to hand the call over; if
     * it agrees, ThunderUtil.drop or dropVoid runs instead and that result is returned. Static
     * methods pass null as the receiver and true, and instance methods pass this and false.
     */
    public static Thunder thunder;

    /**
     * Created by the first getInstance call and then reused; every static accessor reads and
     * writes through this object.
     */
    private static SettingData instance = null;
    private SharedPreferences preferences;
    public String currentIdentifier;
    public String recentLoginGames;
    /**
     * Stored on disk as one JSON object string; when the key is absent the default "{}" parses to
     * an empty map, so a first run starts with no entries.
     */
    private Map<String,Long> requestTimes;
    private String checkUpdateData;

    private String fileUpdateRootUrl;
    private String autoConfigFileLastModified;

    /**
     * Values are read only here, so this instance does not see later writes to the same preference
     * file made by other code.
     */
    public SettingData() {
        preferences = CbgApp.getContext().getSharedPreferences("com.netease.cbg.setting",
                Context.MODE_PRIVATE);
        currentIdentifier = preferences.getString("current_product_identifier", null);
        recentLoginGames = preferences.getString("recent_login_games", null);
        String requestTimeStr = preferences.getString("interval_request_times", "{}");
        // The TypeToken keeps the Long value type for Gson; for example the stored string
        // {"a":5000} becomes a map whose entry "a" holds the Long 5000.
        requestTimes = GsonFactory.getGson().fromJson(requestTimeStr,
                new TypeToken<Map<String,Long>>(){}.getType());
        checkUpdateData = preferences.getString("check_update_data", null);
        fileUpdateRootUrl = preferences.getString("file_update_root_url_key", null);
        autoConfigFileLastModified = preferences.getString("auto_config_file_last_modified", "");
    }

    /**
     * Lazy creation: the first call runs the constructor and loads from disk, and later calls
     * return that same object.
     */
    public static SettingData getInstance() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1131)){
            return (SettingData) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1131);
        }
        if (instance == null) {
            instance = new SettingData();
        }
        return instance;
    }

    public static String getCurrentIdentifier() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1132)){
            return (String) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1132);
        }
        return getInstance().currentIdentifier;
    }

    /**
     * Changes memory only; call save or saveData on the returned instance to persist it, for
     * example setCurrentIdentifier(id).save().
     */
    public static SettingData setCurrentIdentifier(String currentIdentifier) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{currentIdentifier}, new Class[]{String.class}, null, thunder, true, 1133)){
            return (SettingData) ThunderUtil.drop(new Object[]{currentIdentifier}, new Class[]{String.class}, null, thunder, true, 1133);
        }
        getInstance().currentIdentifier = currentIdentifier;
        return getInstance();
    }

    /**
     * Setting the field to null makes saveData pass null to putString, which SharedPreferences
     * treats as removing the key, so the next load reads null again.
     */
    public static SettingData removeCurrentIdentifier() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1134)){
            return (SettingData) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1134);
        }
        getInstance().currentIdentifier = null;
        return getInstance();
    }

    public static String getRecentLoginGames() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1135)){
            return (String) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1135);
        }
        return getInstance().recentLoginGames;
    }

    /**
     * Follows the same memory-only rule as setCurrentIdentifier.
     */
    public static SettingData setRecenLoginGames(String recentLoginGames) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{recentLoginGames}, new Class[]{String.class}, null, thunder, true, 1136)){
            return (SettingData) ThunderUtil.drop(new Object[]{recentLoginGames}, new Class[]{String.class}, null, thunder, true, 1136);
        }
        getInstance().recentLoginGames = recentLoginGames;
        return getInstance();
    }

    /**
     * Returns null for a key that was never set, so callers have to handle a missing time.
     */
    public static Long getRequestTime(String key) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{key}, new Class[]{String.class}, null, thunder, true, 1137)){
            return (Long) ThunderUtil.drop(new Object[]{key}, new Class[]{String.class}, null, thunder, true, 1137);
        }
        return getInstance().requestTimes.get(key);
    }

    /**
     * Replaces any earlier time stored under the same key; the whole map is serialized again on
     * the next saveData.
     */
    public static SettingData setRequestTime(String key, Long requestTime) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{key, requestTime}, new Class[]{String.class, Long.class}, null, thunder, true, 1138)){
            return (SettingData) ThunderUtil.drop(new Object[]{key, requestTime}, new Class[]{String.class, Long.class}, null, thunder, true, 1138);
        }
        getInstance().requestTimes.put(key, requestTime);
        return getInstance();
    }

    public static String getCheckUpdateData() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1139)){
            return (String) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1139);
        }
        return getInstance().checkUpdateData;
    }

    public static SettingData setCheckUpdateData(String data) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{data}, new Class[]{String.class}, null, thunder, true, 1140)){
            return (SettingData) ThunderUtil.drop(new Object[]{data}, new Class[]{String.class}, null, thunder, true, 1140);
        }
        getInstance().checkUpdateData = data;
        return getInstance();
    }

    public static String getFileUpdateRootUrl() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1141)){
            return (String) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1141);
        }
        return getInstance().fileUpdateRootUrl;
    }

    public static SettingData setFileUpdateRootUrl(String url) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{url}, new Class[]{String.class}, null, thunder, true, 1142)){
            return (SettingData) ThunderUtil.drop(new Object[]{url}, new Class[]{String.class}, null, thunder, true, 1142);
        }
        getInstance().fileUpdateRootUrl = url;
        return getInstance();
    }

    public static String getAutoConfigFileLastModified() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1143)){
            return (String) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1143);
        }
        return getInstance().autoConfigFileLastModified;
    }

    /**
     * As with the other setters, the value is held in memory until saveData writes it.
     */
    public static SettingData setAutoConfigFileLastModified(String lastModified) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{lastModified}, new Class[]{String.class}, null, thunder, true, 1144)){
            return (SettingData) ThunderUtil.drop(new Object[]{lastModified}, new Class[]{String.class}, null, thunder, true, 1144);
        }
        getInstance().autoConfigFileLastModified = lastModified;
        return getInstance();
    }

    /**
     * Writes all six values in one editor transaction. commit() writes synchronously on the
     * calling thread. requestTimes is turned back into the same JSON form that the constructor
     * parses.
     */
    public void saveData() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1145)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1145);
            return;
        }
        preferences.edit()
                .putString("current_product_identifier", currentIdentifier)
                .putString("recent_login_games", recentLoginGames)
                .putString("interval_request_times", GsonFactory.getGson().toJson(requestTimes))
                .putString("check_update_data", checkUpdateData)
                .putString("file_update_root_url_key", fileUpdateRootUrl)
                .putString("auto_config_file_last_modified", autoConfigFileLastModified)
                .commit();
    }

    /**
     * Delegates to saveData, after running its own interception check.
     */
    public void save() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1146)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1146);
            return;
        }
        saveData();
    }
}
