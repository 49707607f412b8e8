/*
 * Base for item list rows. The one-argument setData passes true for showBow to the abstract
 * two-argument form, and setEquipDesc fills the optional description view. Subclasses assign
 * mTvEquipDesc and may turn off HTML rendering through mIsHtmlDesc. The price, bottom line and
 * on-sale hooks do nothing unless overridden.
 */
package com.netease.cbg.viewholder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbgbase.adapter.AbsViewHolder;

public abstract class BaseEquipViewHolder extends AbsViewHolder {
    public static Thunder thunder;
    /**
     * May stay null when a subclass has no description view; setEquipDesc then does nothing.
     */
    protected TextView mTvEquipDesc;
    /**
     * Only stored here, through setCheckBrowsed, for subclasses to read.
     */
    protected boolean checkBrowsed = false;
    protected boolean mIsHtmlDesc = true;

    public BaseEquipViewHolder(View view) {
        super(view);
    }

    public void setCheckBrowsed(boolean checkBrowsed) {
        this.checkBrowsed = checkBrowsed;
    }

    public void setData(Equip equip) {
        if (thunder != null) {
            Class[] cs = {Equip.class};
            if (ThunderUtil.canDrop(new Object[]{equip}, cs, this, thunder, false, 2060)) {
                ThunderUtil.dropVoid(new Object[]{equip}, cs, this, thunder, false, 2060);
                return;
            }
        }
        setData(equip, true);
    }

    public abstract void setData(Equip equip, boolean showBow);

    public void setEquipDesc(String equipDesc) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{equipDesc}, cs, this, thunder, false, 2061)) {
                ThunderUtil.dropVoid(new Object[]{equipDesc}, cs, this, thunder, false, 2061);
                return;
            }
        }
        if (mTvEquipDesc != null) {
            // A null or empty description hides the view and clears its text, so text from an
            // earlier bind does not remain behind.
            if (!TextUtils.isEmpty(equipDesc)) {
                mTvEquipDesc.setText(mIsHtmlDesc ? Html.fromHtml(equipDesc) : equipDesc);
                mTvEquipDesc.setVisibility(View.VISIBLE);
            } else {
                mTvEquipDesc.setText("");
                mTvEquipDesc.setVisibility(View.GONE);
            }
        }
    }

    public void setPriceFen(int pricefen) {
    }

    public void setBottomLineVisibility(int visibility) {
    }

    public void hideInfoForOnSale() {
    }
}
