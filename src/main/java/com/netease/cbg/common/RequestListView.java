/*
 * Shows the rows of a paged CbgRequest in a list. Each page is fetched by a CbgAsyncTask, and its
 * maps are appended to rows, which backs the SimpleAdapter. Scrolling to the last row calls
 * loadData, whose loading and hasMore flags allow one request at a time and stop after an empty
 * page. The first page needs an explicit loadData call, because the scroll listener ignores an
 * empty list. A tap copies the intent from setIntent and adds the tapped row to the copy.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.cbg.api.CbgAsyncTask;
import com.netease.cbg.api.CbgRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List of the rows a paged CbgRequest answers (the first list in the answer, e.g. "orders"), one
 * page after another as the list is scrolled to its end. A tap starts the intent set with
 * setIntent, carrying the row as "equip_info". An empty answer shows the empty text.
 */
public class RequestListView extends FrameLayout {
    private Activity activity;
    private CbgRequest request;
    private Intent intent;
    private ListView listView;
    private TextView emptyView;
    /**
     * Shared with the adapter and only ever appended to, so a row's position stays the same for
     * taps.
     */
    private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;
    /**
     * Number of the last page received; it is 0 until the first success.
     */
    private int page = 0;
    private boolean loading = false;
    private boolean hasMore = true;

    public RequestListView(Activity activity, CbgRequest request) {
        super(activity);
        this.activity = activity;
        this.request = request;

        listView = new ListView(activity);
        addView(listView);
        emptyView = new TextView(activity);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        adapter = new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                new String[]{"desc_sumup", "order_status_desc"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (intent != null) {
                    // Copied so that each tap's extra is not put on the stored intent itself.
                    Intent rowIntent = new Intent(intent);
                    rowIntent.putExtra("equip_info", (Serializable) rows.get(position));
                    RequestListView.this.activity.startActivity(rowIntent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is visible: with 20 rows, 15 first visible and 5 visible
                // gives 20 >= 20. It fires again on each scroll callback there and relies on
                // loadData's guards.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadData();
                }
            }
        });
    }

    public void setEmptyResultText(String text) {
        emptyView.setText(text);
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Loads the next page, unless one is loading or the last page came back empty.
     */
    public void loadData() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        final int nextPage = page + 1;
        // The page count advances only in onSuccess, so the same request object keeps being sent
        // with the next page number set.
        request.addParam("page", String.valueOf(nextPage));
        CbgAsyncTask task = new CbgAsyncTask(activity) {
            @Override
            protected void onSuccess(Map bean) {
                loading = false;
                page = nextPage;
                List pageRows = null;
                // Takes the first value in the answer that is a List, whatever its key.
                for (Object value : bean.values()) {
                    if (value instanceof List) {
                        pageRows = (List) value;
                        break;
                    }
                }
                if (pageRows == null || pageRows.isEmpty()) {
                    hasMore = false;
                } else {
                    for (Object row : pageRows) {
                        if (row instanceof Map) {
                            rows.add((Map<String, Object>) row);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Updated after every answer, so the empty text shows only while no row has
                // arrived.
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        // Only the first page shows a progress message; later pages load without one.
        if (page == 0) {
            task.setProgressMessage("加载中...", true);
        }
        task.execute(request);
    }
}
