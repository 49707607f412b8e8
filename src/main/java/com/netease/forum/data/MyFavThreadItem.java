/*
 * One favourite entry with ids, title, description, target type, link, icon, reply count, author
 * and timestamp.
 */
package com.netease.forum.data;

public class MyFavThreadItem {
	public int favid;
	public int id;
	public String title;
	public String description;
	public String idtype;
	public int spaceuid;
	public String icon;
	public String url;
	public int replies;
	public String author;
	public int uid;
	public String dateline;
}
