/*
 * Binds one Equip to a list row: server, price, grade, collect count, platform icon, description,
 * fair-show mark, highlights and a row of up to five top heroes. The constructor looks up the
 * views and builds the five hero slots once. setData refills every field on each bind, clearing
 * hero slots that have no data, so a reused row shows no values left from a previous equip.
 * createEquipHolder inflates the row layout and wraps it. setPriceFen, setBottomLineVisibility and
 * hideInfoForOnSale adjust single parts of an already bound row.
 */
package com.netease.cbg.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.CbgFormatUtil;
import com.netease.cbg.util.CbgViewUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.widget.FlowLayout;
import com.netease.cbgbase.widget.PriceTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YysEquipViewHolder extends BaseEquipViewHolder {
    /**
     * Number of hero slots built in the constructor; setData fills at most this many, so extra
     * entries in top_heros are ignored.
     */
    public final static int TOP_HEROS_COUNT = 5;
    public static Thunder thunder;

    public TextView tvGrade;
    public TextView tvCollect;
    public ImageView mIvPlatform;
    public TextView tvServerInfo;
    public PriceTextView mPriceTextView;

    public LinearLayout mLayoutGridHero;//置顶
    public View mBottomView;
    /**
     * Slot holders in display order, so index i shows top_heros[i].
     */
    public List<YysHeroViewHolder> mHeroViewHolderList;
    public FlowLayout mLayoutHighlights;
    public View layoutPrice;
    public ImageView mIvFairShowImg;


    public YysEquipViewHolder(View itemView) {
        super(itemView);
        mIsHtmlDesc = false;
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        tvCollect = (TextView) findViewById(R.id.tv_collect);
        mTvEquipDesc = (TextView) findViewById(R.id.tv_desc);
        mIvPlatform = (ImageView) findViewById(R.id.iv_platform);
        tvServerInfo = (TextView) findViewById(R.id.tv_server_info);
        mPriceTextView = (PriceTextView) findViewById(R.id.price_text_view);

        mLayoutGridHero = (LinearLayout) findViewById(R.id.layout_grid_hero);
        mBottomView = findViewById(R.id.view_bottom);
        mHeroViewHolderList = new ArrayList<>();
        mLayoutHighlights = (FlowLayout) findViewById(R.id.layout_highlight);
        layoutPrice = findViewById(R.id.layout_price);
        mIvFairShowImg = (ImageView) mView.findViewById(R.id.mark_gongshi);
        initHeroViews();
    }

    private void initHeroViews() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2143)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2143);
            return;
        }
        // Each slot has width 0 and weight 1, so the row's width is split equally. A spacer
        // padding_M wide goes between neighbours, giving 5 slots and 4 spacers.
        for (int i = 0; i < TOP_HEROS_COUNT; ++i) {
            YysHeroViewHolder holder = YysHeroViewHolder.createYysHeroViewHolder(mLayoutGridHero);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            params.weight = 1;
            mLayoutGridHero.addView(holder.mView, params);
            mHeroViewHolderList.add(holder);
            if (i != TOP_HEROS_COUNT - 1) {
                View view = new View(mContext);
                view.setLayoutParams(new LinearLayout.LayoutParams(ResourceUtil.getDimensionPixelSize(R.dimen
                        .padding_M), 1));
                mLayoutGridHero.addView(view);
            }
        }
    }

    @Override
    public void setData(Equip equip, boolean lastLine) {
        if (thunder != null) {
            Class[] cs = {Equip.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{equip, new Boolean(lastLine)}, cs, this, thunder, false, 2144)) {
                ThunderUtil.dropVoid(new Object[]{equip, new Boolean(lastLine)}, cs, this, thunder, false, 2144);
                return;
            }
        }
        if (equip == null) {
            return;
        }
        // Rows already browsed are dimmed to 0.6 alpha, but only when checkBrowsed is on;
        // otherwise they stay fully opaque.
        boolean isBrowsed = checkBrowsed && LatestBrowseManager.getInstance().checkBrowsed(equip);
        CbgViewUtil.setViewAlpha(isBrowsed ? 0.6f : 1f, tvServerInfo, mPriceTextView, mPriceTextView, tvGrade,
                tvCollect);

        tvServerInfo.setText(CbgFormatUtil.formatServerInfo(equip.area_name, equip.server_name));
        mPriceTextView.setPriceFen(equip.price);
        tvGrade.setText(equip.level_desc);
        mBottomView.setVisibility(lastLine ? View.GONE : View.VISIBLE);
        CbgAppUtil.setPlatformIcon(mIvPlatform, equip.platform_type);
        tvCollect.setText(CbgFormatUtil.formatCollect(equip.collect_num));

        // other_info is reparsed from its string form. A parse error is only logged and leaves
        // topHeros null, which hides the hero row.
        JSONArray topHeros = null;
        try {
            if (equip.other_info != null) {
                JSONObject otherInfo = new JSONObject(equip.other_info.toString());
                topHeros = otherInfo.optJSONArray("top_heros");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (topHeros == null || topHeros.length() == 0) {
            mLayoutGridHero.setVisibility(View.GONE);
        } else {
            mLayoutGridHero.setVisibility(View.VISIBLE);
            // Slots are filled by position and the rest are cleared: with 3 heroes, slots 0 to 2
            // are set and slots 3 and 4 get setHero(null). A malformed entry clears its own slot.
            for (int i = 0; i < TOP_HEROS_COUNT; ++i) {
                YysHeroViewHolder holder = mHeroViewHolderList.get(i);
                if (topHeros.length() > i) {
                    try {
                        holder.setHero(topHeros.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        holder.setHero(null);
                    }
                } else {
                    holder.setHero(null);
                }
            }
        }
        setEquipDesc(equip.desc_sumup_short);
        // A pass_fair_show value of 0 shows the mark; 1 or any other value hides it.
        if (1 == equip.pass_fair_show) {
            mIvFairShowImg.setVisibility(View.GONE);
        } else if (0 == equip.pass_fair_show) {
            mIvFairShowImg.setVisibility(View.VISIBLE);
        } else {
            mIvFairShowImg.setVisibility(View.GONE);
        }

        CbgViewUtil.setHighLightView(mLayoutHighlights, equip.highlights);
    }

    public static BaseEquipViewHolder createEquipHolder(ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{parent}, cs, null, thunder, true, 2145)) {
                return (BaseEquipViewHolder) ThunderUtil.drop(new Object[]{parent}, cs, null, thunder, true, 2145);
            }
        }
        // Inflates with attachToRoot false, leaving it to the list to attach the row.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.equip_list_item_yys,
                parent, false);
        return new YysEquipViewHolder(itemView);
    }

    @Override
    public void setBottomLineVisibility(int visibleState) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(visibleState)}, cs, this, thunder, false, 2146)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(visibleState)}, cs, this, thunder, false, 2146);
                return;
            }
        }
        mBottomView.setVisibility(visibleState);
    }

    @Override
    public void hideInfoForOnSale() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2147)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2147);
            return;
        }
        // Hides only the price, the description and the highlights; the hero row, server info and
        // grade stay visible.
        layoutPrice.setVisibility(View.GONE);
        mTvEquipDesc.setVisibility(View.GONE);
        mLayoutHighlights.setVisibility(View.GONE);
    }

    @Override
    public void setPriceFen(int price) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(price)}, cs, this, thunder, false, 2148)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(price)}, cs, this, thunder, false, 2148);
                return;
            }
        }
        mPriceTextView.setPriceFen(price);
    }
}
