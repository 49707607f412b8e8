/*
 * Lets a ViewPager size its height to its content instead of filling its parent. onMeasure first
 * asks the optional height listener for a fixed height. If that gives 0 or less, it measures every
 * child currently attached with an unbounded height and takes the tallest. A positive result
 * becomes an exact height spec passed to ViewPager's own measuring.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class WrapContentViewPager extends ViewPager {
    /**
     * When set, this listener can supply a height ahead of the child measurement. Null means the
     * height always comes from the children.
     */
    private OnWrapHeightFixListener heightFixListener;
    public static Thunder thunder;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{widthMeasureSpec, heightMeasureSpec}, argTypes, this, thunder, false, 2317)) {
                ThunderUtil.dropVoid(new Object[]{widthMeasureSpec, heightMeasureSpec}, argTypes, this, thunder, false, 2317);
                return;
            }
        }
        int height = 0;
        if (heightFixListener != null) {
            // The listener receives the specs exactly as the parent passed them.
            height = heightFixListener.getWrapMeasureHeight(widthMeasureSpec, heightMeasureSpec);
        }
        // Without a fixed height from the listener, wrap to the tallest child
        if (height <= 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                // Each child gets the parent's width spec and an UNSPECIFIED height, so it reports
                // its natural height. For children of 120, 300 and 80 pixels, height ends at 300
                // and the pager is measured at exactly 300.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = view.getMeasuredHeight();
                if (h > height) {
                    height = h;
                }
            }
        }
        // A height of 0 or less (no children, or all of them zero tall) leaves the parent's spec
        // unchanged. Any other height forces the pager to exactly that value.
        if (height > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // ViewPager's own measuring then lays out its pages within the chosen spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnWrapHeightFixListener {

        int getWrapMeasureHeight(int widthMeasureSpec, int heightMeasureSpec);

    }

    /**
     * The new listener is used from the next measure pass. This method does not request a layout
     * itself.
     */
    public void setOnWrapHeightFixListener(OnWrapHeightFixListener heightFixListener) {
        this.heightFixListener = heightFixListener;
    }
}
