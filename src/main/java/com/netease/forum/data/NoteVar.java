/*
 * Actor, subject, post and thread details attached to a note entry.
 */
package com.netease.forum.data;

public class NoteVar {
	public int actoruid;
	public String actorusername;
	public String subject;
	public int pid;
	public String position;
	public int tid;
}
