package com.netease.cbg;

import android.app.Activity;

/**
 * FilterItem for a decimal value that is sent multiplied, as a whole number. With multiplier 1000,
 * a typed 1.25 is sent as "1250" and shown again as 1.25.
 */
public class FloatFilterItem extends FilterItem {
    private float multiplier = 1f;

    public FloatFilterItem(Activity activity, String label, String key) {
        super(activity, label, key, true);
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    protected String toParamValue(String text) {
        return String.valueOf(Math.round(Double.parseDouble(text) * multiplier));
    }

    @Override
    protected String toInputText(Object paramValue) {
        if (paramValue == null) {
            return "";
        }
        try {
            return String.valueOf(Double.parseDouble(String.valueOf(paramValue)) / multiplier);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
