/*
 * Shows the current product's configured theme background image as a one-item banner at the top of
 * a list, and hides the whole item when no image is configured. The constructor gives the banner a
 * CbgAdvertiseLauncher. load reads the product config afresh on each call, so calling it again
 * picks up a changed image.
 */
package com.netease.cbg.viewholder;

import android.text.TextUtils;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgAdvertiseLauncher;
import com.netease.cbg.common.ProductAdvertiseLoader;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.advertise.Advertise;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.widget.AdBanner;

import java.util.Arrays;

public class TopBannerHelper extends AbsViewHolder {
    public static Thunder thunder;

    private AdBanner banner;
    private ProductAdvertiseLoader loader;

    public TopBannerHelper(View itemView, ProductAdvertiseLoader loader) {
        super(itemView);
        this.loader = loader;
        banner = (AdBanner) itemView.findViewById(R.id.top_banner);
        banner.setAdvertiseLauncher(new CbgAdvertiseLauncher());
    }

    public void load() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2142)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2142);
            return;
        }
        // A single Advertise of type "donothing" carries only the icon, set to the static file's
        // URI.
        Advertise advertise = new Advertise();
        advertise.type = "donothing";
        String topBanner = ProductFactory.getCurrent().Config.mString_ThemeBgIcon.value();
        // TextUtils.isEmpty treats both null and an empty string as unset, and in either case the
        // item is hidden rather than showing an empty banner.
        if (!TextUtils.isEmpty(topBanner)) {
            advertise.icon = StaticFileManager.getInstance().getStaticFile(topBanner).toURI().toString();
            banner.setBanners(Arrays.asList(advertise), 2);
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }
}
