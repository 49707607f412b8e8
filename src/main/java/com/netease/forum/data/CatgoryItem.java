/*
 * Category record holding an id, a display name and the ids of its forums.
 */
package com.netease.forum.data;

public class CatgoryItem {
	public int[] forums;
	public String fid;
    public String name;
}
