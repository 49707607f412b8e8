/*
 * One message record; its ids and timestamps are strings, and isnew is an integer flag.
 */
package com.netease.forum.data;

public class MyMessageItem {
	public String plid;
	public String msgfromid;
	public String touid;
	public String pmid;
	public String vdateline;
	public String subject;
	public String message;
	public String msgfrom;
	public String dateline;
	public String tousername;
	public int isnew;
}
