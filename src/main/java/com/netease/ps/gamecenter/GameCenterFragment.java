/*
 * Renders a game center screen from a GameCenterInfo: an auto-scrolling banner of recommendations,
 * then sections of installed games, not-installed games and game tools, split by asking the
 * PackageManager whether each package exists. onResume first shows the data GameCenterDataManager
 * already has, then fetches fresh data and repopulates if the fragment is still resumed. populate
 * builds the sections and rebuilds the row views only when the data or the set of installed
 * packages changed. It then updates the visited-state icon masks kept through Storage, finding
 * rows by the tags from tagFor. Banner, detail and download actions call protected hooks that do
 * nothing here, so subclasses can add behaviour.
 */
package com.netease.ps.gamecenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 游戏中心Fragment
 */

public class GameCenterFragment extends Fragment {
    /**
     * Argument key for an update URL; when present and non-empty, onResume fetches from it instead
     * of getGameCenterConfigUrl().
     */
    public static final String KEY_UPDATE_URL = "key_update_url";

    private View rootView;
    private Context context;
    private Alerters dialogAlerter;
    private Alerters errorAlerter;
    private ImageLoader imageLoader;
    /**
     * Icon callback for not-installed rows: it keeps the icon hidden until its bitmap arrives.
     */
    private PlaceholderImageCallback placeholderCallback;
    /**
     * Banner image callback: it shows a loading placeholder, then stretches the bitmap to the
     * banner size.
     */
    private LoadingImageCallback bannerImageCallback;
    /**
     * Filled by cacheIcons and handed to the image loader in onCreateView, so an icon URL with a
     * bundled local icon can be served from the asset path.
     */
    private HashMap<String, String> assetCache; //* url -> asset path

    //banner
    private int screenWidth;
    private InterceptableViewPager bannerPager;
    private ViewGroup bannerContainer;
    private TouchHandler touchListener;
    /**
     * Size in pixels passed to the image loader for every banner image; set once in onCreateView
     * from the screen width.
     */
    private int bannerWidth;
    private int bannerHeight;

    /**
     * One row of the installed-games section, pairing the server entry with the PackageInfo that
     * proved it is installed; packageInfo is always non-null here.
     */
    static final class InstalledAppEntry {
        public DataStructure.AppInfo appInfo;
        public PackageInfo packageInfo;

        private InstalledAppEntry() {
        }
    }

    /**
     * One game-tool row; unlike games, tools stay in one section and the layout is chosen per row
     * by whether packageInfo is null.
     */
    static final class GameToolEntry {
        public DataStructure.AppInfo appInfo;
        public PackageInfo packageInfo; //* null == not installed

        private GameToolEntry() {
        }
    }

    /**
     * Result of buildSections; each list keeps the order of the server lists it came from.
     */
    static final class AppSections {
        public ArrayList<InstalledAppEntry> installed;
        public ArrayList<DataStructure.AppInfo> notInstalled;
        public ArrayList<GameToolEntry> gameTools;

        private AppSections() {
        }
    }

    private DataStructure.GameCenterInfo gameCenterInfo = null;
    private Map<String, Long> visitTimes = null;
    /**
     * Sections from the previous populate call, compared with the new ones to decide whether the
     * rows must be rebuilt.
     */
    private GameCenterFragment.AppSections lastSections;
    /**
     * The info held before the last setGameCenterInfo call; populate re-renders whenever the
     * current info is not equal to it.
     */
    private DataStructure.GameCenterInfo previousInfo = null;

