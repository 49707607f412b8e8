/*
 * Parcelable thread page that extends BaseItem with a ThreadItem, a list of PostItem and two ints.
 * The parcel constructor and writeToParcel must keep one order: base class part first, then the
 * ThreadItem, then fid.
 */
package com.netease.forum.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Thread extends BaseItem{
	public ThreadItem thread;
	public List<PostItem> postlist;
	public int fid;
	public int ppp;

	public Thread(Parcel in) {
		super(in);
		// Passing ThreadItem's class loader lets readParcelable locate ThreadItem.CREATOR.
		thread = in.readParcelable(ThreadItem.class.getClassLoader());
		fid = in.readInt();
	}

	/**
	 * Android looks this field up by name when unparceling; both overrides just delegate to the
	 * helper methods above.
	 */
	public static final Parcelable.Creator<Thread> CREATOR =
			new Parcelable.Creator<Thread>() {
				public Thread parseThread(Parcel in) {
					return new Thread(in);
				}

				public Thread[] newThreadArray(int size) {
					return new Thread[size];
				}

				@Override
				public Thread createFromParcel(Parcel source) {
					return parseThread(source);
				}

				@Override
				public Thread[] newArray(int size) {
					return newThreadArray(size);
				}
			};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(thread, flags);
		dest.writeInt(fid);
	}
}
