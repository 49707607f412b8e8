/*
 * Hosts the main screen for one game: a ViewPager of three or four fragments (home, an optional
 * overall search page, orders, me) driven by a row of tab views, keeping the selected page and the
 * game across recreation. initData picks the game, saves it, builds the pages and selects a tab;
 * onNewIntent either rebuilds everything for a new game or jumps to a tab. User-data, static-file
 * and advertise listeners, plus one broadcast receiver, update the unpaid-order badge and the
 * message tip, and refresh the fragments; they are registered in onCreate and released in
 * onDestroy. Page positions depend on tabCount, so each place that maps a tab to a position checks
 * hasOverallSearchTab first. Most methods begin by asking ThunderUtil whether to divert the call
 * whenever the static thunder field is set.
 */
package com.netease.cbg.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.CbgURSdkHelper;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.NewVersionCheckerHelper;
import com.netease.cbg.common.NgpushHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SchemaOpen;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.common.UserData;
import com.netease.cbg.config.AutoConfig;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.fragments.BaseHomeFragment;
import com.netease.cbg.fragments.MainHomeFragmentV2;
import com.netease.cbg.fragments.MeFragment;
import com.netease.cbg.fragments.NewOverallSearchFragment;
import com.netease.cbg.fragments.OrderFragment;
import com.netease.cbg.fragments.OverallSearchFragment;
import com.netease.cbg.fragments.ProductHomeFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.ErrorInfo;
import com.netease.cbg.util.BroadcastUtil;
import com.netease.cbg.util.Ping;
import com.netease.cbg.kylin.PatchDownloadManager;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbgbase.adapter.ListFragmentAdapter;
import com.netease.cbgbase.advertise.AdvertiseLoader;
import com.netease.cbgbase.app.AppNotification;
import com.netease.cbgbase.app.AppNotificationManager;
import com.netease.cbgbase.app.AppNotificationViewHelper;
import com.netease.cbgbase.common.BaseFragment;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.web.hook.IntentWebHook;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own page-change, click, login, user-data, advertise and static-file listener, so all
 * of those callbacks work on the same viewPager, tabCount and mProductFactory state.
 */
