/*
 * Forum page response with the forum itself, its sub-forums, a page of threads, sort and type
 * metadata, and paging numbers. copy() builds a new Forum in which the ForumItem is copied field
 * by field and the lists are new lists holding the same elements.
 */
package com.netease.forum.data;

import java.util.ArrayList;
import java.util.List;

public class Forum extends BaseItem {
	public ForumItem forum;
	public ArrayList<ForumItem> sublist;
	public List<ThreadItem> forum_threadlist;

    public ThreadSorts threadsorts;
    public ThreadTypes threadtypes;

	public int page;
	public int tpp;
	
	@Override
	public Object clone() {
		return copy();
	}

	public Forum copy() {
		Forum forum = new Forum();
		forum.auth = this.auth;
		forum.saltkey = this.saltkey;
		forum.member_uid = this.member_uid;
		forum.member_username = this.member_username;
		forum.uc_api = this.uc_api;
		forum.member_avatar = this.member_avatar;
		forum.groupid = this.groupid;
		forum.readaccess = this.readaccess;
		forum.formhash = this.formhash;
		forum.forum = this.forum == null ? null : this.forum.copy();
		// have no deep copy, just shallow copy.
		forum.forum_threadlist = new ArrayList<ThreadItem>(this.forum_threadlist);
		forum.sublist = new ArrayList<ForumItem>(this.sublist);
		// The ThreadTypes and ThreadSorts objects are shared with the source, not duplicated.
		forum.threadtypes = this.threadtypes;
		forum.threadsorts = this.threadsorts;
		forum.page = this.page;
		forum.tpp = this.tpp;
		return forum;
	}
}
