/*
 * Shows an advertised game's detail screen built from JSON fetched from the URL passed in the
 * intent extra. onCreate clears the header texts and starts the request; on success
 * DetailResponseHandler parses the JSON into appInfo, sizes the screenshot area, binds the name,
 * icon, screenshots, description and download button, and fires a background visit-analytics call.
 * appInfo, imageLoader, the two callbacks and the computed image size are shared fields set in
 * that order, so screenshot code must run after computeLayoutSize and after the loader exists. The
 * download button is refreshed on each resume, and finishing always relaunches LoadingActivity.
 */
package com.netease.cbg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.ps.gamecenter.Const;
import com.netease.ps.gamecenter.DataStructure;
import com.netease.ps.gamecenter.GameCenterDataManager;
import com.netease.ps.gamecenter.ServerApi;
import com.netease.ps.widget.ImageLoader;
import com.netease.ps.widget.ListAdapting;
import com.netease.ps.widget.Logging;
import com.netease.ps.widget.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseGameDetailActivity extends CommonActivityBase {
    public static final String PARAM_NAME_GAME_DATA_URL = "game_json_data_url";

    /**
     * Divisor applied to the available width to get a portrait screenshot's width, so about 1.7
     * screenshots fit across the padded screen.
     */
    private final float aspectRatio = 1.7f;

    private String dataUrl;
    private int screenWidth;

    private DataStructure.AppInfo appInfo;
    private ImageLoader imageLoader;
    /**
     * Target screenshot size in pixels, set by computeLayoutSize and read by the pager adapter,
     * the portrait loop and ScreenshotLoadCallback.
     */
    private int imageWidth, imageHeight;
    private IconLoadCallback iconCallback;
    private ScreenshotLoadCallback screenshotCallback;

    private ViewPager screenshotPager;
    private LinearLayout screenshotLandscapeContainer;
    private HorizontalScrollView portraitScrollView;
    private LinearLayout portraitContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry an extras bundle holding the detail JSON URL under
        // PARAM_NAME_GAME_DATA_URL.
        dataUrl = getIntent().getExtras().getString(PARAM_NAME_GAME_DATA_URL);

        setContentView(R.layout.activity_advertise_game_detail);
        screenshotPager = (ViewPager) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape);
        screenshotLandscapeContainer = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_container);
        portraitScrollView = (HorizontalScrollView) findViewById(R.id.ntes_ps_gamecenter__screenshot_portrait_scroll);
        portraitContainer = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_portrait);

        portraitScrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        ((TextView) findViewById(R.id.ntes_ps_gamecenter__app_name)).setText(Html.fromHtml(""));
        ((TextView) findViewById(R.id.ntes_ps_gamecenter__app_info_extra)).setText(Html.fromHtml(""));
        ((Button) findViewById(R.id.ntes_ps_gamecenter__app_download)).setText("");

        setupToolbar();
        // This loading title stays until onSuccess replaces it with the app name.
        setTitle("加载中...");

        // Everything below the header is bound only when this response arrives.
        requestDetail(dataUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each call makes a fresh AsyncHttpClient, and the handler's callbacks deliver the result back
     * to this activity.
     */
    private void requestDetail(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        DetailResponseHandler handler = new DetailResponseHandler();
        client.get(url, handler);
    }

    /**
     * Maps the detail JSON onto an AppInfo. The id, local_icon and latest_activity keys are
     * optional and fall back to null; every other key read here is required, so a missing or
     * mistyped one throws JSONException to the caller, which then leaves appInfo unset. Any
     * nonzero landscape value marks the app as landscape, and each screenshot URL is tagged with
     * that same orientation.
     */
    private DataStructure.AppInfo parseAppInfo(JSONObject obj) throws JSONException {
        DataStructure.AppInfo app = new DataStructure.AppInfo();
        try {
            app.id = obj.getString("id");
        } catch (JSONException e) {
            app.id = null;
        }
        app.name = obj.getString("name");
        app.packageName = obj.getString("package");
        app.iconUrl = obj.getString("icon_url");
        try {
            app.localIcon = obj.getString("local_icon");
        } catch (JSONException e) {
            app.localIcon = null;
        }
        app.isLandscape = obj.getInt("landscape") != 0;
        app.intro = obj.getString("short_description");
        try {
            app.latestActivity = obj.getString("latest_activity");
        } catch (JSONException e) {
            app.latestActivity = null;
        }
        app.desc = obj.getString("detail_description");
        app.downloadTips = obj.getString("download_tips");
        app.downloadUrl = obj.getString("download_url");
        app.visitUrl = obj.getString("visit_url");
        app.extraInfo = obj.getString("extra_info");

        JSONArray screenshots = obj.getJSONArray("screen_shots");
        app.screenshots = new ArrayList<>();
        for (int i = 0; i < screenshots.length(); ++i) {
            app.screenshots.add(new DataStructure.ScreenshotInfo(screenshots.getString(i),
                    app.isLandscape));
        }

        return app;
    }

    /**
     * Fills the views from appInfo and must run after computeLayoutSize, because the screenshot
     * setup it calls reads imageWidth and imageHeight. The ImageLoader and both callbacks are
     * created here, before any image load needs them.
     */
    private void bindAppInfo() {
        ((TextView) findViewById(R.id.ntes_ps_gamecenter__app_name)).setText(Html.fromHtml(appInfo.name));
        ((TextView) findViewById(R.id.ntes_ps_gamecenter__app_info_extra)).setText(Html.fromHtml(appInfo.extraInfo));
        updateDownloadButton();

        // When the JSON names a non-empty local icon, its asset path is registered under the
        // remote icon URL in the loader's asset cache.
        HashMap<String, String> iconAssetCache = new HashMap<>();
        if (appInfo.localIcon != null && !appInfo.localIcon.equals("")) {
            iconAssetCache.put(appInfo.iconUrl,
                    GameCenterDataManager.getIconAssetPath(appInfo.localIcon));
        }
        imageLoader = (ImageLoader) new ImageLoader(this,
                Const.CacheConfig.REMOTE_CONTENT.path,
                Const.CacheConfig.REMOTE_CONTENT.version,
                31457280,
                GameCenterDataManager.sBitmapCache)
                .setAssetCache(iconAssetCache);
        iconCallback = new IconLoadCallback(imageLoader);
        screenshotCallback = new ScreenshotLoadCallback(imageLoader);

        ImageView iconView = (ImageView) findViewById(R.id.ntes_ps_gamecenter__app_icon);
        iconView.setTag("app_icon");
        // An installed package supplies its own launcher icon; only when the lookup throws
        // NameNotFoundException is the remote icon loaded at the detail icon dimensions.
        boolean isInstalled = true;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
            iconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        if (!isInstalled) {
            imageLoader.loadUrl(
                    iconView,
                    appInfo.iconUrl,
                    getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__detail_icon_width),
                    getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__detail_icon_height),
                    iconCallback,
                    true,
                    null);
        }

        // Only one of the two screenshot layouts is filled, chosen by the app's orientation.
        if (appInfo.isLandscape) {
            setupLandscapeScreenshots();
        } else {
            setupPortraitScreenshots();
        }

        TextView descView = (TextView) findViewById(R.id.ntes_ps_gamecenter__app_description);
        ViewUtils.makeTextViewLinkClickable(descView);
        descView.setText(Html.fromHtml(appInfo.desc));

        // Records the visit off the UI thread; its failures are only logged.
        VisitAnalyticsTask visitAnalyticsTask = new VisitAnalyticsTask();
        visitAnalyticsTask.execute();
    }

    /**
     * Derives the screenshot size from the screen width minus horizontal padding on both sides.
     * Landscape images fill that width at 16:9, with (w*9+8)/16 rounding to nearest: 1080 px wide
     * with 30 px padding gives 1020 x 574, and the pager gets that height plus vertical padding on
     * both sides. Portrait images get width/1.7 rounded, then a 9:16 height with the same
     * rounding: 1020/1.7 = 600, (600*16+4)/9 = 1067, and the scroll view adds one vertical
     * padding.
     */
    private void computeLayoutSize() {
        screenWidth = getScreenWidth();
        Resources resources = getResources();
        int paddingH = resources.getDimensionPixelOffset(
                R.dimen.ntes_ps_gamecenter__detail_screenshot_padding_horizontal);
        int paddingV = resources.getDimensionPixelOffset(
                R.dimen.ntes_ps_gamecenter__detail_screenshot_padding_vertical);
        if (appInfo.isLandscape) {
            imageWidth = screenWidth - paddingH * 2;
            imageHeight = (imageWidth * 9 + 8) / 16;
            screenshotPager.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            imageHeight + paddingV * 2));
        } else {
            imageWidth = (int) ((screenWidth - paddingH * 2) / aspectRatio + .5);
            imageHeight = (imageWidth * 16 + 4) / 9;
            portraitScrollView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            imageHeight + paddingV * 1));
        }
    }

    /**
     * Shows the pager, hides the portrait strip, and pages through screenshots with one indicator
     * dot per screenshot. Pages are built on demand by the adapter, each loading its preview at
     * the computed size.
     */
    private void setupLandscapeScreenshots() {
        screenshotLandscapeContainer.setVisibility(View.VISIBLE);
        portraitScrollView.setVisibility(View.GONE);
        screenshotPager.setAdapter(new ListAdapting.SimplePagerAdapter() {
            @Override
            public int getCount() {
                return appInfo.screenshots.size();
            }

            @Override
            public View onInstantiateItemImpl(ViewGroup container, int position) {
                @SuppressLint("InflateParams")
                View root = ViewGroup.inflate(AdvertiseGameDetailActivity.this,
                        R.layout.ntes_ps_gamecenter__app_screenshot_item_landscape, null);
                ImageView imageView = (ImageView) root.findViewById(R.id.ntes_ps_gamecenter__app_screenshot);
                String url = appInfo.screenshots.get(position).previewUrl;
                imageLoader.loadUrl(imageView, url,
                        imageWidth, imageHeight, screenshotCallback);
                return root;
            }
        });

        // One indicator view is inflated per screenshot, so child index i matches page i; the
        // first starts in the on state because the pager opens on page 0.
        final LinearLayout indicators = (LinearLayout) findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_indicators);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < appInfo.screenshots.size(); ++i) {
            inflater.inflate(R.layout.ntes_ps_gamecenter__app_screenshot_indicator, indicators);
        }
        ((ImageView) indicators.getChildAt(0)
                .findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_indicator))
                .setImageResource(R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_on);
        screenshotPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // Every indicator is reset on each page change, so only the selected one shows the
                // on drawable.
                for (int i = 0; i < appInfo.screenshots.size(); ++i) {
                    ((ImageView) indicators.getChildAt(i).findViewById(R.id.ntes_ps_gamecenter__screenshot_landscape_indicator))
                            .setImageResource(i == page
                                    ? R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_on
                                    : R.drawable.ntes_ps_gamecenter__app_screenshot_indicator_off);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @SuppressLint("InflateParams")
    private void setupPortraitScreenshots() {
        screenshotLandscapeContainer.setVisibility(View.GONE);
        portraitScrollView.setVisibility(View.GONE);
        portraitContainer.removeAllViews();

        DataStructure.ScreenshotInfo screenshot;
        for (int i = 0; i < appInfo.screenshots.size(); ++i) {
            if (i == 0) {
                getLayoutInflater().inflate(R.layout.ntes_ps_gamecenter__app_screenshot_portrait_sep,
                        portraitContainer);
            }
            screenshot = appInfo.screenshots.get(i);
            FrameLayout root = (FrameLayout) getLayoutInflater()
                    .inflate(R.layout.ntes_ps_gamecenter__app_screenshot_item_portrait, null);
            ImageView imageView = (ImageView) root.findViewById(R.id.ntes_ps_gamecenter__app_screenshot);
            String url = screenshot.previewUrl;
            imageLoader.loadUrl(imageView, url, imageWidth, imageHeight, screenshotCallback);
            portraitContainer.addView(root);
            getLayoutInflater()
                    .inflate(R.layout.ntes_ps_gamecenter__app_screenshot_portrait_sep,
                            portraitContainer);
        }
    }

    /**
     * Width of the default display in pixels, read from its DisplayMetrics.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Checks whether appInfo's package is installed through a PackageManager lookup. Installed
     * apps get the launch label and a click that starts the package's launch intent when one
     * exists and resolves; otherwise the button shows the download tips and opens the download
     * page.
     */
    private void updateDownloadButton() {
        final PackageManager pm = getPackageManager();
        boolean isInstalled = true;
        Button downloadButton = (Button) findViewById(R.id.ntes_ps_gamecenter__app_download);
        Resources resources = getResources();
        try {
            pm.getPackageInfo(appInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        if (isInstalled) {
            downloadButton.setText(resources
                    .getString(R.string.ntes_ps_gamecenter__app_installed_launch));
            downloadButton.setOnClickListener(new ViewUtils.OnUnShiveringClickListener() {
                @Override
                protected void onUnShiveringClick(View v) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                    if (intent != null && intent.resolveActivity(pm) != null) {
                        startActivity(intent);
                    }
                }
            });
        } else {
            downloadButton.setText(appInfo.downloadTips);
            downloadButton.setOnClickListener(downloadClickListener);
        }
    }

    /**
     * Re-checks installation on each resume so the button can switch to launch after the user
     * installs the app and returns; skipped until the detail data has loaded.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (appInfo != null) {
            updateDownloadButton();
        }
    }

    /**
     * Opens the download URL, passed through ServerApi.getStatisticsUrl, with an ACTION_VIEW
     * intent so whatever handles that URI takes over.
     */
    private View.OnClickListener downloadClickListener
            = new ViewUtils.OnUnShiveringClickListener() {
        @Override
        protected void onUnShiveringClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ServerApi.getStatisticsUrl(
                    appInfo.downloadUrl,
                    AdvertiseGameDetailActivity.this)));
            startActivity(intent);
        }
    };

    /**
     * After finishing, LoadingActivity is started as a launcher-style entry with NEW_TASK and
     * RESET_TASK_IF_NEEDED, then the right-slide transition plays; this runs on every finish call.
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    public final static class Args {
        public final static String APP_INFO = "app_info";
    }

    /**
     * Result handler for the detail request. Both typed failure overloads pass through to the
     * string overload, so every failure shows the same alert. Nothing is shown or bound once the
     * activity is finishing.
     */
    class DetailResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            onFailure(statusCode, headers, (String) null, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            onFailure(statusCode, headers, (String) null, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (!isFinishing()) {
                CbgAlertDialog dialog = new CbgAlertDialog(AdvertiseGameDetailActivity.this,
                        "提示",
                        "获取数据失败，请稍候再试",
                        "确定");
                dialog.show();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (!isFinishing()) {
                try {
                    // On a parse error a toast is shown and binding is skipped; appInfo keeps its
                    // earlier value, so after a first failed load onPostResume still sees null.
                    appInfo = parseAppInfo(response);
                } catch (JSONException e) {
                    com.netease.cbg.util.ViewUtils.showToast(AdvertiseGameDetailActivity.this, "数据解析错误");
                    return;
                }
                // Order matters: computeLayoutSize sets the image size that bindAppInfo's
                // screenshot setup reads.
                setTitle(appInfo.name);
                computeLayoutSize();
                bindAppInfo();
            }
        }
    }

    /**
     * Renders the app icon: a resource id or bitmap from the loader replaces the current image,
     * while the placeholder step leaves the view as it is.
     */
    class IconLoadCallback extends ImageLoader.OnImageLoadCallback {
        public IconLoadCallback(ImageLoader loader) {
            // OnImageLoadCallback is an inner class of ImageLoader, so the qualified super call
            // binds this callback to the given loader instance.
            loader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView view, Object state) {
            // do nothing
        }

        @Override
        public void onResourceLoaded(ImageView view, int id, Object state) {
            view.setImageResource(id);
        }

        @Override
        public void onImageReady(ImageView view, Bitmap image, Object state) {
            view.setImageBitmap(image);
        }
    }

    class ScreenshotLoadCallback extends ImageLoader.OnImageLoadCallback {
        public ScreenshotLoadCallback(ImageLoader loader) {
            loader.super();
        }

        @Override
        public void onRenderPlaceHolder(ImageView view, Object state) {
            // While a screenshot loads, landscape views are INVISIBLE so the page keeps its space,
            // and portrait views are GONE so the strip reserves no room for them.
            if (appInfo.isLandscape) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResourceLoaded(ImageView view, int id, Object state) {
            // do nothing
        }

        @Override
        public void onImageReady(ImageView view, Bitmap image, Object state) {
            // A loaded screenshot becomes visible at the computed size; for portrait apps this is
            // also where the strip hidden by setupPortraitScreenshots is first shown.
            view.setVisibility(View.VISIBLE);
            view.setImageBitmap(image);
            if (!appInfo.isLandscape) {
                portraitScrollView.setVisibility(View.VISIBLE);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    imageWidth,
                    imageHeight);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Sends the app's visit analytics URL. The ServerApi is created in onPreExecute on the UI
     * thread and the request runs in doInBackground; a ServerApiException is logged and dropped.
     */
    class VisitAnalyticsTask extends AsyncTask<Void, Void, Void> {
        ServerApi serverApi;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serverApi = new ServerApi(AdvertiseGameDetailActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                serverApi.visitAppAnalyticsUrl(appInfo.visitUrl);
            } catch (ServerApi.ServerApiException e) {
                Logging.logStackTrace(e);
            }
            return null;
        }
    }

}
