/*
 * Home fragment base whose onAdvertiseUpdate hook does nothing unless a subclass overrides it.
 */
package com.netease.cbg.fragments;

import com.netease.cbg.kylin.Thunder;

public class BaseHomeFragment extends CbgBaseFragment {
    public static Thunder thunder;

    public void onAdvertiseUpdate() {

    }
}
