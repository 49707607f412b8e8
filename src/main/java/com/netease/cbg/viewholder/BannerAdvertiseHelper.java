/*
 * Shows a row of banner ads inside a host LinearLayout, and shows a divider line instead when
 * there are none. The constructor adds a divider and the banner layout to the given view, which
 * must be a LinearLayout. load() then takes banner ads from the current product's advertise loader
 * and shows either the banner or the divider. setUserVisibleHint starts or stops banner playback,
 * but only once load() has run at least once.
 */
package com.netease.cbg.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgAdvertiseLauncher;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.advertise.Advertise;
import com.netease.cbgbase.widget.AdBanner;

import java.util.ArrayList;
import java.util.List;

public class BannerAdvertiseHelper extends AbsViewHolder {
    public static Thunder thunder;

    private LinearLayout rootLayout;
    private AdBanner banner;
    private View dividerView;
    private ViewGroup bannerContainer;
    /**
     * Copy of the latest load result; its size decides which view is visible and whether playback
     * may start.
     */
    private List<Advertise> advertises;
    private boolean hasLoaded;

    public BannerAdvertiseHelper(View view) {
        super(view);
        advertises = new ArrayList<>();

        rootLayout = (LinearLayout) view;

        // Inflated without attaching so it can be added before the banner layout, which puts the
        // divider above the banner in the LinearLayout.
        dividerView = LayoutInflater.from(mContext).inflate(R.layout.divider_line_list, rootLayout, false);
        rootLayout.addView(dividerView);

        LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.layout_home_banner_advertise, rootLayout);
        banner = (AdBanner) findViewById(R.id.banner);
        bannerContainer = (ViewGroup) findViewById(R.id.layout_banner);
        banner.setAdvertiseLauncher(new CbgAdvertiseLauncher());
    }

    public void load() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2049)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2049);
            return;
        }
        // Clearing first makes a reload replace the old entries rather than append to them; a null
        // list from the loader leaves advertises empty, so the divider is shown.
        advertises.clear();
        List<Advertise> bannerAdvertises = ProductFactory.getCurrent().mProductAdvertiseLoader.getBannerAdvertises();
        if (bannerAdvertises != null) {
            advertises.addAll(bannerAdvertises);
        }
        if (advertises.size() > 0) {
            banner.setBanners(bannerAdvertises, 1);
            bannerContainer.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
        }
        hasLoaded = true;
    }

    public void setUserVisibleHint(boolean visible) {
        if (thunder != null) {
            Class[] cs = {boolean.class};
            if (ThunderUtil.canDrop(new Object[]{new Boolean(visible)}, cs, this, thunder, false, 2050)) {
                ThunderUtil.dropVoid(new Object[]{new Boolean(visible)}, cs, this, thunder, false, 2050);
                return;
            }
        }
        // Before the first load, visibility changes are ignored. After it, the banner plays only
        // while visible and when at least one ad was loaded; every other case stops it.
        if (hasLoaded) {
            if (visible && advertises.size() > 0) {
                banner.startPlay();
            } else {
                banner.stopPlay();
            }
        }
    }
}
