/*
 * Draws a detached copy of the current section item over the top of the list. Every scroll and
 * layout calls updatePinnedView, which walks back from the first visible row to the nearest
 * pinned-type item, builds or reuses that view through createPinnedView, and works out how far the
 * next section item pushes it up. dispatchDraw paints it with an optional shadow after the rows,
 * and dispatchTouchEvent cancels taps on it. A DataSetObserver, paired with setAdapter and window
 * attach and detach, clears the cached position so changed data rebuilds the view.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section item (an item of a type the adapter calls pinned) stays at the top
 * while the items of its section scroll under it; the next section pushes it up.
 */
public class PinnedSectionListView extends ListView {

    /**
     * isPinned unwraps a HeaderViewListAdapter to reach this interface, but passes it view types
     * from the outer adapter.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener mDelegateScrollListener;
    private View mPinnedView;
    /**
     * Adapter position mPinnedView was built from; -1 forces createPinnedView on the next update.
     */
    private int mPinnedPosition = -1;
    /**
     * Zero, or negative while the next section item pushes the pinned view up.
     */
    private int mTranslateY;
    private boolean mShadowVisible = true;
    private final GradientDrawable mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x50000000, 0x00000000});
    private final int mShadowHeight;
    private final int mTouchSlop;
    private float mTouchDownY;
    /**
     * True while a touch that began on the pinned view has not moved past the touch slop.
     */
    private boolean mTouchOnPinned;
    private ListAdapter mObservedAdapter;
    /**
     * Lets setAdapter, attach and detach pair each registration with one unregistration.
     */
    private boolean mObserverRegistered;

    /**
     * Any data change clears the cached position, so the next update rebuilds the pinned view from
     * fresh adapter data.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedPosition = -1;
        }
    };

    /**
     * This is the listener actually installed. It forwards each callback to the caller's listener
     * first, then updates the pinned view.
     */
    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateScrollListener != null) {
                mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp, truncated to pixels; density 3 gives 15 px.
        mShadowHeight = (int) (5 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The super call is needed because this class's setOnScrollListener only stores a
        // delegate.
        super.setOnScrollListener(mOnScrollListener);
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored, not installed, so the internal listener keeps receiving scroll events.
        mDelegateScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mObservedAdapter != null && mObserverRegistered) {
            mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mObservedAdapter = adapter;
        mObserverRegistered = adapter != null;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        // A view built by the old adapter must not be reused with the new one.
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach. The position is cleared because data may have changed
        // while nothing was listening.
        if (mObservedAdapter != null && !mObserverRegistered) {
            mObservedAdapter.registerDataSetObserver(mDataSetObserver);
            mObserverRegistered = true;
            mPinnedPosition = -1;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mObservedAdapter != null && mObserverRegistered) {
            mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
            mObserverRegistered = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout can move rows without a scroll callback, so the pinned view is refreshed here
        // too.
        updatePinnedView(getFirstVisiblePosition(), getChildCount());
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        ListAdapter wrapped = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        // The count and item type come from the outer adapter, because list positions include
        // header and footer rows.
        if (!(wrapped instanceof PinnedSectionListAdapter) || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        return ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || visibleItemCount == 0) {
            mPinnedView = null;
            return;
        }
        int section = firstVisibleItem;
        // Example: with first visible position 7 and the last section item at 4, section ends at
        // 4; none found gives -1.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        View first = getChildAt(0);
        if (section < 0 || (section == firstVisibleItem && first != null && first.getTop() >= getListPaddingTop())) {
            // No section above, or the section item itself is fully shown at the top.
            mPinnedView = null;
            invalidate();
            return;
        }
        // Rebuilt only when the section changes; otherwise the existing view is drawn again.
        if (mPinnedView == null || mPinnedPosition != section) {
            createPinnedView(adapter, section);
        }
        mTranslateY = 0;
        int pinnedBottom = getListPaddingTop() + mPinnedView.getHeight();
        // Only the first later section item among the visible rows matters. Example: padding 0,
        // pinned height 40 and next top 25 give mTranslateY -15.
        for (int i = 0; i < visibleItemCount; i++) {
            int position = firstVisibleItem + i;
            if (position > section && isPinned(adapter, position)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedBottom) {
                    mTranslateY = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(ListAdapter adapter, int position) {
        // The old view is passed as convertView only when its view type matches the new
        // position's.
        View recycled = mPinnedView != null && mPinnedPosition >= 0
                && adapter.getItemViewType(mPinnedPosition) == adapter.getItemViewType(position)
                ? mPinnedView : null;
        View view = adapter.getView(position, recycled, this);
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A fixed positive layout height is measured exactly; match, wrap or no params let the
        // view take its natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // The view is laid out at the origin because dispatchDraw translates the canvas to the
        // list padding.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedView = view;
        mPinnedPosition = position;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView == null) {
            return;
        }
        int left = getListPaddingLeft();
        int top = getListPaddingTop();
        int shadow = mShadowVisible ? mShadowHeight : 0;
        int saveCount = canvas.save();
        // The clip top stays at the padding, so the part pushed above it is cut off, while the
        // bottom follows the moved view plus shadow.
        canvas.clipRect(left, top, left + mPinnedView.getWidth(), top + mTranslateY + mPinnedView.getHeight() + shadow);
        canvas.translate(left, top + mTranslateY);
        mPinnedView.draw(canvas);
        if (shadow > 0) {
            // Bounds are in the translated coordinates, directly below the pinned view's bottom
            // edge.
            mShadowDrawable.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(), mPinnedView.getHeight() + shadow);
            mShadowDrawable.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * A tap on the pinned item does not reach the item scrolled under it; a drag still scrolls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchDownY = ev.getY();
            // The hit area follows the pushed-up position of the pinned view.
            mTouchOnPinned = mPinnedView != null && ev.getY() >= getListPaddingTop()
                    && ev.getY() < getListPaddingTop() + mTranslateY + mPinnedView.getHeight();
        } else if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mTouchDownY) > mTouchSlop) {
            // A drag past the slop is a scroll, so its up event passes through unchanged.
            mTouchOnPinned = false;
        } else if (action == MotionEvent.ACTION_UP && mTouchOnPinned) {
            mTouchOnPinned = false;
            // The rows get a cancel instead of the up, so the item under the pinned view is not
            // clicked. The action is then restored on the event.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            boolean handled = super.dispatchTouchEvent(ev);
            ev.setAction(action);
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }
}
