/*
 * Runs a product's main screen as a ViewPager of home, optional overall search, order and "me"
 * fragments, with bottom tab views kept in step with the shown page. initData picks the product
 * from saved state or the intent, records it as the current game, builds the fragments and selects
 * the restored or first tab; onNewIntent empties the adapter and runs it again. Broadcasts and
 * UserData callbacks refresh the unpaid-order badge and the new-message tip. On resume a worker
 * thread either applies downloaded static files behind a progress dialog or starts a download, and
 * a static file update rebuilds the fragments on the UI thread. tabCount, set while building
 * fragments, decides whether the search tab exists and so which page index each tab maps to.
 */
package com.netease.cbg;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cbg.common.CartEntranceHelper;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.common.LoginInformation;
import com.netease.cbg.common.MpayWraper;
import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.common.NgpushHelper;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.common.SchemaOpen;
import com.netease.cbg.common.SettingData;
import com.netease.cbg.common.UpgradeConfig;
import com.netease.cbg.common.UserData;
import com.netease.cbg.common.ViewMessageShowHelper;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.fragments.NewOverallSearchFragment;
import com.netease.cbg.network.CbgAsyncHttpClient;
import com.netease.cbg.util.Ping;
import com.netease.cbg.widget.CbgAlertDialog;
import com.netease.cbgbase.adapter.ListFragmentAdapter;
import com.netease.cbgbase.common.BaseFragment;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.common.TitleMessageManager;
import com.netease.cbgbase.model.TitleMessage;
import com.netease.cbgbase.net.AsyncHttp;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.upgrade.NewVersionChecker;
import com.netease.cbgbase.utils.BroadcastUtil;
import com.netease.cbgbase.utils.HandlerUtil;
import com.netease.cbgbase.utils.ToastUtils;

