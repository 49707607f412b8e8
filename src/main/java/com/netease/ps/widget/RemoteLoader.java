package com.netease.ps.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is a class that will download the remote content. This is the "base"
 * class that can be used to do anything - override its behaviour, or use it
 * directly. It is recommended that you get from DiskCache or use your own
 * caching solution, and only use this to assist your latter manipulation.
 * <p>
 * The on-disk cache will only store contents in byte array. You can use
 * {@link Utils#getFileContentFromAsset} to help you fetch contents from
 * assets/. For something cached in drawable resource, just pass an Integer
 * (resource ID) for {@link onResourceLoaded} to handle.
 * 
 */
public class RemoteLoader {
	public static final class Cache implements Serializable {
		private static final long serialVersionUID = 3963422687582226310L;
		public String url;
		public byte[] data;
	}

	public static interface OnRemoteDataRenderListener {
		/**
		 * This method will be executed only when onResourceLoaded/onAssetLoaded
		 * is not called at all.
		 * 
		 * @param v
		 * @param tag
		 */
		public void onRenderPlaceHolder(View v, Object tag);

		public void onFetched(View v, byte[] data, Object tag);

		public void onResourceLoaded(View v, int resId, Object tag);

		public void onAssetLoaded(View v, byte[] data, Object tag);

		public void onCacheLoaded(View v, byte[] data, Object tag);
	}

	public static final class RemoteRenderInfo {
		public View view;
		public String url;
		public OnRemoteDataRenderListener onRemoteDataRenderListener;
		public Object tag;

		public RemoteRenderInfo(View view, String url,
				OnRemoteDataRenderListener onRemoteDataRenderListener, Object tag) {
			this.view = view;
			this.url = url;
			this.onRemoteDataRenderListener = onRemoteDataRenderListener;
			this.tag = tag;
		}
	}

	/**
	 * Downloads one URL, stores a successful body in the disk cache, then hands it on the UI
	 * thread to every view still waiting for that URL.
	 */
	public class FetchTask extends AsyncTask<String, Integer, byte[]> {
		private String mUrl;

		public FetchTask(String url) {
			mUrl = url;
		}

		@Override
		protected byte[] doInBackground(String... urls) {
			try {
				FetchUrl.FetchUrlResponse response = FetchUrl.fetchUrl(0, this.mUrl,
					null, null, 5000, 30000);
				// Only a 200 response is cached and delivered; any other code or a
				// FetchUrlException yields null.
				if (response.code == 200) {
					putCache(this.mUrl, response.content);
					return response.content;
				}
			} catch (FetchUrl.FetchUrlException e) {
				Logging.logStackTrace(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// Dropping the entry on failure lets the next loadUrl for this URL start a new fetch;
			// waiting views keep their placeholder.
			if (result == null) {
				// not found
				mUrlRenderers.remove(mUrl);
				return;
			}
			ArrayList<RemoteRenderInfo> list = mUrlRenderers.get(mUrl);
			if (list != null) {
				for (RemoteRenderInfo info : list) {
					info.onRemoteDataRenderListener.onFetched(info.view,
						result, info.tag);
				}
				mUrlRenderers.remove(mUrl);
			}
		}
	}

	protected DiskLruCache mCache;
	protected Context mContext;
	/**
	 * URL to the views waiting for it. A key stays from the first request until its fetch
	 * finishes, so its presence marks a fetch in flight even when its list has been emptied.
	 */
	protected HashMap<String, ArrayList<RemoteRenderInfo>> mUrlRenderers;
	protected HashMap<String, Integer> mResCache;
	protected HashMap<String, String> mAssetCache;

	public RemoteLoader(Context context, String cacheName, int version) {
		// 100 * 1024 * 1024 = 104857600, passed as the cache's maximum size.
		this(context, cacheName, version, 100 * 1024 * 1024);
	}

	public RemoteLoader(Context context, String cacheName, int version,
			int maxSize) {
		this.mCache = DiskCache.getInternalDiskLruCache(context, cacheName,
			version, maxSize);
		this.mUrlRenderers = new HashMap<String, ArrayList<RemoteRenderInfo>>();
		this.mContext = context;
	}

	public RemoteLoader setResCache(HashMap<String, Integer> resCache) {
		this.mResCache = resCache;
		return this;
	}

	public RemoteLoader setAssetCache(HashMap<String, String> assetCache) {
		this.mAssetCache = assetCache;
		return this;
	}

	/**
	 * Calculate the key to save in DiskCache.
	 * 
	 * @param url
	 * @return
	 */
	protected String getDiskCacheKey(String url) {
		// Hashing keeps arbitrary URL characters out of the cache key; getBytes uses the platform
		// default charset.
		return Utils.hexlify(Utils.md5(url.getBytes()));
	}

	/**
	 * Clear the renderer of given view. This is extreme useful at
	 * {@code onViewRecycled}.
	 * 
	 * @param v
	 */
	public void clearViewRenderer(View v) {
		addViewRenderer(v, null, null, null);
	}

	/**
	 * Add view renderer, it will first remove the given view from all the
	 * renderers.
	 * 
	 * @param v
	 * @param url
	 * @param listener
	 * @param tag
	 * @return true if a fetch for this URL is already pending
	 */
	protected boolean addViewRenderer(View v, String url,
			OnRemoteDataRenderListener listener, Object tag) {
		// Removing v from every list first means a recycled view only gets data for the URL it
		// asked for last. Only values of existing keys are replaced, so iterating keySet is not
		// disturbed.
		for (String id : mUrlRenderers.keySet()) {
			ArrayList<RemoteRenderInfo> list = mUrlRenderers.get(id);
			if (list != null) {
				ArrayList<RemoteRenderInfo> newList = new ArrayList<RemoteLoader.RemoteRenderInfo>();
				for (RemoteRenderInfo info : list) {
					if (info.view.equals(v) == false) {
						newList.add(info);
					}
				}
				mUrlRenderers.put(id, newList);
			}
		}
		if (url == null) {
			return false;
		}
		ArrayList<RemoteRenderInfo> list = mUrlRenderers.get(url);
		// The first request for a URL returns false so the caller starts the fetch; later ones
		// join the pending fetch.
		if (list == null) {
			list = new ArrayList<RemoteRenderInfo>();
			list.add(new RemoteRenderInfo(v, url, listener, tag));
			mUrlRenderers.put(url, list);
			return false;
		} else {
			list.add(new RemoteRenderInfo(v, url, listener, tag));
			return true;
		}
	}

	/**
	 * Way to load URL, by default the tag will be null.
	 * 
	 * @param v
	 * @param url
	 * @param listener
	 */
	public void loadUrl(View v, String url,
			OnRemoteDataRenderListener listener) {
		loadUrl(v, url, listener, null);
	}

	/**
	 * Way to load URL. It is legal to let {@code tag} be null. Listener instance
	 * should never be null.
	 * 
	 * @param v
	 * @param url
	 * @param listener
	 *        Shall never be null.
	 * @param tag
	 */
	public void loadUrl(View v, String url,
			OnRemoteDataRenderListener listener, Object tag) {
		loadUrl(v, url, listener, false, tag);
	}

	/**
	 * Way to load URL. It is legal to let {@code tag} be null. Listener instance
	 * should never be null.
	 * 
	 * @param v
	 *        View supposed to be processed.
	 * @param url
	 *        URL of the data.
	 * @param listener
	 *        Shall never be null.
	 * @param continueLoading
	 *        Whether continue loading after a resource or asset was loaded.
	 * @param tag
	 *        Extra data may need.
	 */
	public void loadUrl(View v, String url,
			OnRemoteDataRenderListener listener, boolean continueLoading,
			Object tag) {
		boolean flagOn = false;
		if (mResCache != null) {
			Integer iResId = mResCache.get(url);
			if (iResId != null) {
				int resId = iResId;
				// With continueLoading the local result is shown and loading goes on to the disk
				// cache and network, whose data may replace it; flagOn suppresses the placeholder.
				if (continueLoading) {
					listener.onResourceLoaded(v, resId, tag);
					flagOn = true;
				} else {
					// Clearing first stops a pending fetch for an earlier URL from overwriting
					// this view.
					clearViewRenderer(v);
					listener.onResourceLoaded(v, resId, tag);
					return;
				}
			}
		}
		if (mAssetCache != null) {
			String assetString = mAssetCache.get(url);
			if (assetString != null) {
				byte[] data = Utils.getFileContentFromAsset(mContext,
					assetString);
				// A missing or empty asset counts as absent and loading falls through.
				if (data != null && data.length != 0) {
					if (continueLoading) {
						listener.onAssetLoaded(v, data, tag);
						flagOn = true;
					} else {
						clearViewRenderer(v);
						listener.onAssetLoaded(v, data, tag);
						return;
					}
				}
			}
		}
		if (flagOn == false) {
			listener.onRenderPlaceHolder(v, tag);
		}
		String cacheKey = getDiskCacheKey(url);
		Cache cache = (Cache) DiskCache.getFromCache(mCache, cacheKey);
		if (cache != null) {
			// A cache hit must also detach the view from any pending fetch for an earlier URL.
			clearViewRenderer(v);
			listener.onCacheLoaded(v, cache.data, tag);
		} else {
			if (addViewRenderer(v, url, listener, tag) == false) {
				startFetchTask(url);
			}
		}
	}

	/**
	 * Easy way to start a async-task at a thread-pool. The {@code NewApi}
	 * lint suppression is needed because we need to have
	 * {@code THREAD_POOL_EXECUTOR} field.
	 * 
	 * @param url
	 */
	@SuppressLint("NewApi")
	protected void startFetchTask(String url) {
		FetchTask task = new FetchTask(url);
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is used to
		// fetch in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	/**
	 * This method will be feed by the Task but you can fill this yourself too in
	 * case that you want to preheat the cache.
	 * 
	 * @param url
	 * @param data
	 */
	public void putCache(String url, byte[] data) {
		Cache cache = new Cache();
		cache.data = data;
		cache.url = url;
		// Entries are stored as Cache objects; loadUrl casts what it reads back to Cache.
		DiskCache.setCache(mCache, getDiskCacheKey(url), cache);
	}
}
