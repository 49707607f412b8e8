/*
 * Shows an equipment detail as a tab strip over a pager, where each page is a web view that
 * renders one menu section from the equip JSON. A second tab strip can be attached with
 * syncTabLayout; it mirrors the inline strip and is shown only once the inline strip has scrolled
 * above it. Call setMenList before setEquipDetail, because setEquipDetail loops over the stored
 * titles. Call syncTabLayout before any scroll or location event, because both scroll listeners
 * and onLocationChanged use the sync strip without a null check. setEquipDetail stores the equip
 * JSON in EquipDescCarrier under a cache key, and each page later reads it back by that key. The
 * pager's height is taken from measuring the current page.
 */
package com.netease.cbg.viewholder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.cbg.R;
import com.netease.cbg.common.EquipDescCarrier;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.web.ShowDialogWebHook;
import com.netease.cbg.widget.ScrollCompatTabLayout;
import com.netease.cbg.widget.WrapContentViewPager;
import com.netease.cbgbase.adapter.ListFragmentAdapter;
import com.netease.cbgbase.common.BaseFragment;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.web.CustomWebView;
import com.netease.cbgbase.web.WebHookDispatcher;
import com.netease.cbgbase.web.hook.JsLoadedWebHook;
import com.netease.cbgbase.widget.SizeLimitFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the pager's wrap-height listener, so the pager can size itself to the page currently
 * shown.
 */
public class TabEquipDetailHelper extends BaseEquipDetailHelper implements WrapContentViewPager.OnWrapHeightFixListener {
    /**
     * When this hook is set, each method below first offers its call to ThunderUtil.canDrop. If
     * the call is accepted, ThunderUtil handles it and the method's own body is skipped.
     */
    public static Thunder thunder;

    private ScrollCompatTabLayout tabLayout;
    /**
     * Null until syncTabLayout runs, yet onLocationChanged and both scroll listeners dereference
     * it.
     */
    private ScrollCompatTabLayout syncLayout;
    private WrapContentViewPager viewPager;
    private ListFragmentAdapter adapter;
    /**
     * The helper's own copy of the tab titles; it stays null until setMenList is called.
     */
    private List<String> menuList;

