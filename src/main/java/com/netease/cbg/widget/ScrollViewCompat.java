/*
 * Adds a scroll-change callback to a ScrollView. Every scroll change reaches the base class first
 * and then one optional listener, with this view and its new and old scroll offsets. If the static
 * thunder hook is set and takes the call through ThunderUtil, neither of these runs.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class ScrollViewCompat extends ScrollView {
    /**
     * Only one listener is kept. A later setter call replaces it, and null stops the callbacks.
     */
    private CompatOnScrollChangeListener scrollChangeListener;
    public static Thunder thunder;

    public ScrollViewCompat(Context context) {
        super(context);
    }

    public ScrollViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{l, t, oldl, oldt}, argTypes, this, thunder, false, 2312)) {
                ThunderUtil.dropVoid(new Object[]{l, t, oldl, oldt}, argTypes, this, thunder, false, 2312);
                return;
            }
        }
        // The base class handles the scroll before the listener is told about it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface CompatOnScrollChangeListener {
        /**
         * Receives the same four values onScrollChanged got, in the order new x, new y, old x, old
         * y.
         */
        void onScrollChange(View v, int scrollX, int scrollY,
                            int oldScrollX, int oldScrollY);
    }

    public void setCompatOnScrollChangeListener(CompatOnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }
}
