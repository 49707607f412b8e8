/*
 * Shows a game forum's categories after a login step, and opens a forum detail screen when a forum
 * is tapped. applyStatusBar builds the views and calls login. A successful login, choosing guest
 * browsing, or a dismissed dialog each start loadGameForum, which fetches on a worker thread and
 * posts the result to handler2. handler2 hides the loading view, then either shows the error text
 * or copies fields from the result into the shared ForumConfig2 and calls showCategories. The
 * config mode picks the layout: modes 0 and 2 show expandable category rows with pinned titles,
 * and mode 1 shows a flat forum list for the configured hosts.
 */
package com.netease.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.forum.data.CatgoryItem;
import com.netease.forum.data.ForumItem;
import com.netease.forum.data.ForumsItem;
import com.netease.forum.data.GameForum;
import com.netease.forum.view.DialogUtils;
import com.netease.forum.widget.RIdentifier;

import java.util.ArrayList;
import java.util.List;

public class ForumCategoryPage extends LoginPresenter {

    private ListView categoryList;
    private View loadingView;

    /**
     * One row per category, each holding a title and a nested list of that category's forums.
     * getCount is 0 while forum or its catlist is null, so a null forum gives an empty list.
     */
    class CategoryAdapter extends BaseAdapter {

        private GameForum forum;

        public CategoryAdapter(GameForum forum) {
            this.forum = forum;
        }

        public CatgoryItem getCategory(int position) {
            return forum.catlist.get(position);
        }

        @Override
        public int getCount() {
            return forum != null && forum.catlist != null ? forum.catlist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Every nested list shares this listener. The tapped forum is read from the nested list's
         * own adapter, and the whole forumlist is sent with its fid.
         */
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ForumItem item = ((ForumListAdapter) parent.getAdapter()).getForum(position);
                Bundle b = new Bundle();
                b.putParcelableArrayList("forum_list", forum.forumlist);
                b.putInt("fid", item.fid);
                Intent i = ForumSDKActivity
                        .createIntent(activity, "forum_detail", b);
                activity.startActivity(i);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but the title listener, nested adapter and click listener
            // below are set again on each call, so a reused row never keeps another category's
            // forums.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity)
                        .inflate(RIdentifier.layout.forum_sdk__catgory_item, parent,
                                false);
            }

