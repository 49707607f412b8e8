/*
 * Paged list of MyNoteItem entries with page, per-page size and count.
 */
package com.netease.forum.data;

import java.util.ArrayList;

public class MyNoteList extends BaseItem {
	public int perpage;
	public int count;
	public int page;
	public ArrayList<MyNoteItem> list;
}
