/*
 * Carries one game role's account, server and registration-status data, and lets Android pass it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must list the
 * fields in exactly the same order and with matching types, since a Parcel stores no field names.
 * Each serialising method first offers the call to a static Thunder hook through ThunderUtil, and
 * the plain code runs only when no hook takes it.
 */
package com.netease.cbg.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class Role implements Parcelable {

    public int status;
    public String server_name;
    public String area_name;
    public int platform_type;
    public String user_level;
    public String user_level_desc;
    public String agent_id;
    public int serverid;
    public boolean is_review_reject;
    public String nickname;
    public String roleid;
    public boolean disabled;
    public String disabled_reason;
    public String agent_left_time_desc;
    public String register_left_time_desc;
    public String icon;
    public String level_desc;
    public boolean disabled_status_success;
    public String agent_time_desc;

    public Role() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * If thunder is set and ThunderUtil.canDrop accepts these arguments, dropVoid handles the
     * write and nothing below runs. Otherwise all nineteen fields are written in declaration
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (thunder != null) {
            Class[] paramTypes = {Parcel.class, int.class};
            if (ThunderUtil.canDrop(new Object[] {dest, flags}, paramTypes, this, thunder, false, 1840)) {
                ThunderUtil.dropVoid(new Object[] {dest, flags}, paramTypes, this, thunder, false, 1840);
                return;
            }
        }
        dest.writeInt(this.status);
        dest.writeString(this.server_name);
        dest.writeString(this.area_name);
        dest.writeInt(this.platform_type);
        dest.writeString(this.user_level);
        dest.writeString(this.user_level_desc);
        dest.writeString(this.agent_id);
        dest.writeInt(this.serverid);
        // Booleans travel as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.is_review_reject ? (byte) 1 : (byte) 0);
        dest.writeString(this.nickname);
        dest.writeString(this.roleid);
        dest.writeByte(this.disabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.disabled_reason);
        dest.writeString(this.agent_left_time_desc);
        dest.writeString(this.register_left_time_desc);
        dest.writeString(this.icon);
        dest.writeString(this.level_desc);
        dest.writeByte(this.disabled_status_success ? (byte) 1 : (byte) 0);
        dest.writeString(this.agent_time_desc);
    }

    /**
     * Reads back exactly what writeToParcel wrote. Adding, removing or reordering a field on one
     * side without the other shifts every later read onto the wrong value.
     */
    protected Role(Parcel in) {
        this.status = in.readInt();
        this.server_name = in.readString();
        this.area_name = in.readString();
        this.platform_type = in.readInt();
        this.user_level = in.readString();
        this.user_level_desc = in.readString();
        this.agent_id = in.readString();
        this.serverid = in.readInt();
        this.is_review_reject = in.readByte() != 0;
        this.nickname = in.readString();
        this.roleid = in.readString();
        this.disabled = in.readByte() != 0;
        this.disabled_reason = in.readString();
        this.agent_left_time_desc = in.readString();
        this.register_left_time_desc = in.readString();
        this.icon = in.readString();
        this.level_desc = in.readString();
        this.disabled_status_success = in.readByte() != 0;
        this.agent_time_desc = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild Role objects and arrays from a Parcel, and each of its
     * methods can likewise be taken over by the creator's own thunder hook.
     */
    public static final Creator<Role> CREATOR = new Creator<Role>() {
        // Separate from Role.thunder: this hook covers only the creator's two methods.
        public static Thunder thunder;

        @Override
        public Role createFromParcel(Parcel source) {
            if (thunder != null) {
                Class[] paramTypes = {Parcel.class};
                if (ThunderUtil.canDrop(new Object[] {source}, paramTypes, this, thunder, false, 1838)) {
                    return (Role) ThunderUtil.drop(new Object[] {source}, paramTypes, this, thunder, false, 1838);
                }
            }
            return new Role(source);
        }

        @Override
        public Role[] newArray(int size) {
            if (thunder != null) {
                Class[] paramTypes = {int.class};
                if (ThunderUtil.canDrop(new Object[] {size}, paramTypes, this, thunder, false, 1839)) {
                    return (Role[]) ThunderUtil.drop(new Object[] {size}, paramTypes, this, thunder, false, 1839);
                }
            }
            return new Role[size];
        }
    };

    /**
     * Null by default, and while it is null every guarded method runs its own body.
     */
    public static Thunder thunder;
}
