/*
 * Describes where an equipment-detail view was opened from. Each shared constant carries a view
 * location under the show_equip_detail log type, and the constructor marks it as not changeable.
 * The action can be passed between Android components as a Parcelable: it writes the view
 * location, the description and the parameter map in that order, and the Parcel constructor reads
 * them back in the same order. Each method first checks a static thunder field and uses the
 * ThunderUtil result when canDrop accepts the call.
 */
package com.netease.cbg.statis;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.tracker.action.Action;

import junit.framework.Assert;

public class ScanAction extends Action implements Parcelable, Cloneable {
    public static final ScanAction KEY_SCAN_DEFAULT = new ScanAction("no_refer");
    public static final ScanAction KEY_SCAN_GUESS_YOU_LIKE = new ScanAction("guess_like");
    public static final ScanAction KEY_SCAN_RECO_TOPIC = new ScanAction("reco_topic");
    public static final ScanAction KEY_SCAN_ALL_LIST = new ScanAction("all_list");
    public static final ScanAction KEY_SCAN_SEARCH = new ScanAction("search");
    public static final ScanAction KEY_SCAN_FORUM = new ScanAction("forum");
    public static final ScanAction KEY_SCAN_MSG = new ScanAction("msg");
    public static final ScanAction KEY_MY_COLLECT = new ScanAction("my_collect");
    @Deprecated
    public static final int ORDER_FROM_NORMAL = 6;
    /**
     * Parcelable creator: createFromParcel delegates to the Parcel constructor and newArray
     * returns an array of the given size with every slot null.
     */
    public static final Creator<ScanAction> CREATOR = new Creator<ScanAction>() {
        // A separate hook field for the creator, independent of the ScanAction one.
        public static Thunder thunder;

        @Override
        public ScanAction createFromParcel(Parcel in) {
            if (thunder != null) {
                Class cls = Parcel.class;
                Class[] clsArray = {cls};
                if (ThunderUtil.canDrop(new Object[]{in}, clsArray, this, thunder, false, 1955)) {
                    return (ScanAction) ThunderUtil.drop(new Object[]{in}, clsArray, this, thunder, false, 1955);
                }
            }
            return new ScanAction(in);
        }

        @Override
        public ScanAction[] newArray(int size) {
            if (thunder != null) {
                Class clsInt = int.class;
                Class[] clsArray = {clsInt};
                if (ThunderUtil.canDrop(new Object[]{new Integer(size)}, clsArray, this, thunder, false, 1956)) {
                    return (ScanAction[]) ThunderUtil.drop(new Object[]{new Integer(size)}, clsArray, this, thunder, false, 1956);
                }
            }
            return new ScanAction[size];
        }
    };
    public static Thunder thunder;
    private String viewLoc;

    /**
     * Leaves viewLoc, the description and the log type unset.
     */
    protected ScanAction() {
    }

    public ScanAction(String viewLoc) {
        this(viewLoc, null);
    }

    /**
     * With changeable set to false, setPosition fails its assertion on this instance unless
     * changeable is set to true again.
     */
    public ScanAction(String viewLoc, String describe) {
        super.setLog(CbgLogType.TYPE_SHOW_EQUIP_DETAIL);
        super.changeable = false;
        this.viewLoc = viewLoc;
        this.mDescribe = describe;
    }

    public String getViewLoc() {
        return viewLoc;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (thunder != null) {
            Class cls = Parcel.class;
            Class clsInt = Integer.TYPE;
            Class[] clsArray = {cls, clsInt};
            if (ThunderUtil.canDrop(new Object[]{dest, new Integer(flags)}, clsArray, this, thunder, false, 1957)) {
                ThunderUtil.dropVoid(new Object[]{dest, new Integer(flags)}, clsArray, this, thunder, false, 1957);
                return;
            }
        }
        // The write order must match the read order in the Parcel constructor, or the fields are
        // restored into the wrong places.
        dest.writeString(this.viewLoc);
        dest.writeString(this.mDescribe);
        dest.writeMap(this.mParams);
    }

    /**
     * Only viewLoc, the description and the parameters come back; the log type and changeable are
     * not stored in the parcel.
     */
    protected ScanAction(Parcel in) {
        this.viewLoc = in.readString();
        this.mDescribe = in.readString();
        // The class loader of ScanAction is used to rebuild the map values.
        this.mParams = in.readHashMap(ScanAction.class.getClassLoader());
    }

    public ScanAction setPosition(int position) {
        if (thunder != null) {
            Class clsInt = Integer.TYPE;
            Class[] clsArray = {clsInt};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position)}, clsArray, this, thunder, false, 1958)) {
                return (ScanAction) ThunderUtil.drop(new Object[]{new Integer(position)}, clsArray, this, thunder, false, 1958);
            }
        }
        // junit Assert throws AssertionFailedError when changeable is false, so a locked instance
        // cannot take a position.
        Assert.assertEquals(changeable, true);
        // The position is stored as a string under pos, e.g. 3 becomes "3", and the method returns
        // this so calls can be chained.
        mParams.put("pos", String.valueOf(position));
        return this;
    }

    @Override
    public ScanAction clone() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1959)) {
            return (ScanAction) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1959);
        }
        // Casts the result of the base Action clone back to ScanAction.
        return (ScanAction) super.clone();
    }
}
