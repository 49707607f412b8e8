/*
 * Shows a seller's equipment sale status and offers put-on-sale, off-sale and take-back actions.
 * setData tags each action view with the equipment and attaches one shared listener. A tap reads
 * the equipment back from the tag and passes it to the OperationClickListener, if one was set.
 * Which actions appear depends on equip.status and, for take-back, on the product config. Methods
 * defer to ThunderUtil when the static thunder is set and accepts the call.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class SaleStatusViewHolder extends AbsViewHolder {
    public static Thunder thunder;

    public TextView tvOffSale;
    public TextView tvPutOnSale;
    public TextView tvTakeBack;
    public TextView tvSaleDesc;
    public TextView tvSaleStatus;
    private OperationClickListener operationClickListener;
    /**
     * Shared by all three action views; the equipment comes from the tapped view's tag rather than
     * a field, so each view reports the equipment from the latest setData.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Belongs to the anonymous listener and is separate from the outer class's thunder field.
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] cs = {View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 2128)) {
                    ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 2128);
                    return;
                }
            }
            // Without a listener, taps are ignored.
            if (operationClickListener != null) {
                Equip equip = (Equip) v.getTag();
                switch (v.getId()) {
                    case R.id.tv_put_on_sale:
                        operationClickListener.onPutOnSaleClick(equip);
                        break;
                    case R.id.tv_off_sale:
                        operationClickListener.onOffSaleClick(equip);
                        break;
                    case R.id.tv_take_back:
                        operationClickListener.onTakeBackClick(equip);
                        break;
                }
            }
        }
    };

    public SaleStatusViewHolder(View view) {
        super(view);

        this.tvSaleStatus = (TextView) view.findViewById(R.id.tv_equip_sale_status);
        this.tvSaleDesc = (TextView) view.findViewById(R.id.tv_equip_sale_desc);
        this.tvPutOnSale = (TextView) view.findViewById(R.id.tv_put_on_sale);
        this.tvOffSale = (TextView) view.findViewById(R.id.tv_off_sale);
        this.tvTakeBack = (TextView) view.findViewById(R.id.tv_take_back);
    }

    /**
     * Shows or hides the whole holder view, not a single child.
     */
    public void setVisibility(int visibility) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(visibility)}, cs, this, thunder, false, 2129)) {
                ThunderUtil.dropVoid(new Object[]{Integer.valueOf(visibility)}, cs, this, thunder, false, 2129);
                return;
            }
        }
        mView.setVisibility(visibility);
    }

    public void setOnOperationClickListener(OperationClickListener operationClickListener) {
        this.operationClickListener = operationClickListener;
    }

    public void setData(Equip equip) {
        if (thunder != null) {
            Class[] cs = {Equip.class};
            if (ThunderUtil.canDrop(new Object[]{equip}, cs, this, thunder, false, 2130)) {
                ThunderUtil.dropVoid(new Object[]{equip}, cs, this, thunder, false, 2130);
                return;
            }
        }
        // Listeners are attached here rather than in the constructor, so the action views do
        // nothing until the first setData.
        tvPutOnSale.setOnClickListener(clickListener);
        tvTakeBack.setOnClickListener(clickListener);
        tvOffSale.setOnClickListener(clickListener);

        tvPutOnSale.setTag(equip);
        tvTakeBack.setTag(equip);
        tvOffSale.setTag(equip);

        // All actions are hidden and the description is cleared first, so a reused holder carries
        // nothing over; each case then turns on only what applies.
        tvOffSale.setVisibility(View.GONE);
        tvPutOnSale.setVisibility(View.GONE);
        tvTakeBack.setVisibility(View.GONE);

        tvSaleStatus.setText(CbgAppUtil.formatSellerEquipDesc(equip.status));
        tvSaleDesc.setText("");
        switch (equip.status) {
            case 1:
                tvPutOnSale.setVisibility(View.VISIBLE);
                // Status 1 always offers put-on-sale; take-back also needs the current product's
                // canTakeBack flag.
                if (ProductFactory.getCurrent().Config.canTakeBack) {
                    tvTakeBack.setVisibility(View.VISIBLE);
                }
                break;
            // Status 2 adds off-sale and the time text, and 3 to 6 show only the time text; any
            // other status leaves just the formatted status with no actions.
            case 2:
                tvSaleDesc.setText(equip.time_desc);
                tvOffSale.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                tvSaleDesc.setText(equip.time_desc);
                break;
        }
    }

    public interface OperationClickListener {
        void onOffSaleClick(Equip equip);

        void onPutOnSaleClick(Equip equip);

        void onTakeBackClick(Equip equip);
    }
}