    /**
     * True between onResume and onPause; a fetch that finishes while this is false stores its data
     * but does not render it.
     */
    protected boolean mResumed = false;
    /**
     * Set at the end of the first populate; later resumes repopulate from memory instead of
     * reloading and refetching.
     */
    protected boolean mPopulated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context; later code casts it back to Activity for
        // getCallingPackage, getWindowManager and the package manager.
        context = activity;
    }

    @Override
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogAlerter = new Alerters(context, R.style.NtesPsGameCenter_DialogTheme);
        errorAlerter = new Alerters(context, R.style.NtesPsGameCenter_DialogTheme);

        rootView = inflater.inflate(R.layout.ntes_ps_gamecenter__fragment_game_center, container, false);
        bannerPager = (InterceptableViewPager) rootView.findViewById(R.id.ntes_ps_gamecenter__banner);
        bannerContainer = (ViewGroup) rootView.findViewById(R.id.ntes_ps_gamecenter__banner_container);
        // The same map object is passed to setAssetCache below, so icons added later by cacheIcons
        // are put into the map the loader was given.
        assetCache = new HashMap<String, String>();
        imageLoader = (ImageLoader) new ImageLoader(context,
                Const.CacheConfig.REMOTE_CONTENT.path,
                Const.CacheConfig.REMOTE_CONTENT.version,
                Const.CacheConfig.REMOTE_CONTENT.capacity,
                GameCenterDataManager.sBitmapCache)
                .setAssetCache(assetCache);

        // Needs the context from onAttach, because measureScreenWidth reads the activity's window
        // manager.
        screenWidth = measureScreenWidth();
        bannerWidth = screenWidth;
        // Banner height is 7/16 of the width rounded to the nearest pixel: for a 1080 px screen,
        // (7560 + 8) / 16 = 473, where 7/16 alone gives 472.5.
        bannerHeight = (screenWidth * 7 + 8) / 16;
        // Only the height is fixed; the width matches the parent, which is taken to be the screen
        // width used for bannerWidth.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerPager.setLayoutParams(params);
        bannerImageCallback = new GameCenterFragment.LoadingImageCallback(imageLoader);
        placeholderCallback = new PlaceholderImageCallback(imageLoader);
        return rootView;
    }

    /**
     * 移除自身
     *
     * @param info gameCenterInfo
     */
    private void removeCallingPackage(DataStructure.GameCenterInfo info) {
        // getCallingPackage is null unless the activity was started for a result;
        // String.equals(null) is false, so in that case nothing is removed.
        String callingPackage = ((Activity) context).getCallingPackage();
        // Only the first match is removed from each list, and the loop stops at once, so removing
        // during the index loop skips nothing it needs.
        for (int i = 0; i < info.apps.size(); i++) {
            if (info.apps.get(i).packageName.equals(callingPackage)) {
                info.apps.remove(i);
                break;
            }
        }
        for (int i = 0; i < info.gameTools.size(); i++) {
            if (info.gameTools.get(i).packageName.equals(callingPackage)) {
                info.gameTools.remove(i);
                break;
            }
        }
    }


    /**
     * @param info gameCenterInfo
     */
    private void cacheIcons(DataStructure.GameCenterInfo info) {
        // Only entries with a bundled localIcon get a mapping; all others are left for the image
        // loader to fetch by URL.
        for (DataStructure.AppInfo appInfo : info.apps) {
            if (appInfo.localIcon != null) {
                assetCache.put(appInfo.iconUrl, GameCenterDataManager.getIconAssetPath(appInfo.localIcon));
            }
        }
        for (DataStructure.AppInfo appInfo : info.gameTools) {
            if (appInfo.localIcon != null) {
                assetCache.put(appInfo.iconUrl, GameCenterDataManager.getIconAssetPath(appInfo.localIcon));
            }
        }
    }

    /**
     * Called on the first resume, on later resumes and after a fresh fetch; the removal and
     * caching steps are repeated each time and change nothing on the second pass over the same
     * info.
     */
    private void populate(final DataStructure.GameCenterInfo info) {
        removeCallingPackage(info);
        cacheIcons(info);
        if (info.recommends.size() == 0) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            setupBanner(info);
        }

        //* 刷新界面统一处理逻辑
        boolean shouldRefresh = false;
        final GameCenterFragment.AppSections sections = buildSections(info);
        // The check uses the gameCenterInfo field, not the info argument; every shown caller
        // passes that field. On the first call lastSections is null and previousInfo is null, so
        // the rows are always built.
        if ((lastSections == null) || !(gameCenterInfo.equals(previousInfo))) {
            //* lastSections == null，游戏中心数据(gameCenterInfo)不相同
            shouldRefresh = true;
        } else {
            // Same data, so only the install state can differ: if a game was installed or
            // uninstalled since the last pass, the package sets differ and the rows are rebuilt.
            final HashSet<String> a = collectPackageNames(sections);
            final HashSet<String> b = collectPackageNames(lastSections);
            if (!a.equals(b)) {
                shouldRefresh = true;
            }
        }

        if (shouldRefresh) {
            renderSections(sections);
        }
        // Runs even when the rows were not rebuilt, because it finds existing rows by tag and only
        // changes their masks and the stored visited map.
        updateVisitedApps(sections);
        lastSections = sections;

        final String lastVisitedVersion = GameCenterDataManager.getLastVisitedVersion(context);
        // Stores the version of the data shown, so other code can compare it with newer data;
        // skipped when it already matches.
        if (lastVisitedVersion == null || !lastVisitedVersion.equals(info.version)) {
            GameCenterDataManager.setVisitedVersion(context, info.version);
        }
        mPopulated = true;
    }

    /**
     * Discards every old row, then writes a leading separator and the three sections in fixed
     * order; a section with no entries adds nothing, not even its subtitle.
     */
    private void renderSections(GameCenterFragment.AppSections sections) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final LinearLayout container = (LinearLayout) rootView.findViewById(R.id.ntes_ps_gamecenter__games);
        container.removeAllViews();
        inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);

        addInstalledSection(container, sections.installed);
        addNotInstalledSection(container, sections.notInstalled);
        addGameToolSection(container, sections.gameTools);
    }

    /**
     * Installation is tested by getPackageInfo: a NameNotFoundException means the package is
     * absent, so that game goes to notInstalled instead.
     */
    private GameCenterFragment.AppSections buildSections(DataStructure.GameCenterInfo info) {
        ArrayList<GameCenterFragment.InstalledAppEntry> installed = new ArrayList<>();
        ArrayList<DataStructure.AppInfo> notInstalled = new ArrayList<>();
        final PackageManager packageManager = ((GameCenterFragment.this).context).getPackageManager();
        GameCenterFragment.AppSections sections = new GameCenterFragment.AppSections();
        for (DataStructure.AppInfo appInfo : info.apps) {
            try {
                final PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
                GameCenterFragment.InstalledAppEntry entry = new GameCenterFragment.InstalledAppEntry();
                entry.appInfo = appInfo;
                entry.packageInfo = packageInfo;
                installed.add(entry);
            } catch (PackageManager.NameNotFoundException ex) {
                notInstalled.add(appInfo);
            }
        }
        sections.installed = installed;
        sections.notInstalled = notInstalled;

        // Tools are not split; each keeps its slot in server order and records null when not
        // installed, which later selects the not-installed layout.
        sections.gameTools = new ArrayList<>();
        for (DataStructure.AppInfo appInfo : info.gameTools) {
            GameCenterFragment.GameToolEntry ge = new GameCenterFragment.GameToolEntry();
            ge.appInfo = appInfo;
            try {
                ge.packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException ex) {
                ge.packageInfo = null;
            }
            sections.gameTools.add(ge);
        }

        return sections;
    }

    /**
     * Collects the installed games and the installed tools only; not-installed entries are left
     * out because only install state changes are being detected.
     */
    private HashSet<String> collectPackageNames(GameCenterFragment.AppSections sections) {
        final HashSet<String> s = new HashSet<>();
        for (GameCenterFragment.InstalledAppEntry ie : sections.installed) {
            s.add(ie.appInfo.packageName);
        }
        for (GameCenterFragment.GameToolEntry ge : sections.gameTools) {
            if (ge.packageInfo != null)
                s.add(ge.appInfo.packageName);
        }
        return s;
    }

    private void setupBanner(final DataStructure.GameCenterInfo info) {
        // The same handler is set as intercept listener and touch listener, so auto scroll pauses
        // whether the touch is taken by the pager or passed to a child page.
        touchListener = new GameCenterFragment.TouchHandler();
        bannerPager.setOnInterceptTouchListener(touchListener);
        bannerPager.setOnTouchListener(touchListener);
        bannerPager.setAdapter(new ListAdapting.SimplePagerAdapter() {
            @Override
            public View onInstantiateItemImpl(ViewGroup container, int position) {
                // Each page is inflated fresh for its position; the click and image setup below
                // read info.recommends by that position.
                View pagerView = ViewGroup.inflate(context, R.layout.ntes_ps_gamecenter__banner_item, null);
                pagerView.setTag("banner");
                // banner 点击事件
                final DataStructure.RecommendedInfo recommend = info.recommends.get(position);
                pagerView.setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
                    @Override
                    protected void onUnShiveringClick(View v) {
                        // A "reference" banner opens the detail of the app whose name equals
                        // target. The calling package is skipped because removeCallingPackage
                        // already dropped it from the list.
                        boolean onBannerReference = recommend.action.equals("reference") && (recommend.target != null);
                        if (onBannerReference) {
                            for (DataStructure.AppInfo appOfBanner : info.apps) {
                                if (appOfBanner.name.equals(recommend.target) &&
                                        !appOfBanner.packageName.equals(((Activity) context).getCallingPackage())) {
                                    onBannerClicked(appOfBanner);
                                    openGameDetail(appOfBanner);
                                    return;
                                }
                            }
                            // No named app matched, so the banner falls back to its url; with no
                            // url the click does nothing, not even the hook.
                            if (recommend.url != null) {
                                onBannerClicked(null);
                                openUrl(recommend.url);
                            }
                        } else {
                            // Non-reference banners always report the click with a null app, even
                            // if they have no url to open.
                            onBannerClicked(null);
                            if (recommend.url != null) {
                                openUrl(recommend.url);
                            }
                        }
                    }

                    private void openGameDetail(DataStructure.AppInfo app) {
                        // Only calls the detail hook, which is empty here; opening the detail
                        // screen is left to subclasses.
                        onToGameDetailClicked(app);
                    }

                    private void openUrl(String url) {
                        // An ACTION_VIEW intent lets the system pick an app for the URL;
                        // startActivity is not guarded, so a URL no app can handle reaches
                        // ActivityNotFoundException.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });

                String url = recommend.imageUrl;
                final ImageView imageView = (ImageView) pagerView.findViewById(R.id.ntes_ps_gamecenter__banner_image);
                // The loader is asked for the full banner size; bannerImageCallback then stretches
                // the bitmap with FIT_XY to fill the page.
                imageLoader.loadUrl(imageView, url, bannerWidth, bannerHeight, bannerImageCallback);
                return pagerView;
            }

            @Override
            public int getCount() {
                return info.recommends.size();
            }
        });

        final CirclePageIndicator circlePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.ntes_ps_gamecenter__indicator);
        // A single banner needs no indicator or auto scroll; stopAutoScroll clears a loop left
        // running by an earlier populate that had several banners.
        if (info.recommends.size() > 1) {
            circlePageIndicator.setVisibility(View.VISIBLE);
            circlePageIndicator.setViewPager(bannerPager);
            startAutoScroll();
        } else {
            circlePageIndicator.setVisibility(View.GONE);
            stopAutoScroll();
        }
    }

    /**
     * The icon comes from the installed package, so no network load is needed; name and text are
     * parsed as HTML.
     */
    private void bindInstalledApp(View v, Drawable iconDrawable, final DataStructure.AppInfo info) {
        final PackageManager packageManager = context.getPackageManager();
        ((ImageView) v.findViewById(R.id.ntes_ps_gamecenter__app_icon)).setImageDrawable(iconDrawable);
        ((TextView) v.findViewById(R.id.ntes_ps_gamecenter__app_name)).setText(Html.fromHtml(info.name));
        // Rows without a latestActivity text hide the intro view, so the row shows only the icon
        // and name.
        if (info.latestActivity != null)
            ((TextView) v.findViewById(R.id.ntes_ps_gamecenter__app_intro)).setText(Html.fromHtml(info.latestActivity));
        else
            v.findViewById(R.id.ntes_ps_gamecenter__app_intro).setVisibility(View.GONE);

        final String packageName = info.packageName;
        v.findViewById(R.id.ntes_ps_gamecenter__app_launch).setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
            @Override
            protected void onUnShiveringClick(View v) {
                // getLaunchIntentForPackage returns null for a package with no launcher activity,
                // so the tap then does nothing.
                final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        v.setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
            @Override
            protected void onUnShiveringClick(View v) {
                // Looks up the current data at click time, so a row built from older data opens
                // the newer entry for the same package; if the package is no longer listed, the
                // bound entry is used.
                final DataStructure.AppInfo appInfo = gameCenterInfo.findApp(info.packageName);

                onToGameDetailClicked(appInfo == null ? info : appInfo);
            }
        });
    }

    private void bindNotInstalledApp(View v, final DataStructure.AppInfo info) {
        ((TextView) v.findViewById(R.id.ntes_ps_gamecenter__app_name)).setText(Html.fromHtml(info.name));
        ((TextView) v.findViewById(R.id.ntes_ps_gamecenter__app_intro)).setText(Html.fromHtml(info.intro));

        ImageView iconView = (ImageView) v.findViewById(R.id.ntes_ps_gamecenter__app_icon);
        // Hidden first so no stale or empty icon shows; PlaceholderImageCallback makes it visible
        // only when the bitmap is ready.
        iconView.setVisibility(View.INVISIBLE);
        imageLoader.loadUrl(iconView, info.iconUrl,
                getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__icon_width),
                getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__icon_height),
                placeholderCallback, true, info.iconUrl);
        v.setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
            @Override
            protected void onUnShiveringClick(View v) {
                final DataStructure.AppInfo appinfo = gameCenterInfo.findApp(info.packageName);
                onToGameDetailClicked(appinfo == null ? info : appinfo);
            }
        });

        v.findViewById(R.id.ntes_ps_gamecenter__app_download).setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
            @Override
            protected void onUnShiveringClick(View v) {
                // On Wi-Fi the download starts at once; on any other network the user must confirm
                // first, and both paths run the same three steps.
                if (Utils.isNetworkWifi(context)) {
                    onDownloadClicked(info);
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The browser opens the URL built by ServerApi.getStatisticsUrl from
                    // downloadUrl, not downloadUrl itself.
                    intent.setData(Uri.parse(ServerApi.getStatisticsUrl(info.downloadUrl, context)));
                    startActivity(intent);
                } else {
                    dialogAlerter.alert(
                            getText(R.string.ntes_ps_gamecenter__download_network_alert),
                            getText(R.string.ntes_ps_gamecenter__download_network_alert_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onDownloadClicked(info);
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(ServerApi.getStatisticsUrl(info.downloadUrl, context)));
                                    startActivity(intent);
                                }
                            },
                            getText(R.string.ntes_ps_gamecenter__download_network_alert_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only closes the dialog: the hook is not called and no
                                    // download starts.
                                    dialog.dismiss();
                                }
                            }, true, null);
                }

            }
        });
    }

    private void addInstalledSection(LinearLayout container, ArrayList<GameCenterFragment.InstalledAppEntry> apps) {
        // An empty list adds no subtitle and no separators, so the section disappears completely.
        if (apps.size() == 0) return;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Resources resources = getResources();
        final PackageManager packageManager = ((Activity) context).getPackageManager();

        // Inflated with no parent and added by hand, while separators are inflated straight into
        // the container.
        View v = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_subtitle, null);
        container.addView(v);
        ((TextView) v.findViewById(R.id.ntes_ps_gamecenter__subtitle)).setText(resources.getString(R.string.ntes_ps_gamecenter__home_installed_games));

        inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);

        for (GameCenterFragment.InstalledAppEntry e : apps) {
            v = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_installed, null);
            // The tag lets updateVisitedApps find this row later with findViewWithTag.
            v.setTag(tagFor(e.appInfo.packageName));

            container.addView(v);
            // Icons come from the installed application, so the row matches the real launcher icon
            // and not the server image.
            final Drawable iconDrawable = e.packageInfo.applicationInfo.loadIcon(packageManager);
            bindInstalledApp(v, iconDrawable, e.appInfo);

            inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);
        }
    }

    /**
     * Same structure as the installed section, but icons load from the network and each row gets a
     * download button.
     */
    private void addNotInstalledSection(LinearLayout container, ArrayList<DataStructure.AppInfo> apps) {
        if (apps.size() == 0) return;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Resources resources = getResources();

        View v = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_subtitle, null);
        container.addView(v);
        ((TextView) v.findViewById(R.id.ntes_ps_gamecenter__subtitle)).setText(resources.getString(R.string.ntes_ps_gamecenter__home_not_installed_games));

        inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);

        for (DataStructure.AppInfo a : apps) {
            v = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_not_installed, null);
            v.setTag(tagFor(a.packageName));
            container.addView(v);
            bindNotInstalledApp(v, a);

            inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);
        }
    }

    /**
     * Mixes both row types in one section, choosing per entry by whether the tool is installed.
     */
    private void addGameToolSection(LinearLayout container, ArrayList<GameCenterFragment.GameToolEntry> apps) {
        if (apps.size() == 0) return;

        final LayoutInflater inflater = LayoutInflater.from(context);
        final Resources resources = getResources();
        final PackageManager packageManager = context.getPackageManager();

        View v = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_subtitle, null);
        container.addView(v);
        ((TextView) v.findViewById(R.id.ntes_ps_gamecenter__subtitle)).setText(resources.getString(R.string.ntes_ps_gamecenter__home_game_tools));

        inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);

        for (int i = 0; i < apps.size(); i++) {
            GameCenterFragment.GameToolEntry a = apps.get(i);
            // A null packageInfo, set in buildSections, means the tool is not installed.
            if (a.packageInfo == null) {
                v = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_not_installed, null);
                v.setTag(tagFor(a.appInfo.packageName));
                container.addView(v);
                bindNotInstalledApp(v, a.appInfo);
            } else {
                v = inflater.inflate(R.layout.ntes_ps_gamecenter__app_list_installed, null);
                v.setTag(tagFor(a.appInfo.packageName));
                container.addView(v);
                final Drawable iconDrawable = a.packageInfo.applicationInfo.loadIcon(packageManager);
                bindInstalledApp(v, iconDrawable, a.appInfo);
            }

            inflater.inflate(R.layout.ntes_ps_gamecenter__sep_line, container);
        }
    }

    /**
     * The icon mask marks entries never opened. Installed games and tools are counted as visited
     * automatically, and the stored map is pruned to packages still listed. Example: stored {a, b,
     * c}, with a listed as not installed and d installed, is saved as {a, d}.
     */
    private void updateVisitedApps(GameCenterFragment.AppSections sections) {
        final Storage storage = new Storage(context);
        final HashMap<String, Storage.VisitedAppInfo> map = storage.getVisitedApps();
        final HashSet<String> s = new HashSet<>();
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ntes_ps_gamecenter__games);

        for (DataStructure.AppInfo a : sections.notInstalled) {
            final String packageName = a.packageName;
            s.add(packageName);

            // A not-installed game already in the stored map counts as visited, so its mask is
            // hidden.
            if (map.containsKey(a.packageName)) {
                //* 显示已访问的效果
                View view = ll.findViewWithTag(tagFor(packageName));
                view.findViewById(R.id.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.GONE);
            } else {
                //* 显示未访问的效果
                View view = ll.findViewWithTag(tagFor(packageName));
                view.findViewById(R.id.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.VISIBLE);
            }
        }
        for (GameCenterFragment.GameToolEntry a : sections.gameTools) {
            final String packageName = a.appInfo.packageName;
            s.add(packageName);
            if (a.packageInfo != null) {
                // An installed tool is recorded as visited but shows no mask, since installed rows
                // are bound without one.
                if (!map.containsKey(packageName)) {
                    map.put(packageName, new Storage.VisitedAppInfo());
                }
            } else {
                // A not-installed tool gets the same mask rule as a not-installed game.
                if (map.containsKey(a.appInfo.packageName)) {
                    View view = ll.findViewWithTag(tagFor(packageName));
                    view.findViewById(R.id.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.GONE);
                } else {
                    View view = ll.findViewWithTag(tagFor(packageName));
                    view.findViewById(R.id.ntes_ps_gamecenter__app_icon_mask).setVisibility(View.VISIBLE);
                }
            }
        }

        for (GameCenterFragment.InstalledAppEntry a : sections.installed) {
            final String packageName = a.appInfo.packageName;
            if (!map.containsKey(packageName)) {
                map.put(packageName, new Storage.VisitedAppInfo());
            }
            s.add(packageName);
        }

        // Only packages collected in s survive, so visited marks for apps dropped from the server
        // lists are removed from storage.
        final HashMap<String, Storage.VisitedAppInfo> newMap = new HashMap<>();
        for (String k : s) {
            if (map.containsKey(k)) {
                newMap.put(k, map.get(k));
            }
        }
        storage.setVisitedApps(newMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;

        // The first resume loads data from GameCenterDataManager and starts a network fetch; later
        // resumes only repopulate from memory.
        if (!mPopulated) {
            setGameCenterInfo(GameCenterDataManager.getGameCenterData(context));
            // With no data at all the screen shows an error alert and starts no fetch.
            if (gameCenterInfo == null) {
                //* 无法获取数据
                errorAlerter.alert("无法获取游戏中心数据", "返回");
            } else {
                populate(gameCenterInfo);
                String url = null;
                // An empty or missing argument falls back to the configured URL; TextUtils.isEmpty
                // covers both null and "".
                if (getArguments() != null) url = getArguments().getString(KEY_UPDATE_URL);
                GameCenterDataManager.getGameCenterJson(
                        TextUtils.isEmpty(url) ? getGameCenterConfigUrl() : url,
                        context, 30 * 1000, new GameCenterDataManager.GameCenterDataReceiver() {
                            @Override
                            public void onReceiveCached(DataStructure.GameCenterInfo info) {
                                /* do nothing */
                            }

                            @Override
                            public void onReceiveFetched(DataStructure.GameCenterInfo info) {
                                // The new info is stored even while paused, so the next onResume,
                                // with mPopulated already true, renders it.
                                setGameCenterInfo(info);
                                if (mResumed) {
                                    // Skipped if the fetch returned null; setGameCenterInfo still
                                    // stored that null, so later resumes render nothing.
                                    if (gameCenterInfo != null) populate(gameCenterInfo);
                                }
                            }
                        });
            }
        } else {
            if (gameCenterInfo != null) populate(gameCenterInfo);
        }
    }

    private void setGameCenterInfo(DataStructure.GameCenterInfo newGameCenterInfo) {
        // Keeps the old value so populate can tell whether the data changed since the last render.
        previousInfo = gameCenterInfo;
        gameCenterInfo = newGameCenterInfo;
    }

    @Override
    public void onPause() {
        mResumed = false;
        // Stops the banner loop so it does not keep posting while the fragment is not visible.
        stopAutoScroll();
        super.onPause();
    }

    /**
     * Override point for subclasses that use their own detail activity class.
     */
    protected Class<? extends GameDetailsActivity> getDetailActivityClass() {
        return GameDetailsActivity.class;
    }

    private static String tagFor(String packageName) {
        // The "app:" prefix gives each row a tag built from its package name.
        return "app:" + packageName;
    }

    /**
     * Empty hook for subclasses; it gets the app from the banner or from a row click.
     */
    protected void onToGameDetailClicked(DataStructure.AppInfo app) {

    }

    /**
     * Empty hook, called just before the download URL is opened, both directly on Wi-Fi and after
     * the user confirms.
     */
    protected void onDownloadClicked(DataStructure.AppInfo info) {

    }

    /**
     * Empty hook; it gets the matched app for a reference banner and null for a URL banner.
     */
    protected void onBannerClicked(DataStructure.AppInfo info) {

    }

    private void stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    private void startAutoScroll() {
        // With exactly one page the loop is not started; the pending post is removed first so
        // repeated calls never run two loops at once.
        if (bannerPager.getAdapter().getCount() != 1) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 3000);
        }
    }

    class TouchHandler implements View.OnTouchListener,
            InterceptableViewPager.OnInterceptTouchListener {
        /**
         * Makes sure auto scroll is stopped only once per gesture, however many MOVE events follow
         * the DOWN.
         */
        private boolean pressed = false;

        private TouchHandler() {
        }

        @Override
        public boolean onInterceptTouch(MotionEvent event) {
            return handleTouch(event);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouch(event);
        }

        /**
         * Always returns false, so the pager and its pages still get the events for swiping and
         * clicks; this handler only pauses and resumes auto scroll.
         */
        private boolean handleTouch(MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (!pressed) {
                        stopAutoScroll();
                        pressed = true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Lifting or cancelling the touch restarts the 3000 ms wait, so the next
                    // automatic page change is a full interval after the user lets go.
                    startAutoScroll();
                    pressed = false;
                    break;
            }

            return false;
        }
    }

    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // When the pager is gone the runnable does not post itself again, which ends the loop.
            if (bannerPager.getVisibility() != View.GONE) {
                int current = bannerPager.getCurrentItem();
                // Moves one page forward and posts itself again, giving a page change every 3000
                // ms until stopAutoScroll removes it.
                bannerPager.setCurrentItem(current + 1);
                handler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the fragment;
     * autoScrollRunnable only reads it inside run, so its later declaration is fine.
     */
    private Handler handler = new Handler();

    private int measureScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of the default display in pixels, used as the banner width.
        return dm.widthPixels;
    }

    /**
     * OnImageLoadCallback is an inner class of ImageLoader, so the constructor must name the
     * enclosing ImageLoader instance through imageLoader.super().
     */
    class LoadingImageCallback extends ImageLoader.OnImageLoadCallback {
        public LoadingImageCallback(ImageLoader imageLoader) {
            imageLoader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView imageView, Object role) {
            // CENTER_CROP keeps the placeholder's proportions while it fills the banner-sized
            // view.
            imageView.setImageResource(R.drawable.ntes_ps_gamecenter__loading_placeholder);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public void onImageReady(ImageView imageView, Bitmap bitmap, Object role) {
            // FIT_XY stretches the bitmap to the view, which onCreateView sized to 7/16 of the
            // width.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onResourceLoaded(ImageView imageView, int id, Object role) {

        }
    }

    /**
     * For not-installed icons: the view stays invisible until a bitmap exists, so no placeholder
     * image is ever shown.
     */
    class PlaceholderImageCallback extends ImageLoader.OnImageLoadCallback {

        public PlaceholderImageCallback(ImageLoader imageLoader) {
            imageLoader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView imageView, Object role) {
            imageView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onImageReady(ImageView imageView, Bitmap bitmap, Object role) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onResourceLoaded(ImageView imageView, int id, Object role) {

        }
    }

    /**
     * @return 游戏中心配置的更新地址
     */
    protected String getGameCenterConfigUrl() {
        // Default data URL from resources; subclasses can override it, and a KEY_UPDATE_URL
        // argument overrides both.
        return getResources().getString(R.string.ntes_ps_gamecenter__update_json_url);
    }
}
