/*
 * Makes a ListView act as a nested-scrolling child by forwarding every NestedScrollingChild call
 * to a NestedScrollingChildHelper built in the constructor. Nested scrolling starts out enabled.
 * setAdapter keeps a single DataSetObserver on the current adapter, which turns nested scrolling
 * off when a data change leaves the adapter empty and back on when it has items. Replacing the
 * adapter first unregisters that observer from the previous adapter, so only the newest adapter
 * drives the flag. Each overridden method first lets the static thunder hook take the call through
 * ThunderUtil.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class NestedScrollingListView extends ListView implements NestedScrollingChild {
    /**
     * Both constructors create this helper before they enable nested scrolling, because the
     * overridden setNestedScrollingEnabled forwards to it.
     */
    private final NestedScrollingChildHelper scrollingChildHelper;
    /**
     * Remembers the adapter that currently holds adapterObserver, so the next setAdapter can
     * unregister it.
     */
    private ListAdapter observedAdapter;
    private DataSetObserver adapterObserver;
    public static Thunder thunder;

    public NestedScrollingListView(Context context) {
        super(context);
        scrollingChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollingChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{ListAdapter.class};
            if (ThunderUtil.canDrop(new Object[]{adapter}, argTypes, this, thunder, false, 2300)) {
                ThunderUtil.dropVoid(new Object[]{adapter}, argTypes, this, thunder, false, 2300);
                return;
            }
        }
        // The base ListView gets the adapter first. The observer bookkeeping below only decides
        // the nested-scrolling flag.
        super.setAdapter(adapter);
        // Without this step the old adapter would keep its observer and could still switch the
        // flag after it was replaced.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
        }
        observedAdapter = adapter;
        // Each call builds a new observer bound to this adapter. The flag changes only when the
        // adapter reports a change, so setting an empty adapter keeps the current flag until it
        // first notifies.
        adapterObserver = new DataSetObserver() {
            public static Thunder thunder;

            @Override
            public void onChanged() {
                if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2299)) {
                    ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2299);
                } else {
                    super.onChanged();
                    // A count of 0 disables nested scrolling and a count of 5 enables it.
                    // onInvalidated is not overridden, so an invalidation leaves the flag
                    // unchanged.
                    setNestedScrollingEnabled(adapter.getCount() != 0);
                }
            }
        };
        // With a null adapter no observer is registered, and observedAdapter becomes null, so the
        // next call skips the unregister step.
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{boolean.class};
            if (ThunderUtil.canDrop(new Object[]{enabled}, argTypes, this, thunder, false, 2301)) {
                ThunderUtil.dropVoid(new Object[]{enabled}, argTypes, this, thunder, false, 2301);
                return;
            }
        }
        // The helper holds the enabled state. The start and dispatch methods below consult it
        // through the helper.
        scrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2302))
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2302);
        else
            return scrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class};
            if (ThunderUtil.canDrop(new Object[]{axes}, argTypes, this, thunder, false, 2303))
                return (Boolean) ThunderUtil.drop(new Object[]{axes}, argTypes, this, thunder, false, 2303);
        }
        // The helper looks for a nested-scrolling parent in the view hierarchy and reports whether
        // one accepted these axes.
        return scrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2304))
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2304);
        else
            scrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2305))
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2305);
        else
            return scrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, int.class, int.class, int[].class};
            if (ThunderUtil.canDrop(new Object[]{dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow}, argTypes, this, thunder, false, 2306))
                return (Boolean) ThunderUtil.drop(new Object[]{dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow}, argTypes, this, thunder, false, 2306);
        }
        // This method and the three dispatch methods below pass their arguments to the helper
        // unchanged. Their results are the helper's report to the parent, and consumed and
        // offsetInWindow are filled in by the helper.
        return scrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{int.class, int.class, int[].class, int[].class};
            if (ThunderUtil.canDrop(new Object[]{dx, dy, consumed, offsetInWindow}, argTypes, this, thunder, false, 2307))
                return (Boolean) ThunderUtil.drop(new Object[]{dx, dy, consumed, offsetInWindow}, argTypes, this, thunder, false, 2307);
        }
        return scrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{float.class, float.class, boolean.class};
            if (ThunderUtil.canDrop(new Object[]{velocityX, velocityY, consumed}, argTypes, this, thunder, false, 2308))
                return (Boolean) ThunderUtil.drop(new Object[]{velocityX, velocityY, consumed}, argTypes, this, thunder, false, 2308);
        }
        return scrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{float.class, float.class};
            if (ThunderUtil.canDrop(new Object[]{velocityX, velocityY}, argTypes, this, thunder, false, 2309))
                return (Boolean) ThunderUtil.drop(new Object[]{velocityX, velocityY}, argTypes, this, thunder, false, 2309);
        }
        return scrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

}
