/*
 * Wraps a pull-to-refresh layout around a paged list. init finds or creates a FrameLayout root
 * holding a ListView, an empty view and a loading view, then hands them to a FlowListHelper that
 * owns the data, loading and footer state. Almost every public method forwards to that helper, so
 * init must have run first, through the one-argument constructor or through onFinishInflate.
 * Scrolling drives paging: the helper's onScroll override asks for the next page near the end of
 * the list, and canChildScrollUp reports the list's scroll position back to the refresh layout.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.netease.cbgbase.R;
import com.netease.cbgbase.widget.refresh.CbgRefreshLayout;

/**
 * use include
 * <p/>
 * <com.netease.cbgbase.widget.FlowListView>
 * <FrameLayout android:id="@+id/flowlistview_root">
 * .....
 * <ListView android:id="@+id/flowlistview_list"/>
 * <View android:id="@+id/flowlistview_empty"/>
 * <View android:id="@+id/flowlistview_loading"/>
 * </FrameLayout>
 * </com.netease.cbgbase.widget.FlowListView>
 */
public class FlowListView extends CbgRefreshLayout {

    private ViewGroup mRootView;
    private View mEmptyView;
    private View mLoadingView;
    private ListView mListView;
    /**
     * Created in init and null until then; the delegating methods below dereference it without a
     * check.
     */
    private FlowListHelper mFlowListHelper;

    public FlowListView(Context context) {
        super(context);
        // Code-built instances never get onFinishInflate, so setup runs here. The inflated
        // constructors leave it to onFinishInflate, when the XML children exist for init to find.
        init();
    }

