/*
 * Binds one equipment row in a product list. setData copies an Equip into the name, price, icon,
 * summary, collect count, platform, public-notice mark, server and highlight views, and dims rows
 * already browsed. The constructor looks up every child view once through initViews, so setData,
 * setPriceFen and setBottomLineVisibility depend on those lookups having run. Adapters get rows
 * from createEquipHolder, which returns a different holder for the "yys" product. Each method
 * first offers its call to the shared static thunder; when ThunderUtil.canDrop accepts it,
 * ThunderUtil handles the call and the body below is skipped.
 */
package com.netease.cbg.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.CbgFormatUtil;
import com.netease.cbg.util.CbgViewUtil;
import com.netease.cbg.widget.RoundedImageView;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.widget.FlowLayout;
import com.netease.cbgbase.widget.PriceTextView;

public class EquipViewHolder extends BaseEquipViewHolder {

    public RoundedImageView ivEquipImg;
    public TextView tvEquipName;
    public TextView tvAreaServer;
    public TextView tvUniDesc;

    public PriceTextView mPriceTextView;
    public ImageView mIvFairShowImg;
    public View mViewBottomLine;
    public ImageView mIvPlatform;
    public TextView mTvServerInfo;
    public TextView mTvCollect;

    /**
     * Holds the highlight tags that setHighLightView fills; it is dimmed together with the text
     * views.
     */
    private FlowLayout layoutHighlight;

    public EquipViewHolder(View mImageView) {
        super(mImageView);
        initViews();
    }

    /**
     * Looks up the row's child views under mView. mTvEquipDesc is assigned here but is not
     * declared in this class, so it comes from BaseEquipViewHolder. If the thunder call takes
     * over, none of these fields are set.
     */
    private void initViews() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2111)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2111);
                return;
            }
        }
        tvEquipName = (TextView) mView.findViewById(R.id.equip_name);
        mPriceTextView = (PriceTextView) mView.findViewById(R.id.price_text_view);
        ivEquipImg = (RoundedImageView) mView.findViewById(R.id.equip_img);
        mTvEquipDesc = (TextView) mView.findViewById(R.id.equip_desc);
        tvUniDesc = (TextView) mView.findViewById(R.id.uni_desc);
        mIvFairShowImg = (ImageView) mView.findViewById(R.id.mark_gongshi);
        tvAreaServer = (TextView) mView.findViewById(R.id.tv_area_server);
        mViewBottomLine = mView.findViewById(R.id.bottom_line);
        mIvPlatform = (ImageView) mView.findViewById(R.id.iv_platform);
        mTvServerInfo = (TextView) mView.findViewById(R.id.tv_server_info);
        mTvCollect = (TextView) mView.findViewById(R.id.tv_collect);
        layoutHighlight = (FlowLayout) mView.findViewById(R.id.layout_highlight);
    }

    @Override
    public void setBottomLineVisibility(int visibility) {
        if (thunder != null) {
            Class[] paramClasses = new Class[]{Integer.TYPE};
            if (ThunderUtil.canDrop(new Object[]{new Integer(visibility)}, paramClasses, this, thunder, false, 2112)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(visibility)}, paramClasses, this, thunder, false, 2112);
                return;
            }
        }
        mViewBottomLine.setVisibility(visibility);
    }

    @Override
    public void setData(Equip data, boolean isLastItem) {
        if (thunder != null) {
            Class[] paramClasses = new Class[]{Equip.class, Boolean.TYPE};
            if (ThunderUtil.canDrop(new Object[]{data, new Boolean(isLastItem)}, paramClasses, this, thunder, false, 2113)) {
                ThunderUtil.dropVoid(new Object[]{data, new Boolean(isLastItem)}, paramClasses, this, thunder, false, 2113);
                return;
            }
        }
        // A null Equip leaves every view as it was, so a recycled row keeps its previous content.
        if (data != null) {
            tvEquipName.setText(data.format_equip_name);
            mPriceTextView.setPriceFen(data.price);

            ImageHelper.getInstance().display(ivEquipImg, data.icon);
            CbgViewUtil.fixEquipIcon(ivEquipImg);

            setEquipDesc(data.desc_sumup_short);
            tvUniDesc.setText(data.level_desc);

            mTvCollect.setText(CbgFormatUtil.formatCollect(data.collect_num));

            // Dimming needs both the base class's checkBrowsed flag and a hit in
            // LatestBrowseManager. A browsed row gets alpha 0.6 on the name, level text, price and
            // highlights. The icon, platform mark and server text stay fully opaque.
            boolean browsed = checkBrowsed && LatestBrowseManager.getInstance().checkBrowsed(data);
            float alpha = browsed ? 0.6f : 1f;
            CbgViewUtil.setViewAlpha(alpha, tvEquipName, tvUniDesc, mPriceTextView, layoutHighlight);

            //市场icon
            CbgAppUtil.setPlatformIcon(mIvPlatform, data.platform_type);


            //公示期
            if (data.pass_fair_show == 1) {
                //公示期已过
                mIvFairShowImg.setVisibility(View.GONE);
            } else if (data.pass_fair_show == 0) {
                //公示期内
                mIvFairShowImg.setVisibility(View.VISIBLE);
            } else {
                //其它情况不显示
                mIvFairShowImg.setVisibility(View.GONE);
            }


            mTvServerInfo.setText(CbgFormatUtil.formatServerInfo(data.area_name, data.server_name));


            //最后一条隐藏
            if (isLastItem) {
                // INVISIBLE rather than GONE keeps the divider's space, so the last row has the
                // same height as the others.
                mViewBottomLine.setVisibility(View.INVISIBLE);
            } else {
                mViewBottomLine.setVisibility(View.VISIBLE);
            }


            CbgViewUtil.setHighLightView(layoutHighlight, data.highlights);
        }
    }


    /**
     * Adapters call this factory instead of the constructor. For any product other than "yys" it
     * inflates equip_list_item. It passes parent so the layout params can be resolved, with
     * attachToRoot false because the list attaches the row itself. The static hook call passes
     * null as the instance.
     */
    public static BaseEquipViewHolder createEquipHolder(ViewGroup parent) {
        if (thunder != null) {
            Class[] paramClasses = new Class[]{ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{parent}, paramClasses, null, thunder, true, 2114)) {
                return (BaseEquipViewHolder) ThunderUtil.drop(new Object[]{parent}, paramClasses, null, thunder, true, 2114);
            }
        }
        String gameIdentifier = ProductFactory.getCurrent().getIdentifier();
        if ("yys".equals(gameIdentifier)) {
            return YysEquipViewHolder.createEquipHolder(parent);
        } else {
            return new EquipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.equip_list_item,
                    parent, false));
        }
    }

    /**
     * One value is shared by every instance and by the static factory; while it is null, every
     * method runs its own body.
     */
    public static Thunder thunder;

    @Override
    public void setPriceFen(int priceFen) {
        if (thunder != null) {
            Class[] paramClasses = new Class[]{Integer.TYPE};
            if (ThunderUtil.canDrop(new Object[]{new Integer(priceFen)}, paramClasses, this, thunder, false, 2115)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(priceFen)}, paramClasses, this, thunder, false, 2115);
                return;
            }
        }
        // Runs the base handling first, then shows the same amount in this row's price view.
        super.setPriceFen(priceFen);
        mPriceTextView.setPriceFen(priceFen);
    }
}
