/*
 * Holds shared constants: disk cache descriptors (a path under the package name, a version and a
 * capacity in bytes), the keys stored in the general cache, and lifetimes for the cached game
 * center JSON.
 */
package com.netease.ps.gamecenter;

public class Const {

	public final static String PACKAGE_NAME = Const.class.getPackage().getName();
	
	public static final class CacheConfig {
		/**
		 * 1048576 bytes is 1 MiB for small entries such as the game center JSON; REMOTE_CONTENT
		 * below allows 52428800 bytes, which is 50 MiB.
		 */
		public static final CacheDesc GENERAL = new CacheDesc(
				PACKAGE_NAME + "/general",
				1,
				1048576
				);
		public static final CacheDesc REMOTE_CONTENT = new CacheDesc(
				PACKAGE_NAME + "/remote_content",
				1,
				52428800
				);
	}

	public static final class CacheDesc {
		public CacheDesc(String path, int version, int capacity) {
			this.path = path;
			this.version = version;
			this.capacity = capacity;
		}
		public String path;
		public int version;
		public int capacity;
	}
	
	public static final class CacheGeneralKeys {
		public static final String GAME_CENTER_JSON = "game_center_json";
		public static final String GAME_CENTER_VERSION_VISITED = "game_center_version_visited";
	}

	/**
	 * 6 * 3600 = 21600 seconds, six hours; GameCenterDataManager multiplies it by 1000L to get
	 * milliseconds.
	 */
	public static final int GAME_CENTER_JSON_MAX_ALIVE_SECS = 6 * 3600;
	public static final int GAME_CENTER_JSON_MIN_CACHE_SECS = 30;
}
