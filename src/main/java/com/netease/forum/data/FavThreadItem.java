/*
 * A BaseItem response that adds a string favid.
 */
package com.netease.forum.data;

public class FavThreadItem extends BaseItem {

	public String favid;
}
