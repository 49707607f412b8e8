/*
 * On success, writes both parsed counts into the fragment and clears the static reload flag, then
 * redraws the counts only while the fragment is attached.
 */
package com.netease.cbg;

import android.app.Activity;

import com.netease.cbg.api.CbgAsyncTask;

import java.util.Map;

/**
 * Loads the current role's counts (unread messages, listed equipment) for the "my" tab and shows
 * them there.
 */
public class RoleLoadTask extends CbgAsyncTask {
    private MyCbgFragment fragment;

    public RoleLoadTask(MyCbgFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(Map bean) {
        fragment.msgCount = toCount(bean.get("new_msg_cnt"));
        fragment.equipCount = toCount(bean.get("store_equip_cnt"));
        MyCbgFragment.needReload = false;
        if (fragment.isAdded()) {
            fragment.updateCounts();
        }
    }

    /**
     * A missing key becomes the text "null", which fails to parse, so absent or non-numeric values
     * count as 0; "12" gives 12.
     */
    private static int toCount(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
