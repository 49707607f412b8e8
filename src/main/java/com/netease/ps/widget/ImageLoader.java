/*
 * Loads remote images into ImageView widgets through the fetch-and-cache flow it inherits, adding
 * a bitmap memory cache and background decoding. A loadUrl call wraps the caller's tag in an
 * ImageTag and checks the memory cache under a size-and-url key; on a miss the base loader calls
 * back into OnImageLoadCallback, or FetchTask downloads the bytes. Either path ends in
 * renderImage, which decodes off the UI thread and delivers through onPreImageReady. mDecodeTasks
 * maps each view to its newest decode task, so a slower earlier decode cannot overwrite a newer
 * image. Every delivery first checks that the owning Activity is not finishing.
 */
package com.netease.ps.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p/>
 * Image loader
 * <p/>
 * <p/>
 * A image loader based on {@link RemoteLoader} and implements a memory
 * cache with {@link BitmapCache}
 * </p>
 */
public class ImageLoader extends RemoteLoader {
	/**
	 * Carries the url, target size and placeholder flag through the base loader in place of the
	 * caller's tag, so later callbacks can rebuild the cache key and decode size.
	 */
	public static final class ImageTag {
		public Object origTag;
		public String url;
		public boolean assetAsPlaceHolder;

		public int width;
		public int height;

		public Activity activity;

		public ImageTag(Object tag, String url, int w, int h, boolean p) {
			origTag = tag;
			this.url = url;
			assetAsPlaceHolder = p;
			width = w;
			height = h;
		}

		public ImageTag setActivity(Activity activity) {
			this.activity = activity;
			return this;
		}

		/**
		 * Unwraps the caller's own tag before it reaches the subclass callbacks; the argument must
		 * be an ImageTag or the cast fails.
		 */
		public static Object getOrig(Object t) {
			return ((ImageTag) t).origTag;
		}

		@Override
		public String toString() {
			return "(" + origTag + ", " + url + ")";
		}
	}

	public interface GetBitmapCallback {
		public void onBitmapReady(Bitmap bitmap);
	}

