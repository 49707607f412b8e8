/*
 * Parses two JSON config strings into public fields. The manual config fills the root settings and
 * the startup advert, and the auto config fills the game list, the banners and the announcement.
 * Each parse builds one JSONObject and runs its loaders in a fixed order. A JSONException from a
 * required key stops the parse and leaves the fields already assigned in place. The game list is
 * kept three ways: an ordered list, a map by identifier, and a map by category built from that
 * list. mRootHttp is rebuilt from mRootConfig each time the root config loads.
 */
package com.netease.cbg.config;

import com.netease.cbg.common.CrashPathTracker;
import com.netease.cbg.models.AnnounceAdvertise;
import com.netease.cbg.models.PictureAdvertise;
import com.netease.cbg.models.StartupAdvertise;
import com.netease.cbg.network.ConfigAsyncHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfigBase {
    public ArrayList<GameInfo> mGameList;
    //手游/端游
    public Map<String, ArrayList<GameInfo>> mGameCategory;
    public Map<String, GameInfo> mGameMap;
    public List<PictureAdvertise> mBannerAdvertise;
    public AnnounceAdvertise mAnnouncement;
    public StartupAdvertise mLoadingPageAdvertise;

    public RootConfig mRootConfig;
    public ConfigAsyncHttp mRootHttp;

    /**
     * Only mRootConfig exists up front; the other fields stay null until the matching parse call
     * runs.
     */
    public GlobalConfigBase() {
        mRootConfig = new RootConfig();
        mGameList = null;
        mGameMap = null;
        mGameCategory = null;
        mBannerAdvertise = null;
        mAnnouncement = null;
        mLoadingPageAdvertise = null;
    }

    /**
     * Root settings load first, so if they throw, the startup advert keeps its previous value.
     */
    protected void parseManaulConfig(String aData) throws JSONException {
        JSONObject data = new JSONObject(aData);
        loadRootConfig(data);
        loadLoadingPage(data);
    }

    protected void parseAutoConfig(String aData) throws JSONException {
        JSONObject data = new JSONObject(aData);
        loadGameList(data);
        loadBanners(data);
        loadAnnouncement(data);
    }

    /**
     * "game_list" is required and every element must be an object, or JSONException is thrown
     * after mGameList and mGameMap were already reset to empty. With duplicate identifiers, both
     * games stay in the list but the map keeps only the later one.
     */
    private void loadGameList(JSONObject data) throws JSONException {
        mGameList = new ArrayList<>();
        mGameMap = new HashMap<>();
        JSONArray games = data.getJSONArray("game_list");
        int size = games.length();
        for (int i = 0; i < size; ++i) {
            JSONObject gameData = games.getJSONObject(i);
            GameInfo game = new GameInfo();
            game.name = getStringOrNull(gameData, "name");
            game.identifier = getStringOrNull(gameData, "identifier");
            game.desc = getStringOrNull(gameData, "desc");
            game.type = getStringOrNull(gameData, "type");
            game.color = getStringOrNull(gameData, "color");
            game.icon = getStringOrNull(gameData, "avatar");
            mGameList.add(game);
            mGameMap.put(game.identifier, game);
        }

        // Categories are rebuilt from mGameList, so a game whose type is neither string, or is
        // null, is in no category; types 手游, 端游 and null give one game in each list and one left
        // out.
        mGameCategory = new HashMap<>();
        mGameCategory.put("手游", getGamesByType("手游"));
        mGameCategory.put("端游", getGamesByType("端游"));
    }

    /**
     * Reads mGameList, so it only works after that list is filled; list order is kept.
     */
    private ArrayList<GameInfo> getGamesByType(String type){
        ArrayList<GameInfo> newList = new ArrayList<>();
        for(int i=0;i<mGameList.size();++i){
            if(type.equals(mGameList.get(i).type)){
                newList.add(mGameList.get(i));
            }
        }
        return newList;
    }

    /**
     * A missing key and an explicit JSON null both give null.
     */
    private static String getStringOrNull(JSONObject o, String name) throws JSONException {
        return o.isNull(name) ? null : o.getString(name);
    }

    /**
     * An absent or null "advertisements" leaves an empty list, not null.
     */
    private void loadBanners(JSONObject data) throws JSONException {
        mBannerAdvertise = new ArrayList<>();
        if (!data.isNull("advertisements")) {
            JSONArray banners = data.getJSONArray("advertisements");
            for (int i = 0; i < banners.length(); ++i) {
                PictureAdvertise ad = PictureAdvertise.parsePictureAdvertise(banners.getJSONObject(i));
                mBannerAdvertise.add(ad);
            }
        }
    }

    /**
     * Reassigned on every auto parse, so an absent announcement clears the earlier one.
     */
    private void loadAnnouncement(JSONObject data) throws JSONException {
        if (!data.isNull("announcement")) {
            mAnnouncement = AnnounceAdvertise.parseAnnounceAdvertise(data.getJSONObject("announcement"));
        } else {
            mAnnouncement = null;
        }
    }

    private void loadLoadingPage(JSONObject data) throws JSONException {
        if (!data.isNull("startup_advertisement")) {
            mLoadingPageAdvertise = StartupAdvertise.parseStartupAdvertise(data.getJSONObject("startup_advertisement"));
        } else {
            mLoadingPageAdvertise = null;
        }
    }

    /**
     * The crash path trace flag is optional and defaults to false; this global setting changes on
     * every manual parse.
     */
    private void loadRootConfig(JSONObject data) throws JSONException {
        mRootConfig.loadData(data);
        CrashPathTracker.get().enable(data.optBoolean("enable_crash_path_trace", false));
        mRootHttp = new ConfigAsyncHttp(mRootConfig);
    }
}
