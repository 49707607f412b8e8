/*
 * Converts prices between yuan text and fen. yuanToFen strips the decimal point and parses the
 * digits. The two fen2yuan overloads insert a point before the last two digits, and the long form
 * adds a minus sign and delegates to the String form. Each method first offers its call to
 * ThunderUtil when thunder is set, and returns that result if canDrop accepts.
 */
package com.netease.cbg.util;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class CurrencyUtil {
    public static Thunder thunder;

    public static long yuanToFen(String priceString) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{priceString}, paramTypes, null, thunder, true, 2018)) {
                return ((Long) ThunderUtil.drop(new Object[]{priceString}, paramTypes, null, thunder, true, 2018)).longValue();
            }
        }
        // Every dot is removed and the digits are read as fen, so "12.34" gives 1234; text that is
        // not a whole number after this throws NumberFormatException.
        if (priceString.contains(".")) {
            priceString = priceString.replace(".", "");
        }
        return Long.parseLong(priceString);
    }

    public static String fen2yuan(String price) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{price}, paramTypes, null, thunder, true, 2019)) {
                return (String) ThunderUtil.drop(new Object[]{price}, paramTypes, null, thunder, true, 2019);
            }
        }
        StringBuffer priceString = new StringBuffer(price);
        // Pads short values: "5" becomes "0.05", "45" becomes "0.45", and "1234" gets a point two
        // places from the end, giving "12.34".
        if (price.length() == 1) {
            priceString.insert(0, "0.0");
        } else if (price.length() == 2) {
            priceString.insert(0, "0.");
        } else if (price.length() > 2) {
            priceString.insert(price.length() - 2, ".");
        }
        return priceString.toString();
    }

    public static String fen2yuan(long price) {
        if (thunder != null) {
            Class[] paramTypes = {long.class};
            if (ThunderUtil.canDrop(new Object[]{new Long(price)}, paramTypes, null, thunder, true, 2020)) {
                return (String) ThunderUtil.drop(new Object[]{new Long(price)}, paramTypes, null, thunder, true, 2020);
            }
        }
        String flag = "";
        // The sign is split off so the padding only sees digits: -1234 gives "-" plus "12.34",
        // which is "-12.34".
        if (price < 0) {
            flag = "-";
            price = Math.abs(price);
        }
        return flag + fen2yuan(String.valueOf(price));
    }
}
