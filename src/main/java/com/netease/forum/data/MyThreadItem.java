/*
 * Thread row as returned by the server, filled by Gson from JSON keys that share the field names.
 * Because "new" is a Java keyword, @SerializedName maps it onto newdata. Most flags and counters
 * are ints, while time values arrive both as display strings (dateline, lastpost) and as the
 * db-prefixed strings dbdateline and dblastpost.
 */
package com.netease.forum.data;

import com.google.gson.annotations.SerializedName;

public class MyThreadItem {
	public int price;
	public int icontid;
	public int replycredit;
	public String recommendicon;
	public int recommend_add;
	public int heats;
	public int fid;
	public int istoday;
	public int isgroup;
	public int attachment;
	@SerializedName("new")
	public int newdata;
	public String highlight;
	public String author;
	public int recommend_sub;
	public int maxposition;
	public String subject;
	public int digest;
	public int readperm;
	public int typeid;
	public String multipage;
	public int rushreply;
	public String dblastpost;
	/**
	 * id is a string here, while tid is numeric.
	 */
	public String id;
	public int rate;
	public int sortid;
	public String lastpost;
	public String bgcolor;
	public int tid;
	public String dateline;
	public int pushedaid;
	public String weeknew;
	public int special;
	public int favtimes;
	public int replies;
	public int relatebytag;
	public String lastposter;
	public int closed;
	public String dbdateline;
	public int posttableid;
	public int authorid;
	public int status;
	public int moved;
	public String lastposterenc;
	public int heatlevel;
	public int moderated;
	public int sharetimes;
	public int views;
	public int stamp;
	public int stickreply;
	public int recommends;
	public int displayorder;
	public int cover;
	public String folder;
	public int icon;
	public int hidden;
	public int comments;
}
