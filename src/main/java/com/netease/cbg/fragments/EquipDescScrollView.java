/*
 * Activity that shows a swipeable pager of equipment description pages with a row of dot
 * indicators under it. The launching Intent carries a serialized list of string maps, the start
 * index, a product string and an optional cache key whose text is copied into every map's "desc"
 * entry. The adapter makes one fragment per list entry from its position and the product, and each
 * fragment fetches its map back through getEquipData. Page changes move the lit dot, and the first
 * visit shows a guide dialog once, remembered in the activity's preferences.
 */
package com.netease.cbg.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.cbg.R;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.EquipDescCarrier;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.widget.GuideDialog;

import java.util.List;
import java.util.Map;

public class EquipDescScrollView extends NewActivityBase implements ViewPager.OnPageChangeListener,
        EquipDescScrollFragment.OnGetEquipDataListener {
    // Hot-patch hook; when set, it may take over the methods below.
    public static Thunder thunder;
    /**
     * Passed unchanged to every page fragment the adapter creates.
     */
    private String product;
    /**
     * Page the pager opens on, from the "currentIdx" extra; 0 when absent.
     */
    private int currentIndex = 0;
    private ViewPager viewPager;
    private ScollPagerAdapter pagerAdapter;
    private List<Map<String, String>> dataList = null;
    /**
     * One dot per entry of dataList; array index equals page index.
     */
    private ImageView[] pageIndicators = null;
    /**
     * Index of the dot currently lit; starts at 0 to match the dot lit in onCreate.
     */
    int currentPage = 0;
    private String descText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {Bundle.class};
            // When the hook reports it can handle the call, it runs in place of the body below and
            // the method returns; every method here follows this pattern.
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 1523)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 1523);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equip_detail_scroll_view);
        // Must run before the indicator loop, which sizes the dot array from dataList.
        loadIntentData();
        LinearLayout pageControlGroup = (LinearLayout) findViewById(R.id.page_control);
        pageIndicators = new ImageView[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            ImageView pageIndicator = (ImageView) getLayoutInflater().inflate(R.layout.equip_desc_pager_indicator, null);
            pageIndicator.setImageResource(R.drawable.guide_dot);
            pageControlGroup.addView(pageIndicator);
            pageIndicators[i] = pageIndicator;
        }
        // currentPage is still 0 here, so the first dot is lit even when the pager is about to
        // open elsewhere.
        pageIndicators[currentPage].setImageResource(R.drawable.guide_dot_on);
        // With more than 20 pages the dots are hidden; INVISIBLE keeps the row's space in the
        // layout.
        if(dataList.size() > 20){
            pageControlGroup.setVisibility(View.INVISIBLE);
        }


        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ScollPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Registering the listener before setCurrentItem lets the jump to currentIndex reach
        // onPageSelected, which moves the lit dot off page 0.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentIndex);

        showGuideOnFirstVisit();
    }

    private void loadIntentData() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1524)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1524);
        } else if (this.dataList == null) {
            Intent intent = getIntent();
            product = intent.getStringExtra("product");
            currentIndex = intent.getIntExtra("currentIdx", 0);
            // The shared description text comes from EquipDescCarrier by key rather than from the
            // Intent itself.
            if (intent.getStringExtra("desc_cache_key") != null) {
                descText = EquipDescCarrier.get(intent.getStringExtra("desc_cache_key"));
            }
            dataList = (List<Map<String, String>>) intent.getSerializableExtra("data_list");
            // Every map gets the same text: with 3 maps and a cached desc, all 3 get that value
            // under "desc".
            for (int j = 0; j < dataList.size(); j++) {
                if (descText != null) {
                    dataList.get(j).put("desc", descText);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(i)}, paramTypes, this, thunder, false, 1525)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(i)}, paramTypes, this, thunder, false, 1525);
                return;
            }
        }
        updateIndicator(i);
    }

    private void updateIndicator(int i) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(i)}, paramTypes, this, thunder, false, 1526)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(i)}, paramTypes, this, thunder, false, 1526);
                return;
            }
        }
        // Ignores out-of-range and repeat selections: with 5 pages, i = 5 is dropped, and
        // selecting the page already lit changes nothing.
        if (i >= 0 && i <= dataList.size() - 1 && currentPage != i) {
            if (currentPage >= 0) {
                pageIndicators[currentPage].setImageResource(R.drawable.guide_dot);
            }
            pageIndicators[i].setImageResource(R.drawable.guide_dot_on);
            currentPage = i;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private void showGuideOnFirstVisit() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1527)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1527);
            return;
        }
        // getPreferences gives a private store scoped to this activity class.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        boolean hasVisited = sharedPreferences.getBoolean("has_visited", false);
        if (!hasVisited) {
            GuideDialog guideDialog = new GuideDialog(this);
            guideDialog.show();
            // commit writes synchronously, so the guide is not shown again on later visits.
            sharedPreferences.edit().putBoolean("has_visited", true).commit();
        }
    }

    @Override
    public Map<String, String> getEquipData(int equipIdx) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(equipIdx)}, paramTypes, this, thunder, false, 1528)) {
                return (Map) ThunderUtil.drop(new Object[]{new Integer(equipIdx)}, paramTypes, this, thunder, false, 1528);
            }
        }
        // Covers a fragment asking before onCreate has loaded the data; once loaded the call does
        // nothing.
        loadIntentData();
        // equipIdx must be within 0..size-1, or List.get throws.
        return dataList.get(equipIdx);
    }

    /**
     * Inner class, so it reads the activity's product and dataList directly; its own thunder field
     * is separate from the activity's.
     */
    public class ScollPagerAdapter extends FragmentStatePagerAdapter {
        public static Thunder thunder;

        public ScollPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (thunder != null) {
                Class[] paramTypes = {int.class};
                if (ThunderUtil.canDrop(new Object[]{new Integer(position)}, paramTypes, this, thunder, false, 1521)) {
                    return (Fragment) ThunderUtil.drop(new Object[]{new Integer(position)}, paramTypes, this, thunder, false, 1521);
                }
            }
            // Fragments receive only the index and product; their data comes back through
            // getEquipData.
            return EquipDescScrollFragment.newInstance(position, product);
        }

        @Override
        public int getCount() {
            // Page count equals the list size, matching the number of dots.
            return thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1522)
                    ? ((Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1522)).intValue()
                    : dataList.size();
        }
    }
}