public class ProductMainActivity extends NewActivityBase
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        MpayWraper.OnMpayLoginListener,
        UserData.OnUserDataUpdateListener,
        StaticFileManager.OnStaticUpdateListener {
    private ViewPager viewPager;
    private TextView unpaidOrderNumView;
    private ImageView myCbgNewTipView;
    private ListFragmentAdapter fragmentAdapter;
    private ProductFactory currentProduct;
    /**
     * Static, so the last press time survives recreation of the activity; onBackPressed compares
     * the current time against it.
     */
    private static long lastBackPressTime = 0;
    public static final long LEFT_WATI_TIME = 2000;
    public static final int PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    /**
     * Either 3 or 4 once setupFragments has run. hasSearchTab reads it, so every page-index
     * mapping depends on fragments having been built first.
     */
    private int tabCount = 0;
    private View selectedTabView;
    /**
     * Index of the shown page, written to the saved state and read back in initData to reopen the
     * same page.
     */
    private int currentTab;
    private TextView searchTabView;

    private NewVersionChecker versionChecker;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_main);

        viewPager = findViewById(R.id.vp_fragment);
        unpaidOrderNumView = findViewById(R.id.tv_order_num);
        myCbgNewTipView = findViewById(R.id.iv_update_tip);
        findViewById(R.id.tv_buyer).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_order).setOnClickListener(this);
        findViewById(R.id.tv_me).setOnClickListener(this);
        searchTabView = findViewById(R.id.tv_search);

        // With at most four pages, a limit of 3 keeps every other page within range of any current
        // page, so all tab fragments stay created.
        viewPager.setOffscreenPageLimit(3);
        fragmentAdapter = new ListFragmentAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(this);

        versionChecker = NewVersionChecker.getInstance();
        versionChecker.setUpgradeUrl(new UpgradeConfig().getCheckUrl());

        // Must come after viewPager, fragmentAdapter and searchTabView are assigned above, because
        // setupFragments and selectTab use them.
        initData(getIntent(), savedInstanceState);

        UserData.get().addUserDataUpdateListener(this);
        StaticFileManager.getInstance().addStaticUpdateListener(this);

        // The grant result arrives in onRequestPermissionsResult, which starts the push service
        // and pings again.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }

        pingServers();

        AsyncHttp.getInstance(CbgApp.getContext())
                .addForbiddenCookieHosts(GlobalConfig.getInstance().mArray_ForbiddenCookieHost.getDatas());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the activity checks for an upgrade again.
        versionChecker.checkUpgrade(this, false);
    }

    public void initData(Intent intent, Bundle savedInstanceState) {
        // A saved game id wins over the intent extra, so a recreated activity keeps the product it
        // was showing.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("KEY_CURRENT_GAME"))) {
            currentProduct = ProductFactory.getProduct(savedInstanceState.getString("KEY_CURRENT_GAME"));
        } else {
            currentProduct = ProductFactory.getProduct(intent.getStringExtra("product"));
        }

        saveCurrentGame();

        setupFragments();

        // Fresh launches always open the first tab; restored ones open the tab saved as
        // KEY_CURRENT_TAB, defaulting to 0.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(0, false);
            selectTab(0);
            currentTab = 0;
        } else {
            if (savedInstanceState != null) {
                currentTab = savedInstanceState.getInt("KEY_CURRENT_TAB", 0);
            }
            viewPager.setCurrentItem(currentTab, false);
            selectTab(currentTab);
        }

        setThemeColor(currentProduct.getIdentifier());

        SchemaOpen.checkAndJump(this, intent.getData());

        // Each listed action makes userDataReceiver call requestUserData, whose result comes back
        // through onUserDataUpdate.
        BroadcastUtil.registerReceiver(this,
                userDataReceiver,
                BroadcastUtil.createActionFilter(
                        CbgIntent.ACTION_LOGIN_STATUS_INVALID,
                        CbgIntent.ACTION_USER_DATA_CHANGED,
                        CbgIntent.ACTION_UPDATE_USER_DATA,
                        "com.netease.cbg.unpaid_order_invalid"
                ));
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // The bundle is cleared before super, so the framework restores no view or fragment state
        // from it; only currentTab is kept.
        if (bundle != null) {
            currentTab = bundle.getInt("KEY_CURRENT_TAB", 0);
            bundle.clear();
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Both values are read back by initData when the activity is recreated.
        bundle.putInt("KEY_CURRENT_TAB", currentTab);
        bundle.putString("KEY_CURRENT_GAME", currentProduct.getIdentifier());
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Old fragments are removed first, then initData rebuilds them for the new intent's
        // product; the null state makes it open the first tab.
        resetFragments();
        initData(intent, null);
    }

    /**
     * The order page sits after the search page when one exists, e.g. tabCount 4 gives index 2 and
     * tabCount 3 gives index 1.
     */
    public boolean isCurrentOrderIndex() {
        return viewPager.getCurrentItem() == (hasSearchTab() ? 2 : 1);
    }

    private void resetFragments() {
        fragmentAdapter.removeAll();
        fragmentAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver userDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestUserData();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        CbgAsyncHttpClient.getInstance().restoreCookies();
        // A new filter is set on each resume so title messages are shown against this activity's
        // tool bar.
        TitleMessageManager.getInstance().setShowHelper(new TitleMessageFilter(findViewById(R.id.view_tool_bar)));
        updateStaticFiles();
    }

    /**
     * The dialog is built once and cannot be cancelled by the user. The worker either applies
     * already-downloaded files or starts a download. Both UI steps are posted from the same worker
     * in order, so the dismiss runs after the show.
     */
    private void updateStaticFiles() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        TaskThreaPool.get().execute(new Runnable() {
            @Override
            public void run() {
                // 加载静态文件
                if (StaticFileManager.getInstance().checkHasDownloadFile()) {
                    // If the activity is finishing, downloaded files are neither applied nor
                    // downloaded again on this pass.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 弹出提示dialog
                                    if (!isFinishing()) {
                                        progressDialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // 把下载好的文件应用
                        StaticFileManager.getInstance().applyDownloadFiles();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LogHelper.IS_DEBUG) {
                                    ToastUtils.show(ProductMainActivity.this, "静态文件更新成功");
                                }
                                // Checked because the show can be skipped when finishing or can
                                // fail inside its try.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    // 下载静态文件
                    StaticFileManager.getInstance().downloadStaticFiles();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        BroadcastUtil.unregisterReceiver(this, userDataReceiver);
        UserData.get().removeUserDataUpdateListener(this);
        StaticFileManager.getInstance().removeStaticUpdateListener(this);
    }

    private void saveCurrentGame() {
        long now = System.currentTimeMillis();
        ProductFactory.setRecentLoginGame(currentProduct.getIdentifier(), now);
        SettingData.setCurrentIdentifier(currentProduct.getIdentifier()).save();
    }

    /**
     * Each fragment gets its own copy of the product bundle. Page order is home, search (if any),
     * order, me, which is what selectTab and the click handler assume.
     */
    private void setupFragments() {
        Bundle bundle = new Bundle();
        bundle.putString("product", currentProduct.getIdentifier());
        BaseFragment formerFragment = new ProductHomeFragment();
        BaseFragment orderFragment = new OrderFragment();
        BaseFragment meFragment = new MeFragment();
        formerFragment.setArguments(new Bundle(bundle));
        orderFragment.setArguments(new Bundle(bundle));
        meFragment.setArguments(new Bundle(bundle));
        // The native search fragment is chosen whenever nativeOverallSearch is set, even if
        // overallSearchPage is also given.
        if (currentProduct.Config.overallSearchPage != null || currentProduct.Config.nativeOverallSearch) {
            tabCount = 4;
            fragmentAdapter.add(formerFragment);
            BaseFragment overallSearchFragment;
            if (currentProduct.Config.nativeOverallSearch) {
                overallSearchFragment = new NewOverallSearchFragment();
            } else {
                overallSearchFragment = new OverallSearchFragment();
            }
            overallSearchFragment.setArguments(new Bundle(bundle));
            fragmentAdapter.add(overallSearchFragment);
            fragmentAdapter.add(orderFragment);
            fragmentAdapter.add(meFragment);
            searchTabView.setVisibility(View.VISIBLE);
        } else {
            tabCount = 3;
            fragmentAdapter.add(formerFragment);
            fragmentAdapter.add(orderFragment);
            fragmentAdapter.add(meFragment);
            searchTabView.setVisibility(View.GONE);
        }
        viewPager.setAdapter(fragmentAdapter);
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms finishes; e.g. presses at 0 ms and 1500 ms exit, while a
        // press at 2500 ms only shows the toast again and restarts the window.
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime >= 2000) {
            Toast.makeText(this, "再按一次返回键退出手机藏宝阁", Toast.LENGTH_SHORT).show();
            lastBackPressTime = now;
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation to every finish, including the back-press exit.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void onSetUnpaidOrderTip(int count) {
        // Zero or a negative count hides the badge instead of showing "0".
        if (count > 0) {
            unpaidOrderNumView.setText(String.valueOf(count));
            unpaidOrderNumView.setVisibility(View.VISIBLE);
        } else {
            unpaidOrderNumView.setVisibility(View.GONE);
        }
    }

    public void onSetMyCbgNewTip(boolean has) {
        myCbgNewTipView.setVisibility(has ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoginSuccess(String ursToken) {
        // The order index is computed now and the page switch is posted with runOnUiThread, so
        // this callback can arrive on any thread.
        final int selectedIndex = hasSearchTab() ? 2 : 1;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                viewPager.setCurrentItem(selectedIndex);
            }
        });
    }

    private void requestUserData() {
        UserData.get().requestUpdate(this);
    }

    @Override
    public void onUserDataUpdate(UserData userData) {
        // A missing unpaid_order_num reads as 0 through optInt, which hides the badge.
        CartEntranceHelper.getInstance().updateCartInfo(
                userData.getJsonUserData().optInt("unpaid_order_num"), userData.getMinOrderRemainSeconds());
        onSetMyCbgNewTip(userData.hasNewMessage());
        onSetUnpaidOrderTip(userData.getJsonUserData().optInt("unpaid_order_num"));
    }

    /**
     * Keeps exactly one tab view selected by clearing the previous one first.
     */
    private void setSelectedTab(View view) {
        if (selectedTabView != null) {
            selectedTabView.setSelected(false);
        }
        selectedTabView = view;
        selectedTabView.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // tv_search is only visible when the search page exists, and then it is always page 1.
        if (id == R.id.tv_search) {
            setSelectedTab(view);
            viewPager.setCurrentItem(1, false);
        } else if (id == R.id.tv_order) {
            // Without login the order tab is not selected and the page does not change; the login
            // flow runs instead.
            if (!LoginInformation.checkIsLogin()) {
                login(this, currentProduct.getIdentifier());
            } else {
                setSelectedTab(view);
                viewPager.setCurrentItem(hasSearchTab() ? 2 : 1, false);
            }
        } else if (id == R.id.tv_me) {
            setSelectedTab(view);
            viewPager.setCurrentItem(hasSearchTab() ? 3 : 2, false);
        } else if (id == R.id.tv_buyer) {
            setSelectedTab(view);
            viewPager.setCurrentItem(0, false);
        }
    }

    private boolean hasSearchTab() {
        return tabCount > 3;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        selectTab(position);
    }

    /**
     * Maps a page index to its tab view, e.g. with tabCount 3, page 2 is tv_me, and with tabCount
     * 4 it is tv_order. Indexes outside 0 to 3 change nothing.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                setSelectedTab(findViewById(R.id.tv_buyer));
                break;
            case 1:
                setSelectedTab(findViewById(hasSearchTab() ? R.id.tv_search : R.id.tv_order));
                break;
            case 2:
                setSelectedTab(findViewById(hasSearchTab() ? R.id.tv_order : R.id.tv_me));
                break;
            case 3:
                setSelectedTab(findViewById(R.id.tv_me));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    /**
     * Rebuilds the fragments for the same product and reopens the same page index; if the tab
     * count changed, that index may now belong to a different tab.
     */
    private void refreshFragments() {
        resetFragments();

        int currentItem = viewPager.getCurrentItem();
        setupFragments();
        viewPager.setCurrentItem(currentItem, false);
        selectTab(currentItem);
        currentTab = currentItem;

        setThemeColor(currentProduct.getIdentifier());
    }

    @Override
    public void onStaticFileUpdate() {
        // Posted to the UI handler because it changes fragments and views, which must happen on
        // the main thread.
        HandlerUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                UserData.get().requestUpdate(ProductMainActivity.this);
                refreshFragments();
            }
        });
    }

    private void pingServers() {
        // Pings both the global root and this product's login endpoint; it runs again once storage
        // permission is granted.
        Ping.ping(this, GlobalConfig.getInstance().mRootHttp.getHttpUrl("ping"));
        Ping.ping(this, currentProduct.Http.getHttpUrl("login.py"));
    }

    /**
     * While the order page is shown, incoming title messages are removed from the manager instead
     * of displayed, so they do not appear later either.
     */
    class TitleMessageFilter extends ViewMessageShowHelper {

        public TitleMessageFilter(View rootView) {
            super(rootView);
        }

        @Override
        public void showMessage(TitleMessage tipMessage) {
            if (viewPager.getCurrentItem() == (hasSearchTab() ? 2 : 1)) {
                TitleMessageManager.getInstance().removeMessage(tipMessage);
            } else {
                super.showMessage(tipMessage);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty result array, which Android delivers when the request is interrupted, is
            // treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获得存储权限开启推送
                NgpushHelper.startService(this);
                pingServers();
            } else {
                new CbgAlertDialog(this, "提醒", "您没有给予藏宝阁存取外部存储的权限，将无法收到藏宝阁的推送消息", "确定").show();
            }
        }
    }

    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermission() {
        // Checks again so a call made after the permission was granted asks nothing.
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }
}
