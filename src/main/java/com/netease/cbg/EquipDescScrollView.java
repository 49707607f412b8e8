/*
 * Hosts a ViewPager of EquipDescScrollFragment pages, one for each map in the serialized
 * "data_list" extra. A row of dot indicators tracks the selected page. Intent data is read by
 * loadIntentData, which is called both from onCreate and from getEquipData when a fragment asks
 * for its page. A guard keeps the list from being read twice. When a description cache key is
 * given, the cached text replaces "desc" in every page's map. On the first visit, a guide dialog
 * is shown once, and this is recorded in the activity's preferences.
 */
package com.netease.cbg;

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

import com.netease.cbg.common.EquipDescCarrier;
import com.netease.cbg.common.NewActivityBase;
import com.netease.cbg.widget.GuideDialog;

import java.util.List;
import java.util.Map;

public class EquipDescScrollView extends NewActivityBase implements ViewPager.OnPageChangeListener, EquipDescScrollFragment.OnGetEquipDataListener {

    private int startIndex = 0;
    private String productId;
    private ViewPager pager;
    private DescPagerAdapter pagerAdapter;
    private List<Map<String, String>> dataList = null;
    private ImageView[] indicators = null;
    int currentPosition = 0;
    private String descText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.equip_detail_scroll_view);
        loadIntentData();

        LinearLayout pageControl = (LinearLayout) findViewById(R.id.page_control);
        // One dot is made for each page. The dot at currentPosition, which starts at 0, is
        // highlighted first; the jump to startIndex below moves the highlight.
        indicators = new ImageView[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.equip_desc_pager_indicator, null);
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.guide_dot);
            pageControl.addView(imageView);
            indicators[i] = imageView;
        }
        indicators[currentPosition].setImageResource(R.drawable.guide_dot_on);

        // With more than 20 pages the dots are hidden. INVISIBLE keeps the row's space in the
        // layout, so the pager does not shift.
        if (dataList.size() > 20) {
            pageControl.setVisibility(View.INVISIBLE);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new DescPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The listener is registered before setCurrentItem, so moving to a different start page is
        // reported through onPageSelected and the highlighted dot follows it.
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(startIndex);

        setProductStatusBar(productId);

        showGuideIfFirstVisit();
    }

    private void loadIntentData() {
        // Guard so the intent is read only once, whichever caller gets here first; later calls
        // reuse the same list.
        if (dataList != null) return;
        Intent intent = getIntent();
        productId = intent.getStringExtra("product");
        startIndex = intent.getIntExtra("currentIdx", 0);
        if (intent.getStringExtra("desc_cache_key") != null) {
            descText = EquipDescCarrier.get(intent.getStringExtra("desc_cache_key"));
        }
        dataList = (List<Map<String, String>>) intent.getSerializableExtra("data_list");

        // The cached description, when present, is written into each page's map, so all pages show
        // the same text while keeping their own title, file and create time.
        for (int i = 0; i < dataList.size(); i++) {
            if (descText != null) {
                dataList.get(i).put("desc", descText);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        updateIndicator(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void updateIndicator(int position) {
        // Out-of-range positions and reselecting the current page are ignored; for example, with 3
        // pages, position 3 or -1 changes nothing.
        if (position < 0 || position > dataList.size() - 1 || currentPosition == position) {
            return;
        }

        if (currentPosition >= 0) {
            indicators[currentPosition].setImageResource(R.drawable.guide_dot);
        }
        // Only two dots change on each call: the old one is reset and the new one is lit, then the
        // position is remembered for the next call.
        indicators[position].setImageResource(R.drawable.guide_dot_on);
        currentPosition = position;
    }

    private void showGuideIfFirstVisit() {
        // getPreferences stores data under this activity's own name, so the flag is per activity,
        // not app-wide.
        SharedPreferences defaultSharedPreferences = getPreferences(MODE_PRIVATE);
        boolean hasVisited = defaultSharedPreferences.getBoolean("has_visited", false);
        if (!hasVisited) {
            GuideDialog guideDialog = new GuideDialog(this);
            guideDialog.show();
            // commit writes synchronously, so the flag is saved before onCreate continues, and
            // later visits skip the dialog.
            defaultSharedPreferences.edit().putBoolean("has_visited", true).commit();
        }
    }

    @Override
    public Map<String, String> getEquipData(int index) {
        // Loads intent data on demand so that a fragment's request works even if it arrives first;
        // the index is used directly as a list position.
        loadIntentData();
        return dataList.get(index);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen page fragments and keeps their saved state.
     * Each page is created fresh from its index and the product id, and it fetches its map through
     * getEquipData.
     */
    class DescPagerAdapter extends FragmentStatePagerAdapter {

        public DescPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return EquipDescScrollFragment.newInstance(i, productId);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }
    }
}
