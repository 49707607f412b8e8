/*
 * Tab content factory that ignores the tag and returns a new, empty View for each tab, so the tab
 * host switches tabs without showing any content of its own.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

/**
 * 虚拟Tab
 *
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	public static Thunder thunder;

	private Context context;

    public DummyTabContent(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
		if (thunder != null) {
			Class[] types = new Class[] {String.class};
			if (ThunderUtil.canDrop(new Object[] {tag}, types, this, thunder, false, 2214)) {
				return (View) ThunderUtil.drop(new Object[] {tag}, types, this, thunder, false, 2214);
			}
		}

        return new View(context);
    }
}
