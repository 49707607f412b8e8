/*
 * Resolves string, color and dimension resources through one shared static context, and theme
 * attributes through a context the caller supplies. The static context comes from
 * CbgBase.getContext on first use unless setContext has already set it.
 */
package com.netease.cbgbase.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;

import com.netease.cbgbase.CbgBase;

public class ResourceUtil {
    /**
     * setContext stores the application context here, so this static reference does not keep an
     * activity alive.
     */
    private static Context context = null;

    private static Context getContext() {
        if (context == null) {
            context = CbgBase.getContext();
        }
        return context;
    }

    /**
     * An instance method that assigns the static field, so it changes lookups for all later calls;
     * context must not be null.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String getString(@StringRes int resourceId) {
        return getContext().getResources().getString(resourceId);
    }

    public static String getString(@StringRes int resourceId, Object... formatArgs) {
        return getContext().getResources().getString(resourceId, formatArgs);
    }

    public static int getColor(@ColorRes int resourceId) {
        return getContext().getResources().getColor(resourceId);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(@ColorRes int resourceId, Resources.Theme theme) {
        return getContext().getResources().getColor(resourceId, theme);
    }

    public static int getDimensionPixelSize(@DimenRes int resourceId) {
        return getContext().getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Returns the dimension of a theme attribute in pixels, or 0 when the theme does not define
     * it. The TypedArray is recycled before returning.
     */
    public static int getAttrPxSize(Context context, int attr_id) {
        TypedArray typedArray = getStyleAttributes(context, attr_id);
        int result = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
        return result;
    }

    /**
     * The caller owns the returned TypedArray and must recycle it; index 0 holds attr_id.
     */
    public static TypedArray getStyleAttributes(Context context, int attr_id) {
        return context.getTheme().obtainStyledAttributes(new int[]{attr_id});
    }
}