	/**
	 * Inner class rather than static, because it reads the loader's mContext and calls
	 * renderImage. Every entry point unwraps the ImageTag before calling the three abstract
	 * methods.
	 */
	public abstract class OnImageLoadCallback implements
			OnRemoteDataRenderListener {
		/**
		 * Prefers the activity set on the tag and falls back to mContext when that is an Activity.
		 * With neither, delivery always goes ahead; otherwise it goes ahead only while the
		 * activity is not finishing.
		 */
		private boolean checkActivityAlive(Object tag) {
			ImageTag imageTag = (ImageTag) tag;
			Activity activity = null;
			if (imageTag.activity != null) {
				activity = imageTag.activity;
			} else if (mContext instanceof Activity) {
				activity = (Activity) mContext;
			}

			if (activity == null) {
				return true;
			}

			if (activity != null && !activity.isFinishing()) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * When a image is ready, the owning activity is checked to be still
		 * alive before the image is delivered.
		 */
		public void onPreImageReady(ImageView view, Bitmap bitmap, Object tag) {
			if (checkActivityAlive(tag)) {
				onImageReady(view, bitmap, ImageTag.getOrig(tag));
			}
		}

		@Override
		public void onRenderPlaceHolder(View view, Object tag) {
			if (checkActivityAlive(tag)) {
				onRenderPlaceHolder((ImageView) view, ImageTag.getOrig(tag));
			}
		}

		@Override
		public void onResourceLoaded(View view, int res, Object tag) {
			if (checkActivityAlive(tag)) {
				onResourceLoaded((ImageView) view, res, ImageTag.getOrig(tag));
			}
		}

		/**
		 * <b>DO NOT RENDER place holder IN THIS CALLBACK.</b> Desired
		 * place-holder bitmap may not be decoded at this moment, we would use
		 * {@link BitmapCache} to reduce decode time. In case UI would block
		 * with big image, we will do decoding in an async task.
		 */
		@Override
		public void onAssetLoaded(View view, byte[] assets, Object tag) {
			if (checkActivityAlive(tag)) {
				ImageTag imageTag = (ImageTag) tag;
				// The memory cache key is built from the real url, so a placeholder asset is
				// decoded without being cached; otherwise later loads of that url would hit the
				// placeholder bitmap.
				renderImage(this, (ImageView) view, imageTag.url, imageTag,
						assets, !imageTag.assetAsPlaceHolder);
			}
		}

		@Override
		public void onCacheLoaded(View view, byte[] data, Object tag) {
			// Disk-cache hits are real image data, so they take the same decode path as fresh
			// downloads, with memory caching on.
			onDataLoaded((ImageView) view, data, tag);
		}

		@Override
		@Deprecated
		public void onFetched(View view, byte[] data, Object tag) {
		}

		private void onDataLoaded(ImageView view, byte[] data, Object tag) {
			if (checkActivityAlive(tag)) {
				ImageTag imageTag = (ImageTag) tag;
				renderImage(this, view, imageTag.url, imageTag, data, true);
			}
		}

		public abstract void onRenderPlaceHolder(ImageView view, Object tag);

		public abstract void onResourceLoaded(ImageView view, int res,
				Object tag);

		public abstract void onImageReady(ImageView view, Bitmap bitmap,
				Object tag);
	}

	/**
	 * Downloads one url in the background and, back on the UI thread, decodes it for every view
	 * registered for that url in mUrlRenderers.
	 */
	public class FetchTask extends AsyncTask<String, Integer, byte[]> {

		private String mUrl;

		public FetchTask(String url) {
			mUrl = url;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			try {
				final FetchUrl.FetchUrlResponse ret = FetchUrl.fetchUrl(0,
						mUrl, null, null, 5000, 30000);

				// Only an HTTP 200 body is written to the cache; any other status or a fetch
				// exception yields null.
				if (ret.code == HttpURLConnection.HTTP_OK) {
					ImageLoader.this.putCache(mUrl, ret.content);
					return ret.content;
				} else {
					return null;
				}
			} catch (FetchUrl.FetchUrlException e) {
				Logging.logStackTrace(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] data) {
			super.onPostExecute(data);

			// On failure the waiting renderers are dropped without a callback, so those views keep
			// whatever placeholder they showed.
			if (data == null) {
				mUrlRenderers.remove(mUrl);
				return;
			}

			ArrayList<RemoteRenderInfo> renderInfos = mUrlRenderers.get(mUrl);
			if (renderInfos == null) {
				return;
			}

			for (RemoteRenderInfo renderer : renderInfos) {
				// Each renderer must have been registered with an OnImageLoadCallback, because its
				// tag is cast to ImageTag and its view to ImageView below.
				if (!(renderer.onRemoteDataRenderListener instanceof OnImageLoadCallback)) {
					throw new RuntimeException(
							"Please use OnImageLoadCallback instead of OnRemoteDataRenderListener");
				}
				OnImageLoadCallback listener = (OnImageLoadCallback) renderer.onRemoteDataRenderListener;
				ImageView view = (ImageView) renderer.view;

				renderImage(listener, view, mUrl, (ImageTag) renderer.tag,
						data, true);
			}
			// Removed after the loop so the stale check in renderImage's onDone can still find
			// these views under this url while the decodes run.
			mUrlRenderers.remove(mUrl);
		}
	}

	/**
	 * Shared by all decode tasks, so only one decode runs at a time and the cache lookup and put
	 * happen together.
	 */
	protected Object mImageDecodeLock = new Object();

	protected BitmapCache mBitmapCache;
	/**
	 * Holds the latest decode task per view; read and written from renderImage, onDone and
	 * addViewRenderer.
	 */
	protected HashMap<View, SwiftTask> mDecodeTasks;

	/**
	 * Used when a caller passes no callback: it hides the view while the placeholder is pending
	 * and shows it with the resource or bitmap once one arrives.
	 */
	private OnImageLoadCallback mDefaultLoadCallback = new OnImageLoadCallback() {
		@Override
		public void onRenderPlaceHolder(ImageView view, Object tag) {
			view.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onResourceLoaded(ImageView view, int res, Object tag) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(res);
		}

		@Override
		public void onImageReady(ImageView view, Bitmap bitmap, Object tag) {
			view.setVisibility(View.VISIBLE);
			view.setImageBitmap(bitmap);
		}
	};

	public ImageLoader(Context context, String cacheDir, int cacheVersion) {
		this(context, cacheDir, cacheVersion, 10485760);
	}

	public ImageLoader(Context context, String cacheDir, int cacheVersion,
			int size) {
		this(context, cacheDir, cacheVersion, size, null);
	}

	public ImageLoader(Context context, String cacheDir, int cacheVersion,
			int size, BitmapCache bitmapCache) {
		super(context, cacheDir, cacheVersion, size);

		if (bitmapCache == null) {
			mBitmapCache = new BitmapCache();
		} else {
			mBitmapCache = bitmapCache;
		}
		mDecodeTasks = new HashMap<View, SwiftTask>();
	}

	@SuppressLint("NewApi")
	@Override
	protected void startFetchTask(String url) {
		FetchTask task = new FetchTask(url);
		// The thread pool executor lets several downloads run in parallel on newer platforms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	public void loadUrl(ImageView view, String url, int width, int height,
			OnImageLoadCallback callback) {
		loadUrl(view, url, width, height, callback, (Object) null);
	}

	public void loadUrl(ImageView view, String url, int width, int height,
			OnImageLoadCallback callback, Object tag) {
		loadUrl(view, url, width, height, callback, false, tag);
	}

	public void loadUrl(ImageView view, String url, int width, int height,
			OnImageLoadCallback callback, boolean placeholderAsset, Object tag) {
		loadUrl(view, url, width, height, callback, placeholderAsset, tag, null);
	}

	/**
	 * @param activity
	 *            For activity-lifecycle guard in background task
	 */
	public void loadUrl(ImageView view, String url, int width, int height,
			OnImageLoadCallback callback, boolean placeholderAsset, Object tag,
			Activity activity) {
		if (callback == null) {
			callback = mDefaultLoadCallback;
		}

		// The caller's tag is replaced here, so everything downstream sees an ImageTag.
		tag = new ImageTag(tag, url, width, height, placeholderAsset)
				.setActivity(activity);

		// For example, 100, 50 and "u" give the key "100x50:u", so one url decoded at two sizes
		// takes two entries.
		String memCacheKey = getMemCacheKey(url, width, height);
		Bitmap memCache = mBitmapCache.get(memCacheKey);
		if (memCache != null) {
			callback.onPreImageReady(view, memCache, tag);
			clearViewRenderer(view);
		} else {
			super.loadUrl(view, url, callback, placeholderAsset, tag);
		}
	}

	protected void renderImage(final OnImageLoadCallback callback,
			final ImageView view, String url, final ImageTag tag,
			final byte[] data, final boolean cacheSize) {
		final String memCacheKey = getMemCacheKey(url, tag.width, tag.height);
		// A hit is delivered on the calling thread with no task, and nothing is put in
		// mDecodeTasks.
		Bitmap memCache = mBitmapCache.get(memCacheKey);
		if (memCache != null) {
			callback.onPreImageReady(view, memCache, tag);
		} else {
			SwiftTask decodeTask = new SwiftTask() {
				private Bitmap mBitmap;

				@Override
				public void doInBackground() {
					// Checks the cache again under the lock, because another task for the same key
					// may have finished decoding while this one waited.
					synchronized (mImageDecodeLock) {
						mBitmap = mBitmapCache.get(memCacheKey);
						if (mBitmap == null) {
							mBitmap = ImageProcessor.bitmapResample(data,
									tag.width, tag.height);
							// When cacheSize is false the bitmap is only delivered, never stored.
							if (cacheSize && mBitmap != null) {
								mBitmapCache.put(memCacheKey, mBitmap);
							}
						}
					}
				}

				@Override
				public void onDone() {
					SwiftTask lastTask = mDecodeTasks.get(view);
					boolean isStale = false;
					// If this task is no longer the latest for the view, it renders only when the
					// view is still listed in mUrlRenderers for this task's url.
					if (this != lastTask) {
						// A newer task owns the view; only render if the view is still waiting on this url
						isStale = true;
						for (String url : mUrlRenderers.keySet()) {
							for (RemoteRenderInfo info : mUrlRenderers
									.get(url)) {
								if (info.view == view && url.equals(tag.url)) {
									isStale = false;
									break;
								}
							}
							if (!isStale) {
								break;
							}
						}
						if (isStale) {
							return;
						}
					}

					// The entry for this view is removed even when the decode returned null, so a
					// failed decode delivers nothing.
					mDecodeTasks.remove(view);
					if (mBitmap != null) {
						callback.onPreImageReady(view, mBitmap, tag);
					}
				}

			};

			mDecodeTasks.put(view, decodeTask);
			decodeTask.doIt();
		}
	}

	/**
	 * Width comes first, then height, then url, joined by "x" and ":".
	 */
	protected String getMemCacheKey(String url, int width, int height) {
		return width + "x" + height + ":" + url;
	}

	@Override
	protected boolean addViewRenderer(View view, String url,
			OnRemoteDataRenderListener callback, Object tag) {
		// Registering a new url for a view drops its pending decode task. That task then fails the
		// this == lastTask test in onDone and renders only if the view is still waiting on its
		// url.
		mDecodeTasks.remove(view);
		return super.addViewRenderer(view, url, callback, tag);
	}

	public void getBitmap(String url, final int width, final int height,
			final GetBitmapCallback callback) {
		// A new detached ImageView serves as the key for renderers and decode tasks, so the result
		// reaches only the callback.
		loadUrl(new ImageView(mContext), url, width, height,
				new OnImageLoadCallback() {
					@Override
					public void onRenderPlaceHolder(ImageView view, Object tag) {
						// Nothing to do
					}

					@Override
					public void onResourceLoaded(ImageView view, int res,
							Object tag) {
						Bitmap bmp = BitmapFactory.decodeResource(
								mContext.getResources(), res);

						// With a zero width or height no bitmap is delivered for a resource.
						if (width == 0 || height == 0) {
							return;
						}

						// Compares pixel counts, not sides. A 50x50 resource (2500) asked at
						// 100x100 (10000) is delivered unscaled; a larger one is stretched to
						// exactly width by height, ignoring aspect ratio.
						if (bmp.getWidth() * bmp.getHeight() < width * height) {
							callback.onBitmapReady(bmp);
						} else {
							callback.onBitmapReady(Bitmap.createScaledBitmap(
									bmp, width, height, true));
						}
					}

					@Override
					public void onImageReady(ImageView view, Bitmap bitmap,
							Object tag) {
						callback.onBitmapReady(bitmap);
					}
				});
	}

	@Deprecated
	@Override
	public void loadUrl(View view, String url,
			OnRemoteDataRenderListener renderListener) {
		super.loadUrl(view, url, renderListener);
	}

	@Deprecated
	@Override
	public void loadUrl(View view, String url,
			OnRemoteDataRenderListener renderListener, Object tag) {
		super.loadUrl(view, url, renderListener, tag);
	}

	@Deprecated
	@Override
	public void loadUrl(View view, String url,
			OnRemoteDataRenderListener renderListener, boolean placeHolderIsAsset,
			Object tag) {
		super.loadUrl(view, url, renderListener, placeHolderIsAsset, tag);
	}
}
