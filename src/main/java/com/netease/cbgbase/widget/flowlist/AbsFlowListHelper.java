/*
 * Shared state and view switching for paged lists. The helper owns the footer views, an optional
 * empty view and loading overlay, and a PageLoadConfig that tracks which page is loaded and holds
 * the accumulated data. loadNext calls the abstract loadPage, and a loader can report back through
 * setLoadingStart, setLoadingResult and setLoadingFinish, which drive the footer and the empty
 * view. The footer fields stay null here until a subclass builds the bottom layout, and the config
 * must be set before any method that reads mConfig. Config and helper point at each other through
 * setPageLoadConfig and setFlowListHelper.
 */
package com.netease.cbgbase.widget.flowlist;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.cbgbase.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AbsFlowListHelper<T> {
    protected Context mContext;
    protected FrameLayout mLoadingBottomLayout;
    protected View mLoadingMoreView;
    protected View mLoadingFinishView;
    protected TextView mTvLoadFinishTip;
    protected View mEmptyView;
    protected View mLoadingView;
    protected PageLoadConfig<T> mConfig;
    /**
     * Delayed task that finally hides the loading view; it is kept so that a later show or hide
     * can cancel it.
     */
    private Runnable mPendingHideLoading;

    public AbsFlowListHelper(Context context) {
        mContext = context;
    }

    public void setPageLoadConfig(PageLoadConfig<T> config) {
        mConfig = config;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Null-tolerant, so footer state changes do nothing before the footer views exist.
     */
    private void setVisibility(View view, int visiblity) {
        if (view != null) {
            view.setVisibility(visiblity);
        }
    }

    /**
     * 显示加载更多视图
     */
    public void showNextLoadingView() {
        setVisibility(mLoadingFinishView, View.GONE);
        setVisibility(mLoadingMoreView, View.VISIBLE);
    }

    /**
     * 隐藏加载更多视图
     */
    public void hideNextLoadingView() {
        setVisibility(mLoadingFinishView, View.GONE);
        setVisibility(mLoadingMoreView, View.GONE);
    }

    /**
     * 显示已加载全部视图
     */
    public void showHasLoadAllView() {
        // The finish footer shows only when the config allows it. By default that means more than
        // 5 items, so a list of 3 hides it and a list of 6 shows it. mConfig must be set.
        setVisibility(mLoadingFinishView, mConfig.showLoadingFinishView() ? View.VISIBLE : View.GONE);
        setVisibility(mLoadingMoreView, View.GONE);
    }

    /**
     * 隐藏已加载全部视图
     */
    public void hideHasLoadAllView() {
        setVisibility(mLoadingFinishView, View.GONE);
        setVisibility(mLoadingMoreView, View.GONE);
    }

    public void showEmpty() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmpty() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载视图
     */
    public void showLoadingView() {
        if (mLoadingView != null) {
            // Cancels any pending hide; otherwise a hide issued just before would set the view
            // GONE up to 500 ms after it was shown again.
            mLoadingView.removeCallbacks(mPendingHideLoading);
            mLoadingView.animate().alpha(1);
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏加载视图
     */
    public void hideLoadingView() {
        if (mLoadingView != null) {
            // Fades out first and sets GONE only after 500 ms so the alpha animation can play;
            // each call replaces the pending task, so only the latest hide runs.
            mLoadingView.animate().alpha(0);
            mLoadingView.removeCallbacks(mPendingHideLoading);
            mPendingHideLoading = new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            };
            mLoadingView.postDelayed(mPendingHideLoading, 500);

        }
    }

    public void setLoadFinishTip(String tip) {
        if (mTvLoadFinishTip != null) {
            mTvLoadFinishTip.setText(tip);
        }
    }

    public final int getPage() {
        return mConfig.mPage;
    }

    public void onLoadingFinish() {
        // Clears the flag that loadNext checks, then picks the footer: when all is loaded the
        // finish view shows, otherwise the loading-more view is hidden.
        mConfig.isLoading = false;
        if (mConfig.hasLoadAll) {
            showHasLoadAllView();
        } else {
            hideNextLoadingView();
        }
    }

    public final void onLoadingStart() {
        mConfig.isLoading = true;
        // Page 1 is a first load or a reload, so only later pages show the loading-more footer.
        if (mConfig.toLoadPage != 1) {
            showNextLoadingView();
        }
    }

    public abstract static class PageLoadConfig<T> {
        /**
         * mPage is the last page whose result was accepted (0 before any); toLoadPage is the page
         * currently requested.
         */
        public int mPage = 0;
        public int toLoadPage = 0;
        public boolean isLoading = false;
        public boolean hasLoadAll = false;
        public Context mContext;

        protected List<T> mDatas = new ArrayList<>();
        /**
         * Back-reference used to switch the empty and footer views; it must be set before
         * setLoadingResult, reload, reset or the start and finish setters run.
         */
        private AbsFlowListHelper mFlowListHelper;

        public PageLoadConfig(Context context) {
            mContext = context;
        }

        public void setFlowListHelper(AbsFlowListHelper flowListHelper) {
            mFlowListHelper = flowListHelper;
        }

        /**
         * 参数为原始返回值时调用
         *
         * @param data
         */
        @Deprecated
        protected void onLoadFirstPage(JSONObject data) {

        }

        protected void onLoadFirstPage(List<T> results, JSONObject data) {

        }

        protected void onLoadPage(int nextPage, List<T> results, JSONObject data) {

        }

        protected void onLoadAll() {

        }

        public void cancel() {

        }

        public void loadNext() {
            // The page number is stored before loadPage runs, so setLoadingStart and
            // setLoadingResult can tell page 1 from later pages. Within these classes isLoading
            // becomes true only in onLoadingStart, so calls made before the loader reports its
            // start are not blocked.
            if (!isLoading && !hasLoadAll) {
                loadPage(toLoadPage = mPage + 1);
            }
        }

        public void addDatas(List<T> datas) {
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }

        public void setDatas(List<T> datas) {
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }

        public List<T> getDatas() {
            // Returns a copy, so callers cannot change the loaded list through it.
            return new ArrayList<>(mDatas);
        }

        public abstract void loadPage(int nextPage);

        /**
         * A null list is ignored, with no page advance and no view change. Loading state is not
         * touched here; setLoadingFinish handles it.
         */
        public void setLoadingResult(List<T> datas, JSONObject data) {
            if (datas != null) {
                // Page 1 replaces the data and calls both first-page hooks before onLoadPage. An
                // empty first page shows the empty view and leaves hasLoadAll false.
                if (toLoadPage == 1) {
                    setDatas(datas);
                    mPage = toLoadPage;//必须要先设置mPage再调回调，否则在回调里触发下次加载时会出现不预期的行为
                    onLoadFirstPage(data);
                    onLoadFirstPage(datas, data);
                    onLoadPage(mPage, datas, data);
                    if (datas.size() > 0) {
                        mFlowListHelper.hideEmpty();
                        if (checkLastPage(datas, data)) {
                            hasLoadAll = true;
                            onLoadAll();
                        }
                    } else {
                        mFlowListHelper.showEmpty();
                    }
                } else {
                    // An empty later page keeps mPage but still counts as the last page: with
                    // mPage 2 and toLoadPage 3, an empty list leaves mPage at 2 and sets
                    // hasLoadAll.
                    if (datas.size() > 0) {
                        addDatas(datas);
                        mPage = toLoadPage;//必须要先设置mPage再调回调，否则在回调里触发下次加载时会出现不预期的行为
                        onLoadPage(mPage, datas, data);
                    }
                    if (checkLastPage(datas, data)) {
                        hasLoadAll = true;
                        onLoadAll();
                    }
                }
            }
        }

        public void reload() {
            // reset sets mPage to 0, so loadNext requests page 1; the old data stay in mDatas
            // until page 1's result replaces them.
            reset();
            mFlowListHelper.hideHasLoadAllView();
            loadNext();
        }

        @CallSuper
        public void reset() {
            mPage = 0;
            mFlowListHelper.hideEmpty();
            hasLoadAll = false;
            // A load in flight is cancelled and its flag cleared, so the loadNext in reload is not
            // blocked by it.
            if (isLoading) {
                cancel();
                isLoading = false;
            }
        }

        protected boolean showLoadingFinishView() {
            // Default threshold for showing the finish footer; subclasses may override it.
            return getCount() > 5;
        }

        public void setLoadingFinish() {
            mFlowListHelper.onLoadingFinish();
        }

        public void setLoadingStart() {
            mFlowListHelper.onLoadingStart();
        }

        protected boolean checkLastPage(List<T> datas, JSONObject data) {
            // A page ends the list when it is empty or when the JSON has is_last_page true;
            // optBoolean gives false when the key is absent.
            return CollectionUtil.isEmpty(datas) || data.optBoolean("is_last_page");
        }

        public int getCount() {
            return mDatas.size();
        }

    }


    /**
     * 设置自定义的正在加载更多视图
     *
     * @param loadingMoreView
     */
    public void setLoadingMoreView(View loadingMoreView) {
        // Needs the bottom layout and the loading-more view built by a subclass first. The
        // replacement takes the old view's visibility and is appended after the old one is
        // removed, so a swap during a load keeps the footer state.
        int visiblity = mLoadingMoreView.getVisibility();
        mLoadingBottomLayout.removeView(mLoadingMoreView);
        mLoadingBottomLayout.addView(loadingMoreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLoadingMoreView = loadingMoreView;
        loadingMoreView.setVisibility(visiblity);
    }

    /**
     * 设置自定义的"已加载全部"视图
     *
     * @param loadingAllView
     */
    public void setLoadingAllView(View loadingAllView) {
        // Same swap for the finish view; its visibility carries over as well.
        int visiblity = mLoadingFinishView.getVisibility();
        mLoadingBottomLayout.removeView(mLoadingFinishView);
        mLoadingBottomLayout.addView(loadingAllView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLoadingFinishView = loadingAllView;
        loadingAllView.setVisibility(visiblity);

    }

}
