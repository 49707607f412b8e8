/*
 * Base for views that show an item's detail; it holds the game id and the parts of the detail JSON
 * that subclasses use. setEquipDetail stores the JSON and derives the storage type, the
 * description text and the description cache key from it. Both cache key getters read
 * mDetailEquipInfo, so setEquipDetail must run before either is called.
 */
package com.netease.cbg.viewholder;

import android.view.View;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsViewHolder;

import org.json.JSONObject;

public abstract class BaseEquipDetailHelper extends AbsViewHolder {
    public static Thunder thunder;
    protected String mGameIdentifier;

    protected int mStorageType;

    // 装备描述
    protected String mDescCacheKey;
    protected String mEquipDesc;
    protected JSONObject mDetailEquipInfo;

    public BaseEquipDetailHelper(View view, String gameIdentifier) {
        super(view);
        mGameIdentifier = gameIdentifier;
    }

    public void setEquipDetail(JSONObject detailEquipInfo) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{detailEquipInfo}, cs, this, thunder, false, 2051)) {
                ThunderUtil.dropVoid(new Object[]{detailEquipInfo}, cs, this, thunder, false, 2051);
                return;
            }
        }
        mDetailEquipInfo = detailEquipInfo;
        // optInt and optString return 0 and an empty string for a missing key, so a sparse JSON
        // still fills every field.
        mStorageType = mDetailEquipInfo.optInt("storage_type");
        // Must come after mDetailEquipInfo is assigned, because getDescCacheKey reads serverid and
        // game_ordersn from it.
        mDescCacheKey = getDescCacheKey();
        mEquipDesc = detailEquipInfo.optString("equip_desc");
    }

    public String getDescCacheKey() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2052)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2052);
        }
        // The last part is the item's game_ordersn value. For example, game "xy" with serverid 12
        // and game_ordersn "abc" gives "desc-xy---12-abc".
        return String.format("desc-%s---%s-%s", mGameIdentifier, mDetailEquipInfo.optString("serverid"), mDetailEquipInfo.optString("game_ordersn"));
    }

    public String getEquipDataCacheKey() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2053)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2053);
        }
        // Same shape as the description key but with an equip prefix, e.g. "equip-xy---12-abc" for
        // the same item, so the two keys never collide.
        return String.format("equip-%s---%s-%s", mGameIdentifier, mDetailEquipInfo.optString("serverid"), mDetailEquipInfo.optString("game_ordersn"));
    }

    /**
     * Empty default; subclasses may override it to react to the screen location value.
     */
    public void onLocationChanged(int screenLocation) {
    }
}
