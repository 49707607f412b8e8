/*
 * Shows three game-list tabs, all, mobile and PC, as a TabHost paired with a ViewPager through
 * TabPager. Each page is a GameListFragment made from its tab position. The first tab shown comes
 * from the "index" intent extra, which defaults to 0.
 */
package com.netease.cbg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.netease.cbg.common.MainActivityBase;
import com.netease.cbg.common.TabPager;

public class GameListActivity extends MainActivityBase {
    private int tabNum = 3;
    /**
     * Tags and texts line up with tabNum by position. That position is also the index
     * GameListFragment uses to pick its list: 0 all, 1 mobile, 2 PC.
     */
    private String[] tabTags = {"all_game", "mobile_game", "pc_game"};
    private String[] tabTexts = {"所有", "手游", "端游"};
    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPager tabPager;

    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the tabs are built so initTabs can select it; a missing extra opens the
        // first tab.
        currentIndex = getIntent().getIntExtra("index", 0);
        setContentView(R.layout.activity_game_list);
        setupToolbar();
        setTitle("游戏列表");
        initTabs();
    }

    @Override
    protected void setThemeColor() {
    }

    private void initTabs() {
        tabHost = (TabHost) findViewById(R.id.tabhost_order);
        viewPager = (ViewPager) findViewById(R.id.viewpager_order);
        TabPager.TabPagerConfig config = new TabPager.TabPagerConfig();
        config.mTabNum = tabNum;
        config.mTabTags = tabTags;
        config.mTabTexts = tabTexts;
        config.mTabHost = tabHost;
        config.mViewPager = viewPager;
        config.mFragmentManager = getSupportFragmentManager();
        config.mActivity = this;
        config.mFragmentIndexFactory = new TabPager.FragmentIndexFactory() {
            @Override
            public Fragment get(int index) {
                // Each page gets a new fragment that carries only its index.
                return GameListFragment.newInstance(index);
            }
        };
        tabPager = new TabPager(config);
        // Called only after the TabPager has been built from the config, since it switches the
        // pager's position.
        tabPager.setCurrentPosition(currentIndex);
    }
}
