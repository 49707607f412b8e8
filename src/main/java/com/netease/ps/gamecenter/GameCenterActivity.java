/*
 * Shows the game center screen: a paged banner of recommendations that scrolls on its own,
 * followed by cards for games that are not installed, installed games and game tools. On the first
 * onPostResume it shows the locally cached GameCenterInfo at once, then asks GameCenterDataManager
 * for fresh JSON and shows that result only while the activity is still resumed. Each populate
 * pass removes the calling package, maps icon URLs to bundled assets, fills the banner, splits
 * apps by install state through PackageManager, rebuilds the card list only when the data or the
 * installed set changed, and then stores the visit state. The currentInfo/previousInfo pair,
 * renderedSections and the mResumed/mPopulated flags carry state between passes. One Handler
 * drives the auto-scroll; touches, onPause and single-banner data stop it.
 */
package com.netease.ps.gamecenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ps.gamecenter.DataStructure.AppInfo;
import com.netease.ps.gamecenter.DataStructure.GameCenterInfo;
import com.netease.ps.gamecenter.DataStructure.RecommendedInfo;
import com.netease.ps.gamecenter.Storage.VisitedAppInfo;
import com.netease.ps.widget.Alerters;
import com.netease.ps.widget.ImageLoader;
import com.netease.ps.widget.ListAdapting;
import com.netease.ps.widget.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 游戏中心主页面
 *
 * 头部是一个轮播广告，用于放置推荐内容；
 * 下方列表依次为未安装的游戏、已安装的游戏和游戏工具。
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
@SuppressWarnings("ConstantConditions")
public class GameCenterActivity extends BaseGameCenterActivity {
    // 其他模块手动调用此页面时，可以通过 Intent.Extra 传递一个字符串数据，表示需要从特定 URL 获取数据
    public static final String KEY_UPDATE_URL = "key_update_url";

    // Parent of the banner pager and indicator; populate hides it completely when there are no
    // recommendations.
    private ViewGroup bannerContainer;
    // Gets the BannerTouchListener both as its intercept listener and as its touch listener, so
    // auto-scroll pauses even when a child view takes the gesture.
    private InterceptableViewPager bannerPager;

    // Created with the looper of the thread that builds the activity; it posts autoScrollRunnable
    // to that looper.
    private Handler handler = new Handler();

    // Banner size in pixels, computed once in onCreate and passed to the image loader as the
    // target size of every banner bitmap.
    private int bannerWidth;
    private int bannerHeight;

    private ImageLoader imageLoader;
    // Maps a remote icon URL to the path of a bundled icon asset. It is handed to setAssetCache in
    // onCreate and filled by cacheIconAssets on each populate.
    private HashMap<String, String> iconAssetPaths;

    private BannerImageCallback bannerImageCallback;
    private IconImageCallback iconCallback;

    // Both alerters use the same dialog theme; dialogAlerter asks for confirmation before
    // downloading without Wi-Fi, and errorAlerter reports that no data could be loaded.
    private Alerters dialogAlerter;
    private Alerters errorAlerter;

    // The classification from the last populate pass; null until the first pass, then compared
    // with the next one to decide whether the card list is rebuilt.
    private ClassifiedApps renderedSections;

    // Replaced by a new instance on every setupBanners call; only the newest one is attached to
    // the pager.
    private BannerTouchListener bannerTouchListener;

    // A single adapter for the whole activity lifetime; new data replaces its lists through
    // setRecommends and setApps, followed by notifyDataSetChanged.
    private BannerPagerAdapter bannerAdapter = new BannerPagerAdapter();

    private int screenWidth;

    // 在 onPostResume() 前不更新 UI
    protected boolean mResumed = false;
    // Becomes true after the first populate. Later resumes then re-render currentInfo instead of
    // reading the cache and fetching again.
    protected boolean mPopulated = false;

    // Cannot use anything derived from `Views` or `Resources` as field initializer
    // Here we initialize class fields on `onCreate()`
    @Override
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run before setContentView and setupToolbar, because the toolbar
        // setup is inherited.
        super.onCreate(savedInstanceState);

        dialogAlerter = new Alerters(this, Integer.valueOf(R.style.NtesPsGameCenter_DialogTheme));
        errorAlerter = new Alerters(this, Integer.valueOf(R.style.NtesPsGameCenter_DialogTheme));

