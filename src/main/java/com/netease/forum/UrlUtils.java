/*
 * Static helpers for forum links. They build avatar URLs, tell whether a link is a thread or board
 * page on one of the configured hosts, pull the host and the fid or tid out of such links, and
 * split a query into a map. isThreadUrl and isForumUrl read the base URL and hosts from the
 * ForumApi config, so that config must already be initialised. The parse methods do not use the
 * config and accept any http host made of letters, digits and dots.
 */
package com.netease.forum;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
	public static String getAvatarUrl(String host, int uid, String size) {
		// Uid 12345 pads to 000012345 and yields the path 000/01/23/45_avatar_<size>.jpg.
		String pad = new DecimalFormat("000000000").format(uid);
		return host + "/data/avatar/" + pad.substring(0, 3) + "/"
				+ pad.substring(3, 5) + "/" + pad.substring(5, 7) + "/"
				+ pad.substring(7, 9) + "_avatar_" + size + ".jpg";
	}

	public static String getNoAvatarUrl(String host, String size) {
		return host + "/images/noavatar_" + size + ".gif";
	}

	public static boolean isThreadUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;

		url = addHttpPrefix(url);
		ForumConfig2 config = ForumApi.getInstance().getConfig();
		String[] hosts = config.getHosts();
		// Starting at -1 tests the base URL first, then each extra host.
		for (int i = -1, n = hosts.length; i < n; ++i) {
			String host = i < 0 ? config.getBaseUrl() : hosts[i];
			host = withTrailingSlash(host);

			// Matches the static form such as thread-34-1-1.html, with the host prefix given a
			// trailing slash.
			String pattern1 = "^" + host + "thread-[0-9]*-[0-9]*-[0-9]*.html$";
			String pattern2 = "^" + host + "forum.php\\?[a-zA-Z0-9&=]*$";
			if (url.matches(pattern1)) {
				return true;
			} else if (url.matches(pattern2)) {
				if (url.contains("mod=viewthread") && url.contains("tid=")) {
					return true;
				} else
					return false;
			}
		}

		return false;
	}

	public static boolean isForumUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;

		url = addHttpPrefix(url);
		ForumConfig2 config = ForumApi.getInstance().getConfig();
		String[] hosts = config.getHosts();
		for (int i = -1, n = hosts.length; i < n; ++i) {
			String host = i < 0 ? config.getBaseUrl() : hosts[i];
			host = withTrailingSlash(host);

			String pattern1 = "^" + host + "forum-[0-9]*-[0-9]*.html$";
			String pattern2 = "^" + host + "forum.php\\?[a-zA-Z0-9&=]*$";
			if (url.matches(pattern1)) {
				return true;
			} else if (url.matches(pattern2)) {
				// Same rule as for threads, but requiring mod=forumdisplay and fid=.
				if (url.contains("mod=forumdisplay") && url.contains("fid=")) {
					return true;
				} else
					return false;
			}
		}

		return false;
	}

	public static String[] parseForumUrl(String url) {
		String[] s = null;
		if (!TextUtils.isEmpty(url)) {
			String httpPrefix = "http";
			if (!url.startsWith(httpPrefix)) {
				url = httpPrefix + "://" + url;
			}

			String httpPattern = "^http://[a-zA-Z0-9\\.]*/forum-[0-9]*-[0-9]*.html$";
			if (url.matches(httpPattern)) {
				// Host is everything up to the first slash after the scheme; for a path
				// forum-12-1.html the id returned is 12.
				String host = url.substring(0, url.indexOf("/", "http://"
						.length()));
				String first = "forum-";
				int start = url.indexOf(first) + first.length();
				int end = url.indexOf("-", start);
				s = new String[] { host, url.substring(start, end) };
			} else {

				String urlPrefix = "http://";
				String urlPartern2 = "^http://[a-zA-Z0-9\\.]*/forum.php\\?[a-zA-Z0-9&=]*$";
				if (url.matches(urlPartern2)) {
					String host = url.substring(0, url.indexOf("/", urlPrefix
							.length()));
					String fid = null;
					// Only the text after the '?' is split, so fid stays null if absent.
					String[] params = url.substring(url.indexOf("?") + 1).split("&");
					for (String param : params) {
						int index = param.indexOf("=");
						if (index >= 0) {
							String key = param.substring(0, index);
							if ("fid".equals(key)) {
								fid = param.substring(index + 1);
							}
						}
					}

					// fid is null when the query has no fid parameter.
					s = new String[] { host, fid };
				}
			}

		}

		return s;
	}

	public static String[] parseThreadUrl(String url) {
		String[] s = null;
		if (!TextUtils.isEmpty(url)) {
			String httpPrefix = "http";
			if (!url.startsWith(httpPrefix)) {
				url = httpPrefix + "://" + url;
			}

			String httpPattern = "^http://[a-zA-Z0-9\\.]*/thread-[0-9]*-[0-9]*-[0-9]*.html$";
			if (url.matches(httpPattern)) {
				String host = url.substring(0, url.indexOf("/", "http://"
						.length()));
				String first = "thread-";
				int start = url.indexOf(first) + first.length();
				// For thread-34-1-1.html, start points just past "thread-" and end at the next
				// dash, giving "34".
				int end = url.indexOf("-", start);
				s = new String[] { host, url.substring(start, end) };
			} else {

				String urlPrefix = "http://";
				String urlPartern2 = "^http://[a-zA-Z0-9\\.]*/forum.php\\?[a-zA-Z0-9&=]*$";
				if (url.matches(urlPartern2)) {
					String host = url.substring(0, url.indexOf("/", urlPrefix
							.length()));
					String tid = null;
					String[] params = url.substring(url.indexOf("?") + 1).split("&");
					for (String param : params) {
						int index = param.indexOf("=");
						if (index >= 0) {
							String key = param.substring(0, index);
							if ("tid".equals(key)) {
								tid = param.substring(index + 1);
							}
						}
					}

					s = new String[] { host, tid };
				}
			}

		}

		return s;
	}

	/**
	 * Keys and values come back lower-cased, because extractQuery lower-cases the whole URL. For
	 * "?A=1&b" the map is {a=1, b=""}, and for "a=1=2" only "1" is kept.
	 */
	public static Map<String, String> parseQuery(String url) {
		Map<String, String> m = new HashMap<String, String>();
		String query = extractQuery(url);
		if (query != null) {
			String[] params = query.split("[&]");
			for (String param : params) {
				String[] d = param.split("[=]");
				if (d.length > 1) {
					m.put(d[0], d[1]);
				} else if (d.length == 1 && !"".equals(d[0])) {
					m.put(d[0], "");
				}
			}
		}

		return m;
	}

	private static String addHttpPrefix(String url) {
		String httpPrefix = "http";
		if (!url.startsWith(httpPrefix)) {
			url = httpPrefix + "://" + url;
		}
		return url;
	}

	private static String withTrailingSlash(String url) {
		url = addHttpPrefix(url);

		if (!url.endsWith("/"))
			url = url + "/";

		return url;
	}

	private static String extractQuery(String url) {
		url = url.trim();
		url = url.toLowerCase();
		String[] segs = url.split("[?]");
		// Only the text between the first and second '?' is returned; a URL ending in '?' splits
		// to one segment and gives null.
		if (url.length() > 1 && segs.length > 1 && segs[1] != null) {
			return segs[1];
		}
		return null;
	}

}
