/*
 * Binds a TabHost row of custom tab views to a ViewPager of fragments so that either one drives
 * the other. The views, the count and the fragment factory all come from a TabPagerConfig that the
 * caller fills in first. The constructor builds the tabs, attaches the adapter and listeners, and
 * then highlights tab 0. The tab listener moves the pager and the page listener moves the tab
 * host, and both call selectTab, which recolours the old and new tab views and records
 * selectedIndex. That shared index lets each listener skip a position the other has already
 * recorded.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.DummyTabContent;

public class TabPager {

    /**
     * The inner adapter and listeners read this directly, so all of its fields must be set before
     * the constructor runs.
     */
    private TabPagerConfig config;
    /**
     * Stays -1 until the first selectTab, which means no earlier tab view needs to be
     * un-highlighted.
     */
    private int selectedIndex = -1;

    /**
     * Order matters: selectTab(0) reads tab views that setupTabs creates, so it runs last, and
     * mTabNum must be at least 1 for that call.
     */
    public TabPager(TabPagerConfig config) {
        this.config = config;
        setupTabs();
        setupPager();
        selectTab(0);
    }

    /**
     * Only switches the tab; the tab-change listener then moves the pager and updates the
     * highlight.
     */
    public void setCurrentPosition(int position) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(position)}, new Class[]{Integer.TYPE}, this, thunder, false, 1160)){
            ThunderUtil.dropVoid(new Object[]{new Integer(position)}, new Class[]{Integer.TYPE}, this, thunder, false, 1160);
            return;
        }
        config.mTabHost.setCurrentTab(position);
    }

    /**
     * Passes the hint to the fragment of the selected page, which is fetched through the adapter's
     * instantiateItem; does nothing before any tab has been selected.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{new Boolean(isVisibleToUser)}, new Class[]{Boolean.TYPE}, this, thunder, false, 1161)){
            ThunderUtil.dropVoid(new Object[]{new Boolean(isVisibleToUser)}, new Class[]{Boolean.TYPE}, this, thunder, false, 1161);
            return;
        }
        if (selectedIndex >= 0) {
            ((Fragment) config.mViewPager.getAdapter().instantiateItem(config.mViewPager, selectedIndex)).setUserVisibleHint(isVisibleToUser);
        }
    }

    private void setupTabs() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1162)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1162);
            return;
        }

        // TabHost.setup() must be called before tabs are added when the host is not inside a
        // TabActivity.
        config.mTabHost.setup();

        // mTabTags and mTabTexts are read by index, so each needs at least mTabNum entries.
        for (int i = 0; i < config.mTabNum; i++) {
            TabHost.TabSpec tabSpec = config.mTabHost.newTabSpec(config.mTabTags[i]);
            View view = config.mActivity.getLayoutInflater().inflate(
                    R.layout.tabspec_game_list, null);
            TextView txvGameKind = (TextView)view.findViewById(R.id.txv_game_kind);
            txvGameKind.setText(config.mTabTexts[i]);
            view.findViewById(R.id.frame_line).setVisibility(View.VISIBLE);
            tabSpec.setIndicator(view);
            // Tab content is given a DummyTabContent, while the visible pages come from the
            // ViewPager.
            tabSpec.setContent(new DummyTabContent(config.mActivity));
            config.mTabHost.addTab(tabSpec);
        }

        // The listener is attached only after every tab is added, so adding tabs cannot move the
        // pager.
        config.mTabHost.setOnTabChangedListener(new _OnTabChangeListener());
    }

    private void setupPager() {
        if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1163)){
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1163);
            return;
        }
        // The adapter reports mTabNum pages, so page i and tab i always share an index.
        config.mViewPager.setAdapter(new _PagerAdapter(config.mFragmentManager));
        config.mViewPager.setOnPageChangeListener(new _OnPageChangeListener());
    }

    /**
     * Turns the previous tab's line grey3 and its text grey6, then paints the new tab's line and
     * text in colorPrimary and records the new index. For example, moving from 0 to 2 greys tab 0
     * and colours tab 2; passing the current index greys that tab and then recolours it, so it
     * stays highlighted.
     */
    private void selectTab(int content) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(content)}, new Class[]{Integer.TYPE}, this, thunder, false, 1164)){
            ThunderUtil.dropVoid(new Object[]{new Integer(content)}, new Class[]{Integer.TYPE}, this, thunder, false, 1164);
            return;
        }
        if (selectedIndex != -1) {
            View unSelectedView = config.mTabHost.getTabWidget().getChildTabViewAt(selectedIndex);
            View lineViewUnSelected = unSelectedView.findViewById(R.id.frame_line);
            lineViewUnSelected.setBackgroundColor(resolveColor(R.color.pre_grey3));
            TextView txvGameKindUnselected = (TextView) unSelectedView.findViewById(R.id.txv_game_kind);
            txvGameKindUnselected.setTextColor(resolveColor(R.color.pre_grey6));
        }
        int color = resolveColor(R.color.colorPrimary);
        View selectedView = config.mTabHost.getTabWidget().getChildTabViewAt(content);
        View lineViewSelected = selectedView.findViewById(R.id.frame_line);
        lineViewSelected.setBackgroundColor(color);
        lineViewSelected.setVisibility(View.VISIBLE);
        TextView txvGameKindSelected = (TextView) selectedView.findViewById(R.id.txv_game_kind);
        txvGameKindSelected.setTextColor(color);
        selectedIndex = content;
    }

    /**
     * Looks the colour up through the activity's resources on each call.
     */
    private int resolveColor(int colorId) {
        if(thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(colorId)}, new Class[]{Integer.TYPE}, this, thunder, false, 1165)){
            return ((Integer) ThunderUtil.drop(new Object[]{new Integer(colorId)}, new Class[]{Integer.TYPE}, this, thunder, false, 1165)).intValue();
        }
        Resources resources = config.mActivity.getResources();
        return resources.getColor(colorId);
    }

    /**
     * The caller fills every field before passing this to the TabPager constructor.
     */
    public static class TabPagerConfig {
        public FragmentManager mFragmentManager;
        public Activity mActivity;
        public TabHost mTabHost;
        public ViewPager mViewPager;
        public FragmentIndexFactory mFragmentIndexFactory;

        public int mTabNum;
        public String[] mTabTags;
        public String[] mTabTexts;
    }

    /**
     * Supplies the fragment for a page index. The adapter calls it whenever the pager needs a page
     * built, and a FragmentStatePagerAdapter may ask again for a page it destroyed earlier.
     */
    public static abstract class FragmentIndexFactory {
        public abstract Fragment get(int index);

        public static Thunder thunder;
    }

    public class _PagerAdapter extends FragmentStatePagerAdapter {
        public static Thunder thunder;

        public _PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(position)}, new Class[]{Integer.TYPE}, this, thunder, false, 1158)){
                return (Fragment) ThunderUtil.drop(new Object[]{new Integer(position)}, new Class[]{Integer.TYPE}, this, thunder, false, 1158);
            }
            return config.mFragmentIndexFactory.get(position);
        }

        @Override
        public int getCount() {
            if(thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1159)){
                return ((Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1159)).intValue();
            }
            return config.mTabNum;
        }
    }

    public class _OnTabChangeListener implements TabHost.OnTabChangeListener {
        public static Thunder thunder;

        private _OnTabChangeListener() {
        }

        @Override
        public void onTabChanged(String s) {
            if(thunder != null && ThunderUtil.canDrop(new Object[]{s}, new Class[]{String.class}, this, thunder, false, 1157)){
                ThunderUtil.dropVoid(new Object[]{s}, new Class[]{String.class}, this, thunder, false, 1157);
                return;
            }
            // Takes the index from the host rather than from the tag argument; the check skips a
            // position the page listener has already recorded.
            int pos = config.mTabHost.getCurrentTab();
            if (pos != selectedIndex) {
                config.mViewPager.setCurrentItem(pos);
                selectTab(pos);
            }
        }
    }

    public class _OnPageChangeListener implements ViewPager.OnPageChangeListener {
        public static Thunder thunder;

        private _OnPageChangeListener() {
        }

        @Override
        public void onPageSelected(int position) {
            if(thunder != null && ThunderUtil.canDrop(new Object[]{new Integer(position)}, new Class[]{Integer.TYPE}, this, thunder, false, 1156)){
                ThunderUtil.dropVoid(new Object[]{new Integer(position)}, new Class[]{Integer.TYPE}, this, thunder, false, 1156);
                return;
            }
            // Mirrors onTabChanged: a swipe moves the tab host and the highlight, unless that
            // index is already selected.
            if (position != selectedIndex) {
                config.mTabHost.setCurrentTab(position);
                selectTab(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
    public static Thunder thunder;
}
