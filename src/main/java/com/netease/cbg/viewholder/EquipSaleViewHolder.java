/*
 * Builds and fills one sale-list row. The row nests an equipment row holder inside
 * R.layout.layout_item_equip_list_sale and binds a sale-status holder to the whole row. Rows
 * should come from createEquipHolder, because the plain constructor leaves both inner holders null
 * while setData needs both.
 */
package com.netease.cbg.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class EquipSaleViewHolder extends AbsViewHolder {
    public static Thunder thunder;
    public View mDividerView;
    public BaseEquipViewHolder mBaseEquipViewHolder;
    public SaleStatusViewHolder mSaleStatusHolder;

    public EquipSaleViewHolder(View view) {
        super(view);
        mDividerView=findViewById(R.id.view_bottom_sale);
    }

    /**
     * Inflates without attaching to parent, then adds the inner equip holder's view into
     * layout_equip. When the thunder hook accepts the call, the holder it returns is used instead.
     */
    public static EquipSaleViewHolder createEquipHolder(Context context, ViewGroup parent) {
        if(thunder!=null){
            Class[] paramTypes = {Context.class, ViewGroup.class};
            if(ThunderUtil.canDrop(new Object[]{context,parent}, paramTypes, null, thunder, true, 2105)){
                return (EquipSaleViewHolder) ThunderUtil.drop(new Object[]{context,parent}, paramTypes, null, thunder, true, 2105);
            }
        }
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_item_equip_list_sale, parent, false);
        EquipSaleViewHolder holder = new EquipSaleViewHolder(view);

        ViewGroup layout_equip = (ViewGroup) view.findViewById(R.id.layout_equip);
        holder.mBaseEquipViewHolder = EquipViewHolder.createEquipHolder(layout_equip);
        layout_equip.addView(holder.mBaseEquipViewHolder.mView);
        holder.mSaleStatusHolder = new SaleStatusViewHolder(view);
        return holder;
    }

    public void setData(Equip item, boolean isLast) {
        if(thunder!=null){
            Class[] paramClasses = {Equip.class, boolean.class};
            if(ThunderUtil.canDrop(new Object[]{item, isLast}, paramClasses, this, thunder, false, 2106)){
                ThunderUtil.dropVoid(new Object[]{item, isLast}, paramClasses, this, thunder, false, 2106);
                return;
            }
        }
        mBaseEquipViewHolder.setData(item, isLast);
        mSaleStatusHolder.setData(item);
        // The inner row's own bottom line is always hidden. mDividerView provides the separation
        // instead, and it is hidden after the last item.
        mBaseEquipViewHolder.setBottomLineVisibility(View.GONE);
        mDividerView.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
