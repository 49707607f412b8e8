/*
 * Shows one forum thread: the first post goes in a list header and every later post goes in a
 * paged list, with each post's HTML rendered into clickable text. Network fetches run on plain
 * background threads, and results come back through messageHandler, which alone replaces or
 * extends the shared thread state. setPostContent rewrites the parsed spans so that links, images
 * and reply tags open screens inside the SDK. applyStatusBar must run first: it builds the views,
 * avatar options and placeholder, then starts the first load. Replying needs a forum login through
 * a ticket from the host callback, and a successful login or a reply that returns RESULT_OK
 * reloads the thread from page one.
 */
package com.netease.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.forum.data.CbgItem;
import com.netease.forum.data.PostItem;
import com.netease.forum.view.DialogUtils;
import com.netease.forum.view.ScreenUtils;
import com.netease.forum.view.TextViewFixTouchConsume;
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
import java.util.Map;

/**
 * Extends LoginPresenter and handles two things itself: taps on the reply button, and the
 * XListView's load-more requests. thread holds every post loaded so far, and pageNum holds the
 * last page requested.
 */
public class ThreadDetailFragment extends LoginPresenter implements
        View.OnClickListener, XListView.IXListViewListener {

    /**
     * Renders a post's HTML again each time one of its embedded images finishes loading, so that
     * TextView is rebuilt with the newly available image.
     */
    class PostImageLoadingListener implements ImageLoadingListener {

        /**
         * The getter, the raw HTML and the target view are kept together so onLoadingComplete can
         * rebuild the same Spanned that was first shown.
         */
        public HtmlImageGetter htmlGetter;

        public String html;

        public TextView view;

        public PostImageLoadingListener(TextView view, String html,
                HtmlImageGetter htmlGetter) {
            this.html = html;
            this.view = view;
            this.htmlGetter = htmlGetter;
            // The row's latest listener owns the view, so an earlier post's image no longer
            // renders into a recycled row.
            view.setTag(this);
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            // Re-render the content once an embedded image has been loaded
            if (view.getTag() != this) {
                return;
            }
            // Parsing again from the raw HTML rebuilds every image span through the same getter,
            // and each parse gets a fresh ReplyTagHandler.
            Spanned content = Html.fromHtml(html, htmlGetter,
                    new ReplyTagHandler());
            // The new Spanned carries fresh URL and image spans, so they must go through
            // setPostContent again to get the in-app click handling.
            setPostContent(view, content);
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }
    }

    /**
     * Feeds the list with thread.postlist minus its first entry, because that post is bound into
     * the header view by bindThreadHeader. Adapter position p maps to postlist index p + 1.
     */
    class PostListAdapter extends BaseAdapter {

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        class PostViewHolder {
            public ImageView avatarView;

            public TextView authorView;

            public TextView authorTypeView;

            public TextView timeView;

            public TextView viewCountView;

            public TextView replyCountView;

            public TextView messageView;

            private PostViewHolder() {
            }
        }

        /**
         * Pixel width left for a reply's text beside the avatar column; it caps the width of
         * inline images.
         */
        private int contentWidth;

        public PostListAdapter() {
            Resources res = activity.getResources();
            // Screen width minus two outer paddings, the avatar and a small gap. For example, 1080
            // - 48*2 - 120 - 12 = 852 pixels.
            contentWidth = ScreenUtils.getScreenWidth(activity)
                    - res.getDimensionPixelSize(RIdentifier.dimen.forum_sdk__padding16)
                    * 2
                    - res.getDimensionPixelSize(RIdentifier.dimen.forum_sdk__thread_avatar_size)
                    - res.getDimensionPixelSize(RIdentifier.dimen.forum_sdk__padding4);

        }

        // The first post is shown in the header, so the list starts at the second one
        public PostItem getPost(int position) {
            // Precondition: postlist has at least position + 2 entries, which getCount guarantees
            // for any position the list asks for.
            return thread.postlist.get(position + 1);
        }

        @Override
        public int getCount() {
            // One fewer than the post count because the header shows post 0. A missing thread or
            // list gives 0, and since MESSAGE_REPLACE only stores threads with at least one post,
            // a loaded thread gives at least 0.
            return thread == null || thread.postlist == null ? 0 : thread.postlist
                    .size() - 1;
        }

        @Override
        public Object getItem(int position) {
            return getPost(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the post's floor number: position 0 is the thread's second post, so its id
            // is 2. This number appears in the reply hint and in the author label for later rows.
            return position + 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostViewHolder holder;

            // A row is inflated only when there is no recycled view to reuse. attachToRoot is
            // false so the ListView adds the row itself.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(activity)
                        .inflate(
                                RIdentifier.layout.forum_sdk__thread_detail_post_item,
                                parent,
                                false);

                holder = new PostViewHolder();

                holder.avatarView = (ImageView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__post_item_avatar);

                holder.authorView = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__post_item_author);

                holder.authorTypeView = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__post_item_author_type);

                holder.timeView = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__post_item_time);

                holder.viewCountView = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__post_item_view);

                holder.replyCountView = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__post_item_reply);

                holder.messageView = (TextView) convertView
                        .findViewById(RIdentifier.id.forum_sdk__post_item_message);

                convertView.setTag(holder);

            } else {
                // A recycled row already carries the holder that was stored when it was inflated.
                holder = (PostViewHolder) convertView.getTag();
            }

            PostItem item = getPost(position);

            holder.authorView.setText(item.author);

            String type = "";

            // Positions 0 to 2 take fixed labels from the switch, and every later row shows its
            // floor number; for example, position 5 has id 7 and shows "7".
            switch (position) {
            case 0:
                type = "";
                break;
            case 1:
                type = "";
                break;
            case 2:
                type = "";
                break;
            default:
                type = getItemId(position) + "";
                break;
            }

            // Both branches set the background and the text colour, because a recycled row may
            // still carry the other style. The first three rows get the badge look and the rest
            // get plain gray text.
            if (position < 3) {
                holder.authorTypeView
                        .setBackgroundResource(RIdentifier.drawable.forum_sdk__author_type_bg);
                holder.authorTypeView.setTextColor(activity.getResources()
                        .getColor(android.R.color.white));
            } else {
                holder.authorTypeView.setBackgroundDrawable(null);
                holder.authorTypeView.setTextColor(activity.getResources()
                        .getColor(RIdentifier.color.forum_sdk__text_color_gray));
            }

            holder.authorTypeView.setText(type);

            holder.timeView.setText(Html.fromHtml(item.dateline));

            // A fresh getter is made for each bind, limited to contentWidth in width with no
            // practical height limit, so image callbacks from different rows stay separate.
            HtmlImageGetter htmlGetter = new HtmlImageGetter(activity,
                    contentWidth, Integer.MAX_VALUE);
            htmlGetter.setPlaceholder(defaultAvatar);

            // Creating the listener tags messageView with it, so any listener left from an earlier
            // bind of this recycled row stops writing into it.
            htmlGetter.setListener(new PostImageLoadingListener(
                    holder.messageView, item.getFormattedMessage(), htmlGetter));

            // The same formatted message is given to the listener, so a re-render after an image
            // loads matches this first render.
            Spanned content = Html.fromHtml(item.getFormattedMessage(),
                    htmlGetter,
                    new ReplyTagHandler());

            setPostContent(holder.messageView, content);

            // The avatar loads asynchronously. Its URL is built from the forum name, the author id
            // and a "middle" size, and it uses whichever avatarOptions are current at bind time.
            ImageLoader.getInstance().displayImage(
                    UrlUtils.getAvatarUrl(ForumApi.getInstance().getConfig()
                            .getForumName(), item.authorid, "middle"),
                    holder.avatarView,
                    avatarOptions);

            return convertView;
        }

    }

    /**
     * Set up in applyStatusBar with bounds equal to its intrinsic size, so the HTML image getters
     * can draw it inline before real images arrive.
     */
    private Drawable defaultAvatar;

    private View threadLayout;

    /**
     * Read from the launching intent; a negative value finishes the activity before any load.
     */
    private int threadId;

    /**
     * The last loaded thread, with postlist index 0 as the opening post. A reload replaces it and
     * load-more appends to it, and both happen only inside messageHandler.
     */
    private com.netease.forum.data.Thread thread;

    /**
     * Page of the newest request: incremented on the worker before fetching, decremented when that
     * fetch fails, and reset to 1 when a first page replaces the thread.
     */
    private int pageNum = 1;

    private View loadingView;

    private XListView postListView;

    private View headerView;

    private View replyButton;

    private PostListAdapter postAdapter;

    public ThreadDetailFragment(Activity activity) {
        super(activity);
    }

    /**
     * Shows a list dialog for the tapped post; choosing entry 0 starts a reply to that post. Rows
     * whose item is null or not a PostItem are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Object obj = parent.getAdapter().getItem(position);

            if (obj == null) {
                return;
            }

            if (!(obj instanceof PostItem)) {
                return;
            }

            final PostItem item = (PostItem) obj;

            String[] items = {};
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Only the first dialog entry does anything; any other index falls through the
                    // switch.
                    switch (which) {
                    case 0:

                        final ForumConfig2 config = ForumApi.getInstance()
                                .getConfig();
                        // When the config mode is zero or below, a ticket is requested from the
                        // host first: on success it is stored and login() runs, and onLoginSuccess
                        // then reloads the thread. The editor is not opened in this branch, and
                        // with no callback registered the tap does nothing.
                        if (config.getMode() <= 0) {
                            ForumApiCallback callback = ForumApi.getInstance()
                                    .getApiCallback();
                            if (callback != null) {
                                callback.onRequestTicket(new ForumApiCallback.OnTicketGotCallback() {
                                    @Override
                                    public void onSuccess(
                                            String ticket) {
                                        config.setTicket(ticket);
                                        login();
                                    }

                                    @Override
                                    public void onFail() {
                                        Toast.makeText(
                                                activity,
                                                "尚未登录论坛，无法发帖。",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }
                            break;
                        }

                        // A type-1 post: the editor gets the whole thread, the pid being replied
                        // to and a hint made from the floor number and author; for id 5 the hint
                        // begins "5# ".
                        Bundle data = new Bundle();
                        data.putParcelable("thread", thread);
                        data.putInt("type", 1);
                        data.putInt("pid", item.pid);
                        data.putString("hint", "" + parent.getAdapter().getItemId(position) + "# " + item.author);
                        Intent i = ForumSDKActivity.createIntent(activity, "post", data);
                        // Request code 100 is what onActivityResult matches to reload after a
                        // successful post.
                        activity.startActivityForResult(i, 100);
                        break;
                    }
                }
            };
            DialogUtils.showListDialog(activity, items, click);

        }
    };

    String placeholder = "";

    /**
     * Built from avatarOptionsBuilder in applyStatusBar, and rebuilt when the no-avatar fallback
     * image finishes loading asynchronously.
     */
    private DisplayImageOptions avatarOptions;

    private DisplayImageOptions.Builder avatarOptionsBuilder;

    /**
     * Copies the parsed text into a mutable builder, then rewrites three kinds of spans in order:
     * reply-tag spans, URL spans and image spans. The original length bounds each search, which is
     * safe because the copy has the same length.
     */
    private void setPostContent(TextView textView, Spanned span) {

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(span);
        ListenerClickableSpan[] listenerSpans = strBuilder.getSpans(0,
                span.length(),
                ListenerClickableSpan.class);

        for (ListenerClickableSpan span_ : listenerSpans) {
            // Each ListenerClickableSpan in the text gets a listener that opens the reply editor
            // for the whole thread.
            span_.setListener(new ListenerClickableSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick() {
                    openReplyEditor();
                }
            });
        }

        URLSpan[] urlSpans = strBuilder.getSpans(0, span.length(),
                URLSpan.class);

        // Each URLSpan is swapped for a ClickableSpan over the same range with the same flags, so
        // the text's appearance keeps its position while the tap behaviour changes.
        for (final URLSpan urlSpan : urlSpans) {
            int start = strBuilder.getSpanStart(urlSpan);
            int end = strBuilder.getSpanEnd(urlSpan);
            int flags = strBuilder.getSpanFlags(urlSpan);

            // Replace the url span: forum and thread links open inside the
            // SDK, any other link opens in the web link page
            ClickableSpan mClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    String url = urlSpan.getURL();

                    if (UrlUtils.isForumUrl(url)) {
                        openForumDetail(url);
                    } else if (UrlUtils.isThreadUrl(url)) {
                        openThreadDetail(url);
                    } else {
                        openWebLink(url);
                    }
                }
            };

            // The old span is removed before the new one is set, so a tap triggers only the in-app
            // handler and not the default browser intent.
            strBuilder.removeSpan(urlSpan);
            strBuilder.setSpan(mClickableSpan, start, end, flags);
        }

        ImageSpan[] imageSpans = strBuilder.getSpans(0, span.length(),
                ImageSpan.class);

        // Holds the sources of the real image files in span order. Every image's click handler
        // shares this list, so the pager receives all images in the post.
        final ArrayList<String> imageUrls = new ArrayList<String>();
        for (ImageSpan imageSpan : imageSpans) {
            final int start = strBuilder.getSpanStart(imageSpan);
            final int end = strBuilder.getSpanEnd(imageSpan);
            final int flags = strBuilder.getSpanFlags(imageSpan);
            final String source = imageSpan.getSource();

            // The match ignores case, so "a.PNG" is kept while "a.gif" is not; only these four
            // extensions reach the pager list.
            if (source.toLowerCase().endsWith(".jpg")
                    || source.toLowerCase().endsWith(".png")
                    || source.toLowerCase().endsWith(".jpeg")
                    || source.toLowerCase().endsWith(".bmp")) {
                imageUrls.add(source);
            }

            Log.v("ImageSpan", "start" + start + "end" + end + "flags" + flags
                    + "url" + source);

            // On a tap, an image whose source is a key in HtmlImageGetter.cbgItems goes to the
            // item flow. Any other image opens the pager at its own index.
            ClickableSpan mClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        if (HtmlImageGetter.cbgItems.containsKey(source)) {
                            CbgItem item = HtmlImageGetter.cbgItems.get(source);
                            
                            if(ForumApi.getInstance().getCbgCallback() != null) {
                                // The item's detail URL query must contain product, serverid and
                                // game_ordersn. If any one is missing the tap does nothing;
                                // otherwise all three go to the host's callback.
                                Map<String, String> map = UrlUtils.parseQuery(item.app_detail_url);
                                
                                if(!(map.containsKey("product") && map.containsKey("serverid") && map.containsKey("game_ordersn"))) {
                                    return;
                                }
                                
                                ForumApi.getInstance().getCbgCallback().onCbgItemClick(map.get("product"), map.get("serverid"), map.get("game_ordersn"));   
                                
                            } else {
                                // With no host callback, the detail URL opens only if some
                                // activity resolves it. Otherwise the item's download URL opens in
                                // the web link page.
                                Uri uri = Uri.parse(item.app_detail_url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                boolean state = activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
                                if (state) {
                                    activity.startActivity(intent);
                                } else {
                                    openWebLink(item.app_download_url);
                                }
                                
                            }
                            return;
                        } 
                        
                        Bundle data = new Bundle();
                        data.putStringArrayList("image_urls", imageUrls);
                        // indexOf gives -1 for a source that was left out of imageUrls because of
                        // its extension.
                        data.putInt("current_index", imageUrls.indexOf(source));
                        data.putString("title", "");

                        Intent i = ForumSDKActivity.createIntent(activity,
                                "image_pager", data);
                        activity.startActivity(i);
                    } catch (Exception e) {
                        
                        // Any exception thrown while handling the tap is printed and swallowed, so
                        // a bad item URL cannot crash the click.
                        e.printStackTrace();
                    }

                }
            };

            // Removes every clickable span that overlaps the image, including a link span
            // rewritten above, so a linked image loses the link whether or not it gets its own
            // handler.
            ClickableSpan[] clickables = strBuilder.getSpans(start, end,
                    ClickableSpan.class);
            if (clickables.length != 0) {
                for (ClickableSpan cs : clickables) {
                    strBuilder.removeSpan(cs);
                }
            }

            // GIF sources get no click handler, so after the removal above they are not clickable
            // at all. This check is case-sensitive, unlike the one that fills imageUrls.
            if (!source.endsWith(".gif")) {
                strBuilder.setSpan(mClickableSpan, start, end, flags);
            }
        }

        textView.setText(strBuilder);
        // A link-style movement method is needed for ClickableSpans to receive taps at all.
        textView.setMovementMethod(TextViewFixTouchConsume.LinkMovementFixMethod
                .getInstance());
    }

    /**
     * Shows either the loading view or the thread layout, never both.
     */
    private void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        threadLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * The second value parsed from the URL must be a non-negative integer forum id. For "abc" the
     * NumberFormatException path opens the URL as a web page instead.
     */
    private void openForumDetail(String forumUrl) {
        String[] params = UrlUtils.parseForumUrl(forumUrl);
        int fid;
        try {
            fid = Integer.valueOf(params[1]);
        } catch (NumberFormatException e) {
            openWebLink(forumUrl);
            return;
        }

        if (fid < 0) {
            openWebLink(forumUrl);
        } else {
            Bundle data = new Bundle();
            data.putInt("", fid);
            Intent i = ForumSDKActivity.createIntent(activity,
                    "forum_detail", data);
            activity.startActivity(i);
        }
    }

    /**
     * Same fallback rule as openForumDetail: a thread id that is not a number, or is negative,
     * sends the URL to the web link page.
     */
    private void openThreadDetail(String forumUrl) {
        String[] params = UrlUtils.parseThreadUrl(forumUrl);
        int tid;
        try {
            tid = Integer.valueOf(params[1]);
        } catch (NumberFormatException e) {
            openWebLink(forumUrl);
            return;
        }

        if (tid < 0) {
            openWebLink(forumUrl);
        } else {
            Bundle data = new Bundle();
            data.putInt("", tid);
            Intent i = ForumSDKActivity.createIntent(activity,
                    "thread_detail", data);
            activity.startActivity(i);
        }
    }

    /**
     * Opens any URL the SDK does not handle itself in the SDK's web link screen.
     */
    private void openWebLink(String url) {
        Bundle data = new Bundle();
        data.putString("url", url);

        Intent i = ForumSDKActivity.createIntent(activity,
                "web_link", data);
        activity.startActivity(i);
    }

    /**
     * Fetches page 1 with 20 posts per page on a new thread. Load-more stays disabled until
     * MESSAGE_REPLACE decides whether more pages exist. A ForumException sends MESSAGE_REPLACE
     * with a null obj.
     */
    private void loadThread() {
        postListView.setPullLoadEnable(false);
        setLoading(true);
        new Thread() {
            public void run() {
                try {
                    com.netease.forum.data.Thread thread = ForumRequests
                            .getThread(threadId, 20, 1);
                    Message message = messageHandler.obtainMessage(
                            MESSAGE_REPLACE, thread);
                    messageHandler.sendMessage(message);

                } catch (ForumException e) {
                    messageHandler.sendEmptyMessage(MESSAGE_REPLACE);
                }
            }
        }.start();
    }

    private static final int MESSAGE_UPDATE = 1;
    private static final int MESSAGE_LOAD_MORE_FAILED = 2;
    private static final int MESSAGE_REPLACE = 3;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. All view updates and every change to thread happen here, never on the worker
     * threads.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {

            switch (message.what) {
            case MESSAGE_UPDATE:
                postListView.stopLoadMore();

                com.netease.forum.data.Thread thread = (com.netease.forum.data.Thread) message.obj;

                // A null page means the request returned nothing, so the list is left as it is.
                if (thread != null) {
                    // Append new posts, replacing ones that are already listed
                    for (PostItem item : thread.postlist) {
                        // Matching uses PostItem equality. A post already listed is removed and
                        // put back at its old index with the new data, and new posts are appended;
                        // for example, 20 listed plus 20 new gives 40.
                        int pos = ThreadDetailFragment.this.thread.postlist
                                .indexOf(item);
                        if (pos < 0) {
                            ThreadDetailFragment.this.thread.postlist.add(item);
                        } else {
                            ThreadDetailFragment.this.thread.postlist
                                    .remove(item);
                            ThreadDetailFragment.this.thread.postlist.add(pos, item);
                        }
                    }

                    postAdapter.notifyDataSetChanged();

                    // A page shorter than the thread's posts-per-page value is the last page. For
                    // example, with ppp 20, a page of 7 disables pulling for more.
                    if (thread.postlist != null
                            && thread.postlist.size() < thread.ppp) {
                        postListView.setPullLoadEnable(false);
                    }

                }

                break;
            case MESSAGE_LOAD_MORE_FAILED:
                // Undoes the increment made before the failed request, so the next pull asks for
                // the same page again.
                pageNum--;
                postListView.stopLoadMore();
                break;
            case MESSAGE_REPLACE:
                setLoading(false);

                // A reload that failed keeps whatever was shown before.
                if (message.obj == null) {
                    // A failed reload leaves a thread that is shown able to load more again.
                    if (ThreadDetailFragment.this.thread != null) {
                        postListView.setPullLoadEnable(true);
                    }
                    break;
                }

                com.netease.forum.data.Thread t = (com.netease.forum.data.Thread) message.obj;

                // Only a non-empty result replaces the thread. An empty one leaves the old content
                // and keeps load-more disabled.
                if (t != null && t.postlist != null && t.postlist.size() > 0) {
                    ThreadDetailFragment.this.thread = t;
                    pageNum = 1;

                    bindThreadHeader();
                    postAdapter.notifyDataSetChanged();

                    // A full first page suggests more pages exist, so pulling for more is allowed
                    // again.
                    if (ThreadDetailFragment.this.thread.postlist.size() >= ThreadDetailFragment.this.thread.ppp) {
                        postListView.setPullLoadEnable(true);
                    }
                }
                break;
            }
        }
    };

    /**
     * Opens a type-0 post editor for the whole thread, behind the same ticket-and-login gate as
     * replying to a single post.
     */
    private void openReplyEditor() {

        final ForumConfig2 config = ForumApi.getInstance().getConfig();
        if (config.getMode() <= 0) {
            ForumApiCallback callback = ForumApi.getInstance()
                    .getApiCallback();
            if (callback != null) {
                callback.onRequestTicket(new ForumApiCallback.OnTicketGotCallback() {
                    @Override
                    public void onSuccess(String ticket) {
                        config.setTicket(ticket);
                        login();
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(activity,
                                "尚未登录论坛，无法发帖。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Bundle data = new Bundle();
            data.putParcelable("thread", thread);
            data.putInt("type", 0);
            data.putString("hint", "");
            Intent i = ForumSDKActivity.createIntent(activity, "post", data);
            activity.startActivityForResult(i, 100);
        }
    }

    /**
     * Binds the opening post, postlist index 0, into the header. Precondition: thread holds at
     * least one post, which MESSAGE_REPLACE ensures.
     */
    private void bindThreadHeader() {
        PostItem item = thread.postlist.get(0);

        ((TextView) headerView
                .findViewById(RIdentifier.id.forum_sdk__post_item_author)).setText(item.author);

        ((TextView) headerView.findViewById(RIdentifier.id.forum_sdk__post_item_time))
                .setText(Html.fromHtml(item.dateline));

        final TextView messageView = (TextView) headerView
                .findViewById(RIdentifier.id.forum_sdk__post_item_message);

        // The header has no avatar column to subtract, so inline images can be wider: 1080 - 48*2
        // = 984 pixels in the earlier example.
        int contentWidth = ScreenUtils.getScreenWidth(activity)
                - activity.getResources().getDimensionPixelSize(
                        RIdentifier.dimen.forum_sdk__padding16) * 2;

        HtmlImageGetter htmlGetter = new HtmlImageGetter(activity, contentWidth,
                Integer.MAX_VALUE);
        htmlGetter.setPlaceholder(defaultAvatar);

        htmlGetter.setListener(new PostImageLoadingListener(messageView,
                item.getFormattedMessage(), htmlGetter));

        Spanned content = Html.fromHtml(item.getFormattedMessage(), htmlGetter,
                new ReplyTagHandler());

        setPostContent(messageView, content);

        ImageView avatarView = (ImageView) headerView
                .findViewById(RIdentifier.id.forum_sdk__post_item_avatar);

        ImageLoader.getInstance().displayImage(
                UrlUtils.getAvatarUrl(ForumApi.getInstance().getConfig()
                        .getForumName(), item.authorid, "middle"), avatarView,
                avatarOptions);
    }

    /**
     * Request code 100 comes from both editor launches. Only RESULT_OK reloads from page 1, so the
     * new post shows up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 100:
            if (resultCode == Activity.RESULT_OK) {
                loadThread();
            }
            break;
        }
    }

    /**
     * Pull-to-refresh is disabled in applyStatusBar, so this callback is not expected to run.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    protected void onShowError(String message) {
    }

    /**
     * Pre-increments pageNum on the worker thread and reports the outcome through MESSAGE_UPDATE
     * or MESSAGE_LOAD_MORE_FAILED.
     */
    @Override
    public void onLoadMore() {
        new Thread() {
            public void run() {
                try {
                    com.netease.forum.data.Thread thread = ForumRequests
                            .getThread(threadId, 20, ++pageNum);
                    Message message = messageHandler.obtainMessage(
                            MESSAGE_UPDATE, thread);
                    messageHandler.sendMessage(message);
                } catch (ForumException e) {
                    Message message = messageHandler
                            .obtainMessage(MESSAGE_LOAD_MORE_FAILED);
                    messageHandler.sendMessage(message);
                }
            }
        }.start();
    }

    @Override
    public boolean onBackClick() {
        activity.finish();
        return true;
    }

    @Override
    protected void onLoginFailed(String message) {
        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
    }

    /**
     * A login finished through the ticket flow reloads the thread so it shows the logged-in state.
     */
    @Override
    protected void onLoginSuccess() {
        Toast.makeText(activity, "登录论坛成功。", Toast.LENGTH_SHORT).show();
        loadThread();
    }

    /**
     * Dismissing the dialog shows a toast and reloads the thread, the same way a successful login
     * does.
     */
    @Override
    protected void onDialogDismissed() {
        Toast.makeText(activity, "注册论坛成功。", Toast.LENGTH_SHORT).show();
        loadThread();
    }

    /**
     * Acts as the setup entry point. It finishes the activity when there is no intent or no valid
     * thread id, and it builds every view and image option before loadThread, because the handler
     * touches those views.
     */
    @Override
    public void applyStatusBar(Bundle params) {
        super.applyStatusBar(params);

        Intent intent = activity.getIntent();
        if (intent == null) {
            activity.finish();
            return;
        }

        threadId = intent.getIntExtra(
                "",
                -1);
        if (threadId < 0) {
            activity.finish();
            return;
        }

        title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        setTitle(title);

        activity.setContentView(RIdentifier.layout.forum_sdk__thread_detail);

        loadingView = activity
                .findViewById(RIdentifier.id.forum_sdk__activity_loading);

        threadLayout = activity.findViewById(RIdentifier.id.forum_sdk__thread_layout);

        postListView = (XListView) activity
                .findViewById(RIdentifier.id.forum_sdk__thread_post_list);

        postListView.setPullRefreshEnable(false);
        postListView.setPullLoadEnable(false);
        postListView.setXListViewListener(this);

        postAdapter = new PostListAdapter();
        postListView.setAdapter(postAdapter);
        postListView.setOnItemClickListener(itemClickListener);

        replyButton = activity
                .findViewById(RIdentifier.id.forum_sdk__reply);
        replyButton.setOnClickListener(this);

        headerView = LayoutInflater
                .from(activity)
                .inflate(
                        RIdentifier.layout.forum_sdk__thread_detail_header,
                        postListView, false);

        postListView.addHeaderView(headerView);

        int avatarSize = activity.getResources().getDimensionPixelSize(
                RIdentifier.dimen.forum_sdk__thread_avatar_size);
        // Avatars are cached on disk and drawn as circles: a corner radius of half the avatar size
        // turns a square into a circle.
        avatarOptionsBuilder = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .displayer(
                        new RoundedBitmapDisplayer(avatarSize / 2))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);

        String url = UrlUtils
                .getNoAvatarUrl(ForumApi.getInstance().getConfig()
                        .getForumName(), "middle");

        // Use the cached "no avatar" image as fallback, or load it first
        File cache = DiskCacheUtils.findInCache(url, ImageLoader
                .getInstance().getDiskCache());
        // A cached no-avatar image is decoded at once and used for both empty URIs and failed
        // loads.
        if (cache != null && cache.exists() && cache.isFile()) {
            Bitmap bitmap = BitmapFactory
                    .decodeFile(cache.getPath());
            Drawable avatar = new BitmapDrawable(
                    activity.getResources(),
                    BitmapUtils
                            .processAvatar(bitmap));
            avatarOptionsBuilder.showImageForEmptyUri(
                    avatar).showImageOnFail(avatar);
        } else {
            // Otherwise the fallback image loads asynchronously. When it completes, the builder
            // gains the fallback and avatarOptions are rebuilt; rows bound before that keep the
            // older options.
            ImageLoader.getInstance().loadImage(
                    url,
                    new DisplayImageOptions.Builder().cacheOnDisk(true)
                            .build(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap bitmap) {
                            Drawable avatar = new BitmapDrawable(
                                    activity.getResources(),
                                    BitmapUtils
                                            .processAvatar(bitmap));
                            avatarOptionsBuilder
                                    .showImageForEmptyUri(
                                            avatar)
                                    .showImageOnFail(
                                            avatar);

                            avatarOptions = avatarOptionsBuilder
                                    .build();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingStarted(String imageUri,
                                View view) {
                        }
                    });
        }

        // Built now so rows bound before the asynchronous fallback arrives still have usable
        // options.
        avatarOptions = avatarOptionsBuilder.build();

        defaultAvatar = new BitmapDrawable(activity.getResources(),
                BitmapFactory.decodeResource(activity.getResources(),
                        RIdentifier.drawable.forum_sdk__default_picture));
        // Bounds must be set explicitly for a drawable drawn inline in text; here they are its
        // intrinsic size.
        defaultAvatar.setBounds(0, 0, defaultAvatar.getIntrinsicWidth(),
                defaultAvatar.getIntrinsicHeight());

        // Runs last, after the views, adapter and options exist, because the handler's results
        // bind into them.
        loadThread();
    }

    @Override
    public void onClick(View view) {
        // Only the reply button is registered with this listener, and it opens the thread-level
        // reply editor.
        if (view.getId() == RIdentifier.id.forum_sdk__reply) {
            openReplyEditor();
        }
    }

}
