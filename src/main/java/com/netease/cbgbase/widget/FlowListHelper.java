/*
 * FlowListHelper connects a ListView to a paged data source described by a Config. The constructor
 * inflates a footer that shows "loading more" and "finished" states. initListView attaches that
 * footer and the scroll and click handlers, and must run before setConfig, which sets the adapter
 * on the list. Pull-to-refresh from either refresh layout reloads the Config, and settling the
 * scroll at the last row asks it for the next page. Config pushes each loaded batch into its
 * adapter and links back to the helper, so the two objects are used as a pair.
 */
package com.netease.cbgbase.widget;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cbgbase.R;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.widget.flowlist.AbsFlowListHelper;
import com.netease.cbgbase.widget.refresh.CbgRefreshLayout;
import com.netease.cbgbase.widget.refresh.listener.OnRefreshListener;

import java.util.List;

import org.json.JSONObject;

/**
 * listview 下拉刷新及分页加载的初始化等
 */
public class FlowListHelper<T> extends AbsFlowListHelper<T> implements
    AbsListView.OnScrollListener {

  protected ListView mListView;
  protected CbgRefreshLayout mCbgRefreshLayout;
  protected SwipeRefreshLayout mSwipeRefreshLayout;
  protected BaseAdapter mAdapter;
  protected Config<T> mConfig;

  protected AdapterView.OnItemClickListener onItemClickListener;
  protected AdapterView.OnItemLongClickListener onItemLongClickListener;
  protected AbsListView.OnScrollListener mExtraScrollListener;

  /**
   * Both refresh listeners go to the same reload path, so either refresh widget, or both, can be
   * used.
   */
  private OnRefreshListener mOnCbgRefreshListener = new OnRefreshListener() {
    @Override public void onRefresh() {
      onRefreshActon();
    }
  };

  private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
      new SwipeRefreshLayout.OnRefreshListener() {
        @Override public void onRefresh() {
          onRefreshActon();
        }
      };

  public FlowListHelper(Context context) {
    super(context);
    initLoadingBottomView();
  }

  public void setCbgRefreshLayout(CbgRefreshLayout refreshLayout) {
    mCbgRefreshLayout = refreshLayout;
    mCbgRefreshLayout.setOnRefreshListener(mOnCbgRefreshListener);
  }

  public void setSwipeRefreshLayout(SwipeRefreshLayout refreshLayout) {
    mSwipeRefreshLayout = refreshLayout;
    mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
  }

  public CbgRefreshLayout getCbgRefreshLayout() {
    return mCbgRefreshLayout;
  }

  public SwipeRefreshLayout getSwipeRefreshLayout() {
    return mSwipeRefreshLayout;
  }

  @Override
  public void setEmptyView(View emptyView) {
    mEmptyView = emptyView;
  }

  @Override public Context getContext() {
    return mContext;
  }

  public void setContext(Context context) {
    mContext = context;
  }

  public void initListView(ListView listView) {
    mListView = listView;
    // The footer is added before setConfig assigns the adapter; older platform versions of
    // ListView accept footers only before an adapter is set.
    mListView.addFooterView(mLoadingBottomLayout);
    mListView.setOnScrollListener(this);
    initEvent();
  }

  public void setConfig(final Config<T> config) {
    mConfig = config;
    mAdapter = config.getAdapter();
    mListView.setAdapter(mAdapter);
    mConfig.setFlowListHelper(this);
    setPageLoadConfig(mConfig);
  }

  protected void initEvent() {
    //点击事件
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null == onItemClickListener) return;
        // The adapter seen here includes the footer row, so positions in the footer are ignored.
        // Example: 10 items plus 1 footer gives a count of 11, so positions 0 to 9 are forwarded
        // and 10 is dropped.
        if (position < parent.getAdapter().getCount() - mListView.getFooterViewsCount()) {
          onItemClickListener.onItemClick(parent, view, position, id);
        }
      }
    });

    //长按事件
    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
          long id) {
        if (null == onItemLongClickListener) {
          return false;
        }
        if (position < parent.getAdapter().getCount() - mListView.getFooterViewsCount()) {
          return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        }
        return false;
      }
    });
  }

  public void removeItemData(int position) {
    // Positions past the end are ignored. Example: with 5 items, position 5 fails because 4 < 5.
    if (null == mConfig ||
        mConfig.mAdapter == null ||
        mConfig.mAdapter.getCount() - 1 < position) {
      return;
    }
    mConfig.mAdapter.remove(position);
    notifyDataChanged();
  }

  public void notifyDataChanged() {
    // The empty view is hidden when there is data, but it is not shown again here when the adapter
    // becomes empty.
    if (mAdapter.getCount() > 0) {
      hideEmpty();
    }
    mAdapter.notifyDataSetChanged();
  }

  public void loadData() {
    // Posting to the UI handler lets callers start a reload from any thread, and delays the
    // spinner and request until the UI thread runs them.
    HandlerUtil.getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        setRefreshing(true);
        mConfig.reload();
      }
    });
  }

  public void loadXyqData() {
    HandlerUtil.getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        // With data already on screen, only the refresh spinner is shown. With nothing yet loaded,
        // the full loading view is used instead.
        if (mConfig.getDatas().size() > 0) {
          setRefreshing(true);
        } else {
          if (null != mCbgRefreshLayout) {
            mCbgRefreshLayout.setIsRefreshing(true);
          }
          showLoadingView();
        }
        mConfig.reload();
      }
    });
  }

  public void setRefreshing(boolean refreshing) {
    if (null != mCbgRefreshLayout) {
      mCbgRefreshLayout.setRefreshing(refreshing);
    }
    if (null != mSwipeRefreshLayout) {
      mSwipeRefreshLayout.setRefreshing(refreshing);
    }
  }

  @Override
  public void onLoadingFinish() {
    super.onLoadingFinish();
    // The refresh indicators and loading view are cleared only when toLoadPage is 1. Other page
    // loads leave them untouched.
    if (mConfig.toLoadPage == 1) {
      setRefreshing(false);
      hideLoadingView();
      if (null != mCbgRefreshLayout) {
        mCbgRefreshLayout.setIsRefreshing(false);
      }
    }
  }

  public void setExtraOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
    mExtraScrollListener = onScrollListener;
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
    onItemClickListener = l;
  }

  public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
    onItemLongClickListener = listener;
  }

  public void cancel() {
    if (null != mConfig) {
      mConfig.cancel();
    }
  }

  public Object getItemData(final int position) {
    if (null == mConfig ||
        mConfig.mAdapter == null ||
        mConfig.mAdapter.getCount() - 1 < position) {
      return null;
    }
    return mConfig.mAdapter.getItem(position);
  }

  /**
   * 初始化滚动到底部时的加载更多UI
   */
  protected void initLoadingBottomView() {
    mLoadingBottomLayout = (FrameLayout) LayoutInflater.from(mContext)
        .inflate(R.layout.comm_fl_layout_flow_bottom, null);
    mLoadingMoreView = mLoadingBottomLayout.findViewById(R.id.comm_fl_layout_loading_more);
    mLoadingFinishView = mLoadingBottomLayout.findViewById(R.id.comm_fl_layout_loading_finish);
    mTvLoadFinishTip = (TextView) mLoadingBottomLayout.findViewById(R.id.tv_load_finish);
    mLoadingMoreView.setVisibility(View.GONE);
    mLoadingFinishView.setVisibility(View.GONE);
  }

  public ListView getListView() {
    return mListView;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (mExtraScrollListener != null) {
      mExtraScrollListener.onScrollStateChanged(view, scrollState);
    }

    if (scrollState == SCROLL_STATE_IDLE) {
      // getCount includes the footer, so the next page is requested once the footer row is
      // visible. Example: 20 items plus the footer gives a count of 21, which triggers at last
      // visible position 20.
      if (mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
        //滚动到底部了
        mConfig.loadNext();
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    if (mExtraScrollListener != null) {
      mExtraScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  private void onRefreshActon() {
    if (null == mConfig) {
      // With no Config there is nothing to reload, so the spinner is stopped.
      setRefreshing(false);
    } else {
      mConfig.reload();
    }
  }

  public void loadNext() {
    if (null != mConfig) {
      mConfig.loadNext();
    }
  }

  public static abstract class Config<T> extends AbsFlowListHelper.PageLoadConfig<T> {

    protected AbsListAdapter<T> mAdapter;
    private FlowListHelper mFlowListHelper;

    public Config(Context context, AbsListAdapter<T> adapter) {
      super(context);
      mAdapter = adapter;
    }

    @Override
    public void setFlowListHelper(AbsFlowListHelper helper) {
      // The base class is updated before the type check, so a wrong helper type is stored there
      // even though this method then throws.
      super.setFlowListHelper(helper);
      if (!(helper instanceof FlowListHelper)) {
        throw new IllegalArgumentException("only FlowListHelper is support");
      }
      mFlowListHelper = (FlowListHelper) helper;
    }

    public Config(Context context) {
      super(context);
    }

    public void setAdapter(AbsListAdapter<T> mAdapter) {
      this.mAdapter = mAdapter;
    }

    @Override
    @CallSuper
    protected void onLoadFirstPage(List<T> data, JSONObject jsonObject) {
      super.onLoadFirstPage(data, jsonObject);
      // Each first-page load scrolls the list back to the top. This needs setFlowListHelper to
      // have been called, which setConfig does.
      mFlowListHelper.mListView.setSelection(0);
    }

    public AbsListAdapter<T> getAdapter() {
      return mAdapter;
    }

    @Override public void setDatas(List<T> datas) {
      super.setDatas(datas);
      // The adapter's contents are replaced with the list the base class holds after
      // super.setDatas.
      mAdapter.removeAll();
      mAdapter.setDatas(mDatas);
      mAdapter.notifyDataSetChanged();
    }

    @Override public void addDatas(List<T> datas) {
      super.addDatas(datas);
      // Only the new batch is appended to the adapter, matching what the base class added.
      mAdapter.addAll(datas);
      mAdapter.notifyDataSetChanged();
    }
  }
}
