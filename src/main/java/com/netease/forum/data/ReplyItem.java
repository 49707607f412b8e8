/*
 * Plain holder for one reply: its post id, author name, author id and message text.
 */
package com.netease.forum.data;

public class ReplyItem {
	public int pid;
	public String author;
	public String message;
	public int authorid;
}
