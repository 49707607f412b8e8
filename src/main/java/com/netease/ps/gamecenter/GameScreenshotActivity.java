/*
 * Shows an app's screenshots full screen in a swipeable pager, starting at a chosen screenshot,
 * with a row of dot indicators. onCreate reads the app info and start index from the intent extras
 * and measures the screen. setupGallery then builds the pager adapter and the indicator row, with
 * one shared ImageLoader and one load callback serving every page. A page-change listener keeps
 * the dot of the selected page on and all others off. Tapping any screenshot closes the screen
 * with a custom exit animation.
 */
package com.netease.ps.gamecenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.ps.widget.ImageLoader;
import com.netease.ps.widget.ListAdapting;

public class GameScreenshotActivity extends BaseGameCenterActivity {
    /**
     * Intent extra keys a caller fills: APP_INFO holds a serializable DataStructure.AppInfo,
     * SCREENSHOT_INDEX the page to open first.
     */
    public static final class Args {
        public static final String APP_INFO = "app_info";
        public static final String SCREENSHOT_INDEX = "screenshot_index";
    }

    private ViewPager viewPager;
    /**
     * Page shown first; a missing extra reads as 0 through getInt.
     */
    private int initialIndex = 0;
    private DataStructure.AppInfo appInfo;
    /**
     * The screen is kept as short and long side, so the size bound passed to the image loader does
     * not depend on the current orientation.
     */
    private int shortSide;
    private int longSide;
    private ImageLoader imageLoader;
    private GameScreenshotActivity.ScreenshotLoadCallback screenshotCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Without extras there is no app to show, so the activity finishes at once and no view is
        // set up.
        if (args == null) {
            finish();
        } else {
            initialIndex = args.getInt(Args.SCREENSHOT_INDEX);
            // The app info has to be present: its name and screenshot list are read below without
            // a null check.
            appInfo = (DataStructure.AppInfo) args.getSerializable(Args.APP_INFO);
            setContentView(R.layout.cbg_nets_activity_game_screen_shot);
            viewPager = (ViewPager) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape);
            setupToolbar();
            mToolbar.setNavigationIcon(GameCenterConfig.getCloseIcon());
            setTitle(appInfo.name);
            // The screen must be measured before setupGallery, because the adapter passes
            // shortSide and longSide to every load.
            measureScreen();
            setupGallery();
        }
    }

    private void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 by 1920 display in either orientation gives shortSide 1080 and
        // longSide 1920.
        shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        longSide = Math.max(dm.widthPixels, dm.heightPixels);
    }

    private void setupGallery() {
        // One loader serves all pages; it uses the remote-content cache settings and the bitmap
        // cache held by GameCenterDataManager.
        imageLoader = new ImageLoader(this, Const.CacheConfig.REMOTE_CONTENT.path,
                Const.CacheConfig.REMOTE_CONTENT.version, Const.CacheConfig.REMOTE_CONTENT.capacity,
                GameCenterDataManager.sBitmapCache2
        );
        screenshotCallback = new ScreenshotLoadCallback(imageLoader);
        viewPager.setAdapter(new ListAdapting.SimplePagerAdapter() {
            @Override
            public View onInstantiateItemImpl(ViewGroup container, final int position) {
                View pageView = View.inflate(GameScreenshotActivity.this, R.layout.ntes_ps_gamecenter__screenshot_item, null);
                ImageView screenshot = (ImageView) pageView.findViewById(R.id.ntes_ps_gamecenter__app_screenshot);
                String url = appInfo.screenshots.get(position).previewUrl;
                // Loads the preview URL bounded by the screen's short and long side; the shared
                // callback puts the bitmap in place when it is ready.
                imageLoader.loadUrl(screenshot, url, shortSide, longSide, screenshotCallback);
                screenshot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v ) {
                        // A tap on the screenshot acts like Back, so it also gets the exit
                        // animation set in onBackPressed.
                        onBackPressed();
                    }
                });
                return pageView;
            }

            @Override
            public int getCount() {
                return appInfo.screenshots.size();
            }
        });
        // Set after the adapter so that the index refers to the adapter's pages.
        viewPager.setCurrentItem(initialIndex);
        final LinearLayout indicatorLayout = (LinearLayout) findViewById(
                R.id.ntes_ps_gamecenter__screenshot_landscape_indicators
        );
        LayoutInflater lif = getLayoutInflater();
        // One indicator view is inflated into the row per screenshot, so child i of the row
        // belongs to page i.
        for (int i = 0; i < appInfo.screenshots.size(); i++) {
            lif.inflate(R.layout.ntes_ps_gamecenter__app_screenshot_indicator, indicatorLayout);
        }
        // The starting page's dot is switched on by hand because the page-change listener is
        // attached only afterwards. initialIndex has to be a valid page index, as the child it
        // picks is used directly.
        ImageView indicator = (ImageView) indicatorLayout.getChildAt(initialIndex).findViewById(
                R.id.ntes_ps_gamecenter__screenshot_landscape_indicator
        );
        indicator.setImageResource(R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_on);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and turns on only the selected one; selecting page 2 of 4
                // leaves dots 0, 1 and 3 off and dot 2 on.
                for (int i = 0; i < appInfo.screenshots.size(); i++) {
                    View indicator = indicatorLayout.getChildAt(i);
                    ImageView newIndicator = (ImageView) indicator.findViewById(
                            R.id.ntes_ps_gamecenter__screenshot_landscape_indicator
                    );
                    int indicatorResId = R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_off;
                    if (i == position) {
                        indicatorResId = R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_on;
                    }
                    newIndicator.setImageResource(indicatorResId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed finishes the activity, so the
        // stay and out animations apply to this exit.
        super.onBackPressed();
        this.overridePendingTransition(
                R.anim.ntes_ps_gamecenter__screenshot_stay,
                R.anim.ntes_ps_gamecenter__screenshot_out
        );
    }

    /**
     * Load callback shared by all pages; it only shows the finished bitmap, so placeholder and
     * resource-loaded events do nothing.
     */
    class ScreenshotLoadCallback extends ImageLoader.OnImageLoadCallback {
        public ScreenshotLoadCallback(ImageLoader imageLoader) {
            // OnImageLoadCallback is an inner class of ImageLoader, so it must be built against a
            // loader instance through this qualified super call.
            imageLoader.super();
        }

        @Override
        public void onImageReady(ImageView imageView, Bitmap bitmap, Object tag) {
            // Visibility is forced to VISIBLE together with the bitmap, so the view shows even if
            // it was hidden before the image arrived.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onRenderPlaceHolder(ImageView imageView, Object tag) {

        }

        @Override
        public void onResourceLoaded(ImageView imageView, int failCode, Object tag) {

        }
    }
}