            CatgoryItem category = getCategory(position);
            TextView categoryName = (TextView) convertView
                    .findViewById(RIdentifier.id.forum_sdk__catgory_item_title);
            final ListView itemList = (ListView) convertView
                    .findViewById(RIdentifier.id.forum_sdk__catgory_item_list);
            categoryName.setText(category.name);
            // Tapping the title toggles the nested list between VISIBLE and GONE. The state lives
            // in the view, so a recycled row keeps whatever visibility it last had.
            categoryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemList.setVisibility(itemList.getVisibility() == View.VISIBLE ? View.GONE
                            : View.VISIBLE);
                }
            });
            // The scroll listener in applyStatusBar reads this tag as the title view to pin, so
            // every row must carry it.
            convertView.setTag(categoryName);
            // Forums follow the order of category.forums. Each fid takes the first forumlist entry
            // with that fid, and fids with no match are skipped: for forums [7, 3, 9] and
            // forumlist fids [3, 7], the row shows 7 then 3.
            List<ForumItem> items = new ArrayList<ForumItem>();
            for (int fid : category.forums) {
                for (ForumItem item : forum.forumlist) {
                    if (item.fid == fid) {
                        items.add(item);
                        break;
                    }
                }
            }
            itemList.setAdapter(new ForumListAdapter(activity, items));
            itemList.setOnItemClickListener(itemClickListener);
            return convertView;
        }

    }

    public ForumCategoryPage(Activity activity) {
        super(activity);
    }

    /**
     * Created without a looper argument, so it runs on the thread that constructs the page. The
     * worker in loadGameForum posts here so that views are touched only on that thread. Code 201
     * carries an error message and 200 carries a GameForum.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 201:
                    loadingView.setVisibility(View.GONE);
                    // An empty error message only hides the loading view, with no dialog.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        DialogUtils.showAlert(new DialogUtils.AlertBuilder(activity).setMessage(
                                msg.obj.toString())
                                .setPositiveText("确定"));
                    }
                    break;
                case 200:
                    GameForum forum = (GameForum) msg.obj;
                    // Fields of the fetched forum go into the shared config before the list is
                    // built.
                    ForumConfig2 config = ForumApi.getInstance().getConfig();
                    config.setForumName(forum.uc_api);
                    config.setTitle(forum.formhash);
                    config.setBaseUrl(forum.member_uid);
                    showCategories(forum);
                    break;
            }
        };

    };

    /**
     * The loading view is hidden first, so a null forum leaves an empty screen rather than a
     * spinner. Modes other than 0, 1 and 2 set no adapter.
     */
    private void showCategories(GameForum forum) {
        loadingView.setVisibility(View.GONE);
        if (forum == null) {
            return;
        }
        ForumConfig2 config = ForumApi.getInstance().getConfig();
        switch (config.getMode()) {
            case 0:
            case 2:
                // Iterates over a copy so entries with a redirect can be removed during the loop;
                // the removals change forum.forumlist itself.
                for (ForumsItem fi : new ArrayList<ForumsItem>(forum.forumlist)) {
                    if (!TextUtils.isEmpty(fi.redirect)) {
                        forum.forumlist.remove(fi);
                    }
                }
                categoryList.setAdapter(new CategoryAdapter(forum));
                break;
            case 1:
                ArrayList<ForumItem> simpleItems = new ArrayList<ForumItem>();
                String[] hosts = config.getHosts();
                // The outer loop does not stop at a match, so the last matching entry in forumlist
                // wins. With hosts [a] and entries with domains a, b, a, the third entry's sublist
                // is used. No hosts or no match leaves the list empty.
                if (hosts != null && hosts.length > 0) {
                    for (ForumsItem fi : forum.forumlist) {
                        for (String host : hosts) {
                            if (host.equals(fi.domain)) {
                                simpleItems = fi.sublist;
                                break;
                            }
                        }
                    }
                }
                // simpleItems is the matched entry's own sublist, so dropping redirect items here
                // also removes them from the fetched data.
                for (ForumItem fi : new ArrayList<ForumItem>(simpleItems)) {
                    if (!TextUtils.isEmpty(fi.redirect)) {
                        simpleItems.remove(fi);
                    }
                }
                categoryList.setAdapter(new ForumListAdapter(activity, simpleItems));
                // Positions index forumItems directly, which is the same list the adapter shows.
                final ArrayList<ForumItem> forumItems = simpleItems;
                categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle b = new Bundle();
                        b.putParcelableArrayList("forum_list", forumItems);
                        b.putInt("fid", forumItems.get(position).fid);
                        Intent i = ForumSDKActivity.createIntent(activity,
                                "forum_detail", b);
                        activity.startActivity(i);
                    }
                });
                break;
        }
    }

    @Override
    public void applyStatusBar(Bundle savedInstanceState) {
        super.applyStatusBar(savedInstanceState);
        ForumConfig2 config = ForumApi.getInstance().getConfig();
        // Without a base URL the page closes at once and login never starts.
        if (TextUtils.isEmpty(config.getBaseUrl())) {
            activity.finish();
        } else {
            title = config.getApiUrl();
            // Uses a fixed default title when the config gives none.
            title = TextUtils.isEmpty(title) ? "示例游戏论坛" : title;
            setTitle(title);
            activity.setContentView(RIdentifier.layout.forum_sdk__catgory);
            loadingView = activity.findViewById(RIdentifier.id.forum_sdk__activity_loading);
            categoryList = (ListView) activity.findViewById(RIdentifier.id.forum_sdk__catgory_list);
            // Pinned titles depend on the row tags that CategoryAdapter sets, and that adapter is
            // used only outside mode 1.
            if (config.getMode() != 1) {
                categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        // Pins each category title to the top of its row. The first child's title
                        // moves to the list's top edge, then is pushed up once the row's bottom
                        // comes within the title's height, so it does not overlap the next title.
                        for (int i = 0; i < view.getChildCount(); i++) {
                            View child = view.getChildAt(i);
                            View titleView = (View) child.getTag();

                            if (i == 0) {// 第一个view特殊处理
                                // Example: title height 40, child top -100 and bottom 30 give
                                // delta 10. The title's top inside the child becomes 100 - 10 =
                                // 90, which is 10 pixels above the list. With bottom 200, delta is
                                // clamped to 0 and the title sits exactly at the list top.
                                int delta = titleView.getHeight() - child.getBottom();
                                if (delta < 0) {
                                    delta = 0;
                                }
                                titleView.offsetTopAndBottom(-titleView.getTop()
                                        - child.getTop() - delta);
                            } else {
                                // Other rows get their title moved back to the row's top, undoing
                                // any offset left from when they were first.
                                titleView.offsetTopAndBottom(-titleView.getTop());
                            }
                        }
                    }

                });
            }
            login();
        }
    }

    /**
     * A failed login offers guest browsing instead of showing the message.
     */
    @Override
    protected void onLoginFailed(String message) {
        showGuestDialog();
    }

    /**
     * Both success and ForumException end as a message to handler2, so the UI is updated only
     * there.
     */
    private void loadGameForum() {
        new Thread() {
            @Override
            public void run() {
                try {
                    GameForum forum = ForumRequests.getGameForum();
                    android.os.Message msg = handler2.obtainMessage(200);
                    msg.obj = forum;
                    handler2.sendMessage(msg);
                } catch (ForumException e) {
                    android.os.Message msg = handler2.obtainMessage(201);
                    msg.obj = e.message;
                    handler2.sendMessage(msg);
                }
            };
        }.start();
    }

    @Override
    protected void onShowError(String message) {
    }

    /**
     * The dialog cannot be cancelled, so it ends only through a button: which 0 closes the page
     * and which 1 loads the forum as a guest.
     */
    private void showGuestDialog() {
        DialogUtils.showAlert(new DialogUtils.AlertBuilder(activity).setMessage("是否游客状态浏览论坛？")
                .setPositiveText("确定")
                .setCancelable(false)
                .setNegativeText("取消").setCallback(new DialogUtils.InputCallback() {
                    @Override
                    public void onResult(AlertDialog dialog, int which, String text) {
                        switch (which) {
                            case 0:
                                activity.finish();
                                break;
                            case 1:
                                loadGameForum();
                                break;
                        }
                    }
                }));
    }

    /**
     * Consumes the back press by closing the hosting activity.
     */
    @Override
    public boolean onBackClick() {
        activity.finish();
        return true;
    }

    @Override
    protected void onLoginSuccess() {
        loadGameForum();
    }

    /**
     * The forum is also fetched once a dialog is dismissed.
     */
    @Override
    protected void onDialogDismissed() {
        loadGameForum();
    }

}
