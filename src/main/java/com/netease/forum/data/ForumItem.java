/*
 * Forum summary record that can pass between Android components as a Parcelable and be duplicated
 * with copy(). Writing to and reading from a Parcel use the same fixed field order, and equality
 * depends only on fid.
 */
package com.netease.forum.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ForumItem implements Parcelable {

    public int fid;
    public String name;
    public int displayorder;
    public int threads;
    public int posts;
    public int todayposts;
    public String description;
    public String icon;
    public String redirect;
    public String domain;

    public ForumItem() {
    }
    
    /**
     * Reads in the exact order writeToParcel writes: fid, name, three counters, then description,
     * icon and redirect. domain is not in the parcel, so it is null after a round trip.
     */
    public ForumItem(Parcel source) {
        this.fid = source.readInt();
        this.name = source.readString();
        this.displayorder = source.readInt();
        this.threads = source.readInt();
        this.posts = source.readInt();
        this.todayposts = source.readInt();
        this.description = source.readString();
        this.icon = source.readString();
        this.redirect = source.readString();
    }
    
    /**
     * Copies field by field into a plain ForumItem. domain is not copied, and a ForumsItem's
     * sublist is dropped because the result is the base type.
     */
    protected ForumItem copy() {
    	ForumItem forum = new ForumItem();
    	forum.fid = this.fid;
    	forum.name = this.name;
    	forum.displayorder = this.displayorder;
    	forum.threads = this.threads;
    	forum.posts = this.posts;
    	forum.todayposts = this.todayposts;
    	forum.description = this.description;
    	forum.icon = this.icon;
    	forum.redirect = this.redirect;
    	return forum;
    }
    
    @Override
	protected Object clone() {
		return copy();
	}
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
    	// Two items are equal whenever their fids match, whatever their names or counts, so a
    	// ForumsItem can equal a ForumItem with the same fid.
    	return o != null && o instanceof ForumItem && ((ForumItem)o).fid == this.fid;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format, so change it only together with the Parcel constructor.
        dest.writeInt(fid);
        dest.writeString(name);
        dest.writeInt(displayorder);
        dest.writeInt(threads);
        dest.writeInt(posts);
        dest.writeInt(todayposts);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(redirect);
    }

    /**
     * Creator that Parcel uses to rebuild items. Because the Creator type is raw, the overrides
     * return Object and delegate to the typed helper methods.
     */
    public static final Parcelable.Creator<ForumItem> CREATOR = new Parcelable.Creator() {  
        public ForumItem readFromParcel(Parcel source) {
        	return new ForumItem(source);
        }
        public ForumItem[] newItemArray(int size) {
        	return new ForumItem[size];
        }

        @Override  
        public Object createFromParcel(Parcel source) {  
            return readFromParcel(source);  
        }  

        @Override  
        public Object[] newArray(int size) {  
            return newItemArray(size);  
        }  
    };  
}
