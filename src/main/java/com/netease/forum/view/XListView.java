/*
 * A ListView whose header row's visible height grows as the user drags down at the top, and whose
 * footer's bottom padding grows as they drag up at the end. onTouchEvent turns each move, divided
 * by OFFSET_RATIO, into header height or footer padding and updates the NORMAL/READY/LOADING view
 * state. A release past the header's natural height calls onRefresh; a release with the footer
 * READY calls onLoadMore. Spring-backs use one Scroller stepped in computeScroll, with scrollBack
 * telling which view follows it. pullRefreshing and pullLoading stay set until the owner calls
 * stopRefresh and stopLoadMore.
 */
package com.netease.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.netease.forum.widget.RIdentifier;

/**
 * A ListView with a pull-down-to-refresh header and a load-more footer (pull up at the end, or tap
 * the footer). The owner ends each request with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	/**
	 * Called on the UI thread when the user asks for a refresh or for more items.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by header and footer: NORMAL idle, READY acts on release, LOADING while a request
	 * runs.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Tells computeScroll whether the Scroller drives the header height or the footer padding.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	// Finger moves are divided by this, so the list feels stiff while pulled.
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener listener;
	private Scroller scroller;
	private int scrollBack;
	/**
	 * -1 means no gesture yet; onTouchEvent seeds it from the first event it sees, even when that
	 * is not a down event.
	 */
	private float lastY = -1;

	// Header: its container's height is the visible part of the header content.
	private LinearLayout headerContainer;
	private View headerArrow;
	private View headerProgressBar;
	private TextView headerHintView;
	/**
	 * Natural height of the header content, measured once in init; the READY threshold and the
	 * height held while refreshing.
	 */
	private int headerViewHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	// Footer: its bottom padding is how far it is pulled up.
	private LinearLayout footerView;
	private View footerContent;
	private View footerProgressBar;
	private TextView footerHintView;
	private int footerState = STATE_NORMAL;
	/**
	 * The pull distance past which the footer becomes READY: 50 dp, for example 100 px at density
	 * 2.
	 */
	private int pullLoadDelta;
	/**
	 * Off by default, which keeps the footer content hidden until setPullLoadEnable(true).
	 */
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean footerAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(RIdentifier.layout.xlistview_header, null);
		headerArrow = header.findViewById(RIdentifier.id.xlistview_header_arrow);
		headerProgressBar = header.findViewById(RIdentifier.id.xlistview_header_progressbar);
		headerHintView = (TextView) header.findViewById(RIdentifier.id.xlistview_header_hint_textview);
		// The content keeps its own height and is shown from its bottom as the container grows.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Unspecified specs give the height the header content wants.
		headerViewHeight = header.getMeasuredHeight();
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		// As the container grows from 0, the content's bottom appears first.
		headerContainer.setGravity(Gravity.BOTTOM);
		headerContainer.addView(header, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerViewHeight));
		LinearLayout headerView = new LinearLayout(context);
		// Height 0 starts the header hidden; it is added below as not selectable.
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
		setHeaderState(STATE_NORMAL);

		View footer = inflater.inflate(RIdentifier.layout.xlistview_footer, null);
		footerContent = footer.findViewById(RIdentifier.id.xlistview_footer_content);
		footerProgressBar = footer.findViewById(RIdentifier.id.xlistview_footer_progressbar);
		footerHintView = (TextView) footer.findViewById(RIdentifier.id.xlistview_footer_hint_textview);
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		footerView.addView(footer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap starts loading the same way a release in READY does.
				startLoadMore();
			}
		});
		pullLoadDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		setFooterState(STATE_NORMAL);
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer must be the last one, after any footer the owner adds.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Collapses the header at once, with no animation, and leaves pullRefreshing as it is.
		if (!enable)
			setVisibleHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			footerContent.setVisibility(View.GONE);
			footerView.setPadding(0, 0, 0, 0);
		} else {
			// Enabling clears pullLoading, so a running load is forgotten and the footer returns
			// to NORMAL.
			pullLoading = false;
			footerContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the header as refreshing, for a load the owner starts itself; no listener is called.
	 */
	public void startRefresh() {
		if (!enablePullRefresh)
			return;
		pullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Jumps to full height without animation.
		setVisibleHeaderHeight(headerViewHeight);
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// pullRefreshing is cleared first, so resetHeaderHeight slides the header to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// Ignores further taps or releases while a load runs.
		if (!enablePullLoad || pullLoading)
			return;
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listener != null)
			listener.onLoadMore();
	}

	private int getVisibleHeaderHeight() {
		// Reads the layout params rather than the measured height, so a set value counts before
		// the next layout.
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		// Clamped so an upward drag cannot make the height negative.
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (headerArrow != null) {
			headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
			headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		}
		if (headerProgressBar != null)
			headerProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (headerHintView != null) {
			if (state == STATE_READY)
				headerHintView.setText(RIdentifier.string.xlistview_header_hint_ready);
			else if (state == STATE_LOADING)
				headerHintView.setText(RIdentifier.string.xlistview_header_hint_loading);
			else
				headerHintView.setText(RIdentifier.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		footerState = state;
		if (footerProgressBar != null)
			footerProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (footerHintView != null) {
			footerHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
			footerHintView.setText(state == STATE_READY ? RIdentifier.string.xlistview_footer_hint_ready
					: RIdentifier.string.xlistview_footer_hint_normal);
		}
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates: at OFFSET_RATIO 1.8, a 1 px finger move adds nothing.
		setVisibleHeaderHeight((int) delta + getVisibleHeaderHeight());
		if (enablePullRefresh && !pullRefreshing) {
			// READY only when strictly taller than the natural height; equal stays NORMAL.
			setHeaderState(getVisibleHeaderHeight() > headerViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the header in view while it is pulled.
		setSelection(0);
	}

	/**
	 * Springs the header back: to its full height while refreshing, else out of view.
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeaderHeight();
		if (height == 0)
			return;
		// While refreshing, a header at or below full height stays where it is, even if only
		// partly shown.
		if (pullRefreshing && height <= headerViewHeight)
			return;
		int finalHeight = pullRefreshing ? headerViewHeight : 0;
		scrollBack = SCROLLBACK_HEADER;
		// Example: height 150 and headerViewHeight 100 scrolls by -50 to 100 while refreshing, or
		// by -150 to 0 otherwise.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = footerView.getPaddingBottom() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			// READY only above pullLoadDelta; the state is frozen while loading.
			setFooterState(height > pullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		footerView.setPadding(0, 0, 0, Math.max(0, height));
	}

	private void resetFooterHeight() {
		int bottom = footerView.getPaddingBottom();
		if (bottom > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
			invalidate();
		}
	}

	private boolean isAtEnd() {
		// Positions count the header and footer rows, so this holds when the last row, the footer,
		// is in view.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1)
			lastY = ev.getRawY();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top, a shown header takes moves in both directions, so an upward move shrinks
			// it; a hidden one grows only on a downward move.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (enablePullLoad && !pullLoading && isAtEnd()
					&& (footerView.getPaddingBottom() > 0 || deltaY < 0)) {
				// The sign is flipped so an upward drag grows the padding: a deltaY of -36 adds
				// 20.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Refresh starts only past the full height; pullRefreshing then makes
				// resetHeaderHeight hold the header at full height.
				if (enablePullRefresh && !pullRefreshing && getVisibleHeaderHeight() > headerViewHeight) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null)
						listener.onRefresh();
				}
				resetHeaderHeight();
			}
			if (isAtEnd()) {
				if (enablePullLoad && footerState == STATE_READY)
					startLoadMore();
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches ListView, so scrolling and clicks work alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value to the view named by scrollBack and asks
		// for another frame until the scroll ends.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLLBACK_HEADER)
				setVisibleHeaderHeight(scroller.getCurrY());
			else
				footerView.setPadding(0, 0, 0, scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
}
