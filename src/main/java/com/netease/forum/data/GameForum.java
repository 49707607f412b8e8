/*
 * Response listing categories and the forums, with their sub-forums, under them.
 */
package com.netease.forum.data;

import java.util.ArrayList;
import java.util.List;

public class GameForum extends BaseItem {
	public List<CatgoryItem> catlist;
	public ArrayList<ForumsItem> forumlist;
}
