/*
 * Keeps a JSON document of entries grouped under global and products in a static cache backed by
 * static_file_md5s.dat in the app's files directory. initMd5File compares the stored version key
 * with the app's version code. When they differ, mergeNewMd5File folds the copy bundled in assets
 * into the stored one and writes the result back. The query methods read the same cache, loading
 * it from disk on first use.
 */
package com.netease.cbg.common;

import com.netease.cbg.CbgApp;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.util.FileUtil;
import com.netease.cbgbase.utils.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Md5FileManager {

    /**
     * Loaded lazily by getMd5FileData and changed in place by merges; stays null while the file is
     * missing or unreadable.
     */
    private static JSONObject md5FileCache = null;
    private static String versionKey = "md5_file_inited_version";

    /**
     * Returns false only when reading or parsing the bundled asset fails; an up-to-date store
     * returns true without touching the assets.
     */
    public static boolean initMd5File() {
        if (!isMd5FileInited()) {
            try {
                mergeNewMd5File();
            } catch (JSONException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMd5FileInited() {
        JSONObject data = getMd5FileData();
        if (data != null) {
            try {
                // A missing version key throws and counts as not initialised.
                int curversion = data.getInt(versionKey);
                if (curversion == AppUtil.getVersionCode(CbgApp.getContext())) {
                    return true;
                }
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    public static void mergeNewMd5File() throws IOException, JSONException {
        InputStream inputStream = CbgApp.getContext().getAssets().open("static_file_md5s.dat");
        String md5FileStr = FileUtil.readStream(inputStream);
        JSONObject md5Data = new JSONObject(md5FileStr);
        // Stamped so that later isMd5FileInited calls for this app version return true.
        md5Data.put(versionKey, AppUtil.getVersionCode(CbgApp.getContext()));

        // originData is the cache object itself, so mergeMd5Data edits the cache directly.
        JSONObject originData = getMd5FileData();
        if (originData == null) {
            md5FileCache = md5Data;
        } else {
            try {
                mergeMd5Data(originData, md5Data);
            } catch (JSONException e) {
                // If a merge fails partway, the half-merged data is dropped and the bundled asset
                // is used whole.
                md5FileCache = md5Data;
            }
        }
        saveMd5FileData();
    }

    private static void mergeMd5Data(JSONObject originData, JSONObject md5Data)
            throws JSONException {
        // Bundled values overwrite stored ones key by key; keys found only in the stored data
        // survive, as do products absent from the asset.
        copyJsonEntries(originData.getJSONObject("global"), md5Data.getJSONObject("global"));
        Iterator<String> gameKeys = md5Data.getJSONObject("products").keys();
        while (gameKeys.hasNext()) {
            String gameName = gameKeys.next();
            if (!originData.getJSONObject("products").has(gameName)) {
                originData.getJSONObject("products").put(gameName, new JSONObject());
            }
            copyJsonEntries(originData.getJSONObject("products").getJSONObject(gameName),
                    md5Data.getJSONObject("products").getJSONObject(gameName));
        }
        // When the asset has a built-in list, it replaces the stored one rather than merging with
        // it.
        JSONArray builtIn = md5Data.optJSONArray("build_in_products");
        if (builtIn != null)
            originData.put("build_in_products", builtIn);
        originData.put(versionKey, AppUtil.getVersionCode(CbgApp.getContext()));
    }

    private static void copyJsonEntries(JSONObject destObj, JSONObject srcObj)
            throws JSONException {
        Iterator<String> paramKeys = srcObj.keys();
        while (paramKeys.hasNext()) {
            String paramKey = paramKeys.next();
            // getString stores every copied value as a string.
            destObj.put(paramKey, srcObj.getString(paramKey));
        }
    }

    public static JSONObject getMd5FileData() {
        // A failed read leaves the cache null, so the next call tries the file again.
        if (md5FileCache == null) {
            File f = new File(CbgApp.getContext().getFilesDir() + "/static_file_md5s.dat");
            try {
                md5FileCache = new JSONObject(FileUtil.readFileString(f));
            } catch (JSONException e) {
            } catch (IOException e) {
            }
        }
        return md5FileCache;
    }

    public static void saveMd5FileData() {
        File f = new File(CbgApp.getContext().getFilesDir() + "/static_file_md5s.dat");
        try {
            FileOutputStream out = new FileOutputStream(f);
            // Overwrites the whole file with the cache serialized as UTF-8.
            byte[] bytes = md5FileCache.toString().getBytes("UTF-8");
            out.write(bytes);
            out.close();
        } catch (IOException e) {
        }
    }

    public static boolean checkIsBuildInProduct(String product) {
        if (getMd5FileData() != null) {
            try {
                JSONArray buildInGames = getMd5FileData().getJSONArray("build_in_products");
                for (int i = 0; i < buildInGames.length(); i++) {
                    if (buildInGames.getString(i).equals(product)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

    public static boolean checkHasProductData(String product) {
        try {
            return getMd5FileData().getJSONObject("products").has(product);
        } catch (JSONException e) {
        }
        return false;
    }

    public static ArrayList<String> getAddedProducts() {
        ArrayList<String> ret = new ArrayList<String>();
        JSONObject md5Data = getMd5FileData();
        if (md5Data != null) {
            try {
                JSONObject gameData = md5Data.getJSONObject("products");
                Iterator<String> ionames = gameData.keys();
                while (ionames.hasNext()) {
                    String ioname = ionames.next();
                    // Only products that AutoConfig's game map also knows are returned.
                    if (AutoConfig.get().mGameMap.containsKey(ioname)) {
                        ret.add(ioname);
                    }
                }
            } catch (JSONException e) {
            }
        }
        // Callers always get a non-empty list; when no product matches, it holds the single
        // placeholder no_exist_product.
        if (ret.size() == 0) {
            ret.add("no_exist_product");
        }
        return ret;
    }
}
