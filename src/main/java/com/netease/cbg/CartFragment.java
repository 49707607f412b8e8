package com.netease.cbg;

import android.support.v4.app.Fragment;

/**
 * Shopping-cart tab of the oldest main screen.
 */
public class CartFragment extends Fragment {
    /**
     * Set when the current role changes, so the cart reloads the next time it shows.
     */
    public static boolean needRefresh = false;
}
