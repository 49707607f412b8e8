/*
 * Hosts a tabbed, swipeable list of the user's sale items, with one EquipFragment per status
 * filter. onCreate reads the page to open into showTab, then setupTabs builds the pager and tabs
 * and selects that page; onNewIntent selects a page again when the running activity is reused.
 * tabTitles and tabStatuses are parallel arrays, so index i gives both the label and the status
 * string for page i.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.CbgIntent;
import com.netease.cbg.fragments.EquipFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.ListFragmentAdapter;

/**
 * 我的出售界面
 * 由5个fragment组成，按顺序依次展示上架中、未上架、已出售、已取回和全部的设备
 */
public class MyEquipActivity extends NewActivityBase {
    public static Thunder thunder;

    public static final String KEY_SHOW_TAB = "key_show_tab";
    public static final String ACTION_MYEQUIP_INVALID = CbgIntent.ACTION_MY_EQUIP_STATUS_CHANGED;
    public static final int TAB_ON_SALE = 0;
    /**
     * Comma-separated status values handed to the fragment of the first page.
     */
    public static final String STATUS_SELLING = "2,3";
    private String[] tabTitles = new String[]{"上架中", "未上架", "已出售", "已取回", "全部"};
    /**
     * Must keep the same length and order as tabTitles; the last entry is an empty string.
     */
    private String[] tabStatuses = new String[]{STATUS_SELLING, "1", "4,5,6", "0", ""};
    /**
     * Page index to select; it defaults to TAB_ON_SALE, the first page, when the extra is absent.
     */
    private int showTab;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 400)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, clsArr, this, thunder, false, 400);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_equip);
        setupToolbar();
        setTitle("我的出售");
        // Must run before setupTabs, which selects the page from showTab.
        loadShowTab();
        setupTabs();
    }

    private void loadShowTab() {
        if (thunder == null || !ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 401)) {
            showTab = getIntent().getIntExtra(KEY_SHOW_TAB, TAB_ON_SALE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{Intent.class};
            if (ThunderUtil.canDrop(new Object[]{intent}, clsArr, this, thunder, false, 402)) {
                ThunderUtil.dropVoid(new Object[]{intent}, clsArr, this, thunder, false, 402);
                return;
            }
        }
        super.onNewIntent(intent);
        showTab = getIntent().getIntExtra(KEY_SHOW_TAB, TAB_ON_SALE);
        // Passing false switches the page without the scroll animation.
        viewPager.setCurrentItem(showTab, false);
    }

    private void setupTabs() {
        if (thunder == null || !ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 403)) {
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            ListFragmentAdapter adapter = new ListFragmentAdapter(getSupportFragmentManager());
            int tabCount = tabTitles.length;
            for (int i = 0; i < tabCount; i++) {
                adapter.add(EquipFragment.newInstance(tabStatuses[i]));
            }
            viewPager.setAdapter(adapter);
            // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views are
            // set only after this call.
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(showTab, false);
            tabCount = adapter.getCount();
            // With five pages the limit is 4, which keeps every fragment alive while the user
            // switches tabs.
            viewPager.setOffscreenPageLimit(tabCount - 1);

            for (int i = 0; i < tabCount; i++) {
                tabLayout.getTabAt(i).setCustomView(createTabView(tabTitles[i]));
            }
        }
    }

    private View createTabView(String title) {
        if (thunder != null) {
            Class[] clsArr = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{title}, clsArr, this, thunder, false, 404)) {
                return (View) ThunderUtil.drop(new Object[]{title}, clsArr, this, thunder, false, 404);
            }
        }
        // Inflating against tabLayout without attaching gives the view matching layout params and
        // leaves adding it to setCustomView.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_item, tabLayout, false);
        TextView tabItem = (TextView) tabView.findViewById(R.id.tv_tab_item);
        tabItem.setText(title);
        return tabView;
    }
}
