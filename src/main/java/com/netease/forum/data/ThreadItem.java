/*
 * Holds one thread's summary fields and a list of ReplyItem, and can be parceled. Its parcel form
 * is the thread id alone: writeToParcel writes tid and the parcel constructor reads it back, so
 * each other field comes back as 0 or null. Equality rests on tid alone, so two copies of the same
 * thread compare equal.
 */
package com.netease.forum.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ThreadItem implements Parcelable {
	public int tid;
	public int typeid;
	public int readperm;
	public String author;
	public int authorid;
	public String subject;
	public String dateline;
	public String lastpost;
	public String lastposter;
	public String views;
	public String replies;
	public int displayorder;
	public int digest;
	public int special;
	public int attachment;
	public int status;
	public int recommend_add;
	public int replycredit;
	public int fid;
	public int dbdateline;
	public int dblastpost;
	public int rushreply;
	public int tipriced;
	public List<ReplyItem> reply;

	/**
	 * Reads the single int that writeToParcel writes; adding fields means reading them here in the
	 * same order they are written.
	 */
	public ThreadItem(Parcel in) {
		tid = in.readInt();
	}

	/**
	 * Unparceling goes through createFromParcel into the parcel constructor; newArray only
	 * allocates an empty array of the given size.
	 */
	public static final Parcelable.Creator<ThreadItem> CREATOR =
			new Parcelable.Creator<ThreadItem>() {
				public ThreadItem parseThreadItem(Parcel in) {
					return new ThreadItem(in);
				}

				public ThreadItem[] newThreadItemArray(int size) {
					return new ThreadItem[size];
				}

				@Override
				public ThreadItem createFromParcel(Parcel source) {
					return parseThreadItem(source);
				}

				@Override
				public ThreadItem[] newArray(int size) {
					return newThreadItemArray(size);
				}
			};

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}
	
	// Two items are equal when they refer to the same thread id
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		ThreadItem ti = (ThreadItem)o;
		return this.tid == ti.tid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The only value in the parcel.
		dest.writeInt(tid);
	}
}
