/*
 * Describes the product this build targets as a numeric type, a short name and a product name,
 * fixed at construction.
 */
package com.netease.cbg.common;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class AppType {
    public static Thunder thunder;
    public static final int APP_TYPE_CBG = 1;
    public static final int APP_TYPE_TX2 = 2;
    public static final int APP_TYPE_XY2 = 3;

    /**
     * Zero until the constructor picks a type.
     */
    private int value = 0;

    private String name = null;

    private String product = null;

    public static AppType getInstance() {
        // When thunder is set and accepts the call, it supplies the instance; otherwise each call
        // builds a new AppType.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, null, thunder, true, 912)) {
            return (AppType) ThunderUtil.drop(new Object[0], null, null, thunder, true, 912);
        }
        return new AppType();
    }

    public AppType() {
        // The compared strings are literals, so the second branch is taken, giving value 2
        // (APP_TYPE_TX2) and name and product "tx2"; the throwing branch is not reached.
        if ("tx2cbg".equals("cbg")) {
            value = APP_TYPE_CBG;
            name = "cbg";
        } else if ("tx2cbg".equals("tx2cbg")) {
            value = APP_TYPE_TX2;
            name = "tx2";
            product = "tx2";
        } else if ("tx2cbg".equals("xy2cbg")) {
            value = APP_TYPE_XY2;
            name = "xy2";
            product = "xy2";
        } else {
            throw new RuntimeException("productFlavor tx2cbghas no app type config");
        }
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getProduct() {
        return product;
    }
}
