/*
 * ForumItem that also carries its own list of sub-forums.
 */
package com.netease.forum.data;

import java.util.ArrayList;

public class ForumsItem extends ForumItem {
	public ArrayList<ForumItem> sublist;
}
