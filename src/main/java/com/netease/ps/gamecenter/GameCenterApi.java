/*
 * Gives callers static entry points over GameCenterDataManager. It checks whether the game center
 * version differs from the last visited one, looks up apps by id in the current listing, builds
 * the intent for a details activity, and checks whether an app's package is installed.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;

public class GameCenterApi {
	
	public interface CheckForUpdateCallback {
		void onUpdateChecked(boolean updated);
	}
	
	/**
	 * The result arrives through the callback, either synchronously with cached data or later on
	 * the UI thread after a fetch.
	 */
	public static void checkForUpdate(String url, Context context, final CheckForUpdateCallback callback) {

		final String lastVersion = GameCenterDataManager.getLastVisitedVersion(context);

		GameCenterDataManager.getGameCenterJson(url,
				context,
				new GameCenterDataManager.GameCenterDataReceiver() {
					@Override
					public void onReceiveCached(DataStructure.GameCenterInfo info) {
						// On the cached path an update is reported only for non-null data whose
						// version differs. For example, a stored version of "3" with cached
						// version "4" reports true.
						if (info != null && !info.version.equals(lastVersion)) {
							callback.onUpdateChecked(true);
						} else {
							callback.onUpdateChecked(false);
						}
					}

					@Override
					public void onReceiveFetched(DataStructure.GameCenterInfo info) {
						// On the fetched path a missing visited version counts as updated, so the
						// first run reports true.
						callback.onUpdateChecked(!(lastVersion != null && lastVersion.equals(info.version)));
					}
				});
	}

	/**
	 * Builds an id-to-app map of the requested ids that appear in apps or gameTools. A gameTools
	 * entry replaces an apps entry with the same id because it is put later. getGameCenterData
	 * throws if no data can be loaded.
	 */
	public static HashMap<String, DataStructure.AppInfo> getApps(Context context, HashSet<String> apps) {
		DataStructure.GameCenterInfo info = GameCenterDataManager
				.getGameCenterData(context);

		HashMap<String, DataStructure.AppInfo> result = new HashMap<String, DataStructure.AppInfo>();

		if (info.apps != null) {
			for (DataStructure.AppInfo app : info.apps) {
				if (app.id != null && apps.contains(app.id)) {
					result.put(app.id, app);
				}
			}
		}

		if (info.gameTools != null) {
			for (DataStructure.AppInfo app : info.gameTools) {
				if (app.id != null && apps.contains(app.id)) {
					result.put(app.id, app);
				}
			}
		}

		return result;
	}

	public static DataStructure.AppInfo getApp(Context context, String appId) {
		HashSet<String> apps = new HashSet<String>();
		apps.add(appId);

		HashMap<String, DataStructure.AppInfo> result = GameCenterApi.getApps(
				context, apps);
		// Returns null when the id is not in the listing.
		return result.get(appId);
	}
	
	public static Intent getGameDetailsIntent(Context context, Class<? extends GameDetailsActivity> cls, DataStructure.AppInfo app) {
		Intent intent = new Intent(context, cls);

		// The AppInfo goes into the extra as a Serializable under the key "app_info".
		intent.putExtra("app_info", app);
		
		return intent;
	}

	public static boolean isAppInstalled(Context context,
			DataStructure.AppInfo app) {
		boolean installed = false;

		PackageManager pm = context.getPackageManager();
		
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, and
			// that exception is the only path to false.
			pm.getPackageInfo(app.packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}



}
