/*
 * RecyclerView counterpart of the paged list helper. It wraps the config's adapter in an adapter
 * that adds header and footer rows, installs the loading footer as a footer, asks for the next
 * page when scrolling stops near the end, and reloads on pull-to-refresh. init sets up the
 * RecyclerView before the config because setConfig installs the wrapping adapter on mRecyclerView.
 * The helper keeps its own typed mConfig next to the base field, and setConfig sets both and the
 * config's back-reference. Header and footer views are kept in lists and placed into frame holders
 * at bind time.
 */
package com.netease.cbgbase.widget.flowlist;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.cbgbase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView版本的FlowListHelper
 */

public class FlowRecyclerViewHelper<T> extends AbsFlowListHelper<T> {
    private RecyclerView mRecyclerView;
    private HeaderAndFooterRecyclerAdapter recyclerAdapter = new HeaderAndFooterRecyclerAdapter();
    /**
     * Same object as the base mConfig once setConfig runs, typed as this class's Config.
     */
    private Config mConfig;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.OnScrollListener extraOnScrollListener;

    public FlowRecyclerViewHelper(Context context) {
        super(context);
    }

    protected void initLoadingBottomView(RecyclerView rv) {
        // On a repeat call the previous bottom layout is first removed from the footers, so only
        // one loading footer remains.
        if (mLoadingBottomLayout != null) {
            recyclerAdapter.removeFooterView(mLoadingBottomLayout);
        }
        // Inflated with the RecyclerView as parent only to resolve layout params, then set to full
        // width by wrapped height; both state views start hidden.
        mLoadingBottomLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.comm_fl_layout_flow_bottom, rv, false);
        mLoadingBottomLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadingMoreView = mLoadingBottomLayout.findViewById(R.id.comm_fl_layout_loading_more);
        mLoadingFinishView = mLoadingBottomLayout.findViewById(R.id.comm_fl_layout_loading_finish);
        mTvLoadFinishTip = (TextView) mLoadingBottomLayout.findViewById(R.id.tv_load_finish);
        mLoadingMoreView.setVisibility(View.GONE);
        mLoadingFinishView.setVisibility(View.GONE);
    }

    public void init(SwipeRefreshLayout refreshLayout, RecyclerView rv, final Config<T> config) {
        initRecyclerView(rv);
        setSwipeRefreshLayout(refreshLayout);
        setConfig(config);
    }


    public void setSwipeRefreshLayout(SwipeRefreshLayout refreshLayout) {
        mSwipeRefreshLayout = refreshLayout;
        // The listener reads mConfig only when a refresh happens, so the config may be set after
        // this but must be set before the first pull.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mConfig.reload();
            }
        });
    }

    public void initRecyclerView(RecyclerView rv) {
        mRecyclerView = rv;
        // A LinearLayoutManager is supplied only when none is set; the scroll listener below casts
        // to LinearLayoutManager, so any other manager type fails there.
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        }
        initLoadingBottomView(rv);
        recyclerAdapter.addFooterView(mLoadingBottomLayout);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // The extra listener runs first on every state change, before the paging check.
                if(extraOnScrollListener!=null){
                    extraOnScrollListener.onScrollStateChanged(rv,newState);
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                // itemCount comes from the wrapping adapter and so includes headers and footers,
                // while childCount counts the attached views.
                int itemCount = rv.getAdapter().getItemCount();
                int lastPostion = layoutManager.findLastVisibleItemPosition();
                int childCount = rv.getChildCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // On idle, loads when the last visible row is within 5 of the end: 2 headers,
                    // 20 items and 1 footer make 23, so a last position of 18 or more calls
                    // loadNext. childCount > 0 skips an empty list, and loadNext itself ignores
                    // calls while loading or after all is loaded.
                    if (lastPostion >= itemCount - 5 && childCount > 0) {
                        mConfig.loadNext();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(extraOnScrollListener!=null){
                    extraOnScrollListener.onScrolled(recyclerView,dx,dy);
                }
            }
        });

    }

    /**
     * Same as reload: the first load is a reload from page 0.
     */
    public void load() {
        reload();
    }

    public void reload() {
        mConfig.reload();
    }

    public void setConfig(final Config<T> config) {
        super.setPageLoadConfig(config);
        mConfig = config;
        mConfig.setFlowListHelper(this);
        // The config must carry a non-null adapter, since setAdapter registers an observer on it.
        recyclerAdapter.setAdapter(config.getAdapter());
        // Needs initRecyclerView to have run first, or mRecyclerView is null.
        mRecyclerView.setAdapter(recyclerAdapter);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setExtraOnScrollListener(RecyclerView.OnScrollListener extraOnScrollListener) {
        this.extraOnScrollListener = extraOnScrollListener;
    }

    public void addHeaderView(View view) {
        recyclerAdapter.addHeaderView(view);
    }

    public void removeHeaderView(View view) {
        recyclerAdapter.removeHeaderView(view);
    }

    public void addFooterView(View view) {
        recyclerAdapter.addFooterView(view);
    }

    public void removeFooterView(View view) {
        recyclerAdapter.removeFooterView(view);
    }

    //TODO 添加clickListener
    public interface OnItemClickListener {
        void onItemClick(RecyclerView rv, View v, int position, long id);
    }

    /**
     * Rows are headers, then inner items, then footers: with h headers and n items, positions 0 to
     * h-1 are headers, h to h+n-1 map to inner position minus h, and the rest are footers.
     */
    class HeaderAndFooterRecyclerAdapter extends RecyclerView.Adapter {
        /**
         * Header view types are 100 plus the index and footer types 200 plus the index; inner
         * adapter types must stay below 100, which getItemViewType checks.
         */
        private final static int TYPE_HEADER_START = 100;
        private final static int TYPE_FOOTER_START = 200;
        private List<View> mHeaderList = new ArrayList<>();
        private List<View> mFooterList = new ArrayList<>();
        public RecyclerView.Adapter mAdapter;

        public HeaderAndFooterRecyclerAdapter() {

        }

        public void setAdapter(RecyclerView.Adapter adapter) {
            mAdapter = adapter;
            // Forwards each inner change shifted by the header count so wrapped positions stay
            // right: with 2 headers, an insert at inner position 3 becomes an insert at 5.
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    notifyItemRangeChanged(positionStart + mHeaderList.size(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    notifyItemRangeChanged(positionStart + mHeaderList.size(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    notifyItemRangeInserted(positionStart + mHeaderList.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    notifyItemRangeRemoved(positionStart + mHeaderList.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    notifyItemMoved(fromPosition + mHeaderList.size(), toPosition + mHeaderList.size());
                }
            });
            notifyDataSetChanged();
        }

        public void addHeaderView(View view) {
            // Any change to headers or footers refreshes the whole list, since all later positions
            // shift.
            mHeaderList.add(view);
            notifyDataSetChanged();
        }

        public void removeHeaderView(View view) {
            mHeaderList.remove(view);
            notifyDataSetChanged();
        }

        public void addFooterView(View view) {
            mFooterList.add(view);
            notifyDataSetChanged();
        }

        public void removeFooterView(View view) {
            mFooterList.remove(view);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Types from 100 up are headers or footers; they get an empty wrapping frame, and the
            // actual view is added at bind time.
            if (viewType >= TYPE_HEADER_START) {//header or footer
                FrameLayout frameLayout = new FrameLayout(getContext());
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new RecyclerView.ViewHolder(frameLayout) {
                };
            } else {
                holder = mAdapter.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < mHeaderList.size()) {
                ViewGroup viewGroup = (ViewGroup) holder.itemView;
                // The holder may be recycled while still holding an earlier view, so it is emptied
                // first, and the header leaves a frame that it may still sit in.
                viewGroup.removeAllViews();
                View header = mHeaderList.get(position);
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                viewGroup.addView(header);
            } else if (position < mHeaderList.size() + getChildCount()) {
                // Inner rows are bound with the position shifted back by the header count.
                mAdapter.onBindViewHolder(holder, position - mHeaderList.size());
            } else {
                ViewGroup viewGroup = (ViewGroup) holder.itemView;
                viewGroup.removeAllViews();
                // Footer index is the position minus headers and items: 2 headers, 10 items,
                // position 12 gives footer 0. Like a header, it leaves a frame it may still sit in.
                View footer = mFooterList.get(position - getChildCount() - mHeaderList.size());
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                viewGroup.addView(footer);
            }
        }

        /**
         * Counts the inner adapter's items, zero before an adapter is set; unlike
         * RecyclerView.getChildCount in the scroll listener, it has nothing to do with attached
         * views.
         */
        private int getChildCount() {
            return mAdapter == null ? 0 : mAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mHeaderList.size() + getChildCount() + mFooterList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mHeaderList.size()) {
                return position + TYPE_HEADER_START;
            } else if (position < mHeaderList.size() + getChildCount()) {
                int itemViewType = mAdapter.getItemViewType(position - mHeaderList.size());
                // Inner types of 100 or more would clash with header and footer types, which
                // onCreateViewHolder tells apart only by the 100 threshold.
                if (itemViewType >= TYPE_HEADER_START) {
                    throw new IllegalArgumentException("getItemViewType to large for adapter ,make sure it is not bigger than TYPE_HEADER_START =" + TYPE_HEADER_START);
                }
                return itemViewType;
            } else {
                // Footer type is 200 plus the footer index: with 2 headers and 10 items, position
                // 13 gives 201.
                return position + TYPE_FOOTER_START - mHeaderList.size() - getChildCount();
            }
        }

        private final static int ID_HEADER_START = 10000;
        private final static int ID_FOOTER_START = 20000;

        @Override
        public long getItemId(int position) {
            // Ids follow the same split: headers get 10000 plus the index, footers 20000 plus the
            // footer index, and inner rows keep the inner adapter's ids.
            if (position < mHeaderList.size()) {
                return position + ID_HEADER_START;
            } else if (position < mHeaderList.size() + getChildCount()) {
                return mAdapter.getItemId(position - mHeaderList.size());
            } else {
                return position + ID_FOOTER_START - mHeaderList.size() - getChildCount();
            }
        }
    }


    /**
     * Adds the adapter that setConfig wraps; with the one-argument constructor mAdapter stays null
     * until assigned and must be set before setConfig.
     */
    public static abstract class Config<T> extends AbsFlowListHelper.PageLoadConfig<T> {
        public RecyclerView.Adapter mAdapter;

        public Config(Context context) {
            super(context);
        }

        public Config(Context context, RecyclerView.Adapter adapter) {
            super(context);
            mAdapter = adapter;
        }

        public RecyclerView.Adapter getAdapter() {
            return mAdapter;
        }
    }
}