        setContentView(R.layout.cbg_ntes_activity_game_center);

        setupToolbar();
        setTitle("游戏中心");

        bannerPager = (InterceptableViewPager) findViewById(R.id.ntes_ps_gamecenter__banner);
        bannerPager.setAdapter(bannerAdapter);
        bannerContainer = (ViewGroup) findViewById(R.id.ntes_ps_gamecenter__banner_container);

        iconAssetPaths = new HashMap<>();

        Const.CacheDesc cacheConfig = Const.CacheConfig.REMOTE_CONTENT;
        // Uses the REMOTE_CONTENT cache settings and the static
        // GameCenterDataManager.sBitmapCache, which onDestroy recycles.
        imageLoader = (ImageLoader) new ImageLoader(this, cacheConfig.path, cacheConfig.version,
                cacheConfig.capacity, GameCenterDataManager.sBitmapCache).setAssetCache(iconAssetPaths);

        screenWidth = getScreenWidth();
        bannerWidth = screenWidth;
        // Height is 7/16 of the width, rounded to the nearest pixel because 8 is half the divisor:
        // a width of 1080 gives (7560 + 8) / 16 = 473, where plain truncation of 472.5 would give
        // 472.
        bannerHeight = (screenWidth * 7 + 8) / 16;
        // Only the height is fixed here; the width follows the parent through MATCH_PARENT.
        bannerPager.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight));

        bannerImageCallback = new BannerImageCallback(imageLoader);
        iconCallback = new IconImageCallback(imageLoader);

        // From Lollipop on, the window draws the system bar backgrounds itself and the translucent
        // status flag is cleared, so the status bar gets a solid color instead of lying over the
        // content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // Prevent from displaying the package that calls this page
    private void removeCallingPackage(GameCenterInfo globalInfo) {
        // This is null when the activity was not started for a result. equals(null) is then false
        // for every entry, so nothing is removed.
        String pkg = getCallingPackage();

        int i;

        // Removes at most the first matching entry from each list. The GameCenterInfo is changed
        // in place, so currentInfo itself loses that app.
        for (i = 0; i < globalInfo.apps.size(); i++) {
            if (globalInfo.apps.get(i).packageName.equals(pkg)) {
                globalInfo.apps.remove(i);
                break;
            }
        }

        for (i = 0; i < globalInfo.gameTools.size(); i++) {
            if (globalInfo.gameTools.get(i).packageName.equals(pkg)) {
                globalInfo.gameTools.remove(i);
                break;
            }
        }
    }

    // Map remote icon urls to the bundled local icons
    private void cacheIconAssets(GameCenterInfo globalInfo) {
        // Only entries with a localIcon get a mapping; when two entries share an iconUrl, the
        // later one wins.
        for (AppInfo info : globalInfo.apps) {
            if (info.localIcon != null)
                iconAssetPaths.put(info.iconUrl, GameCenterDataManager.getIconAssetPath(info.localIcon));
        }
        for (AppInfo info : globalInfo.gameTools) {
            if (info.localIcon != null)
                iconAssetPaths.put(info.iconUrl, GameCenterDataManager.getIconAssetPath(info.localIcon));
        }
    }

    // Render the data on UI
    private void populate(GameCenterInfo globalInfo) {
        // Must run before the banner and list are built, so the calling app appears in neither of
        // them and no icon mapping is made for it.
        removeCallingPackage(globalInfo);
        cacheIconAssets(globalInfo);

        // Render the banner
        // If there is no banner should hide the banner
        if (globalInfo.recommends.size() == 0) {
            // An empty recommendation list hides the whole banner area; setupBanners, and with it
            // auto-scroll, is not started.
            bannerContainer.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            setupBanners(globalInfo);
        }

        // Classify user's apps in order to render on UI
        ClassifiedApps sections = classifyApps(globalInfo);

        // Render the app list section
        // Should render app list section if the data structure changes
        boolean shouldRenderSections = true;
        // The cards are rebuilt unless three things hold: a list was rendered before, currentInfo
        // equals previousInfo, and the set of installed package names is the same. Installing a
        // listed game while the page is paused changes that set, so the next resume rebuilds the
        // cards.
        if (renderedSections != null && currentInfo.equals(previousInfo)) {
            HashSet<String> currentPackages = collectPackageNames(sections);
            HashSet<String> renderedPackages = collectPackageNames(renderedSections);

            if (currentPackages.equals(renderedPackages))
                shouldRenderSections = false;
        }

        if (shouldRenderSections)
            renderSections(sections);

        // Runs on every pass, even when no cards were rebuilt. It finds cards through their tags,
        // so those views must still be in the container from the last render.
        updateVisitState(sections);

        renderedSections = sections;

        // Stores the data version as visited whenever it is missing or differs from the shown
        // data.
        String lastVersion = GameCenterDataManager.getLastVisitedVersion(getApplicationContext());
        if (lastVersion == null || !lastVersion.equals(globalInfo.version))
            GameCenterDataManager.setVisitedVersion(getApplicationContext(), globalInfo.version);

        mPopulated = true;
    }

    // Render and bind data on the app list section
    private void renderSections(ClassifiedApps sections) {
        // Each call rebuilds the whole list: the old cards are removed, one separator line is
        // added at the top, and the sections follow in this fixed order.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout container = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__games);

        container.removeAllViews();
        inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);

        addNotInstalledSection(container, sections.notInstalledApps);
        addInstalledSection(container, sections.installedApps);
        addGameToolsSection(container, sections.gameTools);
    }

    // Classify the game list in order to decide which card to show on UI
    private ClassifiedApps classifyApps(GameCenterInfo globalInfo) {
        // Group the app data according to the result of PackageManager.getPackageInfo

        ArrayList<InstalledAppEntry> installedApps = new ArrayList<>();
        // Keeps the server order inside each group. An app goes to the installed group only when
        // getPackageInfo succeeds; NameNotFoundException sends it to the not-installed group.
        ArrayList<AppInfo> notInstalledApps = new ArrayList<>();

        PackageManager pkgMgr = getPackageManager();
        PackageInfo info;

        ClassifiedApps result = new ClassifiedApps();

        for (AppInfo app : globalInfo.apps) {
            try {
                info = pkgMgr.getPackageInfo(app.packageName, 0);

                InstalledAppEntry entry = new InstalledAppEntry();
                entry.app = app;
                entry.packageInfo = info;

                installedApps.add(entry);
            } catch (PackageManager.NameNotFoundException e) {
                notInstalledApps.add(app);
            }
        }

        result.installedApps = installedApps;
        result.notInstalledApps = notInstalledApps;

        // Game tools are not split into groups. Each tool keeps its place in the list, and
        // packageInfo stays null when the tool is not installed, so addGameToolsSection can choose
        // a card layout per entry.
        result.gameTools = new ArrayList<>();

        for (AppInfo app : globalInfo.gameTools) {
            GameToolEntry entry = new GameToolEntry();
            entry.app = app;

            try {
                info = pkgMgr.getPackageInfo(app.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }

            entry.packageInfo = info;
            result.gameTools.add(entry);
        }

        return result;
    }

    // Collects the installed apps plus the installed game tools; not-installed entries are left
    // out, so only install changes show up in the comparison in populate.
    private HashSet<String> collectPackageNames(ClassifiedApps sections) {
        HashSet<String> packages = new HashSet<>();

        for (InstalledAppEntry entry : sections.installedApps) {
            packages.add(entry.app.packageName);
        }
        for (GameToolEntry entry : sections.gameTools) {
            if (entry.packageInfo != null)
                packages.add(entry.app.packageName);
        }

        return packages;
    }

    // Initialize banner section
    private void setupBanners(GameCenterInfo globalInfo) {
        // A new listener starts with touchActive false, so a gesture that was interrupted by new
        // data cannot leave auto-scroll stopped.
        bannerTouchListener = new BannerTouchListener();
        bannerPager.setOnInterceptTouchListener(bannerTouchListener);
        bannerPager.setOnTouchListener(bannerTouchListener);

        // The adapter keeps the app list, taken after the calling package was removed, so banner
        // clicks can find apps by name.
        bannerAdapter.setRecommends(globalInfo.recommends);
        bannerAdapter.setApps(globalInfo.apps);
        bannerAdapter.notifyDataSetChanged();

        // 显示小圆点
        CirclePageIndicator indicator = (CirclePageIndicator)
                findViewById(R.id.ntes_ps_gamecenter__indicator);

        // The dots and auto-scroll appear only with two or more banners; with exactly one, any
        // pending scroll is cancelled.
        if (globalInfo.recommends.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(bannerPager);
            startAutoScroll();
        } else {
            indicator.setVisibility(View.GONE);
            stopAutoScroll();
        }
    }

    // Bind view to installed app card
    private void bindInstalledApp(View view, Drawable iconDrawable, final AppInfo info) {
        // Captured as final so the launch click can look up the launch intent when it is clicked,
        // not when the card is bound.
        final PackageManager pkgMgr = getPackageManager();

        ((ImageView) view.findViewById(R.id.ntes_ps_gamecenter__app_icon)).
                setImageDrawable(iconDrawable);

        ((TextView) view.findViewById(R.id.ntes_ps_gamecenter__app_name)).
                setText(Html.fromHtml(info.name));

        // Cards are newly inflated on every render, so hiding the intro here never affects another
        // card.
        if (info.latestActivity != null) {
            ((TextView) view.findViewById(R.id.ntes_ps_gamecenter__app_intro)).
                    setText(Html.fromHtml(info.latestActivity));
        } else {
            view.findViewById(R.id.ntes_ps_gamecenter__app_intro).setVisibility(View.GONE);
        }

        final String packageName = info.packageName;

        // 启动按钮点击事件
        view.findViewById(R.id.ntes_ps_gamecenter__app_launch)
                .setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
                    @Override
                    protected void onUnShiveringClick(View v) {
                        // Returns null for a package that has no launchable activity; the click
                        // then does nothing.
                        Intent intent = pkgMgr.getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                });

        // 卡片点击事件
        view.setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
            @Override
            protected void onUnShiveringClick(View view) {
                // Looks up the app in currentInfo at click time, so the details page gets the
                // newest fetched data. If a later fetch dropped the app, the data bound to the
                // card is used instead.
                AppInfo nonNullInfo = currentInfo.findApp(info.packageName);
                if (nonNullInfo == null) {
                    nonNullInfo = info;
                }
                onToGameDetailClicked(nonNullInfo);
            }
        });
    }

    // Bind view to uninstalled app card
    private void bindNotInstalledApp(View view, final AppInfo app) {
        ((TextView) view.findViewById(R.id.ntes_ps_gamecenter__app_name)).
                setText(Html.fromHtml(app.name));

        ((TextView) view.findViewById(R.id.ntes_ps_gamecenter__app_intro)).
                setText(Html.fromHtml(app.intro));

        ImageView iconView = (ImageView) view.findViewById(R.id.ntes_ps_gamecenter__app_icon);
        // The icon stays hidden until IconImageCallback.onImageReady makes it visible, so no empty
        // or old image shows while it loads.
        iconView.setVisibility(View.INVISIBLE);
        imageLoader.loadUrl(iconView, app.iconUrl,
                getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__icon_width),
                getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__icon_height),
                iconCallback, true, app.iconUrl);

        // 卡片点击事件
        view.setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
            @Override
            protected void onUnShiveringClick(View view) {
                AppInfo nonNullInfo = currentInfo.findApp(app.packageName);
                if (nonNullInfo == null) {
                    nonNullInfo = app;
                }
                onToGameDetailClicked(nonNullInfo);
            }
        });

        // 下载按钮点击事件
        view.findViewById(R.id.ntes_ps_gamecenter__app_download).setOnClickListener(
                new ViewUtils.OnUnShiveringClickListener() {
                    @Override
                    protected void onUnShiveringClick(View view) {
                        // On Wi-Fi the download starts at once; otherwise the user has to confirm
                        // first. Both paths call the onDownloadClicked hook before opening the
                        // statistics URL built from downloadUrl.
                        if (Utils.isNetworkWifi(getApplicationContext())) {
                            onDownloadClicked(app);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ServerApi.getStatisticsUrl(app.downloadUrl,
                                    GameCenterActivity.this)));
                            startActivity(intent);
                        } else {
                            dialogAlerter.alert(getText(R.string.ntes_ps_gamecenter__download_network_alert),
                                    getText(R.string.ntes_ps_gamecenter__download_network_alert_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onDownloadClicked(app);
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(ServerApi.getStatisticsUrl(app.downloadUrl,
                                                    GameCenterActivity.this)));
                                            startActivity(intent);
                                        }
                                    },
                                    getText(R.string.ntes_ps_gamecenter__download_network_alert_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling only closes the dialog; neither
                                            // onDownloadClicked nor the URL runs.
                                            dialog.dismiss();
                                        }
                                    },
                                    true, null);
                        }
                    }
                });
    }

    // Bind and display the card for already installed app
    private void addInstalledSection(ViewGroup container, ArrayList<InstalledAppEntry> apps) {
        // An empty group returns before the subtitle is added, so no header appears for a section
        // without cards.
        if (apps.size() == 0)
            return;

        LayoutInflater inflater = getLayoutInflater();
        Resources res = getResources();

        PackageManager pkgMgr = getPackageManager();
        View card;

        card = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_subtitle, null);
        container.addView(card);
        ((TextView) card.findViewById(R.id.ntes_ps_gamecenter__subtitle)).
                setText(res.getString(R.string.ntes_ps_gamecenter__home_installed_games));
        inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);

        for (InstalledAppEntry entry : apps) {
            card = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_installed, null);
            // The "app:" + package tag lets updateVisitState find this card later with
            // findViewWithTag.
            card.setTag(buildAppTag(entry.app.packageName));
            container.addView(card);
            // The icon comes from the installed package itself through PackageManager, not from
            // the remote iconUrl.
            bindInstalledApp(card, entry.packageInfo.applicationInfo.loadIcon(pkgMgr), entry.app);
            inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);
        }
    }

    // Bind and display the card for not installed app
    private void addNotInstalledSection(ViewGroup container, ArrayList<AppInfo> apps) {
        // Same layout as the installed section: a subtitle and a separator, then one card and one
        // separator per app.
        if (apps.size() == 0)
            return;

        LayoutInflater inflater = getLayoutInflater();
        Resources res = getResources();

        View card = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_subtitle, null);
        container.addView(card);
        ((TextView) card.findViewById(R.id.ntes_ps_gamecenter__subtitle)).
                setText(res.getString(R.string.ntes_ps_gamecenter__home_not_installed_games));
        inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);

        for (AppInfo app : apps) {
            card = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_not_installed, null);
            card.setTag(buildAppTag(app.packageName));
            container.addView(card);
            bindNotInstalledApp(card, app);
            inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);
        }
    }

    // Bind and display the card for game tools
    private void addGameToolsSection(ViewGroup container, ArrayList<GameToolEntry> apps) {
        if (apps.size() == 0)
            return;

        LayoutInflater inflater = getLayoutInflater();
        Resources res = getResources();

        PackageManager pkgMgr = getPackageManager();
        View card;

        card = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_subtitle, null);
        container.addView(card);
        ((TextView) card.findViewById(R.id.ntes_ps_gamecenter__subtitle)).
                setText(res.getString(R.string.ntes_ps_gamecenter__home_game_tools));
        inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);

        for (int i = 0; i < apps.size(); i++) {
            GameToolEntry entry = apps.get(i);
            // A null packageInfo means classifyApps found the tool not installed, so it gets the
            // download card; otherwise it gets the launch card with the local icon.
            if (entry.packageInfo == null) {
                card = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_not_installed, null);
                card.setTag(buildAppTag(entry.app.packageName));
                container.addView(card);
                bindNotInstalledApp(card, entry.app);
            } else {
                card = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_installed, null);
                card.setTag(buildAppTag(entry.app.packageName));
                container.addView(card);
                bindInstalledApp(card, entry.packageInfo.applicationInfo.loadIcon(pkgMgr), entry.app);
            }
            inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);
        }
    }

    // Mark each app in visiting history
    // Records of apps which are no longer listed will be removed
    private void updateVisitState(ClassifiedApps sections) {
        // The stored visit records are keyed by package name. This pass updates the icon masks on
        // the cards and then writes back only records for packages that are listed now.
        Storage storage = new Storage(this);
        HashMap<String, VisitedAppInfo> appStats = storage.getVisitedApps();

        // dispatch `_new_` and `visited` status on items which are not installed yet
        HashSet<String> set = new HashSet<>();
        LinearLayout layout = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__games);

        // A not-installed app with a visit record has its icon mask hidden; an app without one
        // shows the mask. This needs the tagged card added by addNotInstalledSection.
        for (AppInfo app : sections.notInstalledApps) {
            final String packageName = app.packageName;
            set.add(packageName);
            if (appStats.containsKey(app.packageName)) {
                layout.findViewWithTag(buildAppTag(packageName)).
                        findViewById(R.id.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.GONE);
            } else {
                layout.findViewWithTag(buildAppTag(packageName)).
                        findViewById(R.id.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.VISIBLE);
            }
        }
        for (GameToolEntry entry : sections.gameTools) {
            final String packageName = entry.app.packageName;
            set.add(packageName);
            // An installed tool is given a record if it has none, so it counts as visited; a tool
            // that is not installed has its mask set the same way as other not-installed apps.
            if (entry.packageInfo != null) {
                if (!appStats.containsKey(packageName)) {
                    appStats.put(packageName, new VisitedAppInfo());
                }
            } else {
                if (appStats.containsKey(packageName)) {
                    layout.findViewWithTag(buildAppTag(packageName)).
                            findViewById(R.id.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.GONE);
                } else {
                    layout.findViewWithTag(buildAppTag(packageName)).
                            findViewById(R.id.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.VISIBLE);
                }
            }
        }

        // dispatch `_new_` and `visited` status on installed applications
        for (InstalledAppEntry entry : sections.installedApps) {
            final String packageName = entry.app.packageName;
            // Installed apps are always marked as visited; their cards are not changed here.
            if (!appStats.containsKey(packageName))
                appStats.put(packageName, new VisitedAppInfo());
            set.add(packageName);
        }

        // rebuild `appStats` - remove old apps' records
        HashMap<String, VisitedAppInfo> newAppStats = new HashMap<>();

        // Keeps only packages seen in this pass. Example: stored {a, b, x}, with a not installed
        // and c installed, gives {a, c}; the records for b and x are dropped.
        for (String packageName : set) {
            if (appStats.containsKey(packageName)) {
                newAppStats.put(packageName, appStats.get(packageName));
            }
        }
        storage.setVisitedApps(newAppStats);
    }

    private Map<String, Long> appVisitTimes = null;
    private GameCenterInfo currentInfo = null;
    private GameCenterInfo previousInfo = null;

    // Shifts the shown data into previousInfo, so populate can tell whether the new data equals
    // what was shown before.
    private void rotateInfo(GameCenterInfo newInfo) {
        previousInfo = currentInfo;
        currentInfo = newInfo;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        mResumed = true;

        // The first resume reads the cache and starts a fetch. Later resumes only call populate
        // again, which picks up install changes made while the page was paused.
        if (!mPopulated) {
            // 先读取本地缓存显示
            rotateInfo(GameCenterDataManager.getGameCenterData(getApplicationContext()));

            if (currentInfo == null) {
                // Nothing was cached, so only an error is shown and no fetch is started.
                errorAlerter.alert("无法获取游戏中心数据", "返回");
            } else {
                populate(currentInfo);

                // 调用方可以通过 KEY_UPDATE_URL 指定更新地址，否则使用默认地址
                String updateUrl = null;
                // An empty or missing extra falls back to getGameCenterConfigUrl, which subclasses
                // can override.
                if (getIntent().getExtras() != null) {
                    updateUrl = getIntent().getExtras().getString(KEY_UPDATE_URL);
                }
                if (TextUtils.isEmpty(updateUrl)) {
                    updateUrl = getGameCenterConfigUrl();
                }

                // 异步请求最新的 JSON 数据
                GameCenterDataManager.getGameCenterJson(
                        updateUrl,
                        getApplicationContext(),
                        30000L,
                        new GameCenterDataManager.GameCenterDataReceiver() {
                            // The cached copy was already shown above, so a second cached delivery
                            // is ignored.
                            @Override
                            public void onReceiveCached(GameCenterInfo info) {
                                // 忽略缓存数据
                                return;
                            }

                            @Override
                            public void onReceiveFetched(GameCenterInfo info) {
                                // Rotates even while paused, so the fetched data is shown at the
                                // next onPostResume. A null result clears currentInfo, and later
                                // resumes then skip populate.
                                rotateInfo(info);
                                // 页面可见时才更新界面
                                if (mResumed && currentInfo != null) {
                                    populate(currentInfo);
                                }
                            }
                        });
            }
        } else {
            if (currentInfo != null)
                populate(currentInfo);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before auto-scroll stops, so a fetch that finishes after this point stores its
        // data but does not touch the UI.
        mResumed = false;

        stopAutoScroll();

        super.onPause();
    }

    // Subclasses override this to open their own details activity; onToGameDetailClicked uses
    // whatever class it returns.
    protected Class<? extends GameDetailsActivity> getDetailActivityClass() {
        return GameDetailsActivity.class;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    // Hook for subclasses; it runs just before the download URL is opened in a browser.
    protected void onDownloadClicked(AppInfo app) {
        // do nothing by default
        // The download itself is done by opening the download url in a browser.
    }

    protected void onToGameDetailClicked(AppInfo app) {
        Intent intent = new Intent(this, getDetailActivityClass());
        // The details activity reads the app under the "app_info" extra key.
        intent.putExtra("app_info", app);
        startActivity(intent);
    }

    // Hook for subclasses; it gets the matched app for a banner that references an app, and null
    // when the banner opens a URL.
    protected void onBannerClicked(AppInfo target) {
        // do nothing by default
    }

    protected String getGameCenterConfigUrl() {
        return getResources().getString(R.string.ntes_ps_gamecenter__update_json_url);
    }

    private static String buildAppTag(String packageName) {
        // The "app:" prefix keeps app card tags apart from the "banner" tag used on banner pages.
        return "app:" + packageName;
    }

    private void stopAutoScroll() {
        // Removes any pending scroll step, including the one the runnable posted for itself, which
        // ends the repeat.
        handler.removeCallbacks(autoScrollRunnable);
    }

    private void startAutoScroll() {
        // Removing callbacks before posting leaves at most one step pending, even when this is
        // called on every touch release. With exactly one page nothing is scheduled.
        if (bannerPager.getAdapter().getCount() != 1) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 3000);
        }
    }

    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // A hidden pager ends the loop without posting again; a later startAutoScroll starts
            // it anew.
            if (bannerPager.getVisibility() == View.GONE)
                return;

            int i = bannerPager.getCurrentItem();
            // Moves forward one page and posts itself again, so one page turn happens every 3000
            // ms until stopAutoScroll runs.
            bannerPager.setCurrentItem(i + 1);

            handler.postDelayed(this, 3000);
        }
    };

    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the default display's metrics, which are read once in onCreate; the banner size is
        // not recomputed after that.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles the static bitmap cache that the image loader shares with GameCenterDataManager
        // when the activity is destroyed.
        GameCenterDataManager.sBitmapCache.recycle();
    }

    private class BannerPagerAdapter extends ListAdapting.SimplePagerAdapter {
        /**
         * The adapter keeps its own lists, so later changes to the GameCenterInfo lists do not
         * reach the pager until setRecommends or setApps is called again.
         */
        private ArrayList<RecommendedInfo> recommends = new ArrayList<>();
        private ArrayList<AppInfo> apps = new ArrayList<>();

        @Override
        public View onInstantiateItemImpl(ViewGroup container, int position) {
            View view = ViewGroup.inflate(GameCenterActivity.this,
                    R.layout.ntes_ps_gamecenter__banner_item, null);
            // The "banner" tag is different from the "app:" card tags, so findViewWithTag lookups
            // for app cards never return a banner page.
            view.setTag("banner");

            final RecommendedInfo recommended = recommends.get(position);

            // 图片点击事件
            view.setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
                private void openDetail(AppInfo targetApp) {
                    GameCenterActivity.this.onToGameDetailClicked(targetApp);
                }
                private void openUrl(String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }

                @Override
                protected void onUnShiveringClick(View view) {
                    // A reference opens the detail of the named app unless it is the calling package,
                    // otherwise the banner url is opened
                    if (recommended.action.equals("reference") && recommended.target != null) {
                        for (AppInfo info : apps) {
                            if (info.name.equals(recommended.target) &&
                                !info.packageName.equals(getCallingPackage())) {
                                GameCenterActivity.this.onBannerClicked(info);
                                openDetail(info);
                                return;
                            }
                        }
                        // In this branch onBannerClicked(null) fires only when there is a URL to
                        // open; in the other branch it fires even when the URL is null.
                        if (recommended.url != null) {
                            GameCenterActivity.this.onBannerClicked(null);
                            openUrl(recommended.url);
                        }
                    } else {
                        GameCenterActivity.this.onBannerClicked(null);
                        if (recommended.url != null) {
                            openUrl(recommended.url);
                        }
                    }
                }
            });

            String imageUrl = recommended.imageUrl;

            ImageView imageView = (ImageView) view.findViewById(R.id.ntes_ps_gamecenter__banner_image);
            // Loads the image at the computed banner size; BannerImageCallback shows a placeholder
            // until the bitmap is ready.
            imageLoader.loadUrl(imageView, imageUrl, bannerWidth, bannerHeight, bannerImageCallback);

            return view;
        }

        @Override
        public int getCount() {
            // Returns the number of recommendations, so each banner gets exactly one page.
            return recommends == null ? 0 : recommends.size();
        }

        /**
         * Clears the list first, so a null argument leaves the adapter empty.
         */
        public void setRecommends(ArrayList<RecommendedInfo> recommendeds) {
            recommends.clear();
            if (recommendeds != null) {
                recommends.addAll(recommendeds);
            }
        }

        public void setApps(ArrayList<AppInfo> apps) {
            this.apps.clear();
            if (apps != null)
                this.apps.addAll(apps);
        }
    }

    private class BannerTouchListener implements View.OnTouchListener,
            InterceptableViewPager.OnInterceptTouchListener {
        /**
         * True from the first DOWN or MOVE until UP or CANCEL, so stopAutoScroll runs only once
         * per gesture.
         */
        private boolean touchActive = false;

        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            return handleTouch(ev);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouch(event);
        }

        private boolean handleTouch(MotionEvent event) {
            // Press and drag stop auto-scroll; release or cancel restarts it, with a full 3000 ms
            // delay before the next turn.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (!touchActive) {
                        stopAutoScroll();
                        touchActive = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    startAutoScroll();
                    touchActive = false;
            }

            // always pass on touch events
            return false;
        }
    }

    // Built only for apps whose getPackageInfo succeeded, so packageInfo here is never null.
    static final class InstalledAppEntry {
        public AppInfo app;
        public PackageInfo packageInfo;
    }

    // packageInfo is null when the tool is not installed; that null decides both the card layout
    // and the visit handling.
    static final class GameToolEntry {
        public AppInfo app;
        public PackageInfo packageInfo;
    }

    // The result of classifyApps, shared by renderSections, updateVisitState and the change check
    // in populate.
    static final class ClassifiedApps {
        public ArrayList<InstalledAppEntry> installedApps;
        public ArrayList<AppInfo> notInstalledApps;
        public ArrayList<GameToolEntry> gameTools;
    }

    class IconImageCallback extends ImageLoader.OnImageLoadCallback {
        public IconImageCallback(ImageLoader loader) {
            // The callback is an inner class of ImageLoader, so its superclass constructor is
            // called through the loader instance, which becomes the enclosing instance.
            loader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView target, Object tag) {
            // Keeps the icon hidden while a placeholder would be shown; it becomes visible only in
            // onImageReady.
            target.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onImageReady(ImageView target, Bitmap bitmap, Object tag) {
            target.setVisibility(View.VISIBLE);
            target.setImageBitmap(bitmap);
        }

        @Override
        public void onResourceLoaded(ImageView target, int resId, Object tag) {
        }
    }

    class BannerImageCallback extends ImageLoader.OnImageLoadCallback {
        public BannerImageCallback(ImageLoader loader) {
            loader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView target, Object tag) {
            // 占位图
            target.setImageResource(R.drawable.ntes_ps_gamecenter__loading_placeholder);
            // The placeholder is cropped to fill the pager, but the loaded bitmap below is
            // stretched with FIT_XY to the 16:7 banner size.
            target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public void onImageReady(ImageView target, Bitmap bitmap, Object tag) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
            target.setImageBitmap(bitmap);
        }

        @Override
        public void onResourceLoaded(ImageView view, int resId, Object tag) {
            // Not used for now
        }
    }
}
