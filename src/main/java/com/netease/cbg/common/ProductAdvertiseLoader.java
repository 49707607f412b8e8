/*
 * Loads the advertise config through the base AdvertiseLoader and caches the parsed banner list.
 * It parses again only when the MD5 of the config text changes. getBannerAdvertises calls
 * loadConfig on every call and then returns the cached list, so a null load leaves the previous
 * list in place.
 */
package com.netease.cbg.common;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.advertise.Advertise;
import com.netease.cbgbase.advertise.AdvertiseLoader;
import com.netease.cbgbase.utils.MD5Util;

import java.util.List;

import org.json.JSONObject;

public class ProductAdvertiseLoader extends AdvertiseLoader {
    public static Thunder thunder;
    private List<Advertise> bannerAdvertises;
    /**
     * MD5 of the last config whose banners were handled. It stays null until the first hash
     * succeeds.
     */
    private String configMd5;

    public ProductAdvertiseLoader(Context context, String appName, String advertiseUrl) {
        super(context, appName, advertiseUrl);
    }

    public void loadConfig() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1080)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1080);
            return;
        }
        JSONObject jsonObject = super.load();
        String md5 = null;
        if (jsonObject != null) {
            try {
                // If hashing fails, md5 stays null. While configMd5 is also null,
                // TextUtils.equals(null, null) is true and the parse below is skipped.
                md5 = MD5Util.getMd5(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Skip re-parsing when the config content is unchanged
            if (TextUtils.equals(md5, configMd5)) {
                return;
            }
            try {
                // If parsing throws, the old list is kept, but configMd5 is still updated, so the
                // same content is not parsed again.
                bannerAdvertises = Advertise.parseList(jsonObject.optJSONArray("banner_advertise"), "banner_advertise");
            } catch (Exception e) {
                e.printStackTrace();
            }
            configMd5 = md5;
        }
    }

    public List<Advertise> getBannerAdvertises() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1081)) {
            return (List) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1081);
        }
        // The result may be null if no config has been parsed yet.
        loadConfig();
        return bannerAdvertises;
    }
}
