/*
 * A LinearLayout that shows one forum's threads in a pull-to-refresh XListView and moves sticky
 * threads into a collapsible header. When the view is attached with no forum yet, it starts a
 * fetch through ForumRequestManager and hands over this view; pull-down and load-more use the
 * manager's reload and load-more calls the same way. setForum stores the data. updateThreads
 * splits off sticky threads and refreshes both parts, finishLoading only redraws, and showToast
 * and showLoadFailed report problems. Tapping a thread in either part opens a thread_detail screen
 * with its tid.
 */
package com.netease.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.forum.data.Forum;
import com.netease.forum.data.ThreadItem;
import com.netease.forum.view.XListView;
import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForumDetailView extends LinearLayout implements XListView.IXListViewListener {

    private TextView errorText;
    private View failView;
    private View loadingView;
    private XListView listView;
    private ThreadListAdapter adapter;
    /**
     * Identifies the forum; both getFid and getUniqueId return it.
     */
    private int fid;
    private View refreshButton;
    /**
     * The latest task from the manager. It is only stored here and is cleared on detach.
     */
    private ForumRequestTask dataRequest;
    private TopThreadsLayout topThreads;
    private Activity activity;
    /**
     * The sticky threads picked out by updateThreads; TopThreadsLayout.populate builds its rows
     * from this list.
     */
    private List<ThreadItem> threads = new ArrayList<ThreadItem>();
    /**
     * Null until setForum. onAttachedToWindow fetches only while it is null, and the adapter reads
     * its thread list directly.
     */
    private Forum forum;

    /**
     * Shows forum.forum_threadlist itself, so updateThreads must trim the sticky threads from that
     * list before notifying. getCount is 0 while forum or its list is null.
     */
    class ThreadListAdapter extends BaseAdapter {

        class ViewHolder {
            public ImageView avatar;
            public TextView author;
            public TextView time;
            public TextView views;
            public TextView replies;
            public TextView subject;
            public TextView subjectImage;
        }

        /**
         * Rebuilt when the default avatar finishes loading. Rows bound after that get the
         * placeholder, and earlier rows keep the options they were given.
         */
        private DisplayImageOptions options;
        private DisplayImageOptions.Builder optionsBuilder;

        public ThreadListAdapter() {
            int avatarSize = getContext().getResources().getDimensionPixelSize(
                    RIdentifier.dimen.forum_sdk__forum_avatar_size);
            // A corner radius of half the avatar size makes a circle; for example, a 96 px avatar
            // gets radius 48.
            optionsBuilder = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(avatarSize / 2))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            String url = UrlUtils.getNoAvatarUrl(ForumApi.getInstance().getConfig()
                    .getForumName(), "middle");
            File uil = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
            // When the default avatar is already in the disk cache, it is decoded now and used for
            // rows whose avatar URL is empty or fails to load.
            if (uil != null && uil.exists() && uil.isFile()) {
                BitmapDrawable d = new BitmapDrawable(getContext().getResources(),
                        BitmapUtils.toDisplayBitmap(BitmapFactory.decodeFile(uil.getPath())));
                optionsBuilder.showImageForEmptyUri(d).showImageOnFail(d);
            } else {
                // Default avatar is not cached yet: fetch it and rebuild the options once loaded
                ImageLoader.getInstance().loadImage(url,
                        new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                                .cacheOnDisk(true).build(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                BitmapDrawable d = new BitmapDrawable(getContext()
                                        .getResources(), BitmapUtils.toDisplayBitmap(loadedImage));
                                optionsBuilder.showImageForEmptyUri(d).showImageOnFail(d);
                                options = optionsBuilder.build();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }
                        });
            }
            // Runs in both branches, so until an asynchronous default-avatar load completes, rows
            // have no placeholder.
            options = optionsBuilder.build();
        }

        public ThreadItem getThreadItem(int position) {
            return forum.forum_threadlist.get(position);
        }

        @Override
        public int getCount() {
            return forum != null && forum.forum_threadlist != null ? forum.forum_threadlist.size()
                    : 0;
        }

        @Override
        public Object getItem(int position) {
            return getThreadItem(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        RIdentifier.layout.forum_sdk__thread_normal_item, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__thread_item_avatar);
                holder.author = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__thread_item_author);
                holder.time = (TextView) convertView.findViewById(RIdentifier.id.forum_sdk__thread_item_time);
                holder.views = (TextView) convertView.findViewById(RIdentifier.id.forum_sdk__thread_item_view);
                holder.replies = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__thread_item_reply);
                holder.subject = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__thread_item_subject);
                holder.subjectImage = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__thread_item_subject_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ThreadItem item = getThreadItem(position);
            holder.author.setText(item.author);
            holder.time.setText(Html.fromHtml(item.lastpost));
            int views = 0;
            int replies = 0;
            // Each counter is parsed on its own, so one unparsable value does not hide the other.
            try {
                // Integer.valueOf also throws NumberFormatException for null, so a missing counter
                // shows 0 as well.
                views = Integer.valueOf(item.views);
            } catch (NumberFormatException e) {
                // unparsable counters are shown as 0
            }
            try {
                replies = Integer.valueOf(item.replies);
            } catch (NumberFormatException e) {
                // unparsable counters are shown as 0
            }
            holder.views.setText(String.valueOf(views));
            holder.replies.setText(String.valueOf(replies));
            // Attachment value 2 shows the image badge and prefixes six non-breaking spaces to the
            // subject to leave room for it.
            if (item.attachment == 2) {
                holder.subjectImage.setVisibility(View.VISIBLE);
                holder.subject.setText(Html
                        .fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + item.subject));
            } else {
                holder.subjectImage.setVisibility(View.GONE);
                holder.subject.setText(Html.fromHtml(item.subject));
            }
            // The avatar URL is built from the configured forum name and the author's id; options
            // supplies the placeholder.
            ImageLoader.getInstance().displayImage(
                    UrlUtils.getAvatarUrl(ForumApi.getInstance().getConfig().getForumName(),
                            item.authorid, "middle"), holder.avatar, options);
            return convertView;
        }

    }

    /**
     * Header with one row per sticky thread. With more than three threads it adds an arrow as the
     * last child, which toggles between all rows and only the first three. state is -1 before the
     * first collapse, 0 when expanded and 1 when collapsed.
     */
    class TopThreadsLayout extends LinearLayout {

        private int state = -1;
        private ImageView expandArrow;

        public TopThreadsLayout() {
            super(ForumDetailView.this.getContext());
            setOrientation(VERTICAL);
            setPadding(0, 0, 0, getResources().getDimensionPixelSize(RIdentifier.dimen.forum_sdk__padding8));
        }

        /**
         * Returns early if already expanded; otherwise shows every child, the arrow included.
         */
        private void expand() {
            if (state == 0) {
                return;
            }
            state = 0;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setVisibility(VISIBLE);
            }
            expandArrow.setImageResource(RIdentifier.drawable.forum_sdk__more_arrow_up);
        }

        private void collapse() {
            if (state == 1) {
                return;
            }
            state = 1;
            int count = getChildCount();
            // Hides children from index 3 up to but not including the last one, which is the
            // arrow. With five threads the children are rows 0-4 plus the arrow at 5, so rows 3
            // and 4 are hidden.
            for (int i = 3; i < count - 1; i++) {
                getChildAt(i).setVisibility(GONE);
            }
            expandArrow.setImageResource(RIdentifier.drawable.forum_sdk__more_arrow_down);
        }

        /**
         * Removes all views first, so each call replaces the rows rather than appending to them.
         */
        public void populate() {
            if (threads != null) {
                removeAllViews();
                int size = threads.size();
                for (int i = 0; i < size; i++) {
                    final ThreadItem thread = threads.get(i);
                    View view = LayoutInflater.from(
                            getContext()).inflate(RIdentifier.layout.forum_sdk__thread_top_item, null, false);
                    TextView title = (TextView) view
                            .findViewById(RIdentifier.id.forum_sdk__thread_top_item_title);
                    title.setText(Html.fromHtml(thread.subject));
                    addView(view);
                    // Each row captures its own thread, so a tap opens that thread's tid.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putInt("tid", thread.tid);
                            Intent i = ForumSDKActivity.createIntent(activity,
                                    "thread_detail",
                                    b);
                            activity.startActivity(i);
                        }
                    });
                }
                // Three or fewer threads get no arrow and no collapsing, and all rows stay
                // visible.
                if (size > 3) {
                    expandArrow = new ImageView(
                            getContext());
                    expandArrow.setImageResource(RIdentifier.drawable.forum_sdk__more_arrow_down);
                    expandArrow.setBackgroundResource(RIdentifier.drawable.forum_sdk__listview_item_bg2);
                    expandArrow.setVisibility(VISIBLE);
                    addView(expandArrow, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    expandArrow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (state) {
                                case 0:
                                    collapse();
                                    break;
                                case 1:
                                    expand();
                                    break;
                            }
                        }
                    });
                    // Resetting state to -1 stops collapse from returning early when an earlier
                    // populate left it at 1, so new rows start collapsed.
                    state = -1;
                    collapse();
                }
            }
        }

    }

    public ForumDetailView(Activity context, int fid) {
        super(context);
        this.activity = context;
        this.fid = fid;
        LayoutInflater.from(context).inflate(RIdentifier.layout.forum_sdk__forum_detail, this, true);
        loadingView = findViewById(RIdentifier.id.forum_sdk__activity_loading);
        failView = findViewById(RIdentifier.id.forum_sdk__activity_load_fail);
        errorText = (TextView) findViewById(RIdentifier.id.forum_sdk__activity_load_error);
        refreshButton = findViewById(RIdentifier.id.forum_sdk__activity_load_refresh);
        listView = (XListView) findViewById(RIdentifier.id.forum_sdk__thread_normal);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until updateThreads turns it on after data arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        topThreads = new TopThreadsLayout();
        listView.addHeaderView(topThreads);
        adapter = new ThreadListAdapter();
        listView.setAdapter(adapter);
        // Items are looked up through the parent's adapter, not adapter, and anything that is not
        // a ThreadItem, such as a header row, is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getAdapter().getItem(position);
                if (obj != null && obj instanceof ThreadItem) {
                    ThreadItem item = (ThreadItem) obj;
                    Bundle b = new Bundle();
                    b.putInt("tid", item.tid);
                    Intent i = ForumSDKActivity.createIntent(ForumDetailView.this.activity,
                            "thread_detail", b);
                    ForumDetailView.this.activity.startActivity(i);
                }
            }
        });
        // Retry hides the failure panel, shows the spinner and fetches again; the returned task is
        // not stored.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                ForumRequestManager.fetchForum(ForumDetailView.this);
            }
        });
    }

    /**
     * forum must be set first, because it is dereferenced without a check.
     */
    public void updateThreads() {
        loadingView.setVisibility(View.GONE);
        if (forum.forum_threadlist != null) {
            // sticky threads (display order 1-3) go to the header instead of the list
            threads.clear();
            for (ThreadItem item : forum.forum_threadlist) {
                if (item.displayorder == 1 || item.displayorder == 2 || item.displayorder == 3) {
                    threads.add(item);
                }
            }
            topThreads.populate();
            // Drops the first N entries, where N is the number of sticky threads, so it relies on
            // sticky threads leading forum_threadlist. For display orders [1, 3, 0, 0, 0], the
            // header gets two rows and the list keeps the last three. subList returns a view of
            // the old list, not a copy.
            if (threads.size() > 0) {
                forum.forum_threadlist = forum.forum_threadlist.subList(threads.size(),
                        forum.forum_threadlist.size());
            }
        }
        adapter.notifyDataSetChanged();
        // Load-more is enabled after the first successful load, and both spinners are stopped.
        listView.setPullLoadEnable(true);
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /**
     * Also ends any refresh or load-more in progress, so the list does not stay in its loading
     * state.
     */
    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /**
     * The message is rendered as HTML, and retry decides whether the refresh button is offered.
     */
    public void showLoadFailed(String text, boolean retry) {
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        errorText.setText(Html.fromHtml(text));
        refreshButton.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike updateThreads, this redraws the list without splitting off sticky threads again or
     * touching the header.
     */
    public void finishLoading() {
        adapter.notifyDataSetChanged();
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        // XListView pull-down callback; it keeps the task the manager returns, as onLoadMore does.
        dataRequest = ForumRequestManager.reloadForum(ForumDetailView.this);
    }

    @Override
    public void onLoadMore() {
        dataRequest = ForumRequestManager.loadMoreForum(ForumDetailView.this);
    }

    public int getFid() {
        return fid;
    }

    public Forum getForum() {
        return forum;
    }

    /**
     * Returns the same value as getFid.
     */
    public int getUniqueId() {
        return fid;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fetch starts only while forum is null, so re-attaching a view that already has data
        // keeps it.
        if (forum == null) {
            listView.startRefresh();
            dataRequest = ForumRequestManager.fetchForum(ForumDetailView.this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the reference to the running task; nothing here cancels it.
        dataRequest = null;
        super.onDetachedFromWindow();
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

}
