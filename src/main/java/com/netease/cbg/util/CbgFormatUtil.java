/*
 * Formats item texts: a collector count shortened to plain, ten-thousand or hundred-million units,
 * and an area-server pair joined with a hyphen. When thunder is set, each method first hands its
 * arguments to ThunderUtil and returns its result if canDrop accepts them.
 */
package com.netease.cbg.util;

import android.text.TextUtils;

import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.text.DecimalFormat;

public class CbgFormatUtil {
    public static String formatCollect(int collectNum) {
        if (thunder != null) {
            Class[] classes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{collectNum}, classes, null, thunder, true, 1977)) {
                return (String) ThunderUtil.drop(new Object[]{collectNum}, classes, null, thunder, true, 1977);
            }
        }
        // Zero or negative counts give an empty string, and below 10000 the whole number is shown,
        // e.g. 9999. A count of 12345 becomes 1.2345, which the ###.# pattern rounds to 1.2 in
        // ten-thousand units; a trailing .0 is dropped, so 20000 shows as 2.
        DecimalFormat decimalFormat = new DecimalFormat("###.#");
        return collectNum <= 0 ? ""
                : collectNum < 10000 ? String.format("%d人收藏", collectNum)
                : collectNum < 100000000 ? String.format("%s万人收藏", decimalFormat.format(collectNum / 10000f))
                : String.format("%s亿人收藏", decimalFormat.format(collectNum / 100000000f));
    }

    public static String formatServerInfo(String area, String server) {
        if (thunder != null) {
            Class[] classes = {String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{area, server}, classes, null, thunder, true, 1978)) {
                return (String) ThunderUtil.drop(new Object[]{area, server}, classes, null, thunder, true, 1978);
            }
        }
        // The area is omitted when it is empty or when the current product's
        // mBoolean_HideEquipArea flag is true; formatDetailServerInfo below ignores that flag.
        if (!TextUtils.isEmpty(area) && !ProductFactory.getCurrent().Config.mBoolean_HideEquipArea.isTrue()) {
            return String.format("%s-%s", area, server);
        }
        return server;
    }

    public static String formatDetailServerInfo(String area, String server) {
        if (thunder != null) {
            Class[] classes = {String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{area, server}, classes, null, thunder, true, 1979)) {
                return (String) ThunderUtil.drop(new Object[]{area, server}, classes, null, thunder, true, 1979);
            }
        }
        return TextUtils.isEmpty(area) ? server : String.format("%s-%s", area, server);

    }

    public static Thunder thunder;

}
