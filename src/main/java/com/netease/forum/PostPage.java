/*
 * Drives a compose screen that replies to a thread, replies to one floor of a thread, or starts a
 * new thread, chosen by the "type" intent extra. applyStatusBar reads the intent and binds the
 * views. For type 2 it uses the forum list passed in; for type 3 it logs in first and then loads
 * the list on a background thread, and ForumTypeTask fills the thread type and sort choices for
 * the chosen forum. The send action validates input and calls submitPost, which chains
 * PostInfoTask, concurrent image uploads, an optional SeccodeTask verification dialog and
 * PostSubmitTask, all sharing the submitting flag and loadingDialog. Picked images live in
 * imagePaths, their attachment ids in uploadedImages keyed by path, and in-flight paths in
 * uploadingPaths, whose lock the upload threads share.
 */
package com.netease.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.forum.data.Floor;
import com.netease.forum.data.Forum;
import com.netease.forum.data.ForumItem;
import com.netease.forum.data.ForumsItem;
import com.netease.forum.data.GameForum;
import com.netease.forum.data.PostInfomation;
import com.netease.forum.data.SeccodeImage;
import com.netease.forum.data.SecureItem;
import com.netease.forum.http.NameValue;
import com.netease.forum.view.DialogUtils;
import com.netease.forum.view.KeyboardHeightGetterLayout;
import com.netease.forum.view.KeyboardUtil;
import com.netease.forum.view.LoadingDialog;
import com.netease.forum.view.ScreenUtils;
import com.netease.forum.widget.RIdentifier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Presenter for the compose screen; extending LoginPresenter lets type 3 sign in and continue from
 * onLoginSuccess or stop in onLoginFailed.
 */
public class PostPage extends LoginPresenter {

    /**
     * Shown while the send chain runs; it is created at the end of applyStatusBar, so submitPost
     * cannot work before setup has finished.
     */
    private LoadingDialog loadingDialog;

    private EditText titleEdit;
    private TextView forumTypeView;
    private TextView threadTypeView;
    private TextView threadSortView;
    private EditText messageEdit;

    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private View richPanel;
    private ViewPager emojiPager;
    private EmojiPagerAdapter emojiAdapter;
    private LinearLayout emojiIconLayout;
    private ImageView[] emojiIcons;

    /**
     * Thread type id, as a numeric string key, mapped to its display name; filled by ForumTypeTask
     * and null before it loads or after a failed load.
     */
    private HashMap<String, String> threadTypes;
    private HashMap<String, String> threadSorts;

    /**
     * Posting settings for the current forum, fetched by PostInfoTask on the first submit and
     * reused afterward; its upload hash feeds each upload and its two check flags decide whether
     * verification runs.
     */
    private PostInfomation postInfo;
    /**
     * Attachment id for each image path, written by upload threads while holding the
     * uploadingPaths lock; a path missing here has not been uploaded.
     */
    private HashMap<String, Integer> uploadedImages = new HashMap<String, Integer>();
    /**
     * Paths whose upload is still running; upload threads lock this list, and isUploadFinished
     * reads it to tell when the last upload has ended.
     */
    private ArrayList<String> uploadingPaths = new ArrayList<String>();

    /**
     * Id returned by postNewThread, used by handleSubmitResult to open the new thread when
     * postType is 3.
     */
    private int newTid;

    /**
     * Floor being replied to when postType is 1, taken from the "pid" extra with -1 when absent.
     */
    private int replyPid;
    private com.netease.forum.data.Thread thread;
    private List<ForumItem> forumItems;

