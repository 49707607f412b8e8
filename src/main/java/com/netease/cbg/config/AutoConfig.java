/*
 * Holds the app's game catalogue, banner ads and announcement, all parsed from
 * global_auto_android2.json and reached through the single instance that get() returns. The
 * constructor calls init(). loadConfig runs the base load, then fills these from mData in order:
 * the game list, the identifier map, the two type categories, the banners and the announcement.
 * Callers then look games up by identifier or read a game's theme color. Each method first offers
 * the call to the Thunder hook and runs its own body only when the hook declines.
 */
package com.netease.cbg.config;

import android.graphics.Color;

import com.netease.cbg.CbgApp;
import com.netease.cbg.common.TrackerHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.AnnounceAdvertise;
import com.netease.cbg.models.PictureAdvertise;
import com.netease.cbgbase.staticfiles.BaseStaticConfig;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoConfig extends BaseStaticConfig {
    /**
     * When set, each method except the constructor passes its arguments, their types, the receiver
     * (null for statics) and its own number to ThunderUtil.canDrop. If canDrop agrees, the result
     * of ThunderUtil.drop or dropVoid replaces the method body.
     */
    public static Thunder thunder;
    /**
     * Games in file order, including hidden ones; visible is false for games that need a newer app
     * version.
     */
    public ArrayList<GameInfo> mGameList;
    /**
     * Keyed by identifier; a repeated identifier keeps the last entry here, while the list keeps
     * both.
     */
    public Map<String, GameInfo> mGameMap;
    /**
     * Holds just the two type strings set in loadGameList, each mapped to its matching games in
     * list order.
     */
    public Map<String, ArrayList<GameInfo>> mGameCategory;
    public List<PictureAdvertise> mBannerAdvertise;
    public AnnounceAdvertise mAnnouncement;

    /**
     * Returns the instance held by _instance unless the hook supplies one.
     */
    public static AutoConfig get() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1377)) {
            return (AutoConfig) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1377);
        } else {
            return _instance.get();
        }
    }

    public GameInfo getGameInfo(String identifier) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{identifier}, clsArr, this, thunder, false, 1378)) {
                return (GameInfo) ThunderUtil.drop(new Object[]{identifier}, clsArr, this, thunder, false, 1378);
            }
        }
        GameInfo game = mGameMap.get(identifier);
        // An unknown identifier returns null and logs game_not_found with the map size and the
        // identifier, e.g. "12:abc" for a 12-game map.
        if (game == null) {
            TrackerHelper.get().traceAppError("game_not_found", mGameMap.size() + ":" + identifier);
        }
        return game;
    }

    /**
     * Builds the AutoConfig when asked; the hook in init() can hand back a different instance
     * instead.
     */
    private static final Singleton<AutoConfig> _instance = new Singleton<AutoConfig>() {
        // Separate from AutoConfig.thunder; only init() below consults it.
        public static Thunder thunder;

        @Override
        protected AutoConfig init() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1376)) {
                return (AutoConfig) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1376);
            } else {
                return new AutoConfig();
            }
        }
    };

    public AutoConfig() {
        super("global_auto_android2.json");
        init();
    }

    @Override
    public void loadConfig() throws IOException, JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1379)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1379);
            return;
        }
        // The three loaders read mData, so the base load has to finish first. A JSONException from
        // any loader, such as a missing game_list, propagates out of loadConfig.
        super.loadConfig();
        loadGameList(mData);
        loadBannerAdvertise(mData);
        loadAnnouncement(mData);
    }

    public int getThemeColor(String identifier) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{identifier}, clsArr, this, thunder, false, 1380)) {
                return ((Integer) ThunderUtil.drop(new Object[]{identifier}, clsArr, this, thunder, false, 1380)).intValue();
            }
        }
        // Reads the game through the shared instance, not this one. The stored color has no '#',
        // e.g. "FF6600" becomes "#FF6600". An identifier missing from the map makes the lookup
        // null and reading color throws, so callers must pass a known identifier.
        return Color.parseColor("#" + get().mGameMap.get(identifier).color);
    }

    private void loadGameList(JSONObject json) throws JSONException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{json}, clsArr, this, thunder, false, 1381)) {
                ThunderUtil.dropVoid(new Object[]{json}, clsArr, this, thunder, false, 1381);
                return;
            }
        }
        // Fresh collections on each load, so games removed from the file disappear.
        mGameList = new ArrayList<>();
        mGameMap = new HashMap<>();
        // getJSONArray throws when game_list is absent, failing the whole load.
        JSONArray jsonArray = json.getJSONArray("game_list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject info = jsonArray.getJSONObject(i);
            GameInfo gameInfo = new GameInfo();
            // Missing keys and JSON nulls both become null fields.
            gameInfo.name = getStringOrNull(info, "name");
            gameInfo.identifier = getStringOrNull(info, "identifier");
            gameInfo.desc = getStringOrNull(info, "desc");
            gameInfo.type = getStringOrNull(info, "type");
            gameInfo.color = getStringOrNull(info, "color");
            gameInfo.icon = getStringOrNull(info, "avatar");
            gameInfo.visible = true;

            try {
                // A game is hidden only when min_support_version exists, both versions match the
                // three-part pattern and the app version is older. For example, app 2.3.1 with
                // minimum 2.4.0 hides the game, while 2.4.0 against 2.4.0 keeps it visible.
                if (info.has("min_support_version")) {
                    String currentVersion = AppUtil.getVersionName(CbgApp.getContext());
                    String minSupportVersion = info.optString("min_support_version");
                    if (isValidVersion(minSupportVersion) && isValidVersion(currentVersion)) {
                        if (isVersionAtMost(currentVersion, minSupportVersion)) {
                            gameInfo.visible = false;
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            mGameList.add(gameInfo);
            // A null identifier is stored under the HashMap's null key.
            mGameMap.put(gameInfo.identifier, gameInfo);
        }

        // Built after the loop because getGamesByType scans the finished mGameList; games with any
        // other type belong to no category.
        mGameCategory = new HashMap<>();
        mGameCategory.put("手游", getGamesByType("手游"));
        mGameCategory.put("端游", getGamesByType("端游"));
    }

    /**
     * Returns true only when the first differing segment of currentVersion is smaller, compared as
     * numbers: 1.9.0 against 1.10.0 compares 9 with 10 and returns true. Equal versions, different
     * segment counts such as 1.2 against 1.2.0, and non-numeric segments all return false.
     */
    private boolean isVersionAtMost(String currentVersion, String minSupportVersion) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{currentVersion, minSupportVersion}, clsArr, this, thunder, false, 1382)) {
                return ((Boolean) ThunderUtil.drop(new Object[]{currentVersion, minSupportVersion}, clsArr, this, thunder, false, 1382)).booleanValue();
            }
        }
        try {
            String[] currentVersions = currentVersion.split("\\.");
            String[] supportVersions = minSupportVersion.split("\\.");
            if (currentVersions != null && supportVersions != null && currentVersions.length == supportVersions.length) {
                for (int i = 0, len = currentVersions.length; i < len; i++) {
                    // trim lets spaces around a segment pass; any other non-numeric text throws
                    // NumberFormatException, which is caught below.
                    int current = Integer.valueOf(currentVersions[i].trim());
                    int min = Integer.valueOf(supportVersions[i].trim());
                    if (current != min) {
                        return current <= min;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean isValidVersion(String version) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{version}, clsArr, null, thunder, true, 1383)) {
                return ((Boolean) ThunderUtil.drop(new Object[]{version}, clsArr, null, thunder, true, 1383)).booleanValue();
            }
        }
        // Any numeric leading segment passes, e.g. "10.0.0" or "0.9.1"; otherwise the visibility
        // check is skipped.
        return Pattern.matches("^[0-9]+.[0-9]+.[0-9]+$", version);
    }

    private ArrayList<GameInfo> getGamesByType(String type) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{type}, clsArr, this, thunder, false, 1384)) {
                return (ArrayList) ThunderUtil.drop(new Object[]{type}, clsArr, this, thunder, false, 1384);
            }
        }
        // Linear scan keeping list order; hidden games are included because visible is not
        // checked.
        ArrayList<GameInfo> temp = new ArrayList<>();
        for (int i = 0; i < mGameList.size(); i++) {
            // A game without a type is in neither category.
            if (type.equals(mGameList.get(i).type)) {
                temp.add(mGameList.get(i));
            }
        }
        return temp;
    }

    private static String getStringOrNull(JSONObject json, String key) throws JSONException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{json, key}, clsArr, null, thunder, true, 1385)) {
                return (String) ThunderUtil.drop(new Object[]{json, key}, clsArr, null, thunder, true, 1385);
            }
        }
        // org.json treats both a missing key and an explicit null as isNull, so neither reaches
        // getString and throws.
        return json.isNull(key) ? null : json.getString(key);
    }

    private void loadBannerAdvertise(JSONObject json) throws JSONException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{json}, clsArr, this, thunder, false, 1386)) {
                ThunderUtil.dropVoid(new Object[]{json}, clsArr, this, thunder, false, 1386);
                return;
            }
        }
        // Reset on each load; an absent or null advertisements key leaves an empty list rather
        // than null.
        mBannerAdvertise = new ArrayList<>();
        if (!json.isNull("advertisements")) {
            JSONArray array = json.getJSONArray("advertisements");
            for (int i = 0; i < array.length(); i++) {
                // Each element must be an object; getJSONObject throws otherwise, failing the
                // load.
                PictureAdvertise p = PictureAdvertise.parsePictureAdvertise(array.getJSONObject(i));
                mBannerAdvertise.add(p);
            }
        }
    }

    private void loadAnnouncement(JSONObject jsonObject) throws JSONException {
        if (thunder != null) {
            Class[] clsArr = new Class[]{JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{jsonObject}, clsArr, this, thunder, false, 1387)) {
                ThunderUtil.dropVoid(new Object[]{jsonObject}, clsArr, this, thunder, false, 1387);
                return;
            }
        }
        // Setting null when the key is absent or null keeps a previous load's announcement from
        // surviving a reload.
        if (!jsonObject.isNull("announcement")) {
            mAnnouncement = AnnounceAdvertise.parseAnnounceAdvertise(jsonObject.getJSONObject("announcement"));
        } else {
            mAnnouncement = null;
        }
    }
}
