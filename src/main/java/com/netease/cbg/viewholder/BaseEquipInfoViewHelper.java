/*
 * Base for item info panels on a detail screen. It keeps the host activity, the item's detail
 * JSON, the server id, the order serial and several collaborators, all injected by the owner
 * through setters. The helpers read the detail JSON to decide bargain and ownership state. Refresh
 * and login checks go through the EquipDetailActionCallback when one is set. show and hide toggle
 * the whole root view. The setters only store values, so the JSON must be set before any method
 * that reads it.
 */
package com.netease.cbg.viewholder;

import android.view.View;

import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbgbase.adapter.AbsViewHolder;

import org.json.JSONObject;

public abstract class BaseEquipInfoViewHelper extends AbsViewHolder {
    public static Thunder thunder;
    protected NewActivityBase mActivity;
    protected JSONObject mEquipDetailInfoJson;
    protected ProductFactory mProductFactory;
    protected EquipDetailActionCallback mDetailActionCallback;
    protected ScanAction mScanAction;
    /**
     * Defaults to false; it is only stored here, for subclasses to read.
     */
    protected boolean mDisableShare = false;
    protected int mServerid;
    protected String mGameOrdersn;

    public BaseEquipInfoViewHelper(NewActivityBase activity, View view) {
        super(view);
        mActivity = activity;
    }

    /**
     * Empty by default; subclasses override it to release what they hold.
     */
    public void release() {
    }


    public void setData(JSONObject jsonObject) {
        mEquipDetailInfoJson = jsonObject;
    }

    public void setProductFactory(ProductFactory productFactory) {
        mProductFactory = productFactory;
    }

    public void setDetailActionCallback(EquipDetailActionCallback callback) {
        mDetailActionCallback = callback;
    }

    public void setServerid(int serverid) {
        mServerid = serverid;
    }

    public void setGameOrdersn(String gameOrdersn) {
        mGameOrdersn = gameOrdersn;
    }

    public void setScanAction(ScanAction scanAction) {
        mScanAction = scanAction;
    }

    public void hide() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2054)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2054);
            return;
        }
        mView.setVisibility(android.view.View.GONE);
    }

    public void show() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2055)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2055);
            return;
        }
        mView.setVisibility(View.VISIBLE);
    }

    protected boolean isAcceptBargain() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2056)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2056);
        }
        // Bargaining is possible only when status is 2. Any other status, including a missing one
        // read as 0, gives false whatever allow_bargain says.
        if (mEquipDetailInfoJson.optInt("status") == 2) {
            return mEquipDetailInfoJson.optBoolean("allow_bargain");
        }
        return false;
    }

    protected boolean checkIsMyEquip() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2057)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2057);
        }
        // Boolean.valueOf(String) is true only for the text "true" in any letter case, so a
        // missing key (empty string) or a value like "1" gives false.
        return Boolean.valueOf(mEquipDetailInfoJson.optString("is_my_equip"));
    }

    protected void refreshEquipDetailInfo() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2058)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2058);
            return;
        }
        // Without a callback this does nothing, because the owner does the actual refresh.
        if (mDetailActionCallback != null) {
            mDetailActionCallback.refreshEquipDetailInfo();
        }
    }

    public void setDisableShare(boolean disableShare) {
        this.mDisableShare = disableShare;
    }

    protected boolean checkLogin(CbgURSdkHelper.OnUrsLoginListener ursLoginListener) {
        if (thunder != null) {
            Class[] cs = {CbgURSdkHelper.OnUrsLoginListener.class};
            if (ThunderUtil.canDrop(new Object[]{ursLoginListener}, cs, this, thunder, false, 2059)) {
                return (Boolean) ThunderUtil.drop(new Object[]{ursLoginListener}, cs, this, thunder, false, 2059);
            }
        }
        boolean ret = false;
        // The callback's check takes precedence; without a callback this falls back to the global
        // login state, and the listener argument is not used.
        if (mDetailActionCallback != null) {
            ret = mDetailActionCallback.checkLogin(ursLoginListener);
        } else {
            ret = LoginInformation.checkIsLogin();
        }
        return ret;
    }

    /**
     * Implemented by the helper's owner, which updates the collect count, reloads the detail and
     * runs login checks for the helper.
     */
    public interface EquipDetailActionCallback {
        void updateCollectNum();

        void refreshEquipDetailInfo();

        boolean checkLogin(CbgURSdkHelper.OnUrsLoginListener ursLoginListener);
    }
}
