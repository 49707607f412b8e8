/*
 * Defines the plain data holders for the game center: app entries with their screenshots and
 * videos, recommendation banners, and the whole game center listing. It also defines a generic
 * status wrapper. AppInfo and its media types are Serializable, so an AppInfo can travel inside an
 * Intent extra. The equals overrides compare selected fields, and null fields are handled through
 * the shared objectsEqual helper.
 */
package com.netease.ps.gamecenter;

import java.io.Serializable;
import java.util.ArrayList;

public class DataStructure {

	/**
	 * Reused result holder: each success or failure call overwrites all four fields and returns
	 * this, so calls can be chained. A success defaults st to 0, and a failure defaults it to -1.
	 */
	public static final class StInfo<T> {

		public boolean success;
		public long st;
		public String errMsg;
		public T data;

		public StInfo<T> success(T data) {
			return success(0, data);
		}

		public StInfo<T> success(long st, T data) {
			this.st = st;
			this.errMsg = null;
			this.data = data;
			this.success = true;
			return this;
		}

		public StInfo<T> failure(String errMsg) {
			return failure(-1, errMsg);
		}

		public StInfo<T> failure(long st, String errMsg) {
			this.st = st;
			this.errMsg = errMsg;
			this.data = null;
			this.success = false;
			return this;
		}
	}

	public static final class AppInfo implements Serializable {
		public String id;
		public String name;
		public String packageName;
		public boolean isLandscape;
		public String iconUrl;
		public String localIcon;
		public String intro;
		public String latestActivity;
		public String desc;
		public String downloadUrl;
		public String downloadTips;
		public String extraInfo;
		public String visitUrl;

		public ArrayList<ScreenshotInfo> screenshots;
		public ArrayList<VideoInfo> videos;
		public VideoConfig videoConfig;
		
		@Override
		public boolean equals(Object o) {
			// Only id, name, packageName, iconUrl, intro, latestActivity and desc are compared,
			// and the other fields are ignored. equals is called on this object's own fields, so
			// each of those seven must be non-null here.
			if (o == null || !(o instanceof AppInfo)) {
				return false;
			} else {
				AppInfo oo = (AppInfo) o;
				
				if (id.equals(oo.id) && name.equals(oo.name)
					&& packageName.equals(oo.packageName)
					&& iconUrl.equals(oo.iconUrl)
					&& intro.equals(oo.intro)
					&& latestActivity.equals(oo.latestActivity)
					&& desc.equals(oo.desc)) {
					return true;
				} else {
					return false;
				}
			}
		}
		
		private static final long serialVersionUID = -881620199264654869L;
	}
	
	public static class VideoConfig implements Serializable {
		private static final long serialVersionUID = -3188738076427600257L;
		
		public int width;
		public int height;

		/**
		 * With no arguments, the size defaults to 1920 by 1080.
		 */
		public VideoConfig() {
			this(1920, 1080);
		}
		
		public VideoConfig(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class VideoInfo implements Serializable {
		private static final long serialVersionUID = 243328846799263936L;
		
		public String coverUrl;
		public String videoUrl;
		public String videoLoUrl;
		public boolean autoStart;
		public boolean landscape;
		public String finaleUrl;
		public VideoInfo(String coverUrl, String videoUrl, String videoLoUrl, String finaleUrl, boolean autoStart, boolean landscape) {
			this.coverUrl = coverUrl;
			this.videoUrl = videoUrl;
			this.videoLoUrl = videoLoUrl;
			// A null or empty low-quality URL falls back to the main videoUrl, so videoLoUrl is
			// non-null whenever videoUrl is.
			if (videoLoUrl == null || videoLoUrl.equals("")) {
				this.videoLoUrl = videoUrl;
			}
			this.autoStart = autoStart;
			this.landscape = landscape;
			this.finaleUrl = finaleUrl;
			// finaleUrl must not be null here; an empty string is normalized to null, so later
			// code only needs a null check.
			if (this.finaleUrl.equals("")) {
				this.finaleUrl = null;
			}
		}
	}
	
	public static final class ScreenshotInfo implements Serializable {
		public boolean isLandscape;
		public String previewUrl;
		public String fullSizeUrl;
		/**
		 * A single URL serves as both the preview and the full-size image.
		 */
		public ScreenshotInfo(String url, boolean landscape) {
			isLandscape = landscape;
			previewUrl = url;
			fullSizeUrl = url;
		}
		
		private static final long serialVersionUID = 8119928394614553203L;
	}

	public static final class RecommendedInfo {
		public String action;
		public String imageUrl;
		public String target;
		public String url;

		public static final class ACTION {
			public static final String REFERENCE = "reference";
			public static final String URL = "url";
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof RecommendedInfo)) {
				return false;
			} else {
				RecommendedInfo oo = (RecommendedInfo) o;
				// Each field is compared null-safely, so two entries missing the same fields still
				// count as equal.
				return objectsEqual(action, oo.action) && objectsEqual(imageUrl, oo.imageUrl) &&
						objectsEqual(target, oo.target) && objectsEqual(url, oo.url);
			}

		}
	}

	public static final class GameCenterInfo {

		public String version;
		public ArrayList<AppInfo> apps;
		public ArrayList<AppInfo> gameTools;
		public ArrayList<RecommendedInfo> recommends;

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof GameCenterInfo)) {
				return false;
			} else {
				GameCenterInfo oo = (GameCenterInfo) o;

				// The lists are compared with ArrayList.equals, which checks elements in order
				// using AppInfo.equals and the other element types' own equals.
				return objectsEqual(version, oo.version) &&
						objectsEqual(apps, oo.apps) &&
						objectsEqual(gameTools, oo.gameTools) &&
						objectsEqual(recommends, oo.recommends);
			}
		}

		/**
		 * Searches apps first and then gameTools, and returns the first entry whose packageName
		 * matches, or null. A package listed in both is therefore found in apps. Every scanned
		 * entry must have a non-null packageName.
		 */
		public AppInfo findApp(String packageName) {
			if (apps != null) {
				for (AppInfo app : apps) {
					if (app.packageName.equals(packageName)) {
						return app;
					}
				}
			}

			if (gameTools != null) {
				for (AppInfo tool : gameTools) {
					if (tool.packageName.equals(packageName)) {
						return tool;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Two nulls are equal; exactly one null is unequal; otherwise the result comes from
	 * x.equals(y).
	 */
	private static <T> boolean objectsEqual(T x, T y) {
		if (x == null && y == null)
			return true;
		if (x != null && y != null)
			return x.equals(y);
		else
			return false;
	}
}
