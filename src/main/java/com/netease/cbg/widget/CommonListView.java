/*
 * ListView that adds an empty 100-pixel footer in each constructor, leaving blank space below the
 * last row.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class CommonListView extends ListView {
    public static Thunder thunder;

    // 列表底部的空白占位视图
    public LinearLayout mFooterLayout = null;

    public CommonListView(Context context) {
        super(context);
        initFooterLayout(context);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooterLayout(context);
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooterLayout(context);
    }

    private void initFooterLayout(Context context) {
        if (thunder != null) {
            Class[] types = new Class[] {Context.class};
            if (ThunderUtil.canDrop(new Object[] {context}, types, this, thunder, false, 2211)) {
                ThunderUtil.dropVoid(new Object[] {context}, types, this, thunder, false, 2211);
                return;
            }
        }
        // The footer matches the list's width and is 100 pixels tall. It uses
        // AbsListView.LayoutParams because it is a direct child of the list.
        mFooterLayout = new LinearLayout(context);
        mFooterLayout.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // Added with null data and as not selectable, so taps on the blank area do not count as
        // item clicks.
        addFooterView(mFooterLayout, null, false);
    }
}