    public TabEquipDetailHelper(View itemView, String gameIdentifier) {
        super(itemView, gameIdentifier);
        tabLayout = (ScrollCompatTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setCompatOnScrollChangeListener(mainScrollListener);
        viewPager = (WrapContentViewPager) findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        // Requires the context to be a FragmentActivity, because the pages are fragments held by
        // its support fragment manager; any other context fails this cast.
        adapter = new ListFragmentAdapter(((FragmentActivity) mContext).getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnWrapHeightFixListener(this);
    }

    public void syncTabLayout(ScrollCompatTabLayout syncTabLayout) {
        if (thunder != null) {
            Class[] cs = {ScrollCompatTabLayout.class};
            if (ThunderUtil.canDrop(new Object[]{syncTabLayout}, cs, this, thunder, false, 2136)) {
                ThunderUtil.dropVoid(new Object[]{syncTabLayout}, cs, this, thunder, false, 2136);
                return;
            }
        }
        this.syncLayout = syncTabLayout;
        // Both strips are bound to the same pager, so picking a tab in either one moves the same
        // page.
        this.syncLayout.setupWithViewPager(viewPager);
        this.syncLayout.setCompatOnScrollChangeListener(syncScrollListener);
        // Starts INVISIBLE rather than GONE so it keeps its layout space; onLocationChanged
        // decides when to reveal it.
        this.syncLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * While the sync strip is hidden, copies the inline strip's scroll offset to it, so it shows
     * the same tabs when it appears.
     */
    private ScrollCompatTabLayout.CompatOnScrollChangeListener mainScrollListener = new ScrollCompatTabLayout.CompatOnScrollChangeListener() {
        public static Thunder thunder;

        @Override
        public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
            if (thunder != null) {
                Class[] cs = {View.class, int.class, int.class, int.class, int.class};
                if (ThunderUtil.canDrop(new Object[]{v, new Integer(x), new Integer(y), new Integer(oldX), new Integer(oldY)}, cs, this, thunder, false, 2131)) {
                    ThunderUtil.dropVoid(new Object[]{v, new Integer(x), new Integer(y), new Integer(oldX), new Integer(oldY)}, cs, this, thunder, false, 2131);
                    return;
                }
            }
            if (!checkShowSyncTable()) {
                syncLayout.scrollTo(x, y);
            }
        }
    };

    /**
     * Copies the sync strip's scroll back to the inline strip only while the sync strip is shown.
     * The two listeners act on opposite results of checkShowSyncTable, so only one direction is
     * active at a time and scrolling does not bounce between the strips.
     */
    private ScrollCompatTabLayout.CompatOnScrollChangeListener syncScrollListener = new ScrollCompatTabLayout.CompatOnScrollChangeListener() {
        public static Thunder thunder;

        @Override
        public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
            if (thunder != null) {
                Class[] cs = {View.class, int.class, int.class, int.class, int.class};
                if (ThunderUtil.canDrop(new Object[]{v, new Integer(x), new Integer(y), new Integer(oldX), new Integer(oldY)}, cs, this, thunder, false, 2132)) {
                    ThunderUtil.dropVoid(new Object[]{v, new Integer(x), new Integer(y), new Integer(oldX), new Integer(oldY)}, cs, this, thunder, false, 2132);
                    return;
                }
            }
            if (checkShowSyncTable()) {
                tabLayout.scrollTo(x, y);
            }
        }
    };

    @Override
    public void setEquipDetail(JSONObject equip) {
        if (thunder != null) {
            Class[] cs = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{equip}, cs, this, thunder, false, 2137)) {
                ThunderUtil.dropVoid(new Object[]{equip}, cs, this, thunder, false, 2137);
                return;
            }
        }
        super.setEquipDetail(equip);
        // The equip JSON is serialized once into EquipDescCarrier under this key; pages carry only
        // the key in their arguments and read the text back when their views are built.
        String uniqueEquipDesc = getEquipDataCacheKey();
        EquipDescCarrier.put(uniqueEquipDesc, equip.toString());
        // All pages are rebuilt on every call, one per title, with the title's position as its
        // index; an empty title list leaves the pager with no pages.
        adapter.removeAll();
        for (int i = 0; i < menuList.size(); i++) {
            String menuTitle = menuList.get(i);
            MyFragment fragment = new MyFragment();
            Bundle arguments = new Bundle();
            arguments.putString(MyFragment.KEY_TITLE, menuTitle);
            arguments.putInt(MyFragment.KEY_INDEX, i);
            arguments.putString(MyFragment.KEY_GAME_IDENTIFIER, mGameIdentifier);
            arguments.putString(MyFragment.KEY_DESC_CACHE_KEY, uniqueEquipDesc);
            fragment.setArguments(arguments);
            adapter.add(fragment);
        }
        adapter.notifyDataSetChanged();
        // Up to five tabs are fixed, and more become scrollable: 5 titles give MODE_FIXED, 6 give
        // MODE_SCROLLABLE. An attached sync strip gets the same mode so both strips line up.
        int tabMode = menuList.size() <= 5 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE;
        tabLayout.setTabMode(tabMode);
        if (syncLayout != null) {
            syncLayout.setTabMode(tabMode);
        }
    }

    public void setMenList(List<String> menuList) {
        if (thunder != null) {
            Class[] cs = {List.class};
            if (ThunderUtil.canDrop(new Object[]{menuList}, cs, this, thunder, false, 2138)) {
                ThunderUtil.dropVoid(new Object[]{menuList}, cs, this, thunder, false, 2138);
                return;
            }
        }
        // Copying means later changes to the caller's list don't touch this one; a null argument
        // yields an empty list rather than a null field.
        this.menuList = new ArrayList<>();
        if (menuList != null) {
            this.menuList.addAll(menuList);
        }
    }

    @Override
    public int getWrapMeasureHeight(int widthMeasureSpec, int heightMeasureSpec) {
        if (thunder != null) {
            Class[] cs = {int.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, cs, this, thunder, false, 2139)) {
                return (Integer) ThunderUtil.drop(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, cs, this, thunder, false, 2139);
            }
        }
        // Returns 0 when there are no pages or the current page's view isn't created yet.
        // Otherwise that view is measured with the pager's width spec and an UNSPECIFIED height,
        // so it reports its full content height instead of being clipped.
        int height = 0;
        if (adapter.getCount() != 0) {
            Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
            View view = fragment.getView();
            if (view != null) {
                view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }
        }
        return height;
    }

    // The sync tab bar is shown once the inline tab layout has scrolled above it.
    public boolean checkShowSyncTable() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2140)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2140);
        }
        // One array serves both lookups; y saves the inline strip's top before the second call
        // overwrites the array.
        int[] position = new int[2];
        tabLayout.getLocationOnScreen(position);
        final int y = position[1];
        syncLayout.getLocationOnScreen(position);
        return position[1] > y;
    }

    @Override
    public void onLocationChanged(int topY) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(topY)}, cs, this, thunder, false, 2141)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(topY)}, cs, this, thunder, false, 2141);
                return;
            }
        }
        super.onLocationChanged(topY);
        // Visibility is changed only when it differs from the wanted state, so frequent location
        // updates don't keep setting it.
        if (checkShowSyncTable()) {
            if (syncLayout.getVisibility() != View.VISIBLE) {
                syncLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (syncLayout.getVisibility() == View.VISIBLE) {
                syncLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * One pager page: a web view inside a SizeLimitFrameLayout that loads the game's role.html and
     * is given a setup script built from the cached equip JSON and this page's index.
     */
    public static class MyFragment extends BaseFragment implements ListFragmentAdapter.FragmentPageTitle {

        public static final String KEY_INDEX = "key_index";
        public static final String KEY_TITLE = "key_title";
        public static final String KEY_GAME_IDENTIFIER = "key_identifier";
        public static final String KEY_DESC_CACHE_KEY = "key_desc_cache_key";
        public static Thunder thunder;

        private CustomWebView webView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            if (thunder != null) {
                Class[] cs = {LayoutInflater.class, ViewGroup.class, Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{inflater, container, savedInstanceState}, cs, this, thunder, false, 2133)) {
                    return (View) ThunderUtil.drop(new Object[]{inflater, container, savedInstanceState}, cs, this, thunder, false, 2133);
                }
            }
            SizeLimitFrameLayout layout = new SizeLimitFrameLayout(getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            webView = new CustomWebView(getContext());
            // WRAP_CONTENT height lets the web view's measured height follow its content, which
            // getWrapMeasureHeight reads.
            layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            return layout;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            if (thunder != null) {
                Class[] cs = {View.class, Bundle.class};
                if (ThunderUtil.canDrop(new Object[]{view, savedInstanceState}, cs, this, thunder, false, 2134)) {
                    ThunderUtil.dropVoid(new Object[]{view, savedInstanceState}, cs, this, thunder, false, 2134);
                    return;
                }
            }
            super.onViewCreated(view, savedInstanceState);
            // Without arguments nothing is loaded and the web view stays blank.
            if (getArguments() != null) {
                int index = getArguments().getInt(KEY_INDEX);
                if (index < 0) {
                    webView.setVisibility(View.GONE);
                }
                webView.setVisibility(View.VISIBLE);
                String gameIdentifier = getArguments().getString(KEY_GAME_IDENTIFIER);
                String cacheKey = getArguments().getString(KEY_DESC_CACHE_KEY);
                // Builds the script from the cached JSON text and the index; for index 2 it reads
                // javascript:setup({data:...,index:2}); with the JSON inserted as is, unquoted, so
                // the script reads it as an object literal.
                final String js = String.format("javascript:setup({data:%s,index:%d});", EquipDescCarrier
                        .get(cacheKey), index);
                // The path is the game identifier followed by /www/role.html; StaticFileManager
                // resolves it to a file, and the web view loads that file's URI.
                String url = String.format("%s/www/role.html", gameIdentifier);
                WebHookDispatcher dispatcher = new WebHookDispatcher();
                webView.loadUrl(StaticFileManager
                        .getInstance().getStaticFile(url).toURI().toString());
                webView.setWebHookDispatcher(dispatcher);
                // The hook gets the setup script through a getter that returns the string captured
                // above.
                dispatcher.addWebHook(new JsLoadedWebHook(new JsLoadedWebHook.LoadedJavascriptGetter() {
                    @Override
                    public String getLoadedJS() {
                        return js;
                    }
                }));
                dispatcher.addWebHook(new ShowDialogWebHook(getActivity()));
            }
        }

        @Override
        public CharSequence getPageTitle() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2135)) {
                return (CharSequence) ThunderUtil.drop(new Object[0], null, this, thunder, false, 2135);
            }
            // The tab label comes from KEY_TITLE; it is null when the fragment has no arguments.
            return getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
        }
    }

}
