/*
 * Combines a pull-to-refresh layout with a paged ListView, and hands all paging, footer and
 * empty-view work to a FlowListHelper that init builds. The list, the empty view and their
 * FrameLayout root are taken from inflated children with fixed ids when present, and created
 * otherwise. So init must run after any such children exist: the one-argument constructor runs it
 * at once, while the XML constructors leave it to onFinishInflate. Until init has run, every
 * public method that forwards to the helper would dereference a null field. Scrolling near the end
 * calls loadNext on the helper, and whether a pull-down may start comes from canChildScrollUp.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.netease.cbgbase.R;

/**
 * description:包含下拉刷新的FlowList,若要在onCreateView时使用layoutInflate增加相应Layout，必须重写onFinishInflate
 *
 */
public class SwipeRefreshFlowListView extends SwipeRefreshLayout {

    /**
     * Created in init, and every forwarding method below dereferences it, so none of them may be
     * called before init.
     */
    private FlowListHelper mFlowListHelper;
    private View mEmptyView;
    private ListView mListView;
    /**
     * FrameLayout holding both the list and the empty view; getFlowRootView enforces that type.
     */
    private ViewGroup mRootView;


    /**
     * A layout created in code has no inflated children to wait for, so init runs here and the
     * getters create the root, list and empty view.
     */
    public SwipeRefreshFlowListView(Context context) {
        super(context);
        init();
    }

    /**
     * 注意:使用xml生成时,无论看上去mEmptyView等View是否已经存在，都需重写onFinishInflate函数
     *
     * @param context
     * @param attrs
     */
    public SwipeRefreshFlowListView(Context context, AttributeSet attrs) {
        // init is left to onFinishInflate so that children declared in the XML can be found by id
        // first.
        super(context, attrs);
    }

