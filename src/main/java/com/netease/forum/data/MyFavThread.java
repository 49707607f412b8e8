/*
 * Paged favourite-thread entries with a per-page size and a total count.
 */
package com.netease.forum.data;

import java.util.ArrayList;

public class MyFavThread extends BaseItem {
	public int perpage;
	public int count;
	public ArrayList<MyFavThreadItem> list;
}