public class ProductMainActivity extends NewActivityBase implements ViewPager.OnPageChangeListener,
        View.OnClickListener, CbgURSdkHelper.OnUrsLoginListener, UserData.OnUserDataUpdateListener,
        AdvertiseLoader.OnAdvertiseUpdateListener, StaticFileManager.OnStaticUpdateListener {


    /**
     * Boolean extras read only by onNewIntent, which checks them in a fixed order: a "product"
     * extra first, then me, then order, then main, and the first match wins.
     */
    public static final String KEY_SHOW_ORDER_PAGE = "key_show_order_page";
    public static final String KEY_SHOW_ORDER_PAGE_SWITCH_TO_ALL_TAB = "key_show_order_page_switch_to_all_tab";
    public static final String KEY_SHOW_ME_TAB = "key_params_show_me";
    public static final String KEY_SHOW_MAIN_TAB = "key_params_show_MAIN";

    /**
     * Window in milliseconds for the double back press. lastBackPressTime is static, so the window
     * is measured across instances of this activity.
     */
    public static final long LEFT_WATI_TIME = 2000;
    private static long lastBackPressTime = 0;

    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission reply.
     */
    public static final int PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE = 1;


    /**
     * While this is non-null, each guarded method hands its arguments to ThunderUtil.canDrop and,
     * if that accepts, lets ThunderUtil handle the call instead of running its own body.
     */
    public static Thunder thunder;
    private ViewPager viewPager;
    private TextView unpaidOrderView;
    private ImageView updateTipView;
    private View selectedTab;
    private ListFragmentAdapter pagerAdapter;
    private TextView searchTab;
    /**
     * Mirrors the ViewPager's current position and is written to the saved state under
     * KEY_CURRENT_TAB.
     */
    private int currentTab;
    /**
     * Stays 0 until setupFragments sets it to 3 or 4, so hasOverallSearchTab reads false before
     * the pages are built.
     */
    private int tabCount = 0;

    /**
     * Static so a new instance can show the last known unpaid count at once in onCreate, before
     * the network reply arrives.
     */
    public static int sLastOrderNum = 0;
    private ProgressDialog progressDialog;

    /**
     * Any of these actions makes orderReceiver request fresh user data. The array is also passed
     * to BroadcastUtil.registerReceiver in onCreate.
     */
    public static final String[] DATA_INVALID_ACTIONS = new String[]{
            CbgIntent.ACTION_LOGIN_STATUS_INVALID,
            CbgIntent.ACTION_USER_DATA_CHANGED,
            CbgIntent.ACTION_UPDATE_USER_DATA,
            "com.netease.cbg.order_invalid"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Guard pattern shared by the guarded methods: when ThunderUtil accepts the call, the
        // method returns at once and the lifecycle body below does not run.
        if (thunder != null && ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 504)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 504);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_main);
        viewPager = (ViewPager) findViewById(R.id.vp_fragment);
        unpaidOrderView = (TextView) findViewById(R.id.tv_order_num);
        updateTipView = (ImageView) findViewById(R.id.iv_update_tip);
        findViewById(R.id.tv_buyer).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_order).setOnClickListener(this);
        findViewById(R.id.tv_me).setOnClickListener(this);
        searchTab = (TextView) findViewById(R.id.tv_search);
        // A limit of 3 keeps up to three pages on each side alive, so with at most four pages none
        // is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        // The adapter starts empty. initData fills it through setupFragments and attaches it,
        // which is why viewPager, searchTab and pagerAdapter must all be set before initData runs.
        pagerAdapter = new ListFragmentAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(this);
        initData(getIntent(), savedInstanceState);
        UserData.get().addUserDataUpdateListener(this);
        StaticFileManager.getInstance().addStaticUpdateListener(this);
        // The reply comes back in onRequestPermissionsResult, which starts the push service and
        // pings again when access is granted.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }
        pingServers();
        PatchDownloadManager.getInstance().downLoad(this);
        // Not every game has an advertise loader, so the listener is attached only when one
        // exists. onDestroy detaches it under the same check.
        if (mProductFactory.mProductAdvertiseLoader != null) {
            mProductFactory.mProductAdvertiseLoader.setOnAdvertiseUpdateListener(this);
        }
        // Shows the cached count immediately; loadUnpaidOrderNum replaces it once the server
        // answers.
        onSetUnpaidOrderTip(sLastOrderNum);
        requestUserData();
        // The server's answer is not applied directly. It is re-sent as ACTION_UPDATE_ORDER_NUM
        // and handled by orderReceiver, which is registered just below.
        loadUnpaidOrderNum();
        IntentWebHook.getDefault().addAllScheme(GlobalConfig.getInstance().mArray_AppJumpScheme.getDatas());
        // One receiver serves both registrations; onReceive tells the two cases apart by action,
        // and a single unregister in onDestroy releases both.
        BroadcastUtil.registerReceiver(this, orderReceiver, DATA_INVALID_ACTIONS);
        BroadcastUtil.registerReceiver(this, orderReceiver, CbgIntent.ACTION_UPDATE_ORDER_NUM);
    }

    @Override
    protected void onStart() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 505)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 505);
            return;
        }
        super.onStart();
        //自动检测升级提示
        NewVersionCheckerHelper.getInstance().checkUpgrade(ProductMainActivity.this, false);
    }

    /**
     * Chooses the game in priority order: KEY_CURRENT_GAME from saved state, then the intent's
     * "product" extra, then ProductFactory.getCurrent() when getProduct returns null. Called from
     * onNewIntent with a null bundle, so a game switch always lands on tab 0.
     */
    public void initData(Intent intent, Bundle savedInstanceState) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{intent, savedInstanceState}, new Class[]{Intent.class, Bundle.class}, this, thunder, false, 506)) {
            ThunderUtil.dropVoid(new Object[]{intent, savedInstanceState}, new Class[]{Intent.class, Bundle.class}, this, thunder, false, 506);
            return;
        }
        // Example: a recreated activity whose bundle holds a game identifier ignores the intent's
        // "product" extra and restores that saved game.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("KEY_CURRENT_GAME"))) {
            mProductFactory = ProductFactory.getProduct(savedInstanceState.getString("KEY_CURRENT_GAME"));
        } else {
            mProductFactory = ProductFactory.getProduct(intent.getStringExtra("product"));
        }
        if (mProductFactory == null) {
            mProductFactory = ProductFactory.getCurrent();
        }
        // The chosen game is persisted before its pages are built, so the stored current game
        // always matches what is shown.
        saveCurrentProduct();
        setupFragments();
        // A fresh start always opens the first page. A restore reads KEY_CURRENT_TAB, which
        // defaults to 0.
        if (savedInstanceState == null) {
            selectTab(0);
        } else {
            if (savedInstanceState != null) {
                currentTab = savedInstanceState.getInt("KEY_CURRENT_TAB", 0);
            }
            selectTab(currentTab);
        }
        // Any deep-link data in the intent is handled last, after the pages exist and a tab is
        // selected.
        SchemaOpen.checkAndJump(this, intent.getData());
    }


    /**
     * Jumps without animation, highlights the matching tab view, and records the position in
     * currentTab so it can be saved later.
     */
    private void selectTab(int tab) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{tab}, new Class[]{int.class}, this, thunder, false, 507)) {
            ThunderUtil.dropVoid(new Object[]{tab}, new Class[]{int.class}, this, thunder, false, 507);
            return;
        }
        viewPager.setCurrentItem(tab, false);
        updateTabSelection(tab);
        currentTab = tab;
    }

    /**
     * Runs after onCreate has already read the bundle. The bundle is emptied before it reaches the
     * base class, so no saved view state is reapplied over the freshly built pages.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 508)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState}, new Class[]{Bundle.class}, this, thunder, false, 508);
            return;
        }
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("KEY_CURRENT_TAB", 0);
            savedInstanceState.clear();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{outState}, new Class[]{Bundle.class}, this, thunder, false, 509)) {
            ThunderUtil.dropVoid(new Object[]{outState}, new Class[]{Bundle.class}, this, thunder, false, 509);
            return;
        }
        // Both values are read back by initData on recreation; the tab is also read by
        // onRestoreInstanceState.
        outState.putInt("KEY_CURRENT_TAB", currentTab);
        outState.putString("KEY_CURRENT_GAME", mProductFactory.getIdentifier());
        super.onSaveInstanceState(outState);
    }

    /**
     * An intent carrying a "product" extra rebuilds the screen for that game. Otherwise, tab
     * positions are counted from the end: with tabCount 4, me is 3 and orders is 2; with tabCount
     * 3, me is 2 and orders is 1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{intent}, new Class[]{Intent.class}, this, thunder, false, 510)) {
            ThunderUtil.dropVoid(new Object[]{intent}, new Class[]{Intent.class}, this, thunder, false, 510);
            return;
        }
        super.onNewIntent(intent);
        if (intent.getExtras().containsKey("product")) {
            // The old pages are removed first, because setupFragments only appends to the adapter.
            clearFragments();
            initData(intent, null);
        } else if (intent.getBooleanExtra(KEY_SHOW_ME_TAB, false)) {
            selectTab(tabCount - 1);
        } else if (intent.getBooleanExtra(KEY_SHOW_ORDER_PAGE, false)) {
            selectTab(tabCount - 2);
            if (intent.getExtras().getBoolean(KEY_SHOW_ORDER_PAGE_SWITCH_TO_ALL_TAB)) {
                // Sent only after the orders page is selected, asking it to switch to its
                // all-orders view.
                BroadcastUtil.sendBroadcast(this, new Intent(CbgIntent.ACTION_SHOW_ORDER_ALL_TAB));
            }
        } else if (intent.getBooleanExtra(KEY_SHOW_MAIN_TAB, false)) {
            selectTab(0);
        }
    }

    /**
     * Orders sits at position 2 when the overall search page exists, and at position 1 otherwise.
     */
    public boolean isCurrentOrderIndex() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 511)) {
            return (boolean) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 511);
        } else {
            return viewPager.getCurrentItem() == (hasOverallSearchTab() ? 2 : 1);
        }
    }

    /**
     * Empties the adapter and tells the ViewPager so the old fragments are dropped before new ones
     * are added.
     */
    private void clearFragments() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 512)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 512);
            return;
        }
        pagerAdapter.removeAll();
        pagerAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 513)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 513);
            return;
        }
        super.onResume();
        // A new helper is installed on each resume, anchored to the toolbar view. It suppresses
        // in-app notifications while the orders page is showing.
        AppNotificationManager.getInstance().setAppNotificationViewHelper(new ProductMainActivity.MyViewShowHelper(findViewById(R.id.view_tool_bar)));
        syncStaticFiles();
        if (mProductFactory.mProductAdvertiseLoader != null) {
            mProductFactory.mProductAdvertiseLoader.checkUpdate();
        }
    }

    /**
     * The dialog is created lazily on the UI thread and reused. The check runs on a pool thread:
     * pending downloaded files are applied behind a non-cancelable progress dialog; with none
     * pending, a download is started instead.
     */
    private void syncStaticFiles() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 514)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 514);
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so the user cannot dismiss it while downloaded files are being
            // applied.
            progressDialog.setCancelable(false);
        }
        TaskThreaPool.get().execute(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 496)) {
                    ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 496);
                    return;
                }
                if (StaticFileManager.getInstance().checkHasDownloadFile()) {
                    // When the activity is finishing, pending files are left unapplied in this
                    // pass and no dialog is shown.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            public static Thunder thunder;

                            @Override
                            public void run() {
                                if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 494)) {
                                    ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 494);
                                    return;
                                }
                                // Showing a dialog can throw if the activity window is no longer
                                // valid; the error is only printed.
                                try {
                                    progressDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Runs on the pool thread between the two posted runnables. Both are
                        // queued on the UI thread in order, so the dialog is shown before this
                        // step and dismissed after it.
                        StaticFileManager.getInstance().applyDownloadFiles();
                        runOnUiThread(new Runnable() {
                            public static Thunder thunder;

                            @Override
                            public void run() {
                                if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 495)) {
                                    ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 495);
                                    return;
                                }
                                progressDialog.dismiss();
                            }
                        });
                    }
                } else {
                    // With nothing downloaded yet, only the download starts; applying it waits for
                    // a later call of this method.
                    StaticFileManager.getInstance().downloadStaticFiles();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 515)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 515);
            return;
        }
        // The dialog is dismissed before the window goes away, so it is not left attached to a
        // destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Removes every registration made in onCreate, so a destroyed instance stops receiving
        // callbacks.
        BroadcastUtil.unregisterReceiver(this, orderReceiver);
        UserData.get().removeUserDataUpdateListener(this);
        StaticFileManager.getInstance().removeStaticUpdateListener(this);
        if (mProductFactory.mProductAdvertiseLoader != null) {
            mProductFactory.mProductAdvertiseLoader.setOnAdvertiseUpdateListener(null);
        }
    }

    /**
     * Stamps the game with the current time as the most recent one and stores its identifier as
     * the current one in settings.
     */
    private void saveCurrentProduct() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 516)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 516);
            return;
        }
        long current = System.currentTimeMillis();
        ProductFactory.setRecentLoginGame(mProductFactory.getIdentifier(), current);
        SettingData.setCurrentIdentifier(mProductFactory.getIdentifier()).save();
    }


    /**
     * Each fragment gets its own copy of a bundle carrying the game identifier. The layout is
     * [home, search, orders, me] when a search page is configured, and [home, orders, me]
     * otherwise. tabCount is set to match, and every later index mapping depends on it.
     */
    private void setupFragments() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 517)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 517);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("product", mProductFactory.getIdentifier());
        BaseFragment homeFragment;
        // Game config chooses which home fragment is used.
        if (mProductFactory.Config.mBoolean_IsNewMainHome.isTrue()) {
            homeFragment = new MainHomeFragmentV2();
        } else {
            homeFragment = new ProductHomeFragment();
        }
        BaseFragment orderFragment = new OrderFragment();
        BaseFragment meFragment = new MeFragment();
        // A separate Bundle copy for each fragment keeps their arguments from sharing one object.
        homeFragment.setArguments(new Bundle(bundle));
        orderFragment.setArguments(new Bundle(bundle));
        meFragment.setArguments(new Bundle(bundle));

        //通过配置决定是否展示“大区检索”单独页签
        if (mProductFactory.Config.overallSearchPage != null || mProductFactory.Config.nativeOverallSearch) {
            pagerAdapter.add(homeFragment);
            BaseFragment searchFragment;
            // A native search setting wins even when an overallSearchPage is also configured.
            if (mProductFactory.Config.nativeOverallSearch) {
                searchFragment = new NewOverallSearchFragment();
            } else {
                searchFragment = new OverallSearchFragment();
            }
            searchFragment.setArguments(new Bundle(bundle));
            pagerAdapter.add(searchFragment);
            pagerAdapter.add(orderFragment);
            pagerAdapter.add(meFragment);
            searchTab.setVisibility(View.VISIBLE);
            tabCount = 4;
        } else {
            tabCount = 3;
            pagerAdapter.add(homeFragment);
            pagerAdapter.add(orderFragment);
            pagerAdapter.add(meFragment);
            searchTab.setVisibility(View.GONE);
        }
        // Setting the adapter again after each rebuild makes the ViewPager reload its pages from
        // the refilled list.
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Example: a press at t=10000 shows the toast and records the time. Another at 11500 is 1500
     * ms later, under 2000, so the activity finishes. One at 12500 instead would be 2500 ms later
     * and would show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 518)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 518);
            return;
        }
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) >= LEFT_WATI_TIME) {
            Toast.makeText(this, "再按一次返回键退出手机藏宝阁", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            finish();
        }
    }

    /**
     * Only a fixed label is shown, not the count. Zero or a negative count hides the badge, and
     * the value is cached in sLastOrderNum for later instances.
     */
    public void onSetUnpaidOrderTip(int num) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{num}, new Class[]{int.class}, this, thunder, false, 519)) {
            ThunderUtil.dropVoid(new Object[]{num}, new Class[]{int.class}, this, thunder, false, 519);
            return;
        }
        sLastOrderNum = num;
        if (num > 0) {
            unpaidOrderView.setText("待支付");
            unpaidOrderView.setVisibility(View.VISIBLE);
        } else {
            unpaidOrderView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the small tip on the me tab while the user data reports a new message.
     */
    public void onSetMyCbgNewTip(boolean isNew) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{isNew}, new Class[]{boolean.class}, this, thunder, false, 520)) {
            ThunderUtil.dropVoid(new Object[]{isNew}, new Class[]{boolean.class}, this, thunder, false, 520);
            return;
        }
        updateTipView.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    /**
     * The target index is computed before posting, and the page change runs on the UI thread with
     * the ViewPager's default animation. The tab highlight follows through onPageSelected.
     */
    @Override
    public void onLoginSuccess(String game) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{game}, new Class[]{String.class}, this, thunder, false, 521)) {
            ThunderUtil.dropVoid(new Object[]{game}, new Class[]{String.class}, this, thunder, false, 521);
            return;
        }
        final int tabIndex = hasOverallSearchTab() ? 2 : 1;
        runOnUiThread(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 497)) {
                    ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 497);
                    return;
                }
                viewPager.setCurrentItem(tabIndex);
            }
        });
    }

    @Override
    public void onLoginFail() {
    }

    /**
     * Runs only while logged in. It fetches page 1 of the user's orders and re-broadcasts
     * unpaid_order_num; when the user is logged out, the badge is cleared by onUserDataUpdate
     * instead.
     */
    private void loadUnpaidOrderNum() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 522)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 522);
            return;
        }
        if (LoginInformation.checkIsLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("page", "1");
            mProductFactory.Http.get("user_info.py?act=my_orders",
                    params, new CbgAsyncHttpResponseHandler(this) {
                        public static Thunder thunder;

                        @Override
                        public void onError(ErrorInfo error) {
                            if (thunder != null && ThunderUtil.canDrop(new Object[]{error}, new Class[]{ErrorInfo.class}, this, thunder, false, 499)) {
                                ThunderUtil.dropVoid(new Object[]{error}, new Class[]{ErrorInfo.class}, this, thunder, false, 499);
                                return;
                            }
                            // Only session timeouts reach the base handler; every other error is
                            // dropped, leaving the badge unchanged.
                            if (error.isSessionTimeout()) {
                                super.onError(error);
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            if (thunder != null && ThunderUtil.canDrop(new Object[]{response}, new Class[]{JSONObject.class}, this, thunder, false, 500)) {
                                ThunderUtil.dropVoid(new Object[]{response}, new Class[]{JSONObject.class}, this, thunder, false, 500);
                                return;
                            }
                            try {
                                Intent intent = new Intent(CbgIntent.ACTION_UPDATE_ORDER_NUM);
                                // optInt yields 0 when the field is missing, which hides the
                                // badge.
                                intent.putExtra("unpaid_order_num", response.optInt("unpaid_order_num"));
                                BroadcastUtil.sendBroadcast(getContext(), intent);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    });
        }
    }

    /**
     * Asks UserData to refresh. This activity hears the update through onUserDataUpdate because it
     * registered as a listener in onCreate.
     */
    private void requestUserData() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 523)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 523);
            return;
        }
        UserData.get().requestUpdate(this);
    }

    /**
     * The message tip always follows the data. The unpaid badge is only forced off when logged
     * out; while logged in, it is left to the order-number broadcasts.
     */
    @Override
    public void onUserDataUpdate(UserData data) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{data}, new Class[]{UserData.class}, this, thunder, false, 524)) {
            ThunderUtil.dropVoid(new Object[]{data}, new Class[]{UserData.class}, this, thunder, false, 524);
            return;
        }
        onSetMyCbgNewTip(data.hasNewMessage());
        if (!LoginInformation.checkIsLogin()) {
            onSetUnpaidOrderTip(0);
        }
    }

    /**
     * Keeps exactly one tab view in the selected state by clearing the previous one first.
     */
    private void setSelectedTab(View v) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 525)) {
            ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 525);
            return;
        }
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = v;
        selectedTab.setSelected(true);
    }

    /**
     * Tapping orders while logged out starts a login and leaves the current tab unchanged. The
     * search tab is hidden when there is no search page, so position 1 is only reachable through
     * it when that page exists.
     */
    @Override
    public void onClick(View v) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 526)) {
            ThunderUtil.dropVoid(new Object[]{v}, new Class[]{View.class}, this, thunder, false, 526);
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_search) {
            setSelectedTab(v);
            viewPager.setCurrentItem(1, false);
        } else if (id == R.id.tv_order) {
            if (!LoginInformation.checkIsLogin()) {
                login(this, mProductFactory.getIdentifier());
            } else {
                setSelectedTab(v);
                int tabIndex = hasOverallSearchTab() ? 2 : 1;
                viewPager.setCurrentItem(tabIndex, false);
            }
        } else if (id == R.id.tv_me) {
            setSelectedTab(v);
            int tabIndex = hasOverallSearchTab() ? 3 : 2;
            viewPager.setCurrentItem(tabIndex, false);
        } else if (id == R.id.tv_buyer) {
            setSelectedTab(v);
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * True only after setupFragments has built the four-page layout.
     */
    private boolean hasOverallSearchTab() {
        return tabCount > 3;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Handles swipes as well as programmatic changes, keeping currentTab and the highlighted tab
     * in step with the visible page.
     */
    @Override
    public void onPageSelected(int position) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{position}, new Class[]{int.class}, this, thunder, false, 527)) {
            ThunderUtil.dropVoid(new Object[]{position}, new Class[]{int.class}, this, thunder, false, 527);
            return;
        }
        currentTab = position;
        updateTabSelection(position);
    }

    /**
     * Maps a position to its tab view using the current layout. Example: position 2 highlights
     * tv_me with three pages and tv_order with four. Positions outside 0–3 leave the highlight
     * unchanged.
     */
    private void updateTabSelection(int currentTab) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{currentTab}, new Class[]{int.class}, this, thunder, false, 528)) {
            ThunderUtil.dropVoid(new Object[]{currentTab}, new Class[]{int.class}, this, thunder, false, 528);
            return;
        }
        switch (currentTab) {
            case 0:
                setSelectedTab(findViewById(R.id.tv_buyer));
                break;
            case 1:
                setSelectedTab(findViewById(hasOverallSearchTab() ? R.id.tv_search : R.id.tv_order));
                break;
            case 2:
                setSelectedTab(findViewById(hasOverallSearchTab() ? R.id.tv_order : R.id.tv_me));
                break;
            case 3:
                setSelectedTab(findViewById(R.id.tv_me));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Rebuilds the pages, since config may have changed, and then returns to the page that was
     * showing, updating the highlight and currentTab.
     */
    private void refreshFragments() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 529)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 529);
            return;
        }
        clearFragments();
        int lastTab = viewPager.getCurrentItem();
        setupFragments();
        viewPager.setCurrentItem(lastTab, false);
        updateTabSelection(lastTab);
        currentTab = lastTab;
    }

    /**
     * Work is posted to the UI handler so the rebuild runs on the main thread. If the current game
     * no longer appears in AutoConfig, the user is sent back to NewMainActivity to choose again
     * and this activity finishes; otherwise user data is refreshed and the pages are rebuilt.
     */
    @Override
    public void onStaticFileUpdate() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 530)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 530);
            return;
        }
        HandlerUtil.getUIHandler().post(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 501)) {
                    ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 501);
                    return;
                }
                // Skips the rebuild for an activity that is already closing.
                if (isFinishing()) {
                    return;
                }
                if (AutoConfig.get().getGameInfo(mProductFactory.getIdentifier()) == null) {
                    ToastUtils.show(getContext(), "请重新选择游戏");
                    Intent intent = new Intent(getContext(), NewMainActivity.class);
                    intent.putExtra("key_select_last_game", false);
                    startActivity(intent);
                    finish();
                } else {
                    requestUserData();
                    if (LogHelper.IS_DEBUG) {
                        ToastUtils.show(ProductMainActivity.this, "静态文件更新成功");
                    }
                    refreshFragments();
                }
            }
        });
    }

    /**
     * Forwards the update on the UI thread only to pages that are BaseHomeFragment instances; the
     * other pages are skipped.
     */
    @Override
    public void onAdvertiseUpdate() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 531)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 531);
            return;
        }
        HandlerUtil.getUIHandler().post(new Runnable() {
            public static Thunder thunder;

            @Override
            public void run() {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 502)) {
                    ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 502);
                    return;
                }
                for (Fragment fragment : pagerAdapter.getFragments()) {
                    if (fragment instanceof BaseHomeFragment) {
                        ((BaseHomeFragment) fragment).onAdvertiseUpdate();
                    }
                }
            }
        });
    }

    /**
     * Pings the global root "ping" URL and the current game's login URL. Called in onCreate and
     * again after storage access is granted.
     */
    private void pingServers() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 532)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 532);
            return;
        }
        Ping.ping(this, GlobalConfig.getInstance().mRootHttp.getHttpUrl("ping"));
        Ping.ping(this, mProductFactory.Http.getHttpUrl("login.py"));
    }

    /**
     * Only the storage request code is handled. An empty result array, which happens when the
     * request is interrupted, is treated the same as a denial and shows the alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{requestCode, permissions, grantResults}, new Class[]{int.class, String[].class, int[].class}, this, thunder, false, 533)) {
            ThunderUtil.dropVoid(new Object[]{requestCode, permissions, grantResults}, new Class[]{int.class, String[].class, int[].class}, this, thunder, false, 533);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NgpushHelper.startService(ProductMainActivity.this);
                    pingServers();
                } else {
                    // Permission Denied
                    new CbgAlertDialog(this, "提醒",
                            "您没有给予藏宝阁存取外部存储的权限，将无法收到藏宝阁的推送消息",
                            "确定")
                            .show();
                }
            }
        }
    }

    /**
     * Checks whether WRITE_EXTERNAL_STORAGE is currently granted.
     */
    private boolean hasStoragePermission() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 534)) {
            return (boolean) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 534);
        } else {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private  void requestStoragePermission() {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 535)) {
            ThunderUtil.dropVoid(new Object[]{}, null, this, thunder, false, 535);
            return;
        }
        // Re-checks before asking, so calling this when access is already granted does nothing.
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }


    /**
     * These launch helpers only set a flag. The flag is read in onNewIntent, so it selects a tab
     * when a running instance receives the intent; a newly created instance ignores it and opens
     * on tab 0 through initData.
     */
    public static void showMainMeTab(Activity activity) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity.class}, null, thunder, true, 536)) {
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, null, thunder, true, 536);
            return;
        }
        activity.startActivity(new Intent(activity, ProductMainActivity.class).putExtra(KEY_SHOW_ME_TAB, true));
    }

    public static void showMainHomeTab(Activity activity) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity}, new Class[]{Activity.class}, null, thunder, true, 537)) {
            ThunderUtil.dropVoid(new Object[]{activity}, new Class[]{Activity.class}, null, thunder, true, 537);
            return;
        }
        activity.startActivity(new Intent(activity, ProductMainActivity.class).putExtra(KEY_SHOW_MAIN_TAB, true));
    }

    /*
        switchToAllOrderTab 是否跳到所有订单Tab
     */
    public static void showMainOrderTab(Activity activity, boolean switchToAllOrderTab) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{activity, switchToAllOrderTab}, new Class[]{Activity.class, boolean.class}, null, thunder, true, 538)) {
            ThunderUtil.dropVoid(new Object[]{activity, switchToAllOrderTab}, new Class[]{Activity.class, boolean.class}, null, thunder, true, 538);
            return;
        }
        // Both extras are read in onNewIntent: the first selects the orders page, and the second
        // decides whether the all-orders broadcast is sent.
        Intent intent = new Intent(activity, ProductMainActivity.class).putExtra(KEY_SHOW_ORDER_PAGE, true);
        intent.putExtra(KEY_SHOW_ORDER_PAGE_SWITCH_TO_ALL_TAB, switchToAllOrderTab);
        activity.startActivity(intent);
    }

    /**
     * Actions listed in DATA_INVALID_ACTIONS trigger a user-data refresh. The order-number action
     * sets the badge from its extra, which defaults to 0.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        public static Thunder thunder;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{context, intent}, new Class[]{Context.class, Intent.class}, this, thunder, false, 498)) {
                ThunderUtil.dropVoid(new Object[]{context, intent}, new Class[]{Context.class, Intent.class}, this, thunder, false, 498);
                return;
            }
            String action = intent.getAction();
            if (Arrays.asList(DATA_INVALID_ACTIONS).contains(action)) {
                requestUserData();
            } else if (CbgIntent.ACTION_UPDATE_ORDER_NUM.equals(action)) {
                onSetUnpaidOrderTip(intent.getExtras().getInt("unpaid_order_num", 0));
            }
        }
    };

    /**
     * An inner class, so it reads the activity's viewPager and tabCount. Notifications that arrive
     * while the orders page is visible are removed rather than shown.
     */
    public class MyViewShowHelper extends AppNotificationViewHelper {

        public static Thunder thunder;

        public MyViewShowHelper(View fixView) {
            super(fixView);
        }

        @Override
        public void showNotification(AppNotification notification) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{notification}, new Class[]{AppNotification.class}, this, thunder, false, 503)) {
                ThunderUtil.dropVoid(new Object[]{notification}, new Class[]{AppNotification.class}, this, thunder, false, 503);
                return;
            }
            // Uses the same orders position as isCurrentOrderIndex: 2 with a search page, 1
            // without.
            int tabIndex = hasOverallSearchTab() ? 2: 1;
            boolean isCurrentOrderTab = viewPager.getCurrentItem() == tabIndex;
            // 当前在订单页时不展示通知，直接移除
            if (isCurrentOrderTab) {
                AppNotificationManager.getInstance().removeNotification(notification);
            } else {
                super.showNotification(notification);
            }
        }
    }
}
