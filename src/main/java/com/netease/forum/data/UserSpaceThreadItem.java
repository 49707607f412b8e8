/*
 * A thread row with ids, subject, forum name, author, string timestamps, and int reply, view and
 * comment counts.
 */
package com.netease.forum.data;

public class UserSpaceThreadItem {

	public int tid;
	public String subject;
	public int digest;
	public int fid;
	public String forumname;
	public String author;
	public String dateline;
	public String lastpost;
	public String lastposter;
	public int displayorder;
	public int replies;
	public int views;
	public int comments;
	
}
