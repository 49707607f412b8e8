/*
 * Shows the details screen for a game whose data is downloaded as JSON from a URL carried by the
 * launching intent. onCreate reads the URL, shows a loading title and starts a background
 * download. The downloaded JSON is handed back to the UI thread and parsed into mAppInfo, and only
 * then is the title set and initUI run. initUI and populateDownloadOrLaunch do nothing while
 * mAppInfo is still null, so calls made before the data arrives have no effect.
 */
package com.netease.ps.gamecenter;

import android.os.Bundle;
import android.widget.Toast;

import com.netease.ps.widget.FetchUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseGameDetailActivity extends
		GameDetailsActivity {
	
	public static final String PARAM_NAME_GAME_DATA_URL = "game_json_data_url";
	
	private String gameJsonDataUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras holding the URL under PARAM_NAME_GAME_DATA_URL,
		// because getExtras() is dereferenced directly.
		gameJsonDataUrl = getIntent().getExtras().getString(PARAM_NAME_GAME_DATA_URL);
		
		setTitle("加载中...");
		
		loadData(gameJsonDataUrl);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void setAppInfo(JSONObject json) {
		// The download can finish after the user has left, so a finishing activity neither parses
		// the data nor builds its UI.
		if (isFinishing())
			return;
		
		try {
			mAppInfo = parseAppInfo(json);
		} catch (JSONException e) {
			Toast.makeText(this, "数据解析错误", Toast.LENGTH_LONG).show();
			// On a parse error the UI is not built, and mAppInfo keeps whatever value it had
			// before.
			return;
		}
		
		setTitle(mAppInfo.name);
		
		initUI();
	}

	@Override
	protected void initUI() {
		if (mAppInfo == null)
			return;
		
		super.initUI();
	}
	
	@Override
	protected void populateDownloadOrLaunch() {
		if (mAppInfo == null)
			return;
		
		super.populateDownloadOrLaunch();
	}

	protected void loadData(final String gameJsonDataUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FetchUrl.FetchUrlResponse response = FetchUrl.fetchUrl(0, gameJsonDataUrl, null, null, 7000, 7000, false);
					final JSONObject res = new JSONObject(new String(response.content));

					// setAppInfo changes views, so it is posted to the main thread instead of
					// running on the worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setAppInfo(res);
						}
					});
				} catch (FetchUrl.FetchUrlException e) {
					// On a network or JSON failure only a stack trace is printed; the title stays
					// on the loading text and no UI is built.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private DataStructure.AppInfo parseAppInfo(JSONObject json) throws JSONException {
		DataStructure.AppInfo info = ServerApi.getAppInfoFromJson(json);
		
		return info;
	}

}
