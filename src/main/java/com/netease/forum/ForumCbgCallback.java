/*
 * Host-supplied handler receiving a clicked item's title, description and URL.
 */
package com.netease.forum;

public interface ForumCbgCallback {
	public void onCbgItemClick(String title, String description, String url);
}
