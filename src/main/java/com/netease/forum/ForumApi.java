/*
 * Entry point for host apps. After the static init sets up the image loader and resource lookup,
 * an instance opens either the forum or its post screen in ForumSDKActivity. Each open call first
 * makes sure the shared ForumConfig2 is initialized, fetching the forum configuration for gameId
 * on a background thread when it is not. It then clears the config, stores the ticket and starts
 * the activity. The most recently constructed or used instance is kept in a static field, so SDK
 * code can reach its callbacks and config through getInstance.
 */
package com.netease.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.netease.forum.data.ForumConfig;
import com.netease.forum.view.DialogUtils;
import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ForumApi {
	private Activity activity;
	private ForumConfig2 config;
	private String postTitle;
	private String postBody;
	private ForumApiCallback apiCallback;
	private ForumCbgCallback cbgCallback;
	// 最近一次从服务器获取的论坛配置
	private ForumConfig forumData;
	// 当前使用的实例
	private static ForumApi instance;
	// 客户端要访问的论坛
	private String gameId;

	/**
	 * 初始化论坛入口
	 * @param activity 调用入口的activity
	 * @param gameId 该游戏对应的论坛ID
	 */
	public ForumApi(Activity activity, String gameId, String postUrl, String callbackUrl) {
		this.activity = activity;
		this.gameId = gameId;
		config = new ForumConfig2();
		config.setPostUrl(postUrl);
		config.setCallbackUrl(callbackUrl);
		// The newest instance becomes the one getInstance returns; the open calls register again
		// in case another instance was created in between.
		instance = this;
	}

	protected static ForumApi getInstance() {
		return instance;
	}

	/**
	 * 初始化图片加载器。
	 */
	private static void initImageLoader(Context context) {
		// The disk cache lives under netease/forumsdk/cache/img on external storage, and creating
		// it is attempted unless a directory already exists there.
		File file = new File(Environment.getExternalStorageDirectory(), "netease"
				+ File.separator + "forumsdk" + File.separator + "cache" + File.separator + "img");

		if (file.isFile() || !file.exists()) {
			file.mkdir();
		}

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.build();

		// The memory cache is an LRU of 1024*1024*10 = 10,485,760 bytes, and disk files are named
		// by MD5 hash. Only one size of each image is kept in memory, and LIFO order loads the
		// most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(defaultOptions)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(1024 * 1024 * 1024)
				.diskCache(new UnlimitedDiskCache(file))
				.memoryCache(new LruMemoryCache(1024 * 1024 * 10))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	private void startGameForum(String ticket) {
		// The ticket is stored after clear(), so this launch carries the ticket passed in, which
		// may be null when the caller had none.
		config.clear();
		config.setTicket(ticket);
		Intent intent = ForumSDKActivity.createIntent(activity, "game_forum", null);
		activity.startActivity(intent);
	}
	
	private void startPostActivity(String ticket, int fid, String title, String body) {
		config.clear();
		config.setTicket(ticket);
		// fid is both set as the config limit and passed in the extras for the post page, together
		// with type 3, a fixed hint and the given title and body.
		config.setLimit(fid);
		Bundle bundle = new Bundle();
		bundle.putInt("fid", fid);
		bundle.putInt("type", 3);
		bundle.putString("hint", "发表新帖");
		bundle.putString("title", title);
		bundle.putString("body", body);
		Intent intent = ForumSDKActivity.createIntent(activity, "post", bundle);
		// Request code 0 sends the post page's result back to the host activity's
		// onActivityResult.
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * 调用SDK时调用一次，设置UIL
	 * @param context 上下文
	 */
	public static void init(Context context) {
		// Call once before opening the forum; image loading and the RIdentifier lookups used by
		// ForumSDKActivity depend on it.
		initImageLoader(context);
		RIdentifier.init(context);
	}

	ForumApiCallback getApiCallback() {
		return apiCallback;
	}

	ForumCbgCallback getCbgCallback() {
		return cbgCallback;
	}

	/**
	 * 创建一个默认的皮肤供外部调用
	 */
	public ThemeConfig createDefaultTheme() {
		return ThemeConfig.createDefaultTheme(activity);
	}

	ForumConfig2 getConfig() {
		return config;
	}

	/**
	 * 在回调中没有ticket时的版块进入
	 */
	public void openGameForum() {
		openGameForum(null);
	}

	/**
	 * 已有ticket时的版块进入
	 * @param ticket ticket
	 */
	public void openGameForum(final String ticket) {
		instance = this;
		// Once config is initialized no request is made. A failed fetch never calls config.init,
		// so the next call fetches again.
		if (config.isInitialized()) {
			startGameForum(ticket);
		} else {
			new AsyncTask<Void, Void, ResultWrapper.Result2<ForumConfig>>() {
				@Override
				protected ResultWrapper.Result2<ForumConfig> doInBackground(Void... params) {
					try {
						// Runs off the UI thread. ForumException is turned into an error result so
						// onPostExecute can report its message instead of the task failing.
						return new ResultWrapper.Result2<ForumConfig>().withData(ForumRequests.getForumConfig(gameId));
					} catch (ForumException ex) {
						return new ResultWrapper.Result2<ForumConfig>().withError(ex.message);
					}
				}

				@Override
				protected void onPostExecute(ResultWrapper.Result2<ForumConfig> result) {
					super.onPostExecute(result);
					// Runs on the UI thread, so the activity can be started or the alert shown
					// directly; forumData keeps the fetched config for later post calls.
					if (result.success) {
						config.init(result.data.base_domain, result.data.domain_aliases,
							result.data.name, result.data.type);
						forumData = result.data;
						startGameForum(ticket);
					} else {
						DialogUtils.showAlert(new DialogUtils.AlertBuilder(activity).setMessage(result.error).setPositiveText("确定"));
					}
				}
			}.execute();
		}
	}

	/**
	 * 已有ticket时的版块发帖
	 * @param ticket ticket
	 */
	public void postGameForum(final String ticket, String title, String body) {
		instance = this;
		// Title and body are kept in fields so the fetch callback can hand them to the post page.
		postTitle = title;
		postBody = body;
		if (config.isInitialized()) {
			// Relies on forumData from the fetch that initialized config on this instance.
			startPostActivity(ticket, forumData.post_thread.fid, postTitle, postBody);
		} else {
			new AsyncTask<Void, Void, ResultWrapper.Result2<ForumConfig>>() {
				@Override
				protected ResultWrapper.Result2<ForumConfig> doInBackground(Void... params) {
					try {
						return new ResultWrapper.Result2<ForumConfig>().withData(ForumRequests.getForumConfig(gameId));
					} catch (ForumException ex) {
						return new ResultWrapper.Result2<ForumConfig>().withError(ex.message);
					}
				}

				@Override
				protected void onPostExecute(ResultWrapper.Result2<ForumConfig> result) {
					super.onPostExecute(result);
					if (result.success) {
						config.init(result.data.base_domain, result.data.domain_aliases,
								result.data.name, result.data.type);
						forumData = result.data;
						startPostActivity(ticket, result.data.post_thread.fid, postTitle, postBody);
					} else {
						DialogUtils.showAlert(new DialogUtils.AlertBuilder(activity).setMessage(result.error).setPositiveText("确定"));
					}
				}
			}.execute();
		}
	}

	public void setForumApiCallback(ForumApiCallback callback) {
		this.apiCallback = callback;
	}

	public void setForumCbgCallback(ForumCbgCallback callback) {
		this.cbgCallback = callback;
	}

	/**
	 * 设定皮肤
	 * @param theme 皮肤
	 */
	public void setTheme(ThemeConfig theme) {
		ThemeManager.setTheme(theme);
	}
}
