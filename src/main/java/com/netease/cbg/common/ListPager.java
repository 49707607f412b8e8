/*
 * Drives a paged, pull-to-refresh list filled from a JSON web endpoint, with a subclass supplying
 * response parsing and click handling. The constructor inflates the shared layout and wires the
 * list. After that, setRequestConfig or loadData starts from page 1, and pulling down or up calls
 * requestPage for the first or next page. Each response goes through parseReponseData into the
 * shared items list that ListPagerAdapter renders, binding map values to row views by the parallel
 * key and id arrays of ListPagerViewConfig. The requestSeq counter and requesting flag keep stale
 * or overlapping responses from changing that state.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.cbg.R;
import com.netease.cbg.network.AsyncHttpWrap;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.ConfigAsyncHttp;
import com.netease.cbg.util.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class ListPager {
    /**
     * Describes one row: itemLayout is inflated per row, txtFieldKeys[i] names the item value
     * shown in the TextView with id txtFieldResIds[i], and imageFieldKeys[i] names the image URL
     * for imageFieldResIds[i], so each key array must be at least as long as its id array. Views
     * in commonFieldResIds are only looked up, for setItemView to use.
     */
    public static class ListPagerViewConfig {
        public int itemLayout = 0;
        public String[] txtFieldKeys = null;
        public int[] txtFieldResIds = null;
        public String[] imageFieldKeys = null;
        public int[] imageFieldResIds = null;
        public int[] commonFieldResIds = null;
        /** top border dp pixel size for listview, 0 mean none */
        public int topBorderDpSize = 0;
    }

    /**
     * Caches each row's child views keyed by resource id, so recycled rows skip findViewById.
     */
    public static class ListPagerViewHolder {
        public SparseArray<TextView> mapTextView = new SparseArray<TextView>();
        public SparseArray<ImageView> mapImageView = new SparseArray<ImageView>();
        public SparseArray<View> mapCommonView = new SparseArray<View>();
    }

    /**
     * Names the endpoint for a list: mArgs become query parameters and mIsCenterList is passed to
     * AsyncHttpWrap unchanged.
     */
    public static class ListPagerRequestConfig {
        public ConfigAsyncHttp mHttp;
        public String mCgiName;
        public Bundle mArgs;
        public boolean mIsCenterList = false;

        public ListPagerRequestConfig(ConfigAsyncHttp http, String cgiName, Bundle args) {
            this(http, cgiName, args, false);
        }

        public ListPagerRequestConfig(ConfigAsyncHttp http, String cgiName, Bundle args,
                                      boolean isCenterList) {
            this.mHttp = http;
            this.mCgiName = cgiName;
            this.mArgs = args;
            this.mIsCenterList = isCenterList;
        }
    }

    private Activity activity = null;
    private ListPagerViewConfig viewConfig = null;
    private ListPagerRequestConfig requestConfig = null;
    private ViewGroup contentView;
    private ListPagerAdapter adapter;
    /**
     * Set when a request's handler reports its start and cleared at finish; while it is true,
     * requestPage drops new pulls.
     */
    private boolean requesting = false;
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private PullToRefreshListView pullListView;
    private ListView listView;
    private ProgressBar loadingBar;
    /**
     * Number of pages loaded so far; the next request asks for page pageIndex + 1.
     */
    private int pageIndex = 0;
    /**
     * Generation counter captured by each request; bumping it makes the callbacks of every earlier
     * request return early.
     */
    private int requestSeq = 0;

    public ListPager(Activity activity, ViewGroup parent, ListPagerViewConfig viewConfig) {
        this.activity = activity;
        this.viewConfig = viewConfig;
        // With attachToRoot true the inflater returns parent itself, so contentView is the
        // caller's parent and the lookups below search it.
        contentView = (ViewGroup) this.activity.getLayoutInflater().inflate(
                R.layout.common_list_pager, parent, true);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.progressBarLoading);
        pullListView = (PullToRefreshListView) contentView.findViewById(R.id.pull_listview);
        listView = pullListView.getRefreshableView();
        // initListView creates the adapter, which resetPages notifies, so it must run before
        // setRequestConfig or loadData can be called.
        initPullToRefresh();
        initListView();
    }

    /**
     * Clears the rows and voids any in-flight request but does not fetch; loadData or a pull
     * starts the first request.
     */
    public void setRequestConfig(ListPagerRequestConfig config) {
        this.requestConfig = config;
        resetPages();
    }

    /**
     * Empties the list and starts paging over at page 1. A request still on its way is ignored
     * when it answers.
     */
    private void resetPages() {
        items.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 0;
        requestSeq++;
        // Clearing the flag keeps the abandoned call from blocking the next requestPage.
        requesting = false;
    }

    public abstract void onListItemClick(Map<String, String> item);

    public abstract List<Map<String, String>> parseReponseData(JSONObject jsonData);

    /**
     * Subclasses return false to skip a request; it is checked on every load and pull.
     */
    protected boolean onBeforeRequestCheck() {
        return true;
    }

    public void onRequestSuccess() {
    }

    protected void formatItemData(Map<String, String> item) {
    }

    public void setItemView(Map<String, String> item, ListPagerViewHolder holder) {
    }

    /**
     * Shows the spinner in place of the list until onFinish of the matching request swaps them
     * back.
     */
    public void loadData() {
        resetPages();
        pullListView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        requestPage();
    }

    private void initPullToRefresh() {
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down rewinds to page 1 without clearing items, so the old rows stay visible
                // until onSuccess replaces them.
                pageIndex = 0;
                requestPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for pageIndex + 1; after an empty page pageIndex did not advance,
                // so the same page is asked for again.
                requestPage();
            }
        });
        // The empty-result layout appears whenever the adapter has no rows, including after a
        // first page that parsed to an empty list.
        pullListView.setEmptyView(contentView.findViewById(R.id.layout_empty_result));
    }

    private void initListView() {
        if (viewConfig.topBorderDpSize > 0) {
            // The header goes in before setAdapter because older ListView versions accept headers
            // only then; passing false makes it unselectable, so it never reaches onItemClick.
            listView.addHeaderView(createBorderView(0, viewConfig.topBorderDpSize), null, false);
        }
        adapter = new ListPagerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition allows for the header row, so position still maps to the right
                // item map.
                Map itemData = (Map) parent.getItemAtPosition(position);
                onListItemClick(itemData);
            }
        });
    }

    private void requestPage() {
        if (activity == null || activity.isFinishing() || requestConfig == null) {
            return;
        }
        // While a request is in flight, new ones are dropped rather than queued.
        if (!onBeforeRequestCheck() || requesting) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        if (requestConfig.mArgs != null) {
            for (String key : requestConfig.mArgs.keySet()) {
                // Each Bundle value becomes text through String.valueOf, so a null value is sent
                // as "null".
                params.put(key, String.valueOf(requestConfig.mArgs.get(key)));
            }
        }
        // Put after the args so it overrides any page key among them; pageIndex 2 sends page=3.
        params.put("page", String.valueOf(pageIndex + 1));
        final int seq = requestSeq;
        final AsyncHttpWrap wrap = new AsyncHttpWrap(
                requestConfig.mHttp, requestConfig.mCgiName, params, requestConfig.mIsCenterList);
        wrap.run(new CbgAsyncHttpResponseHandler(activity) {

            @Override
            public void onStart() {
                super.onStart();
                // A seq older than requestSeq means resetPages ran after this call was made, so
                // the callback leaves shared state alone.
                if (seq != requestSeq) {
                    return;
                }
                requesting = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (seq != requestSeq) {
                    return;
                }
                // Restores the list that loadData hid and ends the pull animation, on success or
                // failure alike.
                loadingBar.setVisibility(View.INVISIBLE);
                pullListView.setVisibility(View.VISIBLE);
                pullListView.onRefreshComplete();
                requesting = false;
            }

            @Override
            public void onSuccess(JSONObject jsonData) {
                if (seq != requestSeq) {
                    return;
                }
                List<Map<String, String>> newItems = parseReponseData(jsonData);
                // A null parse leaves items and pageIndex unchanged and skips onRequestSuccess.
                if (newItems == null) {
                    return;
                }
                // Page 1 replaces items with the returned list object itself, even when it is
                // empty; later pages append, and an empty later page only shows the no-more toast.
                if (pageIndex + 1 == 1) {// first page
                    items = newItems;
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                } else {
                    if (newItems.size() > 0) {
                        items.addAll(newItems);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                    } else {
                        showNoMoreResult();
                    }
                }
                onRequestSuccess();
            }
        });

    }

    private void showNoMoreResult() {
        Toast toast = Toast.makeText(activity, "无更多结果", Toast.LENGTH_SHORT);
        // setGravity offsets are in pixels, so the toast sits 120 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 120);
        toast.show();
    }

    /**
     * backgroudColor is a color resource id, and 0 leaves the border transparent; dpSize goes
     * through ViewUtils.getDpSize to give the row height.
     */
    private FrameLayout createBorderView(int backgroudColor, int dpSize) {
        FrameLayout borderLayout = new FrameLayout(activity);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.getDpSize(dpSize));
        if (backgroudColor != 0) {
            borderLayout.setBackgroundColor(activity.getResources().getColor(backgroudColor));
        }
        borderLayout.setLayoutParams(params);
        return borderLayout;
    }

    class ListPagerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // formatItemData runs on every bind, before the fields are filled, and may change the
            // map in place; it sees the same map again whenever the row is redrawn.
            Map item = items.get(position);
            formatItemData(item);
            View ret = convertView;
            ListPagerViewHolder holder;
            // Only fresh rows are inflated and searched; recycled rows reuse the holder stored in
            // their tag.
            if (ret == null) {
                ret = activity.getLayoutInflater().inflate(viewConfig.itemLayout, parent, false);
                holder = new ListPagerViewHolder();
                findHolderViews(ret, holder);
                ret.setTag(holder);
            } else {
                holder = (ListPagerViewHolder) ret.getTag();
            }
            fillTextFields(item, holder);
            loadImageFields(item, holder);
            // setItemView runs last, so a subclass can override anything the generic binding set.
            setItemView(item, holder);
            return ret;
        }

        private void findHolderViews(View itemView, ListPagerViewHolder holder) {
            if (viewConfig.txtFieldResIds != null) {
                int len = viewConfig.txtFieldResIds.length;
                for (int i = 0; i < len; i++) {
                    int resID = viewConfig.txtFieldResIds[i];
                    holder.mapTextView.put(resID, (TextView) itemView.findViewById(resID));
                }
            }
            if (viewConfig.imageFieldResIds != null) {
                int len = viewConfig.imageFieldResIds.length;
                for (int i = 0; i < len; i++) {
                    int resID = viewConfig.imageFieldResIds[i];
                    holder.mapImageView.put(resID, (ImageView) itemView.findViewById(resID));
                }
            }
            if (viewConfig.commonFieldResIds != null) {
                int len = viewConfig.commonFieldResIds.length;
                for (int i = 0; i < len; i++) {
                    int resID = viewConfig.commonFieldResIds[i];
                    holder.mapCommonView.put(resID, itemView.findViewById(resID));
                }
            }
        }

        private void fillTextFields(Map<String, String> item, ListPagerViewHolder holder) {
            if (viewConfig.txtFieldResIds != null) {
                int len = viewConfig.txtFieldResIds.length;
                for (int i = 0; i < len; i++) {
                    int resID = viewConfig.txtFieldResIds[i];
                    // Id and key are paired by index; a key missing from the item gives null text.
                    holder.mapTextView.get(resID).setText(item.get(viewConfig.txtFieldKeys[i]));
                }
            }
        }

        private void loadImageFields(Map<String, String> item, ListPagerViewHolder holder) {
            if (viewConfig.imageFieldResIds != null) {
                int len = viewConfig.imageFieldResIds.length;
                for (int i = 0; i < len; i++) {
                    int resID = viewConfig.imageFieldResIds[i];
                    // The image URL comes from the item map, and ImageLoader loads it into the
                    // view asynchronously.
                    ImageLoader.getInstance().displayImage(item.get(viewConfig.imageFieldKeys[i]),
                            holder.mapImageView.get(resID));
                }
            }
        }
    }
}
