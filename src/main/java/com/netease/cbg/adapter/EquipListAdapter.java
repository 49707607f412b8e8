/*
 * Lists Equip items using holders built by EquipViewHolder.createEquipHolder. setUpdateView passes
 * each holder the adapter's checkBrowsed flag and whether its row is the last one, then hands off
 * to bindView. bindView is a protected step that subclasses can override to change how an Equip is
 * bound. Each method defers to the static thunder hook when ThunderUtil.canDrop accepts its
 * arguments.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.viewholder.BaseEquipViewHolder;
import com.netease.cbg.viewholder.EquipViewHolder;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;

public class EquipListAdapter extends AbsHolderListAdapter<Equip, BaseEquipViewHolder> {
    public static final int KEY_NOT_PASS_SHOW_FAIR = 0;

    public static final int KEY_PASS_SHOW_FAIR = 1;
    public static Thunder thunder;
    /**
     * Fixed at construction and pushed into the holder on every bind; the one-argument constructor
     * sets it to false.
     */
    protected boolean checkBrowsed = false;

    public EquipListAdapter(Context context, boolean checkBrowsed) {
        super(context);
        this.checkBrowsed = checkBrowsed;
    }

    public EquipListAdapter(Context context) {
        this(context, false);
    }

    @Override
    protected BaseEquipViewHolder createViewHolder(int viewType, ViewGroup parent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(viewType), parent}, argTypes, this, thunder, false, 855)) {
                return (BaseEquipViewHolder) ThunderUtil.drop(new Object[]{Integer.valueOf(viewType), parent}, argTypes, this, thunder, false, 855);
            }
        }
        return EquipViewHolder.createEquipHolder(parent);
    }

    @Override
    protected void setUpdateView(BaseEquipViewHolder holder, int position) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{BaseEquipViewHolder.class, Integer.TYPE};
            if (ThunderUtil.canDrop(new Object[]{holder, Integer.valueOf(position)}, argTypes, this, thunder, false, 856)) {
                ThunderUtil.dropVoid(new Object[]{holder, Integer.valueOf(position)}, argTypes, this, thunder, false, 856);
                return;
            }
        }
        // The flag is set before binding so the holder already has it when setData runs.
        holder.setCheckBrowsed(checkBrowsed);
        // The last-item flag is true only at position count-1; e.g. with 5 items only position 4
        // gets true.
        bindView(holder, getItem(position), position == getCount() - 1);
    }

    protected void bindView(BaseEquipViewHolder holder, Equip equip, boolean isLastItem) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{BaseEquipViewHolder.class, Equip.class, Boolean.TYPE};
            if (ThunderUtil.canDrop(new Object[]{holder, equip, Boolean.valueOf(isLastItem)}, argTypes, this, thunder, false, 857)) {
                ThunderUtil.dropVoid(new Object[]{holder, equip, Boolean.valueOf(isLastItem)}, argTypes, this, thunder, false, 857);
                return;
            }
        }
        holder.setData(equip, isLastItem);
    }
}
