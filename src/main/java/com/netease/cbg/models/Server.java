/*
 * Describes one selectable game server with its area, names, pinyin keys and related ids, and can
 * be used in hash collections or passed as a Parcelable. Two servers are equal when serverid and
 * server_name match, and hashCode is built from the same two fields. Only some fields cross a
 * Parcel, because the two lists are left out. equals and writeToParcel can be taken over by the
 * static thunder hook, and the creator has its own hook.
 */
package com.netease.cbg.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.util.List;

public class Server implements Parcelable {
    public boolean is_master_name;
    public String selectedServerId;
    public int areaid;

    public String area_name;
    public int serverid;
    public String server_name;
    public String pinyin;
    public String pinyin_initial;
    public String game_serverid;
    public List<Integer> cross_serverids;
    public List<String> channel;

    public Server() {

    }

    @Override
    public boolean equals(Object obj) {
        if (thunder != null) {
            Class[] paramTypes = {Object.class};
            if (ThunderUtil.canDrop(new Object[] {obj}, paramTypes, this, thunder, false, 1846)) {
                return (Boolean) ThunderUtil.drop(new Object[] {obj}, paramTypes, this, thunder, false, 1846);
            }
        }
        // instanceof is already false for null, so both null and any non-Server object return
        // false.
        if (obj == null || !(obj instanceof Server)) {
            return false;
        }
        Server other = (Server)obj;
        // TextUtils.equals counts two null names as equal, so servers with the same id and no name
        // match.
        return this.serverid == other.serverid
                && TextUtils.equals(this.server_name, other.server_name);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal servers hash alike. For example, serverid 5
        // with a null name gives 31 * 5 + 0 = 155.
        return 31 * serverid + (server_name != null ? server_name.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (thunder != null) {
            Class[] paramTypes = {Parcel.class, int.class};
            if (ThunderUtil.canDrop(new Object[] {dest, flags}, paramTypes, this, thunder, false, 1847)) {
                ThunderUtil.dropVoid(new Object[] {dest, flags}, paramTypes, this, thunder, false, 1847);
                return;
            }
        }
        // cross_serverids and channel are not written, so a copy read back from a Parcel holds
        // null in both. The nine written fields must stay in the order the Parcel constructor
        // reads them.
        dest.writeString(this.selectedServerId);
        dest.writeInt(this.areaid);
        dest.writeString(this.area_name);
        dest.writeInt(this.serverid);
        dest.writeString(this.server_name);
        dest.writeString(this.pinyin);
        dest.writeString(this.pinyin_initial);
        dest.writeString(this.game_serverid);
        // The flag is stored as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((byte) (is_master_name ? 1 : 0));
    }

    protected Server(Parcel in) {
        this.selectedServerId = in.readString();
        this.areaid = in.readInt();
        this.area_name = in.readString();
        this.serverid = in.readInt();
        this.server_name = in.readString();
        this.pinyin = in.readString();
        this.pinyin_initial = in.readString();
        this.game_serverid = in.readString();
        this.is_master_name = in.readByte() != 0;
    }

    public static final Creator<Server> CREATOR = new Creator<Server>() {
        public static Thunder thunder;

        @Override
        public Server createFromParcel(Parcel source) {
            if (thunder != null) {
                Class[] paramTypes = {Parcel.class};
                if (ThunderUtil.canDrop(new Object[] {source}, paramTypes, this, thunder, false, 1844)) {
                    return (Server) ThunderUtil.drop(new Object[] {source}, paramTypes, this, thunder, false, 1844);
                }
            }
            return new Server(source);
        }

        @Override
        public Server[] newArray(int size) {
            if (thunder != null) {
                Class[] paramTypes = {int.class};
                if (ThunderUtil.canDrop(new Object[] {size}, paramTypes, this, thunder, false, 1845)) {
                    return (Server[]) ThunderUtil.drop(new Object[] {size}, paramTypes, this, thunder, false, 1845);
                }
            }
            return new Server[size];
        }
    };

    public static Thunder thunder;
}
