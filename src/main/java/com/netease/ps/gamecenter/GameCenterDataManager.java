/*
 * Supplies the game center listing by falling back in order: in-memory freshness check, network
 * fetch, disk cache, and a bundled asset. getGameCenterJson skips the network when a fetch
 * succeeded within the time limit, and otherwise fetches on an AsyncTask, stores the raw JSON in
 * the general disk cache and stamps sGameCenterJsonUpdateTime. getGameCenterData reads the stored
 * JSON or falls back to the asset. The same disk cache also keeps the last visited version.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.jakewharton.disklrucache.DiskLruCache;
import com.netease.ps.widget.BitmapCache;
import com.netease.ps.widget.DiskCache;
import com.netease.ps.widget.Logging;

import java.io.IOException;
import java.io.InputStream;

public class GameCenterDataManager {

	// 缓存的维护策略在于，每次请求Json的时候，首先访问缓存，若缓存已存在且命中则直接读缓存，否则首次访问远端API。
	// 由于相对静态图片资源，主框内容仅属低频迭代，并且远端更新倒无需使Json立即生效（简单地限定最大存活期为几小时），
	// 此处使用一个静态变量缓存当次APP运行的最后更新的时间
	public static Long sGameCenterJsonUpdateTime = null; // 相对于elapsedRealtime
	
	public static interface GameCenterDataReceiver {
		void onReceiveCached(DataStructure.GameCenterInfo info);
		void onReceiveFetched(DataStructure.GameCenterInfo info);
	}
	
	public static final BitmapCache sBitmapCache = new BitmapCache();
	public static final BitmapCache sBitmapCache2 = new BitmapCache();

	private static DiskLruCache diskCache;
	
	
	/**
	 * Opens the general cache lazily and keeps one shared instance. It is synchronized so that
	 * concurrent first calls do not open it twice, and callers still check the result for null.
	 */
	private static synchronized DiskLruCache getDiskCache(Context context) {
		if (diskCache == null) {
			diskCache = DiskCache.getInternalDiskLruCache(context, Const.CacheConfig.GENERAL.path, Const.CacheConfig.GENERAL.version, Const.CacheConfig.GENERAL.capacity);
		}
		return diskCache;
	}
	
	private static String readAssetText(Context context, String path) {
		AssetManager assets = context.getAssets();
		String content = null;
		/* read json from assets */
		try {
			// Assets live under a directory named after the package. Any IOException leaves
			// content null, so the caller moves on.
			InputStream gameCenterJsonFileStream = assets.open(Const.PACKAGE_NAME + "/" + path);
			content = new String(com.netease.ps.widget.Utils.inputStreamToByteArray(gameCenterJsonFileStream));
		} catch (IOException ioe) {
			// do nothing
		}
		return content;
	}

	/**
	 * Tries the disk-cached JSON first and then the bundled gamecenter_info.json. It never returns
	 * null: if neither parses, it throws a RuntimeException.
	 */
	public static DataStructure.GameCenterInfo getGameCenterData(Context context) {
		DiskLruCache cache = getDiskCache(context);
		ServerApi api = new ServerApi(context);
		
		DataStructure.GameCenterInfo info = null;
		/* read json from cache */
		if (cache != null) {
			/* Get from cache */
			String json = (String) DiskCache.getFromCache(cache, Const.CacheGeneralKeys.GAME_CENTER_JSON);
			if (json != null) {
				try {
					info = api.parseGameCenterInfo(json);
					// A null parse result falls through to the asset copy, just like a parse
					// exception does.
					if (info != null) return info;
				} catch (ServerApi.ServerApiException e) {
					Logging.logStackTrace(e);
				}
			}
		}
		
		/* read json from assets */
		String content = readAssetText(context, "gamecenter_info.json");
		if (content != null) {
			try {
				return api.parseGameCenterInfo(content);
			} catch (ServerApi.ServerApiException e) {
				Logging.logStackTrace(e);
			}
		}
	
		throw new RuntimeException("You have misplaced/missed an assert json here");
		
	}

	/* Maximum caching time in millis */
	public static void getGameCenterJson(final String url, final Context context, final GameCenterDataReceiver receiver) {
		// The default limit is 21600 * 1000L = 21,600,000 ms, six hours.
		getGameCenterJson(url, context, Const.GAME_CENTER_JSON_MAX_ALIVE_SECS * 1000L, receiver);
	}
	
	/* Specified caching time in millis */
	public static void getGameCenterJson(	final String url,
											final Context context,
											final long timeLimit,
											final GameCenterDataReceiver receiver) {

		// The timestamp is null at process start, so the first call always fetches. For example,
		// after a fetch at elapsed 1,000,000 ms, a call at 5,000,000 ms with the default limit
		// sees a difference of 4,000,000 ms, which is under the limit, so it delivers cached data
		// synchronously on the caller's thread.
		if (sGameCenterJsonUpdateTime != null &&
				SystemClock.elapsedRealtime() - sGameCenterJsonUpdateTime < timeLimit) {
			receiver.onReceiveCached(getGameCenterData(context));
		} else {
			final DiskLruCache cache = getDiskCache(context);
			final ServerApi api = new ServerApi(context);
			
			// The network call runs in doInBackground, and the result is delivered in
			// onPostExecute on the UI thread.
			new AsyncTask<Void, Void, DataStructure.GameCenterInfo>() {
				@Override
				protected DataStructure.GameCenterInfo doInBackground(Void... params) {
					return fetchGameCenterInfo(params);
				}

				@Override
				protected void onPostExecute(DataStructure.GameCenterInfo info) {
					deliverResult(info);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				protected DataStructure.GameCenterInfo fetchGameCenterInfo(Void... params) {
					DataStructure.GameCenterInfo info  = null;
					
					try {
						/* Fetch from network */
						String json = api.getGameCenterJson(url);
						info = api.parseGameCenterInfo(json);
						if (cache != null) {
							// The raw JSON is written only after it has parsed, so the cache never
							// holds text that failed to parse here.
							DiskCache.setCache(cache, Const.CacheGeneralKeys.GAME_CENTER_JSON, json);
						}
					} catch (ServerApi.ServerApiException e) {
						Logging.logStackTrace(e);
						info = null;
					}

					return info;
				}

				protected void deliverResult(DataStructure.GameCenterInfo info) {
					super.onPostExecute(info);
					if (info == null) {
						// A failed fetch falls back to disk or asset data and leaves the timestamp
						// alone, so the next call tries the network again; getGameCenterData can
						// still throw here.
						receiver.onReceiveCached(getGameCenterData(context));
					} else {
						// The freshness window starts only after a successful fetch.
						sGameCenterJsonUpdateTime = SystemClock.elapsedRealtime();
						receiver.onReceiveFetched(info);
					}
				}
			}.execute();
		}
	}

	public static String getLastVisitedVersion(Context context) {
		DiskLruCache cache = getDiskCache(context);
		return (String) DiskCache.getFromCache(cache, Const.CacheGeneralKeys.GAME_CENTER_VERSION_VISITED);
	}

	public static void setVisitedVersion(Context context, String version) {
		DiskLruCache cache = getDiskCache(context);
		DiskCache.setCache(cache, Const.CacheGeneralKeys.GAME_CENTER_VERSION_VISITED, version);
	}

    /**
     * Uses the same package-name prefix as readAssetText, so icon paths resolve inside the same
     * asset directory.
     */
    public static String getIconAssetPath(String iconName) {
        return Const.PACKAGE_NAME + "/app_icons/" + iconName;
    }
}
