/*
 * Resolves remote image URLs to local copies so screens can load them from disk instead of the
 * network. Two url-to-filename indexes are kept: a read-only one bundled in the app assets and a
 * writable one in the app files directory. A refresh reads the icon URLs from the live config,
 * deletes cached files whose URL is no longer listed, downloads the missing ones under random
 * names, and then writes the writable index back to disk. A lookup tries the downloaded copy
 * first, then the bundled copy, and otherwise returns the URL unchanged. The single instance is
 * created lazily, and every static entry point falls back to doing nothing when it cannot be
 * built.
 */
package com.netease.cbg.common;

import android.content.Context;

import com.netease.cbg.CbgApp;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.net.download.DownloadFile;
import com.netease.cbgbase.net.download.DownloadManager;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程图片预获取，减少远程图片加载。
 */
public class RemoteImageCache {
    // Hotfix hook: when set, it may take over any method below.
    public static Thunder thunder;
    /**
     * Stays null if the constructor throws, so each later getInstance call tries to build it
     * again.
     */
    private static RemoteImageCache instance = null;

    /**
     * Re-entry guard for refreshCache; only refreshCache sets and clears it.
     */
    private boolean updating;
    /**
     * Index bundled in assets, mapping url to a file name under remote_image_cache/cache; read
     * once and never changed.
     */
    private JSONObject assetIndex;
    /**
     * Index of downloaded files, mapping url to a random file name; changed by refreshCache and
     * persisted by saveIndex.
     */
    private JSONObject cacheIndex;
    private Context context;

