/*
 * Shows the detail page for one app: name, extra info, an expandable description, screenshots, a
 * download-or-launch button and an inline video player that can go fullscreen. The AppInfo arrives
 * serialized in the starting Intent under Args.APP_INFO; onCreate looks up the views, initUI fills
 * them, and onResume then starts preparing the video surface. Playback is a small state machine
 * held in PlayerState.state, which the surface callback, the MediaPlayer listeners, the click
 * handlers and the lifecycle methods move through the PlaybackState values, mostly via
 * advancePlaybackState. Video views, the MediaPlayer and flags such as fullscreen all live in one
 * PlayerState instance that the inner listeners share. Subclasses can hook downloads and video
 * starts through onDownloadClicked and onPlayVideo, and choose which detail class opens for a
 * linked app through getDetailActivityClass.
 */
package com.netease.ps.gamecenter;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.ps.widget.Alerters;
import com.netease.ps.widget.ImageLoader;
import com.netease.ps.widget.ListAdapting;
import com.netease.ps.widget.Logging;
import com.netease.ps.widget.SwiftTask;
import com.netease.ps.widget.TimeUtils;
import com.netease.ps.widget.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * The suppression covers the touch listeners set in setupVideoSection, which consume or pass on
 * raw touch events without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class GameDetailsActivity extends BaseGameCenterActivity {

    /**
     * Read once from the Intent extras in onCreate and read by nearly every method below; it is
     * also passed back out whole when a screenshot is opened.
     */
    protected DataStructure.AppInfo mAppInfo;
    private Handler handler;
    private ImageLoader imageLoader;
    private Alerters alerters;
    private VerticalScrollView scrollView;
    /**
     * Smaller and larger display dimension in pixels, set by measureScreen, so the layout maths
     * does not depend on the orientation the activity happened to start in.
     */
    private int screenShortSide;
    private int screenLongSide;
    private LinearLayout screenshotLandscapeContainer;
    private ViewPager screenshotLandscapePager;
    private HorizontalScrollView screenshotPortraitScroll;
    private LinearLayout screenshotPortraitContainer;
    private GameDetailsActivity.IconLoadCallback iconLoadCallback;
    private GameDetailsActivity.ScreenshotLoadCallback screenshotCallback;
    /**
     * Pixel size of one screenshot, computed by computeScreenshotSize and used both as the load
     * size for the image loader and as the final view size in ScreenshotLoadCallback.
     */
    private int screenshotHeight;
    private int screenshotWidth;
    /**
     * Set true at the end of initUI; onPostResume, onResume, onPause and onBackPressed skip their
     * work until then, so they never touch views or player state that initUI has not set up.
     */
    private boolean initialized = false;
    /**
     * True between onPostResume and onPause; the fullscreen height poll in syncPlayerHeight stops
     * once it turns false.
     */
    private boolean resumed;
    private View emptyView;

    private PlayerState playerState = new PlayerState();

    /**
     * Shared by the inline and overlay play/pause buttons. From SURFACE_PREPARED it jumps straight
     * to starting the video and hides the overlay; in any other state it restarts the
     * hide-controls timer and lets togglePlayPause decide between advancing, starting or pausing.
     */
    View.OnClickListener videoControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logging.e("current state " + playerState.state);
            if (playerState.state == PlaybackState.SURFACE_PREPARED) {
                playerState.state = PlaybackState.SURFACE_PREPARED_STARTING_VIDEO;
                advancePlaybackState();
                setOverlayVisible(false);
            } else {
                scheduleHideControls();
                togglePlayPause();
            }
        }
    };
    /**
     * Download path: on Wi-Fi it fires the onDownloadClicked hook and opens the statistics URL
     * built around mAppInfo.downloadUrl with an ACTION_VIEW intent; on any other network it first
     * asks for confirmation, and only the positive button repeats the same two steps.
     */
    private View.OnClickListener downloadClickListener = new ViewUtils.OnUnShiveringClickListener() {
        @Override
        protected void onUnShiveringClick(View view) {
            if (Utils.isNetworkWifi(getApplicationContext())) {
                onDownloadClicked(mAppInfo);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ServerApi.getStatisticsUrl(mAppInfo.downloadUrl, GameDetailsActivity.this)));
                startActivity(intent);
            } else {
                alerters.alert(getText(R.string.ntes_ps_gamecenter__download_network_alert),
                        getText(R.string.ntes_ps_gamecenter__download_network_alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDownloadClicked(mAppInfo);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(ServerApi.getStatisticsUrl(mAppInfo.downloadUrl, GameDetailsActivity.this)));
                                startActivity(intent);
                            }
                        },
                        getText(R.string.ntes_ps_gamecenter__download_network_alert_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must carry the AppInfo under Args.APP_INFO; the cast below assumes the
        // serialized object is a DataStructure.AppInfo.
        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.cbg_ntes_activity_game_detail);

        mAppInfo = (DataStructure.AppInfo) bundle.getSerializable(Args.APP_INFO);
        setupToolbar();

        handler = new Handler();
        alerters = new Alerters(this, R.style.NtesPsGameCenter_DialogTheme);
        screenshotLandscapePager = (ViewPager) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape);
        screenshotLandscapeContainer = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_container);
        screenshotPortraitScroll = (HorizontalScrollView) findViewById(R.id.ntes_ps_gamecenter__screenshot_portrait_scroll);
        screenshotPortraitContainer = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_portrait);
        emptyView = findViewById(R.id.empty_view);
        screenshotPortraitScroll.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        scrollView = (VerticalScrollView) findViewById(R.id.ntes_ps_gamecenter__scroll);

        // initUI needs every view looked up above and mAppInfo already set, so it has to run last.
        initUI();
    }

    /**
     * Order matters: the screen must be measured before computeScreenshotSize uses
     * screenShortSide, and bindAppViews creates the imageLoader that setupVideoSection hands to
     * its callbacks. The app is also recorded as visited in Storage each time the page is built.
     */
    protected void initUI() {
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null to setTitle.
        setTitle(mAppInfo.name + "");
        Storage storage = new Storage(this);
        storage.setAppVisited(mAppInfo.packageName);
        emptyView.setVisibility(View.INVISIBLE);
        measureScreen();
        computeScreenshotSize();
        bindAppViews();
        setupVideoSection();
        initialized = true;
    }

    /**
     * Fills the header, chooses the icon source and the screenshot layout, then hands off to
     * setupDescription; the imageLoader built here is the one every later image load in the
     * activity uses.
     */
    private void bindAppViews() {
        ((TextView) findViewById(R.id.ntes_ps_gamecenter__app_name)).setText(Html.fromHtml(mAppInfo.name));
        ((TextView) findViewById(R.id.ntes_ps_gamecenter__app_info_extra)).setText(Html.fromHtml(mAppInfo.extraInfo));
        populateDownloadOrLaunch();

        // When the app ships a bundled icon, its remote URL is mapped to the local asset path so
        // the loader can serve it without a network fetch.
        HashMap<String, String> assetCacheMap = new HashMap<String, String>();
        if (mAppInfo.localIcon != null && !mAppInfo.localIcon.equals("")) {
            assetCacheMap.put(mAppInfo.iconUrl, GameCenterDataManager.getIconAssetPath(mAppInfo.localIcon));
        }
        imageLoader = (ImageLoader) new ImageLoader(this, Const.CacheConfig.REMOTE_CONTENT.path,
                Const.CacheConfig.REMOTE_CONTENT.version, Const.CacheConfig.REMOTE_CONTENT.capacity,
                GameCenterDataManager.sBitmapCache2).setAssetCache(assetCacheMap);

        iconLoadCallback = new IconLoadCallback(imageLoader);
        screenshotCallback = new ScreenshotLoadCallback(imageLoader);

        ImageView icon = (ImageView) findViewById(R.id.ntes_ps_gamecenter__app_icon);
        icon.setTag("app_icon");
        PackageManager pm = getPackageManager();
        // An installed package's own launcher icon is preferred; only when the package is not
        // installed does the NameNotFoundException branch fall back to loading mAppInfo.iconUrl at
        // the detail icon size.
        try {
            icon.setImageDrawable(pm.getPackageInfo(
                    mAppInfo.packageName, 0).applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            imageLoader.loadUrl(icon, mAppInfo.iconUrl,
                    getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__detail_icon_width),
                    getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__detail_icon_height),
                    iconLoadCallback, true, null);
        }

        if (mAppInfo.isLandscape) {
            showLandscapeScreenshots();
        } else {
            showPortraitScreenshots();
        }
        setupDescription();
    }

    /**
     * The collapsed line count comes from a string resource so it can differ per configuration; if
     * that text is not a valid integer the default of 5 is kept.
     */
    private void setupDescription() {
        final ViewGroup container = (ViewGroup) findViewById(R.id.ntes_ps_gamecenter__app_description_container);
        final TextView descriptionView = (TextView) findViewById(R.id.ntes_ps_gamecenter__app_description);
        final TextView moreView = (TextView) findViewById(R.id.ntes_ps_gamecenter__app_description_more);
        ViewUtils.makeTextViewLinkClickable(descriptionView);

        String maxLinesStr = getString(R.string.ntes_ps_gamecenter__details_desc_default_lines);
        int defaultLines = 5;
        try {
            defaultLines = Integer.parseInt(maxLinesStr);
        } catch (NumberFormatException ignored) {
        }
        final int maxLines = defaultLines;
        // The line count is only known after layout, so the More toggle is hidden from a layout
        // listener whenever the text fits within maxLines; longer text keeps the toggle visible.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (descriptionView.getLineCount() <= maxLines) {
                    moreView.setVisibility(View.GONE);
                }
            }
        });

        descriptionView.setText(Html.fromHtml(mAppInfo.desc));
        // Clearing the movement method stops the text view from scrolling internally, so clipped
        // lines simply stay hidden until the toggle expands them.
        descriptionView.setMovementMethod(null);
        descriptionView.setMaxLines(defaultLines);

        moreView.setOnClickListener(new ViewUtils.OnUnShiveringClickListener(200) {
            // 1000 lines stands in for unlimited; both expand and collapse scroll back to the top
            // so the first line is what shows after the switch.
            private final int expandedMaxLines = 1000;
            private boolean collapsed = true;

            @Override
            protected void onUnShiveringClick(View view) {
                if (collapsed) expand();
                else collapse();
            }

            private void expand() {
                descriptionView.setMaxLines(expandedMaxLines);
                moreView.setText(R.string.ntes_ps_gamecenter__app_detail_collapse);
                descriptionView.scrollTo(0, 0);
                collapsed = false;
            }

            private void collapse() {
                descriptionView.setMaxLines(maxLines);
                moreView.setText(R.string.ntes_ps_gamecenter__app_detail_expand);
                descriptionView.scrollTo(0, 0);
                collapsed = true;
            }
        });

        // The visit is reported from here, so it fires once each time the page is built.
        new VisitAnalyticsTask().execute();
    }

    /**
     * Landscape screenshots take the full short side minus both horizontal borders at 16:9; for
     * example a short side of 1080 with a border of 24 gives width 1032 and height (1032*9+8)/16 =
     * 581, the +8 rounding to nearest. Portrait ones are a 9:16 strip whose width is the same span
     * divided by 1.7, so about 1.7 of them fit across: (1032/1.7+0.5) gives 607 and (16*607+4)/9
     * gives 1079.
     */
    private void computeScreenshotSize() {
        Resources resources = getResources();
        int border = resources.getDimensionPixelOffset(R.dimen.ntes_ps_gamecenter__detail_screenshot_padding_horizontal);
        int margin = resources.getDimensionPixelOffset(R.dimen.ntes_ps_gamecenter__detail_screenshot_padding_vertical);
        if (mAppInfo.isLandscape) {
            screenshotWidth = screenShortSide - 2 * border;
            // The pager gets the screenshot height plus a vertical margin on each side.
            screenshotHeight = (screenshotWidth * 9 + 8) / 16;
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    2 * margin + screenshotHeight);
            screenshotLandscapePager.setLayoutParams(params);
        } else {
            screenshotWidth = (int) ((screenShortSide - 2 * border) / 1.7f + 0.5);
            // The portrait strip only adds one margin to the image height.
            screenshotHeight = (16 * screenshotWidth + 4) / 9;
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    margin + screenshotHeight);
            screenshotPortraitScroll.setLayoutParams(params);
        }
    }

    /**
     * Builds a swipeable pager with one inflated page per screenshot, plus a row of dot indicators
     * of the same count; the first dot starts switched on because the pager opens at page 0.
     */
    private void showLandscapeScreenshots() {
        screenshotLandscapeContainer.setVisibility(View.VISIBLE);
        screenshotPortraitScroll.setVisibility(View.GONE);

        screenshotLandscapePager.setAdapter(new ListAdapting.SimplePagerAdapter() {
            @Override
            public View onInstantiateItemImpl(ViewGroup container, int position) {
                View root = View.inflate(GameDetailsActivity.this,
                        R.layout.ntes_ps_gamecenter__app_screenshot_item_landscape, null);
                ImageView imageView = (ImageView) root.findViewById(R.id.ntes_ps_gamecenter__app_screenshot);
                // Pages are created lazily, so each screenshot's preview image is only requested
                // when its page is instantiated.
                final String screenshotUrl = mAppInfo.screenshots.get(position).previewUrl;
                imageLoader.loadUrl(imageView, screenshotUrl, screenshotWidth, screenshotHeight, screenshotCallback);
                imageView.setOnClickListener(new ScreenshotClickListener(position));
                return root;
            }

            @Override
            public int getCount() {
                return mAppInfo.screenshots.size();
            }
        });

        final LinearLayout indicators = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_indicators);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < mAppInfo.screenshots.size(); i++) {
            inflater.inflate(R.layout.ntes_ps_gamecenter__app_screenshot_indicator, indicators);
        }
        ((ImageView) indicators.getChildAt(0).findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_indicator))
                .setImageResource(R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_on);

        screenshotLandscapePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int selected) {
                // Every dot is reset on each selection, not just the old and new one, so the row
                // always has exactly one dot switched on.
                for (int pos = 0; pos < mAppInfo.screenshots.size(); pos++) {
                    int resId = pos == selected
                            ? R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_on
                            : R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_off;
                    ((ImageView) indicators.getChildAt(pos).findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_indicator))
                            .setImageResource(resId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @SuppressLint("InflateParams")
    private void showPortraitScreenshots() {
        screenshotLandscapeContainer.setVisibility(View.GONE);
        screenshotPortraitScroll.setVisibility(View.GONE);

        // Clearing first keeps a second call from appending duplicates.
        screenshotPortraitContainer.removeAllViews();
        for (int i = 0; i < mAppInfo.screenshots.size(); i++) {
            if (i == 0) {
                getLayoutInflater().inflate(R.layout.ntes_ps_gamecenter__app_screenshot_portrait_sep, screenshotPortraitContainer);
            }
            final DataStructure.ScreenshotInfo screenshot = mAppInfo.screenshots.get(i);
            FrameLayout container = (FrameLayout) getLayoutInflater().inflate(R.layout.ntes_ps_gamecenter__app_screenshot_item_portrait, null);
            ImageView image = (ImageView) container.findViewById(R.id.ntes_ps_gamecenter__app_screenshot);
            image.setOnClickListener(new ScreenshotClickListener(i));
            final String imageUrl = screenshot.previewUrl;
            imageLoader.loadUrl(image, imageUrl, screenshotWidth, screenshotHeight, screenshotCallback);
            screenshotPortraitContainer.addView(container);
            getLayoutInflater().inflate(R.layout.ntes_ps_gamecenter__app_screenshot_portrait_sep, screenshotPortraitContainer);
        }
    }

    /**
     * Metrics come from the default display, so the values follow whatever orientation the window
     * has at the time of the call.
     */
    private void measureScreen() {
        DisplayMetrics screen = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screen);
        screenShortSide = Math.min(screen.widthPixels, screen.heightPixels);
        screenLongSide = Math.max(screen.widthPixels, screen.heightPixels);
    }

    /**
     * Sets the button to launch when the package is installed and to download when it is not; it
     * is run again from onPostResume so the label follows an install or removal done while the
     * activity was in the background.
     */
    protected void populateDownloadOrLaunch() {
        final PackageManager packageManager = getPackageManager();
        TextView download = (TextView) findViewById(R.id.ntes_ps_gamecenter__app_download);
        Resources resources = getResources();

        try {
            packageManager.getPackageInfo(mAppInfo.packageName, 0);
            download.setText(resources.getString(R.string.ntes_ps_gamecenter__app_installed_launch));
            download.setBackgroundResource(R.drawable.ntes_ps_gamecenter__stroke_bg);
            download.setTextColor(getResources().getColor(R.color.gamebox_color_text_color));
            download.setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
                @Override
                protected void onUnShiveringClick(View view) {
                    Intent intent = packageManager.getLaunchIntentForPackage(mAppInfo.packageName);
                    // Launching only happens when the package exposes a launch intent that
                    // resolves to an activity; otherwise the tap does nothing.
                    if (intent != null && intent.resolveActivity(packageManager) != null) {
                        startActivity(intent);
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            download.setBackgroundResource(R.drawable.ntes_ps_gamecenter__stroke_bg);
            download.setTextColor(getResources().getColor(R.color.gamebox_color_text_color));
            download.setText("下载");
            download.setOnClickListener(downloadClickListener);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Before initUI has run the download button has not been set up, so the refresh is skipped
        // on the very first resume.
        if (initialized) {
            populateDownloadOrLaunch();
        }
        resumed = true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Collects the video views into playerState, sizes the inline player to the screen's short
     * side at the configured video aspect ratio, and wires every playback control. With no videos
     * the whole block is hidden and none of the listeners are installed.
     */
    private void setupVideoSection() {
        playerState.blockContainer = (FrameLayout) findViewById(
                R.id.ntes_ps_gamecenter__video_block_container);
        playerState.videoContainer = (FrameLayout) findViewById(
                R.id.ntes_ps_gamecenter__video_container);
        playerState.surfaceView = (SurfaceView) findViewById(
                R.id.ntes_ps_gamecenter__video);
        playerState.coverBackground = findViewById(
                R.id.ntes_ps_gamecenter__video_background);
        playerState.pagerContainer = findViewById(
                R.id.ntes_ps_gamecenter__video_pager_container);
        playerState.videoPager = (InterceptableViewPager) findViewById(
                R.id.ntes_ps_gamecenter__video_pager);
        playerState.pageIndicator = (CirclePageIndicator) findViewById(
                R.id.ntes_ps_gamecenter__indicator);
        playerState.coverCallback = new LoadingPlaceholderCallback(imageLoader);

        playerState.controlsView = findViewById(
                R.id.ntes_ps_gamecenter__video_control);
        playerState.playPauseButton = (ImageView) findViewById(
                R.id.ntes_ps_gamecenter__video_play_pause);
        playerState.progressBar = (ProgressBar) findViewById(
                R.id.ntes_ps_gamecenter__video_progress);
        playerState.progressSeeker = findViewById(
                R.id.ntes_ps_gamecenter__video_progress_seeker);
        playerState.fullscreenButton = (ImageView) findViewById(
                R.id.ntes_ps_gamecenter__video_fullscreen);
        playerState.previousButton = findViewById(
                R.id.ntes_ps_gamecenter__video_previous);
        playerState.nextButton = findViewById(R.id.ntes_ps_gamecenter__video_next);
        playerState.controlBarPlaceholder = findViewById(
                R.id.ntes_ps_gamecenter__video_control_bar_placeholder);
        playerState.timeLeftView = (TextView) findViewById(
                R.id.ntes_ps_gamecenter__video_time_left);
        playerState.timeRightView = (TextView) findViewById(
                R.id.ntes_ps_gamecenter__video_time_right);
        playerState.blackOverlay = findViewById(
                R.id.ntes_ps_gamecenter__video_overlay_black);

        playerState.overlaysContainer = (ViewGroup) findViewById(
                R.id.ntes_ps_gamecenter__video_overlays);
        playerState.overlayPlayPauseButton = (ImageView) findViewById(
                R.id.ntes_ps_gamecenter__video_overlay_play_pause);
        playerState.comingNextView = (TextView) findViewById(
                R.id.ntes_ps_gamecenter__video_overlay_coming_next);
        playerState.overlayCcButton = (TextView) findViewById(
                R.id.ntes_ps_gamecenter__video_overlay_cc);
        playerState.controlBarMirror = findViewById(
                R.id.ntes_ps_gamecenter__video_overlay_control_bar_mirror_placeholder);
        playerState.coverImage = (ImageView) findViewById(
                R.id.ntes_ps_gamecenter__video_overlay_cover);
        playerState.videoCoverCallback = new VideoCoverLoadCallback(imageLoader);

        playerState.playerListener = new VideoPlayerListener();

        // The long cast keeps the product from overflowing before the division; a 1080-pixel short
        // side with a 16:9 config gives 1080*9/16 = 607.
        playerState.videoHeight = (int) ((long) screenShortSide * mAppInfo.videoConfig.height
                / mAppInfo.videoConfig.width);
        updateVideoLayout();

        if (mAppInfo.videos.size() == 0) {
            playerState.blockContainer.setVisibility(View.GONE);
        } else {
            //只有一个视频时禁止视频滑动
            if (mAppInfo.videos.size() == 1) {
                playerState.videoPager.setNoScroll(true);
            }

            scrollView.setOnScrollChangedListener(new VerticalScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(VerticalScrollView sv, int l, int t, int oldL, int oldT) {
                    // Once the page has scrolled past the player's height the block is made
                    // INVISIBLE rather than GONE, so the layout does not jump while it is out of
                    // view.
                    if (scrollView.getScrollY() >= playerState.videoHeight) {
                        playerState.blockContainer.setVisibility(View.INVISIBLE);
                    } else {
                        playerState.blockContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            playerState.coverBackground.setOnClickListener(new ViewUtils.OnUnShiveringClickListener(80) {
                @Override
                protected void onUnShiveringClick(View view) {
                    onVideoTapped();
                }
            });

            // For an autostart first video there is no cover pager; the click handler is run
            // directly, posted to the pager so it runs after the current layout pass, and it is
            // given a null view.
            if (mAppInfo.videos.get(0).autoStart) {
                playerState.videoPager.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoClickListener listener =
                                new GameDetailsActivity.VideoClickListener(0, mAppInfo.videos.get(0));
                        listener.onUnShiveringClick(null);
                    }
                });
            } else {
                // Without autostart the videos are shown as a pager of cover images, each of which
                // starts its own video when tapped and has a button that opens the linked app's
                // detail page.
                playerState.infiniteScroller = new InfiniteScrollPager(
                        playerState.videoPager, playerState.pageIndicator,
                        new ListAdapting.SimplePagerAdapter() {
                            @Override
                            public View onInstantiateItemImpl(ViewGroup container, int position) {
                                View view = View.inflate(getApplicationContext(),
                                        R.layout.ntes_ps_gamecenter__video_preview_item,
                                        null);
                                DataStructure.VideoInfo video = mAppInfo.videos.get(position);
                                view.setOnClickListener(new VideoClickListener(position, video));
                                view.findViewById(R.id.ntes_ps_gamecenter__video_preview_cc)
                                        .setOnClickListener(new OpenAppClickListener());
                                ImageView previewImage = (ImageView) view
                                        .findViewById(R.id.ntes_ps_gamecenter__preview_image);
                                imageLoader.loadUrl(previewImage, video.coverUrl,
                                        screenShortSide, playerState.videoHeight,
                                        playerState.coverCallback);
                                return view;
                            }

                            @Override
                            public int getCount() {
                                return mAppInfo.videos.size();
                            }
                        });
            }

            playerState.playPauseButton.setOnClickListener(videoControlClickListener);
            playerState.overlayPlayPauseButton.setOnClickListener(videoControlClickListener);
            // The bar works in ten-thousandths of the duration, which is the scale ProgressUpdater
            // and onBufferingUpdate write in.
            playerState.progressBar.setMax(10000);
            playerState.progressUpdater = new ProgressUpdater();
            // Seeking by touch works only once the player is ready. On move or up it pauses, maps
            // the touch x onto the duration and clamps it to 0..duration-1; for example x=540 on a
            // 1080-pixel bar with a 120000 ms video seeks to 60000. The scroll view is kept from
            // taking the gesture while dragging, and on release playback resumes and interception
            // goes back to what fullscreen mode allows. Every event is consumed.
            playerState.progressSeeker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isPlayerReady()) {
                        int action = event.getAction() & MotionEvent.ACTION_MASK;
                        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                            if (playerState.mediaPlayer.isPlaying()) {
                                playerState.mediaPlayer.pause();
                            }
                            float position = event.getX();
                            int width = playerState.progressBar.getWidth();
                            int total = playerState.mediaPlayer.getDuration();
                            int destination = Math.max(Math.min((int) (position * total / width), total - 1), 0);
                            playerState.mediaPlayer.seekTo(destination);
                            playerState.progressUpdater.updateProgress();
                            setOverlayVisible(false);
                            scheduleHideControls();
                            scrollView.setInterceptionEneabled(false);
                        }
                        if (action == MotionEvent.ACTION_UP) {
                            startPlayback();
                            scheduleHideControls();
                            updateInterception();
                        }
                    }
                    return true;
                }
            });

            playerState.fullscreenButton.setOnClickListener(
                    new ViewUtils.OnUnShiveringClickListener() {
                        @Override
                        protected void onUnShiveringClick(View view) {
                            toggleFullscreen();
                            scheduleHideControls();
                        }
                    });

            // Returning false lets touches pass through the overlay layer to the views beneath it.
            playerState.overlaysContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });

            // Controls auto-hide only while the video is playing or in fullscreen; when paused
            // inline they stay visible.
            playerState.hideControlsTask = new Runnable() {
                @Override
                public void run() {
                    if (isPlayerReady() && (playerState.mediaPlayer.isPlaying() ||
                            playerState.fullscreen)) {
                        playerState.controlsView.setVisibility(View.GONE);
                    }
                }
            };

            // Both buttons bounds-check the target index against the video list before switching.
            playerState.previousButton.setOnClickListener(
                    new ViewUtils.OnUnShiveringClickListener(500) {
                        @Override
                        protected void onUnShiveringClick(View view) {
                            int targetIndex = playerState.currentVideoIndex - 1;
                            if (targetIndex >= 0 && targetIndex < mAppInfo.videos.size()) {
                                playVideoAt(targetIndex);
                            }
                        }
                    });

            playerState.nextButton.setOnClickListener(
                    new ViewUtils.OnUnShiveringClickListener(500) {
                        @Override
                        protected void onUnShiveringClick(View view) {
                            int targetIndex = playerState.currentVideoIndex + 1;
                            if (targetIndex < mAppInfo.videos.size()) {
                                playVideoAt(targetIndex);
                            }
                        }
                    });

            playerState.overlayCcButton.setOnClickListener(new OpenAppClickListener());
            setupLayoutTransitions();
        }
    }

    /**
     * On API 11 to 15 the layout transitions are removed outright; from API 16 only the appearing
     * animation of the video container and the disappearing animation of the overlays are turned
     * off.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupLayoutTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                playerState.videoContainer.setLayoutTransition(null);
                playerState.overlaysContainer.setLayoutTransition(null);
            } else {
                LayoutTransition transition =
                        playerState.videoContainer.getLayoutTransition();
                if (transition != null) {
                    transition.setAnimator(LayoutTransition.APPEARING, null);
                    playerState.videoContainer.setLayoutTransition(transition);
                }
                transition = playerState.overlaysContainer.getLayoutTransition();
                if (transition != null) {
                    transition.setAnimator(LayoutTransition.DISAPPEARING, null);
                }
            }
        }
    }

    /**
     * Moves the playback state machine one step. INIT attaches the surface callback and waits in
     * PREPARING_SURFACE until surfaceCreated sets SURFACE_PREPARED and calls back here.
     * SURFACE_PREPARED continues only if a ResumePoint says the video was playing.
     * SURFACE_PREPARED_STARTING_VIDEO creates the player and waits in PREPARING_PLAYER for
     * onPrepared. Any other state is left unchanged.
     */
    private void advancePlaybackState() {
        Logging.e("entered state " + playerState.state);
        if (playerState.state == PlaybackState.INIT) {
            // only the surface callback is attached here;
            // surfaceCreated advances the state later
            Logging.e("entered state INIT");
            attachSurfaceCallback();
            playerState.state = PlaybackState.PREPARING_SURFACE;
            Logging.e("entered state PREPARING_SURFACE");
        } else if (playerState.state == PlaybackState.SURFACE_PREPARED) {
            Logging.e("entered state SURFACE_PREPARED, waiting for further instruction");
            if (playerState.pendingResume != null &&
                    playerState.pendingResume.wasPlaying) {
                playerState.state = PlaybackState.SURFACE_PREPARED_STARTING_VIDEO;
                advancePlaybackState();
            }
        } else if (playerState.state == PlaybackState.SURFACE_PREPARED_STARTING_VIDEO) {
            Logging.e("entered state SURFACE_PREPARED_STARTING_VIDEO");
            // prepareVideoPlayer only acts while the state is still
            // SURFACE_PREPARED_STARTING_VIDEO, so the state must be switched to PREPARING_PLAYER
            // after this call, not before it.
            prepareVideoPlayer();
            refreshControls();
            playerState.state = PlaybackState.PREPARING_PLAYER;
            Logging.e("entered state PREPARING_PLAYER");
        }
    }

    /**
     * Switches to another video in the list: the old player is released, the new video becomes
     * current, and preparation restarts from the starting state. In fullscreen, enterFullscreen
     * runs again so the orientation follows the new video's landscape flag.
     */
    private void playVideoAt(int index) {
        releasePlayer();
        playerState.currentVideo = mAppInfo.videos.get(index);
        playerState.currentVideoIndex = index;
        if (playerState.state == PlaybackState.PREPARING_PLAYER ||
                playerState.state == PlaybackState.PLAYER_READY ||
                playerState.state == PlaybackState.SURFACE_PREPARED ||
                playerState.state == PlaybackState.SURFACE_PREPARED_STARTING_VIDEO) {
            playerState.state = PlaybackState.SURFACE_PREPARED_STARTING_VIDEO;
            advancePlaybackState();
        }
        if (playerState.fullscreen) {
            enterFullscreen();
        }
        setOverlayVisible(false);
        refreshControls();
    }


    private boolean isPlayerReady() {
        return playerState.state == PlaybackState.PLAYER_READY;
    }

    /**
     * Removing the pending task first means each call restarts the hide delay from zero instead of
     * stacking hides.
     */
    private void scheduleHideControls() {
        handler.removeCallbacks(playerState.hideControlsTask);
        handler.postDelayed(playerState.hideControlsTask, playerState.hideDelayMs);
    }

    /**
     * Inline, both the cover pager and the video container take videoHeight. In fullscreen a
     * landscape video fills the short side, which is the vertical size once the screen is rotated;
     * a portrait video gets the long side on older releases and then syncPlayerHeight sets it and
     * keeps it matched to the scroll view's actual height.
     */
    private void updateVideoLayout() {
        if (playerState.fullscreen) {
            if (playerState.currentVideo.landscape) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        screenShortSide);
                playerState.videoContainer.setLayoutParams(params);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            screenLongSide);
                    playerState.videoContainer.setLayoutParams(params);
                }
                syncPlayerHeight();
            }
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    playerState.videoHeight
            );
            playerState.pagerContainer.setLayoutParams(params);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    playerState.videoHeight);
            playerState.videoContainer.setLayoutParams(params);
        }
    }

    /**
     * Starts at the screen's long side, then polls the scroll view and resizes the container
     * whenever its height changes, because the usable height can differ from the raw screen size
     * as system bars hide or show. The poll ends when fullscreen ends, the activity finishes or it
     * is paused.
     */
    private void syncPlayerHeight() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                screenLongSide);
        playerState.videoContainer.setLayoutParams(params);
        new TimeUtils.WaitTill(10, 300000L) {
            private final int initialHeight = scrollView.getHeight();
            private int lastHeight = 0;

            @Override
            public boolean checkIfDone() {
                if (!playerState.fullscreen || isFinishing() || !resumed) {
                    return true;
                }
                // The first check takes the height seen when the poll was created as its
                // reference, so only changes after that point cause a resize.
                if (lastHeight == 0) lastHeight = initialHeight;
                int height = scrollView.getHeight();
                // The interval grows with elapsed time, a tenth of getPassedTime() capped at 250:
                // after 1000 it is 100, and from 2500 on it stays at 250.
                setInterval(Math.min(getPassedTime() / 10, 250));
                if (height == lastHeight)
                    return false;
                lastHeight = height;
                playerState.videoContainer.setLayoutParams(
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                height));
                return false;
            }

            @Override
            public void onDone() {
            }
        };
    }

    /**
     * Leaving fullscreen scrolls back to the top, restores portrait only if the video had rotated
     * the screen, clears the flags and then refits; updateScaleType and fitVideoToView read the
     * fullscreen flag, so they must run after exitFullscreen has cleared it.
     */
    private void toggleFullscreen() {
        if (playerState.fullscreen) {
            scrollView.scrollTo(0, 0);
            if (playerState.currentVideo.landscape) {
                reorient(false);
            }
            exitFullscreen();
            updateScaleType();
            getSupportActionBar().show();
            fitVideoToView();
        } else {
            enterFullscreen();
        }
    }

    /**
     * The requested orientation follows the current video, and applyFullscreenFlags must set the
     * flag before fitVideoToView and updateScaleType pick the fullscreen container size.
     */
    private void enterFullscreen() {
        if (playerState.currentVideo.landscape) {
            reorient(true);
        } else {
            reorient(false);
        }
        scrollView.scrollTo(0, 0);
        applyFullscreenFlags();
        getSupportActionBar().hide();
        fitVideoToView();
        updateScaleType();
    }

    /**
     * From API 16 immersive system UI flags are used; before that only the window fullscreen flag
     * is set. The control bar placeholders become INVISIBLE so they keep their space in
     * fullscreen, while exitFullscreen makes them GONE.
     */
    private void applyFullscreenFlags() {
        playerState.fullscreen = true;
        scrollView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            applyImmersiveMode();
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        playerState.controlBarMirror.setVisibility(View.INVISIBLE);
        playerState.controlBarPlaceholder.setVisibility(View.INVISIBLE);
        updateVideoLayout();
        updateInterception();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applyImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyStickyImmersiveMode();
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyStickyImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void exitFullscreen() {
        playerState.fullscreen = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            clearSystemUiVisibility();
        }
        // A value of 0 with FLAG_FULLSCREEN as the mask clears just that one window flag.
        getWindow().setFlags(
                0,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        updateVideoLayout();
        playerState.controlBarMirror.setVisibility(View.GONE);
        playerState.controlBarPlaceholder.setVisibility(View.GONE);
        updateInterception();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clearSystemUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * In fullscreen the scroll view must not take touches away from the player; inline it scrolls
     * the page as usual.
     */
    private void updateInterception() {
        if (playerState.fullscreen) {
            scrollView.setInterceptionEneabled(false);
        } else {
            scrollView.setInterceptionEneabled(true);
        }
    }

    /**
     * Only registers the callback; the state advances when surfaceCreated fires. Before API 11 a
     * SurfaceView fed by MediaPlayer needs the push-buffers type.
     */
    private void attachSurfaceCallback() {
        playerState.surfaceHolder = playerState.surfaceView.getHolder();
        playerState.surfaceHolder.addCallback(playerState.playerListener);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            playerState.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Tears down any current MediaPlayer and puts back the black overlay, which hides the surface
     * until ProgressUpdater sees a nonzero position. The state is reset to SURFACE_PREPARED even
     * when no player existed; surfaceDestroyed then overrides it to INIT.
     */
    private void releasePlayer() {
        if (playerState.mediaPlayer != null) {
            playerState.mediaPlayer.setDisplay(null);
            playerState.mediaPlayer.reset();
            playerState.mediaPlayer.release();
            playerState.mediaPlayer = null;
            playerState.blackOverlay.setVisibility(View.VISIBLE);
        }
        playerState.comingNextView.setVisibility(View.INVISIBLE);
        playerState.timeLeftView.setText("0:00");
        playerState.timeRightView.setText("0:00");
        playerState.state = PlaybackState.SURFACE_PREPARED;
        Logging.e("entered state SURFACE_PREPARED");
    }

    /**
     * The surface is made visible at once, but it is only resized once the player is ready and
     * reports a nonzero video size, which it does not do until the size is known.
     */
    private void fitVideoToView() {
        playerState.surfaceView.setVisibility(View.VISIBLE);
        if (playerState.state != PlaybackState.PLAYER_READY) {
            return;
        }
        int videoWidth = playerState.mediaPlayer.getVideoWidth();
        int videoHeight = playerState.mediaPlayer.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int containerWidth = screenShortSide;
        int containerHeight = playerState.videoHeight;
        if (playerState.fullscreen) {
            if (playerState.currentVideo.landscape) {
                containerWidth = screenLongSide;
                containerHeight = screenShortSide;
            } else {
                containerWidth = screenShortSide;
                containerHeight = screenLongSide;
            }
        }
        // The surface is centered inside its container at the fitted size, so any leftover space
        // forms bars on two sides.
        Point newSize = fitSizeWithTolerance(videoWidth, videoHeight,
                containerWidth, containerHeight, playerState.overlayTolerance);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                newSize.x, newSize.y, Gravity.CENTER);
        playerState.surfaceView.setLayoutParams(params);
    }

    /**
     * Fits width first and falls back to height. A 640x480 video in 1080x607 first gets 1080x810,
     * which is too tall, so it becomes 809x607; a 1280x720 one gives 1080x607 directly. Integer
     * division truncates, and a zero width or height would divide by zero, which fitVideoToView
     * avoids by returning early.
     */
    private Point fitSize(int width, int height, int containerWidth, int containerHeight) {
        int newWidth = containerWidth;
        int newHeight = containerWidth * height / width;
        if (newHeight > containerHeight) {
            newWidth = containerHeight * width / height;
            newHeight = containerHeight;
        }
        return new Point(newWidth, newHeight);
    }

    private Point fitSizeWithTolerance(int width, int height, int containerWidth,
                                       int containerHeight, float tolerance) {
        Point size = fitSize(width, height, containerWidth, containerHeight);
        size.x = pickDimension(size.x, containerWidth, tolerance);
        size.y = pickDimension(size.y, containerHeight, tolerance);
        return size;
    }

    /**
     * Snaps a dimension to the container's when the two are within the tolerance of each other:
     * with 0.15, 950 against 1080 gives a ratio of 0.88, above 0.85, so it becomes 1080, while 809
     * against 1080 gives 0.75 and stays. A small stretch is accepted to avoid thin bars.
     */
    private int pickDimension(int dimension, int containerDimension, float tolerance) {
        if (Math.min(dimension, containerDimension) * 1.0D /
                Math.max(dimension, containerDimension) > (1 - tolerance)) {
            return containerDimension;
        } else {
            return dimension;
        }
    }

    /**
     * If the surface is already prepared playback starts now; otherwise it polls until the state
     * reaches SURFACE_PREPARED and then calls itself again. If the wait is cancelled the state is
     * forced to SURFACE_PREPARED and advanced, which only continues when a ResumePoint says the
     * video was playing.
     */
    private void startPlaybackWhenReady() {
        Logging.e("current state: " + playerState.state);
        if (playerState.state == PlaybackState.SURFACE_PREPARED) {
            Logging.e("current state: " + playerState.state);
            playerState.state = PlaybackState.SURFACE_PREPARED_STARTING_VIDEO;
            advancePlaybackState();
        } else {
            new TimeUtils.WaitTill(100, 10000L) {
                @Override
                public boolean checkIfDone() {
                    Logging.e("checking surface: " + playerState.state);
                    return playerState.state == PlaybackState.SURFACE_PREPARED;
                }

                @Override
                public void onDone() {
                    startPlaybackWhenReady();
                }

                @Override
                public void onCancel() {
                    playerState.state = PlaybackState.SURFACE_PREPARED;
                    advancePlaybackState();
                }
            };
        }
    }

    /**
     * The main URL is used only when total RAM is at least 700*1024*1024, the screen has at least
     * 480*800 = 384000 pixels and the release is API 16 or newer; failing any one of these selects
     * the low-quality URL.
     */
    private String chooseVideoUrl(DataStructure.VideoInfo video) {
        if (Utils.getTotalRAM() >= 700 * 1024 * 1024
                && screenLongSide * screenShortSide >= 480 * 800
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return video.videoUrl;
        } else {
            return video.videoLoUrl;
        }
    }

    /**
     * For the last video in the list a non-empty finaleUrl image is loaded in advance into the
     * cover view, which onCompletion later reveals. The player is then built for the video
     * captured here; if currentVideo has changed by the time the task body runs, no player is
     * created and only the change is logged.
     */
    private void prepareVideoPlayer() {
        if (playerState.currentVideo != null
                && playerState.state == PlaybackState.SURFACE_PREPARED_STARTING_VIDEO) {
            if (playerState.currentVideoIndex == mAppInfo.videos.size() - 1
                    && playerState.currentVideo.finaleUrl != null
                    && !playerState.currentVideo.finaleUrl.equals("")) {
                imageLoader.loadUrl(playerState.coverImage, playerState.currentVideo.finaleUrl,
                        screenShortSide, playerState.videoHeight, playerState.videoCoverCallback);
            }

            final DataStructure.VideoInfo video = playerState.currentVideo;
            new SwiftTask() {
                @Override
                public void doInBackground() {
                    boolean success = true;
                    if (!video.videoUrl.equals(playerState.currentVideo.videoUrl)) {
                        Logging.e("video url changed: " + video.videoUrl + " -> "
                                + playerState.currentVideo.videoUrl);
                    } else {
                        try {
                            playerState.mediaPlayer = new MediaPlayer();
                            // One VideoPlayerListener handles buffering, errors, completion and
                            // preparation, so all player events flow back into the same state
                            // machine.
                            playerState.mediaPlayer.setOnBufferingUpdateListener(
                                    playerState.playerListener);
                            playerState.mediaPlayer.setOnErrorListener(
                                    playerState.playerListener);
                            playerState.mediaPlayer.setOnCompletionListener(
                                    playerState.playerListener);
                            playerState.mediaPlayer.setOnPreparedListener(
                                    playerState.playerListener);
                            final String videoSource = chooseVideoUrl(video);
                            Logging.e("video source = " + videoSource);
                            playerState.mediaPlayer.setDataSource(videoSource);
                            playerState.mediaPlayer.setDisplay(playerState.surfaceHolder);
                            playerState.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            playerState.mediaPlayer.setScreenOnWhilePlaying(true);
                            // prepareAsync returns at once; the state moves on to PLAYER_READY
                            // only when onPrepared is called.
                            playerState.mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            Logging.logStackTrace(e);
                            success = false;
                        } catch (IllegalArgumentException e) {
                            Logging.logStackTrace(e);
                            success = false;
                        }
                        // A bad source or I/O failure shows the error dialog and drops back to
                        // SURFACE_PREPARED so the user can try again.
                        if (!success) {
                            showPlaybackError();
                            playerState.state = PlaybackState.SURFACE_PREPARED;
                            Logging.e("entered state SURFACE_PREPARED");
                            advancePlaybackState();
                        } else {
                            Logging.e("entered state PREPARING_PLAYER");
                        }
                    }
                }
            }.doIt();
        }
    }

    /**
     * A tap on the video hides visible controls right away or shows them with the auto-hide timer
     * running.
     */
    private void onVideoTapped() {
        if (playerState.controlsView.getVisibility() == View.VISIBLE) {
            playerState.controlsView.setVisibility(View.GONE);
        } else {
            showControlsTemporarily();
        }
    }

    private void showControls() {
        playerState.controlsView.setVisibility(View.VISIBLE);
        refreshControls();
    }

    /**
     * Brings every control in line with the state: previous and next show only when there is a
     * video before or after the current one, and the pause icon shows while the video plays or is
     * still being prepared, so a tap during start-up reads as pause. Progress is cleared whenever
     * the player is not ready.
     */
    private void refreshControls() {
        if (playerState.currentVideoIndex > 0) {
            playerState.previousButton.setVisibility(View.VISIBLE);
        } else {
            playerState.previousButton.setVisibility(View.GONE);
        }
        if (playerState.currentVideoIndex < mAppInfo.videos.size() - 1) {
            playerState.nextButton.setVisibility(View.VISIBLE);
        } else {
            playerState.nextButton.setVisibility(View.GONE);
        }
        if ((isPlayerReady() && playerState.mediaPlayer.isPlaying()) ||
                playerState.state == PlaybackState.PREPARING_SURFACE ||
                playerState.state == PlaybackState.SURFACE_PREPARED_STARTING_VIDEO ||
                playerState.state == PlaybackState.PREPARING_PLAYER) {
            playerState.playPauseButton.setImageResource(
                    R.drawable.ntes_ps_gamecenter__pause);
        } else {
            playerState.playPauseButton.setImageResource(R.drawable.ntes_ps_gamecenter__play);
        }
        if (playerState.fullscreen) {
            playerState.fullscreenButton.setImageResource(
                    R.drawable.ntes_ps_gamecenter__fullscreen_exit);
        } else {
            playerState.fullscreenButton.setImageResource(
                    R.drawable.ntes_ps_gamecenter__fullscreen);
        }
        if (!isPlayerReady()) {
            playerState.progressBar.setSecondaryProgress(0);
            playerState.progressBar.setProgress(0);
        }
    }

    private void showControlsTemporarily() {
        showControls();
        scheduleHideControls();
    }

    /**
     * Before the player is ready a tap advances the state machine; after that it either starts or
     * pauses. On pause the overlay is shown and the controls stay up, because hideControlsTask
     * does not hide them while paused inline.
     */
    private void togglePlayPause() {
        if (!isPlayerReady()) {
            advancePlaybackState();
        } else if (!playerState.mediaPlayer.isPlaying()) {
            startPlayback();
        } else {
            setOverlayVisible(true);
            playerState.mediaPlayer.pause();
            showControlsTemporarily();
        }
    }

    /**
     * A ResumePoint saved in onPause is applied only if it belongs to the current video, then
     * cleared so it is used once. Running the progress updater here restarts its 300 ms loop,
     * which stops by itself whenever playback stops.
     */
    private void startPlayback() {
        if (isPlayerReady()) {
            setOverlayVisible(false);
            if (!playerState.mediaPlayer.isPlaying()) {
                if (playerState.pendingResume != null &&
                        playerState.pendingResume.videoIndex == playerState.currentVideoIndex) {
                    playerState.mediaPlayer.seekTo(playerState.pendingResume.position);
                    playerState.pendingResume = null;
                }
                playerState.mediaPlayer.start();
                onPlayVideo(mAppInfo);
            }
            playerState.progressUpdater.run();
            showControlsTemporarily();
        }
    }

    /**
     * Hiding the overlay also removes the finale cover image; showing it does not bring the cover
     * back, which onCompletion does on its own.
     */
    private void setOverlayVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        playerState.overlayPlayPauseButton.setVisibility(visibility);
        playerState.overlayCcButton.setVisibility(visibility);
        if (!visible) {
            playerState.coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * videoSize is the size of the cover bitmap, not of the video. If that size, fitted with the
     * same tolerance, fills the whole container the cover is stretched with FIT_XY to match the
     * surface; otherwise it is letterboxed with FIT_CENTER. Nothing happens until a cover has
     * loaded.
     */
    private void updateScaleType() {
        if (playerState.videoSize != null) {
            int containerWidth = screenShortSide;
            int containerHeight = playerState.videoHeight;
            if (playerState.fullscreen) {
                if (playerState.currentVideo.landscape) {
                    containerWidth = screenLongSide;
                    containerHeight = screenShortSide;
                } else {
                    containerWidth = screenShortSide;
                    containerHeight = screenLongSide;
                }
            }
            Point fit = fitSizeWithTolerance(playerState.videoSize.x,
                    playerState.videoSize.y, containerWidth, containerHeight,
                    playerState.overlayTolerance);
            if (fit.x == containerWidth && fit.y == containerHeight) {
                playerState.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                playerState.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    private void showPlaybackError() {
        Alerters alerters = this.alerters;
        // In fullscreen a dialog with the fullscreen theme is built so showing it does not bring
        // back the system bars.
        if (playerState.fullscreen) {
            alerters = new Alerters(this, R.style.NtesPsGameCenter_DialogTheme_FullScreen);
        }
        alerters.alert(getString(R.string.ntes_ps_gamecenter__video_playback_error), "返回");
    }

    @Override
    public void onBackPressed() {
        // While in fullscreen, Back first leaves fullscreen instead of closing the page.
        if (initialized && playerState.fullscreen) {
            toggleFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume advances the state machine, which from INIT attaches the surface callback;
        // fullscreen is re-entered because the system UI flags may have been cleared while paused.
        if (initialized) {
            advancePlaybackState();
            if (playerState.fullscreen) {
                enterFullscreen();
            }
        }
    }

    public void reorient(boolean landscape) {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Marks that an orientation request is outstanding; onConfigurationChanged clears it once
        // the change arrives.
        playerState.orientationChanging = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playerState.orientationChanging = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap cache handed to the image loader is a static shared object, and it is
        // recycled when this page is destroyed.
        GameCenterDataManager.sBitmapCache2.recycle();
    }

    @Override
    protected void onPause() {
        // The ResumePoint is cleared first, so an older one is never reused, and rebuilt only when
        // a player is ready, keeping the video index, position and whether it was playing for
        // advancePlaybackState and startPlayback to use.
        resumed = false;
        if (initialized) {
            playerState.pendingResume = null;
            if (isPlayerReady()) {
                playerState.pendingResume = new ResumePoint();
                playerState.pendingResume.videoIndex = playerState.currentVideoIndex;
                playerState.pendingResume.position = playerState.mediaPlayer.getCurrentPosition();
                playerState.pendingResume.wasPlaying = playerState.mediaPlayer.isPlaying();
            }
        }
        super.onPause();
    }

    /**
     * Reports the visit to mAppInfo.visitUrl; the ServerApi is created in onPreExecute on the UI
     * thread, and failures of the request are only logged.
     */
    class VisitAnalyticsTask extends AsyncTask<Void, Void, Void> {
        ServerApi serverApi;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serverApi = new ServerApi(GameDetailsActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                serverApi.visitAppAnalyticsUrl(mAppInfo.visitUrl);
            } catch (ServerApi.ServerApiException e) {
                Logging.logStackTrace(e);
            }
            return null;
        }
    }

    /**
     * OpenAppClickListener opens the linked app with this class; subclasses override it to open
     * their own detail activity instead.
     */
    protected Class<? extends GameDetailsActivity> getDetailActivityClass() {
        return GameDetailsActivity.class;
    }

    /**
     * Loads the finale cover over the video: a transparent placeholder keeps the video visible
     * while loading, and the loaded bitmap's size is stored in videoSize so updateScaleType can
     * choose how to scale it.
     */
    class VideoCoverLoadCallback extends ImageLoader.OnImageLoadCallback {
        public VideoCoverLoadCallback(ImageLoader loader) {
            loader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView view, Object args) {
            Drawable placeHolderImage =
                    new ColorDrawable(getResources()
                            .getColor(R.color.ntes_ps_gamecenter__transparent));
            view.setImageDrawable(placeHolderImage);
        }

        @Override
        public void onResourceLoaded(ImageView view, int resId, Object args) {
        }

        @Override
        public void onImageReady(ImageView view, Bitmap image, Object args) {
            playerState.videoSize = new Point(image.getWidth(), image.getHeight());
            updateScaleType();
            view.setImageBitmap(image);
        }
    }

    class LoadingPlaceholderCallback extends ImageLoader.OnImageLoadCallback {
        public LoadingPlaceholderCallback(ImageLoader loader) {
            loader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView view, Object args) {
            view.setImageResource(R.drawable.ntes_ps_gamecenter__loading_placeholder);
        }

        @Override
        public void onResourceLoaded(ImageView view, int resId, Object args) {
        }

        @Override
        public void onImageReady(ImageView view, Bitmap image, Object args) {
            view.setImageBitmap(image);
        }
    }

    /**
     * Bridges MediaPlayer and surface events into the state machine. surfaceCreated and
     * surfaceDestroyed move between INIT and SURFACE_PREPARED, onPrepared reaches PLAYER_READY and
     * starts playback, onError drops back to SURFACE_PREPARED, and onCompletion moves on to the
     * next video or ends the sequence.
     */
    class VideoPlayerListener implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
        @Override
        public void onPrepared(MediaPlayer mp) {
            playerState.state = PlaybackState.PLAYER_READY;
            Logging.e("entered state PLAYER_READY");
            // The video's size is known only from here, so the surface is fitted before playback
            // starts.
            fitVideoToView();
            startPlayback();
            showControlsTemporarily();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The buffered percentage is scaled to the bar's 0..10000 range: 40% becomes 4000.
            Logging.e("setting sec progress "
                    + playerState.progressBar.getMax() * percent / 100);
            playerState.progressBar
                    .setSecondaryProgress(playerState.progressBar.getMax() * percent / 100);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            releasePlayer();
            playerState.state = PlaybackState.SURFACE_PREPARED;
            showPlaybackError();
            refreshControls();
            setOverlayVisible(true);
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion for it.
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Videos play one after another; after the last one fullscreen is left, the finale
            // cover shows if a finaleUrl was given, and the overlay and controls stay up.
            if (playerState.currentVideoIndex + 1 < mAppInfo.videos.size()) {
                playVideoAt(playerState.currentVideoIndex + 1);
            } else {
                if (playerState.fullscreen) {
                    toggleFullscreen();
                }
                if (playerState.currentVideo.finaleUrl != null &&
                        !playerState.currentVideo.finaleUrl.equals("")) {
                    playerState.coverImage.setVisibility(View.VISIBLE);
                }
                setOverlayVisible(true);
                showControls();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            playerState.state = PlaybackState.SURFACE_PREPARED;
            advancePlaybackState();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // releasePlayer leaves the state at SURFACE_PREPARED, so it is set to INIT afterwards;
            // the next advancePlaybackState then attaches a surface callback again.
            releasePlayer();
            playerState.state = PlaybackState.INIT;
        }
    }

    /**
     * Pushes player position to the progress bar, the time labels and the up-next notice; run
     * repeats itself every 300 ms only while the player is playing.
     */
    class ProgressUpdater implements Runnable {
        public void updateProgress() {
            if (!isPlayerReady()) {
                playerState.comingNextView.setVisibility(View.INVISIBLE);
            } else {
                int duration = playerState.mediaPlayer.getDuration();
                int position = playerState.mediaPlayer.getCurrentPosition();
                if (duration != 0) {
                    // The long cast avoids overflow: 30000 ms into a 120000 ms video gives
                    // 30000*10000/120000 = 2500.
                    playerState.progressBar.setProgress((int) ((long) position * 10000 / duration));
                }
                // The black overlay from releasePlayer is removed once playback has actually moved
                // past zero, so the old frame is never seen.
                if (position != 0 && playerState.blackOverlay.getVisibility() != View.GONE) {
                    playerState.blackOverlay.setVisibility(View.GONE);
                }
                // The up-next countdown appears only when another video follows and fewer than
                // 5000 ms remain; 3200 ms left gives (3200+999)/1000 = 4, so seconds are rounded
                // up.
                if (playerState.currentVideoIndex < mAppInfo.videos.size() - 1) {
                    if (duration - position < 5000) {
                        playerState.comingNextView.setVisibility(View.VISIBLE);
                        int delta = (duration - position + 999) / 1000;
                        String message = String.format(
                                getResources().getString(
                                        R.string.ntes_ps_gamecenter__video_coming_up_next),
                                delta + "");
                        playerState.comingNextView.setText(message);
                    } else {
                        playerState.comingNextView.setVisibility(View.INVISIBLE);
                    }
                }

                playerState.timeLeftView.setText(formatTime(position, false));
                playerState.timeRightView.setText(formatTime(duration, true));
            }
        }

        /**
         * Elapsed time is rounded down and total time up: 61500 ms prints 01:01 on the left and
         * 01:02 on the right.
         */
        private String formatTime(long timeInMillis, boolean ceil) {
            int seconds = (int) ((timeInMillis + (ceil ? 999 : 0)) / 1000L);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        }

        @Override
        public void run() {
            if (isPlayerReady()) {
                updateProgress();
                if (playerState.mediaPlayer.isPlaying()) {
                    // Removing pending callbacks first keeps repeated run calls from starting
                    // parallel update loops.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 300);
                }
            } else {
                playerState.comingNextView.setVisibility(View.INVISIBLE);
            }
            refreshControls();
        }
    }

    /**
     * Starts a specific video from a cover tap or from autostart. On Wi-Fi it starts at once; on
     * any other connection, or with no active network, it asks for confirmation first.
     */
    class VideoClickListener extends ViewUtils.OnUnShiveringClickListener {
        private DataStructure.VideoInfo video;
        private int index;

        public VideoClickListener(int index, DataStructure.VideoInfo video) {
            super(300);
            this.index = index;
            this.video = video;
        }

        @Override
        protected void onUnShiveringClick(View view) {
            Boolean isWifi;
            try {
                isWifi = isOnWifi();
            } catch (SecurityException e) {
                Logging.logStackTrace(e);
                // Without permission to read the network state the connection is treated as Wi-Fi,
                // so no confirmation is shown.
                isWifi = true; // Assume all connections are wifi connections
            }
            if (isWifi != null && isWifi) {
                startVideo();
            } else {
                alerters.alert(getText(R.string.ntes_ps_gamecenter__video_network_alert),
                        getText(R.string.ntes_ps_gamecenter__video_network_alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startVideo();
                            }
                        },
                        getText(R.string.ntes_ps_gamecenter__video_network_alert_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true, null
                );
            }
        }

        /**
         * Returns null when there is no active network, which the caller treats like a non-Wi-Fi
         * connection.
         */
        private Boolean isOnWifi() {
            Boolean isWifi = null;
            ConnectivityManager manager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                isWifi = info.getType() == ConnectivityManager.TYPE_WIFI;
            }
            return isWifi;
        }

        /**
         * Swaps the cover pager for the video container, stops the cover pager's scroller, makes
         * this video current and asks for playback once the surface is ready.
         */
        private void startVideo() {
            playerState.pagerContainer.setVisibility(View.GONE);
            playerState.videoContainer.setVisibility(View.VISIBLE);
            if (playerState.infiniteScroller != null) {
                playerState.infiniteScroller.stopScroller();
            }
            playerState.currentVideo = video;
            playerState.currentVideoIndex = index;
            scrollView.scrollTo(0, 0);
            startPlaybackWhenReady();
            setOverlayVisible(false);
            refreshControls();
        }
    }

    /**
     * Looks up the app whose id is in the ntes_ps_gamecenter__app_id_cc string resource and opens
     * its detail page; if the lookup returns null the tap does nothing.
     */
    class OpenAppClickListener extends ViewUtils.OnUnShiveringClickListener {
        public OpenAppClickListener() {
            super(300);
        }

        @Override
        protected void onUnShiveringClick(View view) {
            DataStructure.AppInfo ccInfo = GameCenterApi.getApp(getApplicationContext(),
                    getString(R.string.ntes_ps_gamecenter__app_id_cc));
            if (ccInfo != null) {
                Intent intent = new Intent(GameDetailsActivity.this, getDetailActivityClass());
                intent.putExtra(Args.APP_INFO, ccInfo);
                startActivity(intent);
            }
        }
    }

    /**
     * Stages of video playback in the order they are normally reached; only PLAYER_READY means a
     * MediaPlayer exists and may be queried.
     */
    enum PlaybackState {
        INIT,
        PREPARING_SURFACE,
        SURFACE_PREPARED,
        SURFACE_PREPARED_STARTING_VIDEO,
        PREPARING_PLAYER,
        PLAYER_READY,
    }

    /**
     * Holds everything the player needs across callbacks: the views, the MediaPlayer, the state
     * machine and the fullscreen flag. hideDelayMs is the auto-hide delay in milliseconds, and
     * overlayTolerance lets a fitted size snap to the container when within 15% of it.
     */
    class PlayerState {
        public final int hideDelayMs = 3500;
        public final float overlayTolerance = 0.15f;
        public boolean fullscreen = false;
        public boolean orientationChanging = false;
        public ResumePoint pendingResume = null;
        public PlaybackState state = PlaybackState.INIT;
        public DataStructure.VideoInfo currentVideo;
        public int currentVideoIndex;
        public MediaPlayer mediaPlayer;
        public Point videoSize;
        public SurfaceHolder surfaceHolder;
        public ProgressUpdater progressUpdater;
        public VideoPlayerListener playerListener;
        public LoadingPlaceholderCallback coverCallback;
        public VideoCoverLoadCallback videoCoverCallback;
        public Runnable hideControlsTask;
        public InfiniteScrollPager infiniteScroller;
        public FrameLayout blockContainer;
        public View coverBackground;
        public FrameLayout videoContainer;
        public SurfaceView surfaceView;
        public View pagerContainer;
        public InterceptableViewPager videoPager;
        public CirclePageIndicator pageIndicator;
        public View controlsView;
        public ImageView playPauseButton;
        public ProgressBar progressBar;
        public View progressSeeker;
        public ImageView fullscreenButton;
        public View controlBarPlaceholder;
        public View controlBarMirror;
        public View blackOverlay;
        public View previousButton;
        public View nextButton;
        public TextView timeLeftView;
        public TextView timeRightView;
        public ViewGroup overlaysContainer;
        public ImageView coverImage;
        public ImageView overlayPlayPauseButton;
        public TextView overlayCcButton;
        public TextView comingNextView;
        public int videoHeight;
    }

    /**
     * Snapshot taken in onPause: which video was current, its position in milliseconds, and
     * whether it was playing, which decides whether playback restarts on its own after resume.
     */
    final static class ResumePoint {
        public int videoIndex;
        public boolean wasPlaying;
        public int position;
    }

    /**
     * Opens the full screenshot viewer at the tapped index, passing the whole AppInfo along so
     * that activity can show every screenshot.
     */
    class ScreenshotClickListener implements View.OnClickListener {
        private int screenshotIndex;

        public ScreenshotClickListener(int index) {
            this.screenshotIndex = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GameDetailsActivity.this, GameScreenshotActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("screenshot_index", screenshotIndex);
            bundle.putSerializable(Args.APP_INFO, mAppInfo);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.ntes_ps_gamecenter__screenshot_in, R.anim.ntes_ps_gamecenter__screenshot_stay);
        }
    }

    /**
     * Screenshot views stay hidden until their image arrives: INVISIBLE in landscape keeps the
     * pager page's space, while GONE in portrait collapses the item. On arrival the view is shown
     * at the computed screenshot size, and in portrait the scroll strip is revealed.
     */
    class ScreenshotLoadCallback extends ImageLoader.OnImageLoadCallback {
        public ScreenshotLoadCallback(ImageLoader loader) {
            loader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView view, Object args) {
            if (mAppInfo.isLandscape) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResourceLoaded(ImageView view, int resId, Object args) {
        }

        @Override
        public void onImageReady(ImageView view, Bitmap image, Object args) {
            view.setVisibility(View.VISIBLE);
            view.setImageBitmap(image);
            if (!mAppInfo.isLandscape) {
                screenshotPortraitScroll.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(screenshotWidth, screenshotHeight);
            view.setLayoutParams(params);
        }
    }

    /**
     * Used only when the app is not installed; both resource and bitmap results are set directly
     * on the icon view, and no placeholder is drawn.
     */
    class IconLoadCallback extends ImageLoader.OnImageLoadCallback {
        public IconLoadCallback(ImageLoader loader) {
            loader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView view, Object args) {
        }

        @Override
        public void onResourceLoaded(ImageView view, int resId, Object args) {
            view.setImageResource(resId);
        }

        @Override
        public void onImageReady(ImageView view, Bitmap image, Object args) {
            view.setImageBitmap(image);
        }
    }

    /**
     * Empty hook called just before the download URL is opened, whether straight away on Wi-Fi or
     * after the confirmation dialog.
     */
    protected void onDownloadClicked(DataStructure.AppInfo appInfo) {

    }

    /**
     * Empty hook called each time startPlayback actually starts the MediaPlayer, including every
     * resume after a pause.
     */
    protected void onPlayVideo(DataStructure.AppInfo mAppInfo) {
    }

    public static final class Args {
        /**
         * Extras key for the serialized AppInfo, used both to start this page and to pass the app
         * to the screenshot viewer.
         */
        public static final String APP_INFO = "app_info";
    }
}
