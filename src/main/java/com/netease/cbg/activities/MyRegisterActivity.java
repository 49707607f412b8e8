/*
 * Shows the user's register records as four RegisterRoleListFragment pages in a ViewPager tied to
 * a TabLayout. Each page is built with the TAB_ constant equal to its index, which keeps tab
 * index, page index and fragment argument the same. The opening page comes from the
 * KEY_SHOW_REGISTER_TAB extra, read in onCreate and again in onNewIntent. The register button
 * leads to either a sale-instructions web page or ChooseRegisterRoleActivity, depending on a
 * product setting.
 */
package com.netease.cbg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.fragments.RegisterRoleListFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.ListFragmentAdapter;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.ResourceUtil;

public class MyRegisterActivity extends NewActivityBase implements View.OnClickListener {
    /**
     * Hook checked first in each method. When set and accepted by ThunderUtil.canDrop, ThunderUtil
     * handles the call instead of the body.
     */
    public static Thunder thunder;
    /**
     * The TAB_ values serve as page indices, tab indices and fragment arguments at once. setupTabs
     * adds the fragments in this order, so values must stay 0 to 3 and contiguous.
     */
    public static final int TAB_REGISTERING = 0;
    public static final int TAB_REGISTER_SUCCESS = 1;
    public static final int TAB_REGISTER_CANCAL = 2;
    public static final int TAB_REGISTER_ALL = 3;
    public static final String KEY_SHOW_REGISTER_TAB = "key_show_register_tab";
    public static final String KEY_TITLE = "title";
    private int currentTab;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] parameterTypes = new Class[]{Bundle.class};
            Object[] parameters = new Object[]{savedInstanceState};
            if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 416)) {
                ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 416);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_register);
        setupToolbar();
        // Uses the KEY_TITLE extra when it is present and non-empty, and falls back to the
        // register_product string otherwise.
        setTitle(TextUtils.isEmpty(getIntent().getStringExtra(KEY_TITLE)) ? getString(R.string.register_product) : getIntent().getStringExtra(KEY_TITLE));
        // Must run before setupTabs, because setupTabs selects currentTab when it attaches the
        // pager.
        loadTabFromIntent();
        setupTabs();
    }

    private void loadTabFromIntent() {
        if (thunder != null) {
            Object[] parameters = new Object[]{};
            if(ThunderUtil.canDrop(parameters, null, this, thunder, false, 417)) {
                ThunderUtil.dropVoid(parameters, null, this, thunder, false, 417);
                return;
            }
        }
        // A missing extra opens the registering tab (0).
        currentTab = getIntent().getIntExtra(KEY_SHOW_REGISTER_TAB, TAB_REGISTERING);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (thunder != null) {
            Class[] parameterTypes = new Class[]{Intent.class};
            Object[] parameters = new Object[]{intent};
            if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 418)) {
                ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 418);
                return;
            }
        }
        super.onNewIntent(intent);
        // Depends on viewPager having been assigned by setupTabs during onCreate. The switch skips
        // the scroll animation.
        currentTab = getIntent().getIntExtra(KEY_SHOW_REGISTER_TAB, TAB_REGISTERING);
        viewPager.setCurrentItem(currentTab ,false);
    }

    private void setupTabs() {
        if (thunder != null) {
            Object[] parameters = new Object[]{};
            if(ThunderUtil.canDrop(parameters, null, this, thunder, false, 419)) {
                ThunderUtil.dropVoid(parameters, null, this, thunder, false, 419);
                return;
            }
        }
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TextView tvRegister = (TextView) findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(this);

        // The fragments are added in TAB_ order, so page n shows the list built with argument n.
        ListFragmentAdapter adapter = new ListFragmentAdapter(getSupportFragmentManager());
        adapter.add(RegisterRoleListFragment.newInstance(TAB_REGISTERING));
        adapter.add(RegisterRoleListFragment.newInstance(TAB_REGISTER_SUCCESS));
        adapter.add(RegisterRoleListFragment.newInstance(TAB_REGISTER_CANCAL));
        adapter.add(RegisterRoleListFragment.newInstance(TAB_REGISTER_ALL));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Selected after setAdapter, otherwise the pager has no pages to move to. false jumps
        // without animation.
        viewPager.setCurrentItem(currentTab,false);
        // With four pages, a limit of 3 keeps every other page alive from any position. For
        // example, on page 0, pages 1 to 3 are all within 3.
        viewPager.setOffscreenPageLimit(3);
        // getTabAt returns a tab here only because setupWithViewPager has already created one tab
        // per page.
        tabLayout.getTabAt(TAB_REGISTERING).setCustomView(createTabView(ResourceUtil.getString(R.string.registering)));
        tabLayout.getTabAt(TAB_REGISTER_SUCCESS).setCustomView(createTabView(ResourceUtil.getString(R.string.register_success)));
        tabLayout.getTabAt(TAB_REGISTER_CANCAL).setCustomView(createTabView(ResourceUtil.getString(R.string.register_cancel)));
        tabLayout.getTabAt(TAB_REGISTER_ALL).setCustomView(createTabView(ResourceUtil.getString(R.string.all)));
    }

    private View createTabView(String stateName) {
        if (thunder != null) {
            Class[] parameterTypes = new Class[]{String.class};
            Object[] parameters = new Object[]{stateName};
            if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 420)) {
                return (View) ThunderUtil.drop(parameters, parameterTypes, this, thunder, false, 420);
            }
        }
        // Inflated against tabLayout for its layout params but not attached, since setCustomView
        // attaches the view itself.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_item, tabLayout, false);
        ((TextView) tabView.findViewById(R.id.tv_tab_item)).setText(stateName);
        return tabView;
    }


    @Override
    public void onClick(View v) {
        if (thunder != null) {
            Class[] parameterTypes = new Class[]{View.class};
            Object[] parameters = new Object[]{v};
            if(ThunderUtil.canDrop(parameters, parameterTypes, this, thunder, false, 421)) {
                ThunderUtil.dropVoid(parameters, parameterTypes, this, thunder, false, 421);
                return;
            }
        }
        // Only the register button is wired to this listener.
        switch (v.getId()) {
            case R.id.tv_register:
                forwardChooseRegisterRolePage(this);
                break;
        }
    }

    /**
     * Static so other screens can start the same register flow with their own activity. The hook
     * is called with a null target and the static flag set.
     */
    public static void forwardChooseRegisterRolePage(Activity activity) {
        if (thunder != null) {
            Class[] parameterTypes = new Class[]{Activity.class};
            Object[] parameters = new Object[]{activity};
            if(ThunderUtil.canDrop(parameters, parameterTypes, null, thunder, true, 422)) {
                ThunderUtil.dropVoid(parameters, parameterTypes, null, thunder, true, 422);
                return;
            }
        }
        // The ShowSaleProcess setting chooses the path. When it is true the user reads the sale
        // instructions first; otherwise they go straight to role selection.
        if (ProductFactory.getCurrent().mProductSetting.mString_ShowSaleProcess.value()) { // 显示出售说明页面
            // The page path is prefixed with the current product's identifier, then resolved by
            // StaticFileManager to a file and opened as a file URI.
            final String path = String.format("%s/www/about-sell.html", ProductFactory.getCurrent().getIdentifier());
            WebActivity.openUrl(activity, StaticFileManager.getInstance().getStaticFile(path).toURI().toString(), "出售说明");
        } else { // 直接进入选角色页面
            activity.startActivity(new Intent(activity, ChooseRegisterRoleActivity.class));
        }
    }
}
