/*
 * Shows a MultiWebDialog built from a web page's JSON when the page calls show_dialog. It uses the
 * fragment manager of the FragmentActivity given to the constructor. When the static thunder field
 * is set and canDrop accepts a call, ThunderUtil handles it instead.
 */
package com.netease.cbg.web;

import android.support.v4.app.FragmentActivity;

import com.netease.cbg.dialog.MultiWebDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.web.hook.SimpleWebHook;

import org.json.JSONObject;

public class ShowDialogWebHook extends SimpleWebHook {
    /**
     * Holds the last dialog shown, so the next show_dialog dismisses it before a new one replaces
     * it.
     */
    private MultiWebDialog dialog;
    private FragmentActivity activity;

    public ShowDialogWebHook(FragmentActivity context) {
        this.activity = context;
    }

    @Override
    public boolean loadMethod(String methodName, String jsonData) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{methodName, jsonData}, new Class[]{String.class, String.class}, this, thunder,
                false, 2164)) {
            return (Boolean) ThunderUtil.drop(new Object[]{methodName, jsonData}, new Class[]{String.class, String.class}, this, thunder,
                    false, 2164);
        }

        boolean result = false;
        LogHelper.d("suntest", "loadMethod");
        if ("show_dialog".equals(methodName)) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new MultiWebDialog();
                dialog.setData(new JSONObject(jsonData));
                dialog.show(activity.getSupportFragmentManager(), "multi_web");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // result is not changed above, so every method name, show_dialog included, returns false.
        return result;
    }
    public static Thunder thunder;

}
