/*
 * Glide module that sets image decoding to ARGB_8888 and hands disk-cache setup to
 * ImageCacheManager, skipping both when the thunder hook takes the call.
 */
package com.netease.cbg.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.ImageCacheManager;

public class CustomCachingGlideModuleCbg implements GlideModule {
    public static Thunder thunder;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (thunder != null) {
            Class[] args = {Context.class, GlideBuilder.class};
            if (ThunderUtil.canDrop(new Object[]{context, builder}, args, this, thunder, false, 993)) {
                ThunderUtil.dropVoid(new Object[]{context, builder}, args, this, thunder, false, 993);
                return;
            }
        }
        // ARGB_8888 keeps 4 bytes per pixel with full colour and alpha.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        ImageCacheManager.getInstance().setDefaultDiskCache(context, builder);
    }

    /**
     * No extra components are registered.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
