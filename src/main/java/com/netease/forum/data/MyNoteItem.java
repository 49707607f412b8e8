/*
 * Notice entry. Gson maps the JSON key "new", which is a Java keyword, onto newnote, and notevar
 * holds the actor and the target thread.
 */
package com.netease.forum.data;

import com.google.gson.annotations.SerializedName;

public class MyNoteItem {
	public int id;
	public NoteVar notevar;
	public String note;
	@SerializedName("new")
	public int newnote;
	public String authorid;
	public String author;
	public int from_id;
	public String dateline;
	public int from_num;
	public String from_idtype;
	public int uid;
	public String type;
}