    /**
     * Blocks a second submit while one is running; set by submitPost and by the verify dialog's
     * confirm, cleared only by dismissLoading, and read by upload threads to decide whether to
     * carry the chain on.
     */
    private boolean submitting = false;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isUploadFinished()) {
                dismissLoading();
                String message = (String) msg.obj;
                DialogUtils.showAlert(activity, message, "确定", null, null);
            }
        };
    };

    private String title;

    private String body;

    public PostPage(Activity activity) {
        super(activity);
    }

    /**
     * Marks the current emoji page by disabling its icon and enabling the rest; for example
     * position 2 leaves icons 0, 1, 3 and 4 enabled. Positions outside 0 to 4 are ignored,
     * matching the five icons from initEmojiIcons.
     */
    private void highlightEmojiPage(int position) {
        if (position < 0 || position >= 5)
            return;

        for (int i = 0; i < 5; i++) {
            emojiIcons[i].setEnabled(true);
        }
        emojiIcons[position].setEnabled(false);
    }

    private void initEmojiIcons() {
        // Takes the first five children of emojiIconLayout, so the layout must hold at least five;
        // this runs from the EmojiPagerAdapter constructor, which needs emojiIconLayout bound
        // first. Each icon's tag is its page index.
        emojiIcons = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            emojiIcons[i] = (ImageView) emojiIconLayout.getChildAt(i);
            emojiIcons[i].setEnabled(true);
            emojiIcons[i].setTag(i);
        }
        emojiIcons[0].setEnabled(false);
    }

    /**
     * Receives the keyboard height from the root resize listener and sizes the rich panel to it,
     * so the panel fills the same space. Sizes of zero or less are ignored, and only a real change
     * re-lays out the panel and resizes the emoji grid to the screen width and the new height,
     * both less the pager padding.
     */
    private void adjustRichPanelHeight(int size) {
        if (size > 0) {
            LinearLayout.LayoutParams richLayoutParams = (LinearLayout.LayoutParams)richPanel.getLayoutParams();
            if (richLayoutParams.height != size) {
                richLayoutParams.height = size;
                richPanel.setLayoutParams(richLayoutParams);
                emojiAdapter.setGridSize(ScreenUtils.getScreenWidth(activity) - emojiPager.getPaddingLeft() - emojiPager.getPaddingRight(),
                        size - emojiPager.getPaddingBottom() - emojiPager.getPaddingTop());
            }
        }
    }

    private int forumId;
    private int postType = -1;
    private int threadTypeId = -1;
    private int threadSortId = -1;

    private ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * Fills the forum picker from forumItems and forumId and wires the three selector dialogs. It
     * needs either a non-empty list or a forum id of zero or more, and finishes the activity
     * otherwise. A negative forumId defaults to the first forum's fid.
     */
    private void setupForumSelectors() {
        if ((forumItems != null && forumItems.size() > 0) || forumId >= 0) {
            if (forumId < 0)
                forumId = forumItems.get(0).fid;
            // With only a forum id, an empty list is used, so the loop below runs zero times: the
            // forum dialog has no entries and no ForumTypeTask is started.
            if (forumItems == null)
                forumItems = new ArrayList<ForumItem>();
            final String[] forumNames = new String[forumItems.size()];
            for (int i = 0; i < forumItems.size(); i++) {
                ForumItem item = forumItems.get(i);
                forumNames[i] = item.name;
                // The type load starts only for the list entry whose fid matches forumId, and that
                // entry's name becomes the label.
                if (item.fid == forumId) {
                    forumTypeView.setText(item.name);
                    new ForumTypeTask(forumId).execute();
                }
            }

            forumTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showListDialog(activity, forumNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes forumItems in the same order as forumNames, since both
                            // come from the same list.
                            int selectedFid = forumItems.get(which).fid;

                            // Picking the current forum does nothing; a different one resets both
                            // labels and starts a new ForumTypeTask, whose result then sets the
                            // type and sort ids.
                            if (forumId != selectedFid) {
                                forumId = selectedFid;
                                forumTypeView.setText(forumItems.get(which).name);

                                threadTypeView.setText("无");
                                threadSortView.setText("无");
                                new ForumTypeTask(forumId).execute();
                            }
                        }
                    });
                }
            });

            threadTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only after ForumTypeTask has stored a non-empty map.
                    if (threadTypes == null)
                        return;
                    Set<String> keys = threadTypes.keySet();
                    if (keys == null || keys.size() <= 0)
                        return;
                    // ids and names are filled in the same key order, so the chosen index maps a
                    // shown name back to its key, which Integer.valueOf parses as the type id.
                    final String[] ids = new String[keys.size()];
                    final String[] names = new String[keys.size()];
                    Iterator<String> it = keys.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        String id = it.next();
                        ids[index] = id;
                        names[index] = threadTypes.get(id);
                        index++;
                    }
                    DialogUtils.showListDialog(activity, names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            threadTypeView.setText(names[which]);
                            threadTypeId = Integer.valueOf(ids[which]);
                        }
                    });
                }
            });

            threadSortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the type selector, but reads threadSorts and sets threadSortId.
                    if (threadSorts == null)
                        return;
                    Set<String> keys = threadSorts.keySet();
                    if (keys == null || keys.size() <= 0)
                        return;
                    final String[] ids = new String[keys.size()];
                    final String[] names = new String[keys.size()];
                    Iterator<String> it = keys.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        String id = it.next();
                        ids[index] = id;
                        names[index] = threadSorts.get(id);
                        index++;
                    }
                    DialogUtils.showListDialog(activity, names, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            threadSortView.setText(names[which]);
                            threadSortId = Integer.valueOf(ids[which]);
                        }
                    });
                }
            });
        } else {
            // With neither a list nor a forum id there is no forum to post into, so the screen
            // closes.
            activity.finish();
        }
    }

    /**
     * Main-thread receiver for loadForumData: what 200 carries the forum response and what 201
     * carries an error message.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    GameForum forum = (GameForum) msg.obj;

                    // Copies three fields of the response into the shared API config before the
                    // list is built.
                    ForumConfig2 config = ForumApi.getInstance().getConfig();
                    config.setForumName(forum.uc_api);
                    config.setTitle(forum.formhash);
                    config.setBaseUrl(forum.member_uid);

                    forumItems = new ArrayList<ForumItem>();

                    // Entries with a non-empty redirect are left out, so only forums without a
                    // redirect are offered.
                    for (ForumsItem item : forum.forumlist) {
                        if (TextUtils.isEmpty(item.redirect))
                            forumItems.add(item);
                    }

                    // Builds the selectors from the fresh list, keeping the forumId from the "fid"
                    // extra or defaulting to the first forum.
                    setupForumSelectors();
                }
                break;
                case 201: {
                    DialogUtils.showAlert(new DialogUtils.AlertBuilder(activity)
                            .setMessage(msg.obj.toString())
                            .setPositiveText("确定"));
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the forum list on a plain thread, since network calls cannot run on the Android main
     * thread, and hands the result or error to resultHandler.
     */
    private void loadForumData() {
        new Thread() {
            public void run() {
                try {
                    GameForum forum = ForumRequests.getGameForum();
                    Message msg = resultHandler.obtainMessage(200);
                    msg.obj = forum;
                    resultHandler.sendMessage(msg);
                } catch (ForumException e) {
                    Message msg = resultHandler.obtainMessage(201);
                    msg.obj = e.message;
                    resultHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Starts the send chain unless one is already running. On the first send postInfo is fetched,
     * and PostInfoTask's callback then follows the same branch below. With postInfo present, a
     * false return from uploadImages means nothing needs uploading, so verification or submission
     * starts here; otherwise the last upload thread continues the chain.
     */
    private void submitPost() {
        if (submitting) return;

        loadingDialog.show();
        submitting = true;

        if (postInfo == null) {
            new PostInfoTask().execute();
        } else {
            if (!uploadImages()) {
                // A "1" in either check flag means verification is needed; the loading dialog
                // closes before the verify dialog, and its confirm callback reopens it.
                if ("1".equals(postInfo.seccodecheck) || "1".equals(postInfo.secqaacheck)) {
                    dismissLoading();
                    new SeccodeTask("post").execute();
                } else {
                    new PostSubmitTask().execute();
                }
            }
        }
    }

    /**
     * Ends the running state; each path that stops the chain, whether it worked or not, comes
     * through here so the user can send again.
     */
    private void dismissLoading() {
        loadingDialog.dismiss();
        submitting = false;
    }

    // Returns true when uploads were started; the post is sent once they finish.
    private boolean uploadImages() {
        // When every path already has an attachment id, nothing starts and the caller proceeds
        // straight to verification or submission.
        if (allImagesUploaded())
            return false;

        final int count = imagePaths.size();
        // The screen size bounds the decode, so large photos are scaled down before compression.
        final int width = ScreenUtils.getScreenWidth(activity);
        final int height = ScreenUtils.getScreenHeight(activity);

        final ArrayList<String> pendingPaths;
        // Rebuilds the in-flight list under its lock: only paths without a positive id are queued,
        // so images uploaded on an earlier attempt are not sent again. A copy is handed to the
        // worker so later removals from the shared list do not shift its loop.
        synchronized (uploadingPaths) {
            uploadingPaths.clear();
            for (int i = 0; i < count; i++) {
                String path = imagePaths.get(i);
                if (uploadedImages.containsKey(path) && uploadedImages.get(path) > 0) {
                    continue;
                }
                uploadingPaths.add(path);
            }
            pendingPaths = new ArrayList<String>(uploadingPaths);
        }

        // One worker decodes and compresses the images in order, then starts a separate thread per
        // upload, so decoding is sequential while the uploads overlap.
        new Thread() {
            public void run() {
                for (int i = 0; i < pendingPaths.size(); i++) {
                    final String imagePath = pendingPaths.get(i);

                    ImageSize imageSize = new ImageSize(width, height);
                    Bitmap imageBitmap = ImageLoader.getInstance().loadImageSync(imagePath, imageSize);
                    // Asks BitmapUtils for a result of about 100 * 1024 = 102400 bytes before it
                    // is turned into a stream for the request.
                    Bitmap compressedBitmap = BitmapUtils.compressToSize(imageBitmap, 100 * 1024);
                    InputStream stream = BitmapUtils.toInputStream(compressedBitmap);

                    final ForumRequests.UploadImage upload = new ForumRequests.UploadImage();
                    upload.url = "Filedata";
                    upload.fileName = new File(imagePath.replace("file://", "")).getName();
                    upload.contentType = URLConnection.guessContentTypeFromName(upload.fileName);
                    upload.stream = stream;

                    compressedBitmap.recycle();

                    new Thread() {
                        public void run() {
                            try {
                                // Uploads with the current forum id and postInfo's upload hash and
                                // returns the attachment id stored below.
                                int attachId = ForumRequests.uploadImage(upload, forumId, postInfo.allowperm.uploadhash);
                                // The id is recorded under the list lock, and only the thread that
                                // finds the list empty while still submitting moves on. With three
                                // images, the first two to finish see a path still pending and
                                // stop; the third finds the list empty and continues.
                                synchronized (uploadingPaths) {
                                    uploadingPaths.remove(imagePath);
                                    uploadedImages.put(imagePath, attachId);
                                    if (submitting && isUploadFinished()) {
                                        // This is false when an earlier upload failed, since that
                                        // path was removed without an id, so an error is shown
                                        // instead of posting.
                                        if (allImagesUploaded()) {
                                            if ("1".equals(postInfo.seccodecheck) || "1".equals(postInfo.secqaacheck)) {
                                                dismissLoading();
                                                new SeccodeTask("post").execute();
                                            } else {
                                                new PostSubmitTask().execute();
                                            }
                                        } else {
                                            Message msg = uiHandler.obtainMessage();
                                            msg.obj = "上传图片失败，请稍后重试。";
                                            uiHandler.sendMessage(msg);
                                        }
                                    }
                                }
                            } catch (ForumException e) {
                                // A failed path is removed without an id, so allImagesUploaded
                                // stays false and the next send queues it again.
                                synchronized (uploadingPaths) {
                                    uploadingPaths.remove(imagePath);
                                }
                                // The message goes through uiHandler, which shows it only once no
                                // uploads remain.
                                if (submitting) {
                                    Message msg = uiHandler.obtainMessage();
                                    msg.obj = e.message;
                                    uiHandler.sendMessage(msg);
                                }
                            }
                        }
                    }.start();
                }
            }
        }.start();

        return true;
    }

    /**
     * True when no upload is in flight; upload threads read it under the lock, uiHandler reads it
     * without.
     */
    private boolean isUploadFinished() {
        return uploadingPaths == null || uploadingPaths.size() <= 0;
    }

    /**
     * True only when each current path has an id in uploadedImages that is not negative; a null or
     * empty list counts as fully uploaded.
     */
    private boolean allImagesUploaded() {
        if (imagePaths != null) {
            for (int i = 0; i < imagePaths.size(); i++) {
                String path = imagePaths.get(i);
                if (!uploadedImages.containsKey(path) || uploadedImages.get(path) < 0)
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (data != null) {
                    ArrayList<String> pics = data.getStringArrayListExtra("selected");
                    if (pics != null) {
                        int count = pics.size();
                        for (int i = 0; i < count; i++)
                            imagePaths.add("file://" + pics.get(i));
                        imageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1: {
                if (data != null) {
                    ArrayList<String> pics = data.getStringArrayListExtra("pics");
                    // Only a change in count is taken as an edit, so a returned list of the same
                    // size leaves imagePaths as it was.
                    if (pics != null && pics.size() != imagePaths.size()) {
                        imagePaths.clear();
                        imagePaths.addAll(pics);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void applyStatusBar(Bundle savedInstanceState) {
        super.applyStatusBar(savedInstanceState);

        Intent intent = activity.getIntent();
        if (intent == null) {
            activity.finish();
            return;
        }

        postType = intent.getIntExtra("type", -1);
        title = intent.getStringExtra("title");
        body = intent.getStringExtra("body");
        if (postType < 0) {
            activity.finish();
        } else {
            // The layout is set only for a valid type, so the views looked up below exist.
            activity.setContentView(RIdentifier.layout.forum_sdk__post);

            KeyboardHeightGetterLayout viewRoot = (KeyboardHeightGetterLayout)activity.findViewById(RIdentifier.id.forum_sdk__post_root);

            titleEdit = (EditText) activity.findViewById(RIdentifier.id.forum_sdk__post_title);
            if (title != null)
                titleEdit.setText(title);
            forumTypeView = (TextView) activity.findViewById(RIdentifier.id.forum_sdk__post_forum_type);
            threadTypeView = (TextView) activity.findViewById(RIdentifier.id.forum_sdk__post_thread_type);
            threadSortView = (TextView) activity.findViewById(RIdentifier.id.forum_sdk__post_thread_sort);
            messageEdit = (EditText) activity.findViewById(RIdentifier.id.forum_sdk__post_message);
            emojiIconLayout = (LinearLayout) activity.findViewById(RIdentifier.id.forum_sdk__ll);

            if (body != null)
                messageEdit.setText(body);

            // Tapping the message field hides the rich panel and switches back to resize mode so
            // the keyboard pushes the layout up; the picture and emoji buttons switch to pan mode.
            messageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    richPanel.setVisibility(View.GONE);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });

            String hint = intent.getStringExtra("hint");
            // Falls back to a default hint when the extra is missing or empty.
            messageEdit.setHint(TextUtils.isEmpty(hint) ? "回帖" : hint);

            View titleLayout = activity.findViewById(RIdentifier.id.forum_sdk__post_title_layout);
            View typeLayout = activity.findViewById(RIdentifier.id.forum_sdk__post_type_layout);

            // Types 0 and 1 hide the title and type rows and need a "thread" extra, and type 1
            // also reads the floor id. Type 2 uses the passed "fid" and forum list at once. Type 3
            // logs in first, and its forum list arrives through onLoginSuccess, loadForumData and
            // resultHandler.
            switch (postType) {
                case 0:
                case 1:
                    titleLayout.setVisibility(View.GONE);
                    typeLayout.setVisibility(View.GONE);

                    thread = intent.getParcelableExtra("thread");
                    // Without a thread there is nothing to reply to; returning here skips binding
                    // the rest of the views.
                    if (thread == null) {
                        activity.finish();
                        return;
                    }

                    if (postType == 1) {
                        replyPid = intent.getIntExtra("pid", -1);
                    }
                    break;
                case 2:
                    titleLayout.setVisibility(View.VISIBLE);
                    typeLayout.setVisibility(View.VISIBLE);

                    // A missing "fid" gives -1, which setupForumSelectors replaces with the first
                    // forum's id.
                    forumId = intent.getIntExtra("fid", -1);
                    forumItems = intent.getParcelableArrayListExtra("forum_list");

                    setupForumSelectors();

                    break;
                case 3:
                    titleLayout.setVisibility(View.VISIBLE);
                    typeLayout.setVisibility(View.VISIBLE);
                    forumId = intent.getIntExtra("fid", -1);
                    login();
                    break;
                default:
                    break;
            }

            // emojiIconLayout was bound above, which the EmojiPagerAdapter constructor needs
            // through initEmojiIcons.
            richPanel = activity.findViewById(RIdentifier.id.forum_sdk__rich);
            emojiPager = (ViewPager) activity.findViewById(RIdentifier.id.forum_sdk__emoji_viewpager);
            emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int position) {
                    highlightEmojiPage(position);
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
            // Starts with a zero grid size, so getCount is zero and no pages show until
            // adjustRichPanelHeight passes real dimensions.
            emojiAdapter = new EmojiPagerAdapter(0, 0);
            emojiPager.setAdapter(emojiAdapter);

            imageGrid = (GridView) activity.findViewById(RIdentifier.id.forum_sdk__img);
            imageAdapter = new ImageGridAdapter();
            imageGrid.setAdapter(imageAdapter);

            // When the root layout reports a height, the panel is sized to it and hidden, so the
            // rich panel starts closed.
            viewRoot.setOnResizeListener(new KeyboardHeightGetterLayout.OnResizeListener() {
                public void onHeightChanged(int size) {
                    adjustRichPanelHeight(size);

                    richPanel.setVisibility(View.GONE);
                }
            });

            // The picture button opens the panel with the image grid and hides the page icons,
            // emoji pager and keyboard.
            activity.findViewById(RIdentifier.id.forum_sdk__post_pic).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    emojiIconLayout.setVisibility(View.GONE);
                    richPanel.setVisibility(View.VISIBLE);
                    imageGrid.setVisibility(View.VISIBLE);
                    emojiPager.setVisibility(View.GONE);

                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    KeyboardUtil.hideKeyboard(activity, view.getWindowToken());
                }
            });

            // The emoji button opens the same panel with the emoji pager and page icons and hides
            // the image grid.
            activity.findViewById(RIdentifier.id.forum_sdk__post_emoji).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    emojiIconLayout.setVisibility(View.VISIBLE);
                    richPanel.setVisibility(View.VISIBLE);
                    emojiPager.setVisibility(View.VISIBLE);
                    imageGrid.setVisibility(View.GONE);

                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    KeyboardUtil.hideKeyboard(activity, v.getWindowToken());
                }
            });

            setTitle("发表帖子");

            // Created last; submitPost relies on it.
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage("发送中，请稍后……");
        }
    }

    @Override
    protected void onLoginFailed(String message) {
        activity.finish();
    }

    @Override
    protected void onShowError(String message) {
        DialogUtils.showAlert(new DialogUtils.AlertBuilder(activity)
                .setMessage(message)
                .setPositiveText("确定"));
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open rich panel and only otherwise falls through to the base
        // handling; richPanel must already be bound by applyStatusBar.
        boolean handled;
        if (richPanel.getVisibility() == View.VISIBLE) {
            richPanel.setVisibility(View.GONE);
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    @Override
    public boolean showsMenu() {
        boolean menuShown;

        if (!inflateMenu(RIdentifier.layout.forum_sdk__actionbar_menu_textview)) {
            menuShown = false;
        } else {
            TextView menu = (TextView) activity.findViewById(RIdentifier.id.netease_mpay__actionbar_manage);
            menu.setText("发表");
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean valid = true;
                    switch (postType) {
                        case 0:
                        case 1:
                            valid = !TextUtils.isEmpty(messageEdit.getEditableText().toString().trim());
                            if (!valid) {
                                DialogUtils.showAlert(activity, "内容不能为空。", "确定", null, null);
                            }
                            break;
                        case 2:
                        case 3:
                            valid = !TextUtils.isEmpty(titleEdit.getEditableText().toString().trim());
                            if (!valid) {
                                DialogUtils.showAlert(activity, "标题不能为空。", "确定", null, null);
                            }
                            break;
                        default:
                            break;
                    }
                    if (valid) {
                        submitPost();
                    }
                }
            });

            menuShown = true;
        }
        return menuShown;
    }

    @Override
    public boolean onBackClick() {
        activity.finish();
        return true;
    }

    @Override
    protected void onLoginSuccess() {
        loadForumData();
    }

    @Override
    protected void onDialogDismissed() {
        loadForumData();
    }

    /**
     * Shows thumbnails of imagePaths followed by an add cell; tapping a thumbnail opens the pager,
     * tapping the add cell opens the picker.
     */
    class ImageGridAdapter extends BaseAdapter {
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(RIdentifier.drawable.forum_sdk__picselector_empty_photo)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        public int getCount() {
            // Caps the grid at nine cells: 3 images give 4 cells, 8 give 9, and 9 give 9 with no
            // add cell, since position 8 then still shows an image.
            return Math.min(9, imagePaths.size() + 1);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inf = LayoutInflater.from(activity);
            // Inflates a new cell each time rather than reusing convertView.
            View inflateView = inf.inflate(RIdentifier.layout.forum_sdk__adapter_image, parent, false);
            ImageView imageView = (ImageView) inflateView.findViewById(RIdentifier.id.forum_sdk__adapter_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (position < imagePaths.size()) {
                ImageLoader.getInstance().displayImage(imagePaths.get(position), imageView, displayOptions);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Opens the pager in edit mode at this image with request code 1, handled
                        // by onActivityResult case 1.
                        bundle.putStringArrayList("image_urls", imagePaths);
                        bundle.putInt("current_index", position);
                        bundle.putBoolean("edit", true);
                        Intent intent = ForumSDKActivity.createIntent(activity, "image_pager", bundle);
                        activity.startActivityForResult(intent, 1);
                    }
                });
            } else {
                imageView.setImageResource(RIdentifier.drawable.forum_sdk__post_add_pic);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Asks the picker for only the slots left, so 3 chosen images allow up to
                        // 6 more; the result comes back as request code 0.
                        bundle.putInt("count", 9 - imagePaths.size());
                        Intent intent = ForumSDKActivity.createIntent(activity, "picture", bundle);
                        activity.startActivityForResult(intent, 0);
                    }
                });
            }

            return inflateView;
        }
    }

    /**
     * Pages the emoji drawables into grids of columns by rows cells, with a partial last page;
     * tapping a cell writes that emoji's code into messageEdit.
     */
    class EmojiPagerAdapter extends PagerAdapter {
        class EmojiItem {
            int resourceId;
            String code;

            public EmojiItem(int resourceId, String code) {
                this.resourceId = resourceId;
                this.code = code;
            }
        }

        private List<EmojiItem> emojis;

        /**
         * Side of a cell in pixels, replaced in loadEmojiResources by three times the width of the
         * first emoji drawable and used for both columns and rows.
         */
        private int cellWidth = 128;
        private int rows;
        private int columns;
        private int itemHeight;
        private int gridWidth;
        private int gridHeight;

        public EmojiPagerAdapter(int gridWidth, int gridHeight) {
            this.gridWidth = gridWidth;
            this.gridHeight = gridHeight;

            // The order matters: loadEmojiResources sets cellWidth before computeGridSize divides
            // by it.
            loadEmojiResources();
            computeGridSize();
            initEmojiIcons();
        }

        private void loadEmojiResources() {
            emojis = new ArrayList<EmojiPagerAdapter.EmojiItem>();

            DecimalFormat format = new DecimalFormat("00");
            String packageName = activity.getPackageName();
            Resources resources = activity.getResources();
            // Looks up drawables for indexes 0 to 178, zero-padded to two digits below 10, so 7
            // gives "07" and 42 gives "42". Missing ids are skipped, and each code is "#" plus the
            // same digits.
            for (int i = 0; i <= 178; i++) {
                String resourceName = String.valueOf(i);
                if (i < 10)
                    resourceName = format.format(i);

                int id = resources.getIdentifier("forum_sdk__emoji_" + resourceName, "drawable", packageName);
                if (id > 0)
                    emojis.add(new EmojiItem(id, "#" + resourceName));
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode reads the first drawable's size without loading pixels; at
            // least one emoji must exist, since entry 0 is read.
            BitmapFactory.decodeResource(activity.getResources(), emojis.get(0).resourceId, options);
            cellWidth = 3 * options.outWidth;
        }

        private void computeGridSize() {
            // With a 96 px cell and a 1080 by 600 grid this gives 11 columns, 6 rows and an item
            // height of 100; when rows is zero, itemHeight keeps its earlier value.
            columns = gridWidth / cellWidth;
            rows = gridHeight / cellWidth;
            if (rows > 0)
                itemHeight = gridHeight / rows;
        }

        public void setGridSize(int width, int height) {
            this.gridWidth = width;
            this.gridHeight = height;

            computeGridSize();
            // Notifies the pager so it asks getCount again with the new page size.
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Rounds up emojis per page: 150 emojis at 66 per page give 2 full pages plus 18 left
            // over, so 3 pages. A page size of zero gives no pages.
            int count = 0;

            int itemCount = columns * rows;
            if (itemCount > 0) {
                int quotient = emojis.size() / itemCount;
                int remainder = emojis.size() % itemCount;
                count = quotient + (remainder == 0 ? 0 : 1);
            }

            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a new GridView added to the container and returned as the page key;
            // destroyItem removes it and isViewFromObject matches by equality.
            GridView grid = new GridView(activity);
            grid.setNumColumns(columns);
            grid.setGravity(Gravity.CENTER);
            grid.setSelector(RIdentifier.drawable.forum_sdk__listview_item_bg);
            grid.setVerticalScrollBarEnabled(false);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // Without a cursor the selection can be -1, so it is clamped to 0; min and max
                    // handle a backward selection, so selected text is replaced by the code and an
                    // empty selection just inserts it.
                    int selectionStart = Math.max(messageEdit.getSelectionStart(), 0);
                    int selectionEnd = Math.max(messageEdit.getSelectionEnd(), 0);

                    String text = ((EmojiItem) parent.getAdapter().getItem(position1)).code;
                    messageEdit.getText().replace(Math.min(selectionStart, selectionEnd),
                            Math.max(selectionStart, selectionEnd), text, 0, text.length());
                }
            });
            grid.setAdapter(new BaseAdapter() {
                // Maps a page-local index to a list index: with 66 per page, index 5 on page 2 is
                // entry 137.
                public EmojiItem getEmojiItem(int index) {
                    int itemCount = columns * rows;
                    return emojis.get(itemCount * position + index);
                }

                @Override
                public int getCount() {
                    int itemCount = columns * rows;
                    int size = itemCount;
                    // The last page shows only the remainder, 18 for 150 emojis at 66 per page;
                    // when the count divides evenly, the last page is full.
                    if (position == EmojiPagerAdapter.this.getCount() - 1) {
                        int remainder = emojis.size() % itemCount;
                        size = remainder > 0 ? remainder : itemCount;
                    }
                    return size;
                }

                @Override
                public Object getItem(int position) {
                    return getEmojiItem(position);
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int index, View convertView, ViewGroup parent) {
                    LayoutInflater inf = LayoutInflater.from(activity);
                    View inflateView = inf.inflate(RIdentifier.layout.forum_sdk__adapter_image, parent, false);
                    ImageView imgView = (ImageView) inflateView.findViewById(RIdentifier.id.forum_sdk__adapter_img);

                    ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
                    // Sets each cell's height to itemHeight so the rows fill the panel height.
                    layoutParams.height = itemHeight;

                    EmojiItem item = getEmojiItem(index);
                    imgView.setImageResource(item.resourceId);
                    return inflateView;
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Holds one fetched challenge: its hash, question text, image bytes and the two cookies later
     * handed to PostSubmitTask.
     */
    class SeccodeHolder {
        public String hash;
        public String question;
        public byte[] imageData;

        public NameValue qaCookie;
        public NameValue seccodeCookie;
    }

    /**
     * Fetches a verification challenge of the given kind in the background and shows the verify
     * dialog. Confirm starts PostSubmitTask with the answers, tapping the image fetches a new
     * challenge, and cancel ends the chain.
     */
    class SeccodeTask extends AsyncTask<Void, Void, ResultWrapper.Result2<SeccodeHolder>> {
        private String type;

        public SeccodeTask(String type) {
            this.type = type;
        }

        protected ResultWrapper.Result2<SeccodeHolder> fetchSeccode(Void... voids) {
            ResultWrapper.Result2<SeccodeHolder> data;
            try {
                SeccodeHolder holder = new SeccodeHolder();
                SecureItem secureItem = ForumRequests.getSecureItem(type);

                holder.qaCookie = secureItem.secqaaCookie;

                // The image is fetched only when seccode is non-empty; otherwise imageData and
                // seccodeCookie stay null and only the question is shown.
                if (secureItem.seccode != null && !secureItem.seccode.isEmpty()) {
                    SeccodeImage seccodeImage = ForumRequests.getSeccodeImage(secureItem.sechash);

                    holder.imageData = seccodeImage.image_datas;
                    holder.seccodeCookie = seccodeImage.seccodeCookie;
                }

                holder.hash = secureItem.sechash;
                holder.question = secureItem.secqaa;

                data = new ResultWrapper.Result2<SeccodeHolder>().withData(holder);
            } catch (ForumException e) {
                data = new ResultWrapper.Result2<SeccodeHolder>().withError(e.message);
            }

            return data;
        }

        protected void onSeccodeLoaded(final ResultWrapper.Result2<SeccodeHolder> result) {
            super.onPostExecute(result);

            if (result.success) {
                DialogUtils.showVerifyDialog(activity, result.data.imageData, result.data.question, new DialogUtils.VerifyCallback() {
                    @Override
                    public void onImageClick(AlertDialog dialog) {
                        dialog.dismiss();
                        // Tapping the image discards this dialog and fetches a fresh challenge.
                        new SeccodeTask("post").execute();
                    }

                    @Override
                    public void onConfirm(AlertDialog dialog, String seccode, String secqa) {
                        dialog.dismiss();
                        // Re-enters the running state, since dismissLoading cleared it before the
                        // dialog opened.
                        loadingDialog.show();
                        submitting = true;
                        new PostSubmitTask(seccode, secqa, result.data.hash, result.data.qaCookie, result.data.seccodeCookie).execute();
                    }

                    @Override
                    public void onCancel(AlertDialog alertDialog) {
                        dismissLoading();
                    }
                });
            } else {
                // On a fetch failure only the error is shown; submitting was already cleared
                // before this task started.
                DialogUtils.showAlert(activity, result.error, "确定", null, null);
            }
        }

        @Override
        protected ResultWrapper.Result2<SeccodeHolder> doInBackground(Void... voids) {
            return fetchSeccode(voids);
        }

        @Override
        protected void onPostExecute(ResultWrapper.Result2<SeccodeHolder> result) {
            onSeccodeLoaded(result);
        }
    }

    /**
     * Sends the post in the background; the no-argument constructor leaves the verification fields
     * null for forums that need no verification.
     */
    class PostSubmitTask extends AsyncTask<Void, Void, ResultWrapper.Result2<Boolean>> {
        private String seccode;
        private String secqa;
        private String seccodeHash;
        /**
         * listener receives the question cookie and secondListener the image cookie, in the order
         * SeccodeTask passes them.
         */
        public NameValue listener;
        public NameValue secondListener;

        public PostSubmitTask() {
        }

        public PostSubmitTask(String seccode, String secqa, String seccodeHash, NameValue listener, NameValue secondListener) {
            this.seccode = seccode;
            this.secqa = secqa;
            this.seccodeHash = seccodeHash;
            this.listener = listener;
            this.secondListener = secondListener;
        }

        protected ResultWrapper.Result2<Boolean> doSubmit(Void... voids) {
            ResultWrapper.Result2<Boolean> result = null;
            try {
                int[] imageIds = null;
                // Builds attachment ids in imagePaths order; each path needs an entry in
                // uploadedImages, as a missing one cannot unbox, and each caller reaches this only
                // after allImagesUploaded held.
                if (imagePaths != null && imagePaths.size() > 0) {
                    imageIds = new int[imagePaths.size()];
                    for (int i = 0; i < imageIds.length; i++)
                        imageIds[i] = uploadedImages.get(imagePaths.get(i));
                }
                String message = messageEdit.getEditableText().toString().trim();
                // Type 0 posts a plain reply, type 1 first loads the floor and passes its notice
                // fields along with the reply, and types 2 and 3 post a new thread with the chosen
                // type and sort ids, which are -1 when none.
                switch (postType) {
                    case 0:
                        boolean succeeded = ForumRequests.replyPostBasic(forumId, thread.thread.tid, message, imageIds, seccode, secqa, seccodeHash, listener, secondListener);
                        result = (ResultWrapper.Result2) new ResultWrapper.Result2<Boolean>().withData(succeeded);
                        break;
                    case 1:
                        Floor floor = ForumRequests.getFloor(forumId, thread.thread.tid, replyPid, seccode, secqa, seccodeHash, listener, secondListener);
                        // A missing floor is reported as an error without trying the reply.
                        if (floor == null) {
                            result = new ResultWrapper.Result2().withError("获取回复楼层信息失败，请稍后重试。");
                        } else {
                            succeeded = ForumRequests.replyPost(forumId, thread.thread.tid, message, imageIds, replyPid,
                                    floor.noticeauthor, floor.noticeauthormsg, floor.noticetrimstr, seccode, secqa, seccodeHash, listener, secondListener);
                            result = (ResultWrapper.Result2) new ResultWrapper.Result2<Boolean>().withData(succeeded);
                        }
                        break;
                    case 2:
                    case 3:
                        String subject = titleEdit.getEditableText().toString().trim();

                        newTid = ForumRequests.postNewThread(forumId, subject, message, imageIds,
                                threadTypeId, threadSortId, seccode, secqa, seccodeHash, listener, secondListener);
                        // A new thread counts as sent whenever no exception was thrown; its id is
                        // kept in newTid.
                        result = (ResultWrapper.Result2) new ResultWrapper.Result2<Boolean>().withData(true);
                        break;
                    default:
                        break;
                }
            } catch (ForumException e) {
                result = new ResultWrapper.Result2().withError(e.message);
            }
            // An unknown postType leaves result null, which is turned into a generic error here.
            if (result == null)
                result = new ResultWrapper.Result2().withError("未知异常，请稍后重试。");
            return result;
        }

        protected void handleSubmitResult(ResultWrapper.Result2<Boolean> result) {
            // The chain ends here whatever the outcome.
            dismissLoading();
            if (result.success) {
                if (result.data) {
                    // Type 3 closes this screen and opens the new thread; other types return
                    // RESULT_OK to the launcher.
                    if (postType == 3) {
                        activity.finish();

                        Bundle bundle = new Bundle();
                        bundle.putInt("tid", newTid);
                        Intent intent = ForumSDKActivity.createIntent(activity, "thread_detail", bundle);
                        activity.startActivity(intent);
                    } else {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else {
                    DialogUtils.showAlert(activity, "发帖失败，请稍后重试。", "确定", null, null);
                }
            } else {
                DialogUtils.showAlert(activity, result.error, "确定", null, null);
            }
        }

        @Override
        protected ResultWrapper.Result2<Boolean> doInBackground(Void... voids) {
            return doSubmit(voids);
        }

        @Override
        protected void onPostExecute(ResultWrapper.Result2<Boolean> result) {
            handleSubmitResult(result);
        }
    }

    /**
     * Loads details of one forum to get its thread types and sorts, then presets the selectors.
     */
    class ForumTypeTask extends AsyncTask<Void, Void, ResultWrapper.Result2<Forum>> {
        /**
         * Copy of the forum id at start time, compared with the page's current id when the result
         * arrives.
         */
        private int forumId;

        public ForumTypeTask(int forumId) {
            this.forumId = forumId;
        }

        protected ResultWrapper.Result2<Forum> fetchForumTypes(Void... voids) {
            ResultWrapper.Result2<Forum> data;
            try {
                Forum forum = ForumRequests.getForum(forumId, 1, 1, null);
                data = new ResultWrapper.Result2<Forum>().withData(forum);
            } catch (ForumException e) {
                data = new ResultWrapper.Result2<Forum>().withError(e.message);
            }
            return data;
        }

        protected void onForumTypesLoaded(ResultWrapper.Result2<Forum> result) {
            super.onPostExecute(result);

            // A result for a forum the user has since left is dropped without touching the
            // selectors.
            if (forumId != PostPage.this.forumId)
                return;

            // Type and sort state is cleared first, so a failed result leaves the
            // selectors showing "无" with no id.
            threadTypes = null;
            threadTypeId = -1;
            threadSorts = null;
            threadSortId = -1;

            // Only apply the result if it belongs to the currently selected forum.
            if (result.success && result.data.forum.fid == PostPage.this.forumId) {
                if (result.data != null) {
                    if (result.data.threadtypes != null) {
                        threadTypes = result.data.threadtypes.types;

                        // Preselects the map's first key in iteration order, which for a HashMap
                        // is not the order of insertion.
                        if (threadTypes.size() > 0) {
                            threadTypeId = Integer.valueOf(threadTypes.keySet().iterator().next());
                        }
                    }

                    if (result.data.threadsorts != null) {
                        threadSorts = result.data.threadsorts.types;

                        if (threadSorts.size() > 0) {
                            threadSortId = Integer.valueOf(threadSorts.keySet().iterator().next());
                        }
                    }
                }
            }

            // An id above zero shows its name from the map; -1 or any id of zero or less shows the
            // none label.
            if (threadTypeId > 0)
                threadTypeView.setText(threadTypes.get(String.valueOf(threadTypeId)));
            else
                threadTypeView.setText("无");

            if (threadSortId > 0)
                threadSortView.setText(threadSorts.get(String.valueOf(threadSortId)));
            else
                threadSortView.setText("无");
        }

        @Override
        protected ResultWrapper.Result2<Forum> doInBackground(Void... voids) {
            return fetchForumTypes(voids);
        }

        @Override
        protected void onPostExecute(ResultWrapper.Result2<Forum> result) {
            onForumTypesLoaded(result);
        }
    }

    /**
     * Fetches posting settings for forumId on the first send; on success it continues the chain
     * just as submitPost would.
     */
    class PostInfoTask extends AsyncTask<Void, Void, ResultWrapper.Result2<PostInfomation>> {
        protected ResultWrapper.Result2<PostInfomation> fetchPostInfo(Void... voids) {
            ResultWrapper.Result2<PostInfomation> data;
            try {
                PostInfomation postInfo = ForumRequests.getPostInformation(forumId);
                data = new ResultWrapper.Result2<PostInfomation>().withData(postInfo);
            } catch (ForumException e) {
                data = new ResultWrapper.Result2<PostInfomation>().withError(e.message);
            }
            return data;
        }

        protected void onPostInfoLoaded(ResultWrapper.Result2<PostInfomation> result) {
            super.onPostExecute(result);

            if (result.success) {
                postInfo = result.data;

                // A successful call with no data is treated as a failure and ends the chain.
                if (postInfo == null) {
                    dismissLoading();
                    DialogUtils.showAlert(activity, "获取发帖信息失败，请稍后重试。", "确定", null, null);
                } else {
                    // Continues only if the send is still running.
                    if (submitting) {
                        if (!uploadImages()) {
                            if ("1".equals(postInfo.seccodecheck) || "1".equals(postInfo.secqaacheck)) {
                                dismissLoading();
                                new SeccodeTask("post").execute();
                            } else {
                                new PostSubmitTask().execute();
                            }
                        }
                    }
                }
            } else {
                dismissLoading();
                DialogUtils.showAlert(activity, result.error, "确定", null, null);
            }
        }

        @Override
        protected ResultWrapper.Result2<PostInfomation> doInBackground(Void... voids) {
            return fetchPostInfo(voids);
        }

        @Override
        protected void onPostExecute(ResultWrapper.Result2<PostInfomation> result) {
            onPostInfoLoaded(result);
        }
    }
}
