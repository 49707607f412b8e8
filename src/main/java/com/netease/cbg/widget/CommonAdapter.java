/*
 * SimpleAdapter whose row views come from the superclass. The exception is when the static thunder
 * hook accepts the call; then the hook's result is returned as the row view.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.util.List;
import java.util.Map;

public class CommonAdapter extends SimpleAdapter {
    public static Thunder thunder;
    public CommonAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                                int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] types = new Class[] {int.class, View.class, ViewGroup.class};
            // With thunder null, getView behaves exactly like SimpleAdapter's.
            if (ThunderUtil.canDrop(new Object[] {position, convertView, parent}, types, this, thunder, false, 2204)) {
                return (View) ThunderUtil.drop(new Object[] {position, convertView, parent}, types, this, thunder, false, 2204);
            }
        }
        return super.getView(position, convertView, parent);
    }
}
