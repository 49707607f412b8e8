/*
 * Measures the grid with an unbounded height so it reports the height of every row instead of a
 * single scrollable viewport.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

/**
 * 可以在ScrollView中完整显示所有内容的GridView
 */
public class GridViewInScrollView extends GridView{
    public static Thunder thunder;
    public GridViewInScrollView(Context context) { super(context); }

    public GridViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (thunder != null) {
            Class[] argsType = new Class[]{Integer.TYPE, Integer.TYPE};
            if (ThunderUtil.canDrop(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, argsType, this, thunder, false, 2256)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, argsType, this, thunder, false, 2256);
                return;
            }
        }
        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 (536870911) is the
        // largest size that fits. AT_MOST with that size lets the grid grow to all of its rows.
        int memeSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, memeSpec);
    }

}
