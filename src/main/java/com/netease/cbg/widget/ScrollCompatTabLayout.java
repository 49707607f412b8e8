/*
 * Gives a TabLayout a scroll-change callback: after the base class handles a scroll change, the
 * new and old positions are passed to one optional listener. The static thunder hook can take the
 * call through ThunderUtil before any of this runs.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class ScrollCompatTabLayout extends TabLayout {
    /**
     * Holds a single listener. Setting a new one replaces the old one, and null removes it.
     */
    private CompatOnScrollChangeListener scrollChangeListener;
    public static Thunder thunder;

    public ScrollCompatTabLayout(Context context) {
        super(context);
    }

    public ScrollCompatTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCompatTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{l, t, oldl, oldt}, argTypes, this, thunder, false, 2311)) {
                ThunderUtil.dropVoid(new Object[]{l, t, oldl, oldt}, argTypes, this, thunder, false, 2311);
                return;
            }
        }
        // The superclass runs first, so the listener sees the view after the base class has
        // reacted.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface CompatOnScrollChangeListener {

        /**
         * Arguments are the new x, new y, old x and old y, taken directly from onScrollChanged's
         * l, t, oldl and oldt.
         */
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    }

    public void setCompatOnScrollChangeListener(CompatOnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }
}