    public FlowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are attached, so the findViewById lookups in init can pick
        // up a declared root, list, empty view or loading view.
        init();
    }

    public void setConfig(FlowListHelper.Config conf) {
        // The empty and loading views are passed again after the config; setEmptyView also
        // re-sends the empty view when it swaps it.
        mFlowListHelper.setConfig(conf);
        mFlowListHelper.setEmptyView(mEmptyView);
        mFlowListHelper.setLoadingView(mLoadingView);
    }

    public void removeItemData(int pos) {
        mFlowListHelper.removeItemData(pos);
    }

    public Object getItemData(int pos) {
        return mFlowListHelper.getItemData(pos);
    }

    public void cancel() {
        mFlowListHelper.cancel();
    }

    public void loadData() {
        mFlowListHelper.loadXyqData();
    }

    public void setExtraOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mFlowListHelper.setExtraOnScrollListener(onScrollListener);
    }

    @Override
    public boolean canChildScrollUp() {
        // Before init the helper is null and true is returned, so the child counts as able to
        // scroll up. After init, canScrollVertically(-1) is true while the list is not at its top.
        if (null != mFlowListHelper && null != mFlowListHelper.getListView()) {
            return mFlowListHelper.getListView().canScrollVertically(-1);
        }
        return true;
    }

    private void init() {

        mFlowListHelper = new FlowListHelper(getContext()) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Paging trigger: with at least 15 items, loadNext is called once the last visible
                // position comes within 5 of the end. Example: total 20, first 12, visible 4 gives
                // 16 >= 15, so it fires; with a total of 10 it never fires. It is called on every
                // scroll callback that meets the test, not once per page.
                if (totalItemCount >= 15 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {
                    mFlowListHelper.loadNext();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        };
        // Gives the helper a back-reference to this layout.
        mFlowListHelper.setCbgRefreshLayout(this);

        // The root is resolved first because the list, empty and loading fallbacks below add
        // themselves into mRootView.
        mRootView = getFlowRootView();

        mListView = getFlowListView();

        mEmptyView = getFlowEmptyView();

        mLoadingView = getFlowLoadingView();

        // Both overlay views start hidden, including ones declared visible in XML.
        mLoadingView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mListView.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.comm_fl_divider_equip_list));
        mListView.setDividerHeight(1);
        mListView.setFooterDividersEnabled(false);

        mFlowListHelper.initListView(mListView);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setLoadFinishTip(String finishLoadTip) {
        mFlowListHelper.setLoadFinishTip(finishLoadTip);

    }

    private ListView getFlowListView() {
        ListView listView = (ListView) findViewById(R.id.flowlistview_list);
        if (listView == null) {
            listView = new ListView(getContext());
            // The fallback list fills the root. It is added before the empty and loading views, so
            // when those are also created here it sits beneath them in the FrameLayout's drawing
            // order.
            mRootView.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        return listView;
    }

    private View getFlowEmptyView() {
        View emptyView = findViewById(R.id.flowlistview_empty);
        if (emptyView == null) {
            // Inflated against mRootView but not attached there. The addView call below attaches
            // it and sizes it to fill the root.
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_result, mRootView, false);
            mRootView.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        return emptyView;
    }

    private View getFlowLoadingView() {
        View loadingView = findViewById(R.id.flowlistview_loading);
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_loading_view, mRootView, false);
            mRootView.addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        return loadingView;
    }

    private ViewGroup getFlowRootView() {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.flowlistview_root);
        if (rootView != null) {
            // A declared root of any other ViewGroup type fails at once, because the overlays are
            // stacked as FrameLayout children.
            if (!(rootView instanceof FrameLayout)) {
                throw new RuntimeException("root view must be FrameLayout type");
            }
        } else {
            // With no declared root, a new FrameLayout becomes a direct child of this layout, and
            // all the fallbacks go into it.
            rootView = new FrameLayout(getContext());
            addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        return rootView;
    }


    public ListView getListView() {
        return mListView;
    }

    public void setLoadingMoreView(View view) {
        mFlowListHelper.setLoadingMoreView(view);
    }

    public void setLoadingAllView(View view) {
        mFlowListHelper.setLoadingAllView(view);
    }

    public void setEmptyView(View emptyView) {
        // The replacement takes over the old empty view's visibility, so swapping while the empty
        // state is showing keeps it showing. The helper is re-pointed at the new view.
        int visibility = mEmptyView.getVisibility();
        mRootView.removeView(mEmptyView);
        mRootView.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEmptyView = emptyView;
        mFlowListHelper.setEmptyView(mEmptyView);
        emptyView.setVisibility(visibility);
    }

    public void setEmptyView(View emptyView, boolean showOnTop) {
        int visibility = mEmptyView.getVisibility();
        mRootView.removeView(mEmptyView);
        if (showOnTop) {
            // Index 0 makes the new view the first child, drawn before and therefore beneath the
            // list and the loading view. The other branch appends it as the last, topmost child.
            mRootView.addView(emptyView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            mRootView.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        mEmptyView = emptyView;
        mFlowListHelper.setEmptyView(mEmptyView);
        emptyView.setVisibility(visibility);
    }


    private void showNextLoadingView() {
        mFlowListHelper.showNextLoadingView();
    }

    private void hideNextLoadingView() {
        mFlowListHelper.hideNextLoadingView();
    }

    private void showHasLoadAllView() {
        mFlowListHelper.showHasLoadAllView();
    }

    private void hideHasLoadAllView() {
        mFlowListHelper.hideHasLoadAllView();
    }

    public void notifyDataChanged() {
        mFlowListHelper.notifyDataChanged();
    }

    public void showEmpty() {
        mFlowListHelper.showEmpty();
    }

    public void hideEmpty() {
        mFlowListHelper.hideEmpty();
    }

    public void hideLoadingAllView() {
        // Makes the same helper call as the private hideHasLoadAllView, exposed publicly under
        // this name.
        mFlowListHelper.hideHasLoadAllView();
    }

    public int getPage() {
        return mFlowListHelper.getPage();
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mFlowListHelper.setOnItemClickListener(itemClickListener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemClickListener) {
        mFlowListHelper.setOnItemLongClickListener(itemClickListener);
    }


    protected void onLoadingFinish() {
        mFlowListHelper.onLoadingFinish();
    }

    protected void onLoadingStart() {
        mFlowListHelper.onLoadingStart();
    }


}
