/*
 * Message list page with new-item counters for four kinds, paging fields and the message entries.
 */
package com.netease.forum.data;

import java.util.ArrayList;

public class MyMessage extends BaseItem {
	public int newpm;
	public int newmypost;
	public int newprompt;
	public int newpush;
	public int page;
	public int perpage;
	public int count;
	public ArrayList<MyMessageItem> list;
}
