/*
 * Shows the game hall. Creating the view requests the auto config file, sending the last saved
 * modification time; a body that passes validation is saved and reloaded. Only when that request
 * ends, whether it succeeds or fails, are the banner carousel, the announcement strip and a
 * three-tab game pager built, so they fall back to whatever config is already loaded. Every start
 * rebuilds the recent-games row and resumes banner autoplay, and every stop pauses it. Tabs and
 * pager pages stay in step through selectedTab, and the banner cycles pages through a scheduler
 * that messages a Handler.
 */
package com.netease.cbg;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.cbg.common.AdvertiseClickListener;
import com.netease.cbg.common.BarFragmentBase;
import com.netease.cbg.common.GlobalConfigManager;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.RemoteImageCache;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.config.GlobalConfigCheck;
import com.netease.cbg.models.PictureAdvertise;
import com.netease.cbg.network.CbgAsyncHttpClient;
import com.netease.cbg.network.TestServerSetting;
import com.netease.cbg.util.ViewUtils;
import com.netease.cbg.widget.CbgProgressDialog;
import com.netease.cbg.widget.DummyTabContent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHallFragment extends BarFragmentBase {

    /**
     * Kept because setupBanner, refreshRecentGames and the inner controllers look their views up
     * in it after onCreateView has returned.
     */
    private View rootView;
    /**
     * Null until the first config response arrives; onStart and onStop check for that.
     */
    private BannerController bannerController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_hall, container, false);
        // Loading starts with each new view; the banner and tabs only appear in the response
        // callbacks.
        loadRemoteConfig();
        return rootView;
    }

    @Override
    protected void setThemeColor() {
    }

    private void loadRemoteConfig() {
        String configUrl = GlobalConfig.getInstance().mRootConfig
                .getStaticFileUrl("global_auto_android.json");
        configUrl = TestServerSetting.getInstance().toServerUrl(configUrl);
        CbgAsyncHttpClient.getUrl(configUrl,
                new Header[]{new BasicHeader("If-Modified-Since", SettingData.getAutoConfigFileLastModified())}, null, new AsyncHttpResponseHandler() {
            private CbgProgressDialog progressDialog;

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = new CbgProgressDialog(getActivity(), "\u66f4\u65b0\u914d\u7f6e\u6587\u4ef6...", false);
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.cancel();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A 304 means the cached config is current, so no toast is shown for it; every
                // failure still builds the banner from the config already loaded.
                if (statusCode != HttpStatus.SC_NOT_MODIFIED) {
                    ViewUtils.showToast(getActivity(), "\u66f4\u65b0\u6e38\u620f\u5217\u8868\u5931\u8d25");
                }
                setupBanner();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A successful response does not guarantee a new config: when parseConfig rejects
                // the body, the toast is shown and the banner is built from the previous config.
                if (!parseConfig(headers, bytes)) {
                    ViewUtils.showToast(getActivity(), "\u66f4\u65b0\u6e38\u620f\u5217\u8868\u5931\u8d25");
                }
                setupBanner();
            }

            private boolean parseConfig(Header[] headers, byte[] bytes) {
                boolean result = false;
                String config = EncodingUtils.getString(bytes, "UTF-8");
                try {
                    JSONObject json = new JSONObject(config);
                    // A body with status 0 and the maintenance flag set is rejected before
                    // anything is saved; a body that is not JSON, or lacks those fields, falls
                    // through to the validity check.
                    if (json.getInt("status") == 0 && json.getBoolean("is_cbg_cbg_cbg_maintain")) {
                        return result;
                    }
                } catch (JSONException ignored) {
                }

                // Only data accepted by checkAutoConfigData is written; it goes to the saved
                // config path, creating any missing parent directories first.
                if (GlobalConfigCheck.checkAutoConfigData(config)) {
                    File file = new File(GlobalConfigManager.getSavedAutoConfigPath());
                    try {
                        File dir = file.getParentFile();
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        OutputStream out = new FileOutputStream(file);
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                    } catch (IOException e) {
                        // A write error returns false without storing a new Last-Modified, so the
                        // next request sends the old value again.
                        return result;
                    }

                    // Last-Modified is stored only after the file is written, and the config is
                    // then reloaded so that setupBanner, called next, reads the new data; when the
                    // header is absent an empty string is stored.
                    SettingData.setAutoConfigFileLastModified(findHeaderValue(headers, "Last-Modified")).save();
                    AutoConfig.get().reload();
                    return true;
                }

                return result;
            }

            // Returns the value of the first header whose name matches exactly, case included, or
            // an empty string when none matches.
            private String findHeaderValue(Header[] headers, String header) {
                String value = "";
                for (int i = 0; i < headers.length; i++) {
                    if (header.equals(headers[i].getName())) {
                        value = headers[i].getValue();
                        break;
                    }
                }
                return value;
            }
        });
    }

    private void setupBanner() {
        ViewPager pagerView = (ViewPager) rootView.findViewById(R.id.banner);
        LinearLayout dotsLayout = (LinearLayout) rootView.findViewById(R.id.banner_dots);
        // The old controller's scheduler is stopped first, so a rebuild doesn't leave the previous
        // autoplay loop running alongside the new one.
        if (bannerController != null) {
            bannerController.stopAutoScroll();
        }
        bannerController = new BannerController(pagerView, dotsLayout, AutoConfig.get().mBannerAdvertise);

        setupAnnouncement();
        // The TabController is not stored; its constructor wires up the tabs and the pager, and
        // the listeners it attaches keep it referenced.
        new TabController();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start, so the row reflects recent logins made while the fragment was
        // hidden.
        refreshRecentGames();
        // Still null before the first config response; in that case the controller's constructor
        // starts autoplay itself.
        if (bannerController != null) {
            bannerController.autoPlayEnabled = true;
            bannerController.startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerController != null) {
            bannerController.autoPlayEnabled = false;
            bannerController.stopAutoScroll();
        }
    }

    private void setupAnnouncement() {
        View anceLayout = rootView.findViewById(R.id.new_announce);
        if (AutoConfig.get().mAnnouncement == null) {
            anceLayout.setVisibility(View.GONE);
        } else {
            anceLayout.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.new_announce_text)).setText(AutoConfig.get().mAnnouncement.displayText);
            anceLayout.setOnClickListener(new AdvertiseClickListener(getActivity(), AutoConfig.get().mAnnouncement.advertise, null));
        }
    }

    private void refreshRecentGames() {
        List<ProductFactory.RecentLoginGameItem> items = ProductFactory.getRecentLoginGames();
        List<ProductFactory.RecentLoginGameItem> availableItems = new ArrayList<ProductFactory.RecentLoginGameItem>();
        // Keeps only recent games still present in the current config's game map, so each button
        // below can read its name and color from that map.
        for (int i = 0; i < items.size(); i++) {
            ProductFactory.RecentLoginGameItem item = items.get(i);
            if (AutoConfig.get().mGameMap.get(item.identifier) != null) {
                availableItems.add(item);
            }
        }

        View latestArea = rootView.findViewById(R.id.layout_latest_area);
        ViewGroup latestLayout = (ViewGroup) rootView.findViewById(R.id.layout_latest_con);
        latestLayout.removeAllViews();

        for (int i = 0; i < availableItems.size(); i++) {
            // A 10dp spacer goes between buttons, with none before the first.
            if (i > 0) {
                latestLayout.addView(createSpacer());
            }

            Button latestItemButton = (Button) getActivity().getLayoutInflater()
                    .inflate(R.layout.game_lastest_item, latestLayout, false);
            String gameId = availableItems.get(i).identifier;
            latestItemButton.setText(AutoConfig.get().mGameMap.get(gameId).name);
            // The tag carries the game id that the click handler passes to mListener.
            latestItemButton.setTag(availableItems.get(i).identifier);
            setBackgroundCompat(latestItemButton,
                    createButtonBackground(AutoConfig.get().mGameMap.get(gameId).color));
            latestItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = (String) view.getTag();
                    mListener.onGameSelected(id);
                }
            });
            latestLayout.addView(latestItemButton);
        }

        // The whole area is hidden when no recent game is in the config.
        if (availableItems.size() == 0) {
            latestArea.setVisibility(View.GONE);
        } else {
            latestArea.setVisibility(View.VISIBLE);
        }
    }

    private FrameLayout createSpacer() {
        FrameLayout space = new FrameLayout(getActivity());
        space.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDpSize(10.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        return space;
    }

    /**
     * Setting a background drawable can reset a view's padding, so the padding is read first and
     * restored afterwards; setBackground needs API 16, and older devices use
     * setBackgroundDrawable.
     */
    @TargetApi(16)
    private void setBackgroundCompat(View view, Drawable drawable) {
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();

        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * The color is a six-digit hex string without '#'; the pressed state prefixes alpha 0x66, so
     * "ff8800" gives #ff8800 normally and #66ff8800, about 40% opaque, when pressed. The pressed
     * state is added first because a StateListDrawable uses the first matching entry, and the
     * empty state set matches every state.
     */
    private StateListDrawable createButtonBackground(String color) {
        int normalColor = Color.parseColor("#" + color);
        int pressedColor = Color.parseColor("#66" + color);
        StateListDrawable background = new StateListDrawable();
        float radius = ViewUtils.getDpSize(3.0F);
        // Eight equal radii round all four corners by 3dp in both x and y.
        RoundRectShape roundRectShape = new RoundRectShape(new float[] {radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable shapeDrawableNormal = new ShapeDrawable(roundRectShape);
        shapeDrawableNormal.getPaint().setColor(normalColor);
        ShapeDrawable shapeDrawablePressed = new ShapeDrawable(roundRectShape);
        shapeDrawablePressed.getPaint().setColor(pressedColor);
        background.addState(new int[] { android.R.attr.state_pressed }, shapeDrawablePressed);
        background.addState(new int[0], shapeDrawableNormal);
        return background;
    }

    /**
     * Tabs and pager pages share the indices 0 to 2, and each index is also the category passed to
     * GameGridFragment.
     */
    class TabController {
        private int tabCount = 3;

        private String[] tabKeys = new String[] {
                "all_game", "mobile_game", "pc_game"
        };
        private String[] tabTitles = new String[] {
                "\u6240\u6709", "\u624b\u6e38", "\u7aef\u6e38"
        };

        private TabHost tabHost;
        private ViewPager gamePager;
        /**
         * -1 means no tab is highlighted yet; both listeners compare against this value so that
         * neither re-handles a change already applied.
         */
        private int selectedTab = -1;

        public TabController() {
            setupTabs();
        }

        private void setupTabs() {
            tabHost = (TabHost) rootView.findViewById(R.id.game_list_tabhost);
            tabHost.setup();
            for (int i = 0; i < tabCount; i++) {
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabKeys[i]);
                View tabIndicatorView = getActivity().getLayoutInflater()
                        .inflate(R.layout.tabspec_game_list, null);
                ((TextView) tabIndicatorView.findViewById(R.id.txv_game_kind)).setText(tabTitles[i]);
                tabSpec.setIndicator(tabIndicatorView);
                // The tab content is only a placeholder; the category grids are shown by the
                // pager.
                tabSpec.setContent(new DummyTabContent(getActivity()));
                tabHost.addTab(tabSpec);
            }
            tabHost.setOnTabChangedListener(new TabChangeListener());

            gamePager = (ViewPager) rootView.findViewById(R.id.hall_game_list);
            gamePager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
            gamePager.setOnPageChangeListener(new TabPageChangeListener());
            // With three pages, a limit of 2 keeps every category page alive once it has been
            // created.
            gamePager.setOffscreenPageLimit(2);

            selectTab(0);
        }

        /**
         * Resets the previous tab's underline and text color, then highlights the new tab and
         * records it as selectedTab.
         */
        private void selectTab(int tabIndex) {
            if (selectedTab != -1) {
                View old = tabHost.getTabWidget().getChildTabViewAt(selectedTab);
                old.findViewById(R.id.frame_line).setVisibility(View.INVISIBLE);
                ((TextView) old.findViewById(R.id.txv_game_kind))
                        .setTextColor(getResources().getColor(R.color.pre_grey6));
            }
            View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
            int color = getResources().getColor(R.color.pre_theme_color);
            View lineView = tabView.findViewById(R.id.frame_line);
            lineView.setVisibility(View.VISIBLE);
            lineView.setBackgroundColor(color);
            ((TextView) tabView.findViewById(R.id.txv_game_kind)).setTextColor(color);
            selectedTab = tabIndex;
        }

        class TabChangeListener implements TabHost.OnTabChangeListener {

            @Override
            public void onTabChanged(String tabId) {
                int currentTab = tabHost.getCurrentTab();
                // The selectedTab check stops the tab and pager listeners from handling again a
                // change they caused in each other.
                if (currentTab != selectedTab) {
                    gamePager.setCurrentItem(currentTab);
                    selectTab(currentTab);
                }
            }
        }

        class TabPagerAdapter extends FragmentStatePagerAdapter {

            public TabPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {
                // The page position becomes the grid's category: 0 shows the full list, and 1 and
                // 2 show the two category lists.
                return GameGridFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return tabCount;
            }
        }

        class TabPageChangeListener implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i != selectedTab) {
                    tabHost.setCurrentTab(i);
                    selectTab(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        }
    }

    /**
     * Drives the banner: one page per advert, one dot per page when there is more than one, and an
     * automatic page advance every 5 seconds while autoplay is enabled and the pager is idle.
     */
    class BannerController implements ViewPager.OnPageChangeListener {
        private ViewPager pager = null;
        private ArrayList<View> dotViews = new ArrayList<View>();
        private int currentPage = -1;
        public boolean autoPlayEnabled = false;

        private LinearLayout dotsLayout;
        private List<PictureAdvertise> advertises;

        public BannerController(ViewPager pager, LinearLayout dotsLayout, List<PictureAdvertise> advertises) {
            this.pager = pager;
            this.dotsLayout = dotsLayout;
            this.advertises = advertises;

            initPager();
            // onStart may already have run while bannerController was still null, so autoplay is
            // enabled and started here instead.
            if (GameHallFragment.this.isResumed()) {
                autoPlayEnabled = true;
                startAutoScroll();
            }
        }

        private void initPager() {
            pager = (ViewPager) rootView.findViewById(R.id.banner);

            // An empty list hides both the banner and the dots; a single advert is shown without
            // dots and, because startAutoScroll needs more than one advert, never autoplays.
            if (advertises.size() == 0) {
                pager.setVisibility(View.GONE);
                dotsLayout.setVisibility(View.GONE);
            } else {
                pager.setVisibility(View.VISIBLE);
                pager.setAdapter(new BannerPagerAdapter(advertises));

                updatePagerHeight();
                if (advertises.size() <= 1) {
                    dotsLayout.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < advertises.size(); i++) {
                        View dotView = getActivity().getLayoutInflater()
                                .inflate(R.layout.banner_dot, dotsLayout, false);
                        dotViews.add(dotView);
                        dotsLayout.addView(dotView);
                    }

                    // Stops parent views from intercepting a swipe on the banner; returning false
                    // leaves the touch to the pager itself.
                    pager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });

                    pager.setOnPageChangeListener(this);
                    // Shows the first dot for page 0 before any page change has been reported.
                    showDot(0);

                    handler = new Handler() {
                        public void handleMessage(Message msg) {
                            // Advances one page and wraps after the last; e.g. with 4 adverts on
                            // page 3, (3 + 1) % 4 = 0.
                            int page = (currentPage + 1) % AutoConfig.get().mBannerAdvertise.size();
                            pager.setCurrentItem(page, true);
                        }
                    };
                }

            }
        }

        private void updatePagerHeight() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The height is the width divided by 2.5, a 5:2 banner; e.g. 1080px wide gives 432px.
            int height = (int) (dm.widthPixels / 2.5f);
            ViewGroup.LayoutParams p = pager.getLayoutParams();
            p.height = height;
        }

        @Override
        public void onPageScrolled(int position, float v, int i2) {

        }

        @Override
        public void onPageSelected(final int position) {
            showDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Autoplay pauses while the user drags or the pager settles, and resumes once idle;
            // startAutoScroll still checks autoPlayEnabled, so a stopped fragment is not
            // restarted.
            if (state == ViewPager.SCROLL_STATE_DRAGGING
                    || state == ViewPager.SCROLL_STATE_SETTLING) {
                stopAutoScroll();
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                startAutoScroll();
            }
            pager.getParent().requestDisallowInterceptTouchEvent(true);
        }

        /**
         * Only one dot is visible at a time; currentPage also supplies the handler's starting
         * point for the next page.
         */
        private void showDot(int position) {
            if (position != currentPage) {
                if (currentPage != -1) {
                    dotViews.get(currentPage).setVisibility(View.INVISIBLE);
                }
                dotViews.get(position).setVisibility(View.VISIBLE);
                currentPage = position;
            }
        }

        private Handler handler;
        private ScheduledExecutorService scheduler;

        /**
         * A scheduler is created only when none exists, so repeated calls don't stack timers; the
         * first tick comes after 5 seconds, then 5 seconds after each tick ends. Each tick only
         * sends a message, and the handler changes the page.
         */
        public void startAutoScroll() {
            if (advertises.size() > 1 && autoPlayEnabled) {
                if (scheduler == null) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            handler.obtainMessage().sendToTarget();
                        }
                    }, 5, 5, TimeUnit.SECONDS);
                }
            }
        }

        public void stopAutoScroll() {
            if (scheduler != null) {
                // shutdownNow cancels the pending tick, and nulling the field lets startAutoScroll
                // create a fresh scheduler later.
                scheduler.shutdownNow();
                scheduler = null;
            }
        }

        class BannerPagerAdapter extends PagerAdapter {
            private List<PictureAdvertise> pictures;
            private DisplayImageOptions displayOptions;

            public BannerPagerAdapter(List<PictureAdvertise> pictures) {
                this.pictures = pictures;
                // Empty or failed image URLs show the placeholder, and loaded images are cached in
                // memory and on disk.
                displayOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.placeholder)
                        .showImageOnFail(R.drawable.placeholder)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();
            }

            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page's key object is its ImageView itself, which is why destroyItem can
                // remove it directly.
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Added to the container first so that its layout params exist and can be set to
                // fill the page.
                container.addView(imageView);
                ViewGroup.LayoutParams p = imageView.getLayoutParams();
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ImageLoader.getInstance().displayImage(
                        RemoteImageCache.getUrlWithCache(pictures.get(position).icon), imageView, displayOptions);
                imageView.setOnClickListener(new AdvertiseClickListener(getActivity(),
                        pictures.get(position).advertise, null));
                return imageView;
            }
        }
    }
}