    /**
     * Returns null when the bundled index cannot be opened or parsed, and both static callers
     * treat null as "no cache".
     */
    public static RemoteImageCache getInstance() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1106)) {
            return (RemoteImageCache) ThunderUtil.drop(new Object[0], null, null, thunder, true, 1106);
        }
        if (instance == null) {
            try {
                instance = new RemoteImageCache();
            } catch (IOException | JSONException e) {
                return null;
            }
        }
        return instance;
    }

    /**
     * The class-level lock makes concurrent update calls run refreshCache one after another. The
     * caller is blocked until every download attempt has returned.
     */
    public static synchronized void update() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 1107)) {
            ThunderUtil.dropVoid(new Object[0], null, null, thunder, true, 1107);
            return;
        }
        RemoteImageCache rc = getInstance();
        if (rc != null) {
            rc.refreshCache();
        }
    }

    /**
     * Example: a URL present in neither index comes back exactly as passed in, as it also does
     * when the instance cannot be created.
     */
    public static String getUrlWithCache(String rawUrl) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{rawUrl}, types, null, thunder, true, 1108)) {
                return (String) ThunderUtil.drop(new Object[]{rawUrl}, types, null, thunder, true, 1108);
            }
        }
        RemoteImageCache rc = getInstance();
        return rc == null ? rawUrl : rc.resolveUrl(rawUrl);
    }

    public RemoteImageCache() throws IOException, JSONException {
        updating = false;
        context = CbgApp.getContext();
        // A missing or unreadable bundled index throws out of the constructor, and getInstance
        // turns that into null.
        InputStream stream = context.getAssets().open("remote_image_cache/cache_index.json");
        assetIndex = new JSONObject(FileUtil.readStreamString(stream));
        File cacheIndexFile = new File(context.getFilesDir() + "/remote_image_cache/cache_index.json");
        if (cacheIndexFile.exists()) {
            try {
                // A corrupt saved index is replaced by an empty one, so the next refresh downloads
                // everything again.
                cacheIndex = new JSONObject(FileUtil.readFileString(cacheIndexFile));
            } catch (JSONException e) {
                cacheIndex = new JSONObject();
            }
        } else {
            cacheIndex = new JSONObject();
        }
    }

    private String resolveUrl(String rawUrl) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{rawUrl}, types, this, thunder, false, 1109)) {
                return (String) ThunderUtil.drop(new Object[]{rawUrl}, types, this, thunder, false, 1109);
            }
        }
        // The downloaded index is checked first, so a downloaded copy wins over a bundled one for
        // the same URL.
        if (cacheIndex.has(rawUrl)) {
            return String.format("file://%s/%s", context.getFilesDir(), buildCachePath(cacheIndex.optString(rawUrl)));
        } else if (assetIndex.has(rawUrl)) {
            return String.format("file:///android_asset/%s", buildCachePath(assetIndex.optString(rawUrl)));
        }

        return rawUrl;
    }

    private void refreshCache() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1110)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1110);
            return;
        }
        if (updating) return;
        updating = true;

        // The list may contain duplicates; downloadToCache skips URLs already indexed, so each URL
        // is fetched at most once.
        final ArrayList<String> list = collectIconUrls();
        List<String> needRemove = new ArrayList<>();
        // Stale keys are first collected and then removed after the loop, so the index is not
        // changed while its key iterator is in use.
        for (Iterator it = cacheIndex.keys(); it.hasNext(); ) {
            String url = (String) it.next();
            String fname = cacheIndex.optString(url, null);
            if (fname == null) continue;

            // drop cached files whose url is no longer configured
            if (isUrlUnlisted(list, url)) {
                // This builds the file path the same way resolveUrl does, so it deletes the exact
                // file that lookups would have returned.
                File file = new File(context.getFilesDir() + "/" + buildCachePath(fname));
                if (file.exists()) {
                    file.delete();
                }
                needRemove.add(url);
            }
        }

        if (needRemove.size() > 0) {
            for (String url : needRemove) {
                cacheIndex.remove(url);
            }
        }

        // A JSONException from one URL is swallowed so the remaining URLs are still downloaded.
        for (int i = 0; i < list.size(); ++i) {
            try {
                downloadToCache(list.get(i));
            } catch (JSONException e) {
            }
        }

        // The index is written even when nothing changed.
        saveIndex();
        updating = false;
    }

    private void saveIndex() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1111)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1111);
            return;
        }
        // The directory is created before the write. A failed write is ignored, leaving the
        // in-memory index current but the file stale.
        String who = context.getFilesDir() + "/remote_image_cache";
        File dir = new File(who);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File indexFile = new File(who + "/cache_index.json");
        try (OutputStream stream = new FileOutputStream(indexFile)) {
            // getBytes uses the platform default charset.
            stream.write(cacheIndex.toString().getBytes());
        } catch (IOException e) {
        }
    }

    /**
     * Gathers banner-ad icons followed by game-list icons from the current config, with no
     * de-duplication.
     */
    private ArrayList<String> collectIconUrls() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1112)) {
            return (ArrayList<String>) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1112);
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < AutoConfig.get().mBannerAdvertise.size(); i++) {
            list.add(AutoConfig.get().mBannerAdvertise.get(i).icon);
        }

        for (int i = 0; i < AutoConfig.get().mGameList.size(); i++) {
            list.add(AutoConfig.get().mGameList.get(i).icon);
        }

        return list;
    }

    /**
     * Returns true when url equals no entry in list. This is a linear scan, repeated for every
     * cached key.
     */
    private boolean isUrlUnlisted(ArrayList<String> list, String url) {
        if (thunder != null) {
            Class[] types = {ArrayList.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{list, url}, types, this, thunder, false, 1113)) {
                return (Boolean) ThunderUtil.drop(new Object[]{list, url}, types, this, thunder, false, 1113);
            }
        }
        for (int i = 0; i < list.size(); ++i) {
            if (url.equals(list.get(i))) {
                return false;
            }
        }

        return true;
    }

    private void downloadToCache(String url) throws JSONException {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{url}, types, this, thunder, false, 1114)) {
                ThunderUtil.dropVoid(new Object[]{url}, types, this, thunder, false, 1114);
                return;
            }
        }
        // URLs covered by the bundled index are never downloaded, and URLs already cached are not
        // fetched again.
        if (assetIndex.has(url) || cacheIndex.has(url)) return;

        // The name is unique only among the values in cacheIndex; files on disk are not checked.
        String filename = generateUniqueName();
        File folder = new File(String.format("%s/%s", CbgApp.getContext().getFilesDir(), "remote_image_cache/cache"));
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File destFile = new File(String.format("%s/%s", folder, filename));

        DownloadFile df = new DownloadFile();
        df.filePath = destFile.getAbsolutePath();
        // Common parameters are appended only to the request URL. The index is still keyed by the
        // bare url so that resolveUrl can find it.
        df.url = AppUtil.appendUrlCommParams(context, url);

        boolean success = DownloadManager.getInstance().syncDownloadFile(df);
        // A failed download adds no index entry, so the URL is retried on the next refresh.
        if (success) {
            cacheIndex.put(url, filename);
        }
    }

    /**
     * Draws random names until one is not already a value in cacheIndex. With 36^20 possible
     * names, a repeat draw is rare.
     */
    private String generateUniqueName() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1115)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1115);
        }
        String name = randomName();
        while (isFileNameUsed(name)) {
            name = randomName();
        }

        return name;
    }

    /**
     * Scans every value in cacheIndex, so its cost grows with the number of cached files.
     */
    private boolean isFileNameUsed(String filename) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{filename}, types, this, thunder, false, 1116)) {
                return (Boolean) ThunderUtil.drop(new Object[]{filename}, types, this, thunder, false, 1116);
            }
        }
        for (Iterator it = cacheIndex.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            if (filename.equals(cacheIndex.optString(key))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a 20-character name from lowercase letters and digits, using a fresh Random on each
     * call.
     */
    private String randomName() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1117)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1117);
        }
        String base = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuffer buffer = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            buffer.append(base.charAt(random.nextInt(base.length())));
        }

        return buffer.toString();
    }

    /**
     * Returns a path relative to either the files directory or the asset root, e.g. "abc" gives
     * "remote_image_cache/cache/abc".
     */
    private String buildCachePath(String name) {
        if (thunder != null) {
            Class[] types = {String.class};
            if (ThunderUtil.canDrop(new Object[]{name}, types, this, thunder, false, 1118)) {
                return (String) ThunderUtil.drop(new Object[]{name}, types, this, thunder, false, 1118);
            }
        }
        return String.format("%s/%s", "remote_image_cache/cache", name);
    }
}
