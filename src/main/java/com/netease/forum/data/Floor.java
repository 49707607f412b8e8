/*
 * Notice record tying a thread id to a member and the notice text.
 */
package com.netease.forum.data;

public class Floor {
	public int tid;
	public String member_uid;
	public String noticetrimstr;
	public String noticeauthormsg;
	public String noticeauthor;
}