    public SwipeRefreshFlowListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children have been added, which is when the lookups by id in init can
        // find them.
        init();
    }

    /**
     * Requires init to have run; the current empty view is handed over again so the helper holds
     * it alongside the new config.
     */
    public void setConfig(FlowListHelper.Config config) {
        mFlowListHelper.setConfig(config);
        mFlowListHelper.setEmptyView(mEmptyView);
    }

    /**
     * 删除某个ListView Item
     *
     * @param position
     */
    public void removeItemData(int position) {
        mFlowListHelper.removeItemData(position);
    }

    public Object getItemData(int position) {
        return mFlowListHelper.getItemData(position);
    }

    /**
     * 取消当前所有的加载中请求
     */
    public void cancel() {
        mFlowListHelper.cancel();
    }

    public void loadData() {
        mFlowListHelper.loadData();
    }

    public void setExtraOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mFlowListHelper.setExtraOnScrollListener(onScrollListener);
    }

    /**
     * 在使用xml生成对象时，如果想onFinishInflate正确生成，只能延时初始化，不能再构造函数中直接初始化View，原因未知
     */
    private void init() {
        // Each scroll callback first runs the helper's own handling, then the override may request
        // the next page.
        mFlowListHelper = new FlowListHelper(getContext()) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Only lists of at least 15 rows trigger here, once the last visible row is within
                // 5 of the end. With total 20, first 12 and visible 4, 16 >= 15, so loadNext is
                // called; a list of 10 rows never triggers from this check.
                if (totalItemCount >= 15 &&
                        (firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {
                    SwipeRefreshFlowListView.this.mFlowListHelper.loadNext();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        };
        // Order matters: the root is resolved first because the list and empty-view getters add
        // any views they create to mRootView.
        mFlowListHelper.setSwipeRefreshLayout(this);
        mRootView = getFlowRootView();
        mListView = getFlowListView();
        mEmptyView = getFlowEmptyView();
        // The empty view starts hidden whether it came from XML or was inflated; setEmptyView
        // later copies this visibility onto a replacement.
        mEmptyView.setVisibility(GONE);
        mListView.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.comm_fl_divider_equip_list));
        // Divider height is in pixels, giving a one-pixel line.
        mListView.setDividerHeight(1);
        mListView.setFooterDividersEnabled(false);
        mFlowListHelper.initListView(mListView);
    }


    public void setLoadFinishTip(String tip) {
        mFlowListHelper.setLoadFinishTip(tip);
    }
    /**
     * 获取ListView
     *
     * @return
     */
    private ListView getFlowListView() {
        // findViewById searches this whole subtree, so a list with this id anywhere under the
        // layout is reused; otherwise a new one fills the root frame.
        ListView listView = (ListView) findViewById(R.id.flowlistview_list);
        if (listView == null) {
            listView = new ListView(getContext());
            mRootView.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return listView;
    }

    /**
     * 获取EmptyView
     *
     * @return
     */
    private View getFlowEmptyView() {
        View emptyView = findViewById(R.id.flowlistview_empty);
        if (emptyView == null) {
            // Inflated against the root only to get its layout params. When created here it is
            // added after the list, so it comes later in the frame's child order and is drawn over
            // the list.
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_result, mRootView, false);
            mRootView.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return emptyView;
    }

    /**
     * 获取包含ListView和EmptyView的根部局
     *
     * @return
     */
    private ViewGroup getFlowRootView() {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.flowlistview_root);
        if (rootView != null) {
            // A root found by id must be a FrameLayout, or construction fails with a
            // RuntimeException; when none is found, a new frame is added as a direct child of this
            // refresh layout.
            if (!(rootView instanceof FrameLayout)) {
                throw new RuntimeException("root view must be FrameLayout type");
            }
        } else {
            rootView = new FrameLayout(getContext());
            addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return rootView;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * 解决FlowList嵌套SwipeRefreshLayout的下拉刷新冲突问题
     *
     * @return
     */
    @Override
    public boolean canChildScrollUp() {
        // SwipeRefreshLayout starts a pull-to-refresh only when this returns false. Before init,
        // or with no list, true is returned so no refresh can start; after that,
        // canScrollVertically(-1) is false only when the list is at its top.
        if (mFlowListHelper == null || mFlowListHelper.getListView() == null)
            return true;
        else
            return mFlowListHelper.getListView().canScrollVertically(-1);
    }

    /**
     * 设置"正在加载更多"状态视图
     *
     * @param loadingMoreView
     */
    public void setLoadingMoreView(View loadingMoreView) {
        mFlowListHelper.setLoadingMoreView(loadingMoreView);
    }

    /**
     * 设置"已加载全部"状态视图
     *
     * @param loadingALlView
     */
    public void setLoadingAllView(View loadingALlView) {
        mFlowListHelper.setLoadingAllView(loadingALlView);
    }

    /**
     * 设置空视图 空视图的当前显隐属性与当前空视图一致
     *
     * @param emptyView
     */
    public void setEmptyView(View emptyView) {
        // The replacement keeps the old view's visibility, so if the old empty view was showing,
        // the new one shows at once. It is appended last to the frame and is drawn above the list.
        int visibility = mEmptyView.getVisibility();
        mRootView.removeView(mEmptyView);
        mRootView.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mEmptyView = emptyView;
        mFlowListHelper.setEmptyView(mEmptyView);
        emptyView.setVisibility(visibility);
    }

    /**
     * 设置空视图 空视图的当前显隐属性与当前空视图一致
     *
     * @param emptyView
     */
    public void setEmptyView(final View emptyView, boolean addAtTop) {
        int visibility = mEmptyView.getVisibility();
        mRootView.removeView(mEmptyView);
        if (addAtTop) {
            // Index 0 makes it the frame's first child, which a FrameLayout draws beneath later
            // children such as the list; the else branch appends it last instead.
            mRootView.addView(emptyView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mRootView.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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

    /**
     * 显示"已加载全部"这一状态视图
     */
    private void showHasLoadAllView() {
        mFlowListHelper.showHasLoadAllView();
    }

    private void hideHasLoadAllView() {
        mFlowListHelper.hideHasLoadAllView();
    }

    /**
     * 通知数据已刷新，更新适配器数据
     */
    public void notifyDataChanged() {
        mFlowListHelper.notifyDataChanged();
    }


    /**
     * 显示空视图
     */
    public void showEmpty() {
        mFlowListHelper.showEmpty();
    }

    /**
     * 隐藏空视图
     */
    public void hideEmpty() {
        mFlowListHelper.hideEmpty();
    }

    /**
     * 隐藏已加载全部视图
     */
    public void hideLoadingAllView() {
        mFlowListHelper.hideHasLoadAllView();
    }

    /**
     * 获得当前加载页数
     *
     * @return
     */
    public int getPage() {
        return mFlowListHelper.getPage();
    }

    /**
     * 设置ListView  ItemClick监听
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mFlowListHelper.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 设置ListView  ItemLongClick监听
     *
     * @param onItemLongClickListener
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mFlowListHelper.setOnItemLongClickListener(onItemLongClickListener);
    }

    protected void onLoadingFinish() {
        mFlowListHelper.onLoadingFinish();
    }

    protected void onLoadingStart() {
        mFlowListHelper.onLoadingStart();
    }

}
