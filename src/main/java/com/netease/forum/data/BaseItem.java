/*
 * Abstract base for response objects, carrying the session and member fields that every subclass
 * shares. It implements Parcelable by hand: the Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, so adding or reordering a field means changing both methods
 * together.
 */
package com.netease.forum.data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseItem implements Parcelable {

    public String auth;
    public String saltkey;
    public String formhash;
    public int member_uid;
    public String member_username;
    public String uc_api;
    public String member_avatar;
    public int groupid;
    public int readaccess;
    
    /**
     * Lets subclasses be created empty and then filled field by field, as Forum.copy does.
     */
    public BaseItem() {
    	
    }

    public BaseItem(Parcel source) {
        auth = source.readString();
        saltkey = source.readString();
        formhash = source.readString();
        member_uid = source.readInt();
        member_username = source.readString();
        uc_api = source.readString();
        member_avatar = source.readString();
        groupid = source.readInt();
        readaccess = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auth);
        dest.writeString(saltkey);
        dest.writeString(formhash);
        dest.writeInt(member_uid);
        dest.writeString(member_username);
        dest.writeString(uc_api);
        dest.writeString(member_avatar);
        dest.writeInt(groupid);
        dest.writeInt(readaccess);
    }

}
