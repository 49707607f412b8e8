/*
 * Shows a set of local web pages as swipeable pages inside a bottom dialog, with a "current/total"
 * counter. setData takes an object with "pages" (each with "file" and optional "data"), plus
 * shared "data", "index", "height" and "bgColor". It stores the object in pageData and, once the
 * view exists, sizes the ViewPager, builds one EquipDescWebFragment per page and selects the start
 * page. Data given before the view exists is applied later by onViewCreated, so setData can be
 * called before or after showing. Pages two or more positions from the start page receive their
 * URL and data two seconds later, through loadPageContent.
 */
package com.netease.cbg.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.fragments.EquipDescWebFragment;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.ListFragmentAdapter;
import com.netease.cbgbase.common.BottomDialog;
import com.netease.cbgbase.common.TaskThreaPool;
import com.netease.cbgbase.staticfiles.StaticFileManager;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiWebDialog extends DialogFragment implements ViewPager.OnPageChangeListener {
    public static Thunder thunder;
    /** 默认高度 */
    private static final int defaultHeight = DimenUtil.getDpSize(CbgApp.getContext(), 200.0F);
    /** 最大可用高度(根据屏幕高度动态计算) */
    private static final int maxHeight = ScreenUtil.getHeight(CbgApp.getContext()) - ScreenUtil.getStatusBarHeight(CbgApp.getContext()) - DimenUtil.getDpSize(CbgApp.getContext(), 20.0F);
    /** 最小高度 */
    private static final int minHeight = DimenUtil.getDpSize(CbgApp.getContext(), 100.0F);
    private ViewPager viewPager;
    private TextView indexText;
    private ListFragmentAdapter adapter;
    /**
     * The last object given to setData; onViewCreated replays it, and addPage reads bgColor from
     * it.
     */
    private JSONObject pageData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {LayoutInflater.class, ViewGroup.class, Bundle.class};
            Object[] args = {inflater, container, savedInstanceState};
            if (ThunderUtil.canDrop(args, paramTypes, this, thunder, false, 1439)) {
                return (View) ThunderUtil.drop(args, paramTypes, this, thunder, false, 1439);
            }
        }
        return inflater.inflate(R.layout.dialog_multi_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {View.class, Bundle.class};
            Object[] args = {view, savedInstanceState};
            if (ThunderUtil.canDrop(args, paramTypes, this, thunder, false, 1440)) {
                ThunderUtil.dropVoid(args, paramTypes, this, thunder, false, 1440);
                return;
            }
        }
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_page);
        indexText = (TextView) view.findViewById(R.id.tv_index);
        // Applies data that arrived before the views were found; without this, a setData call made
        // before showing would never take effect.
        if (pageData != null) {
            setData(pageData);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 1441)) {
                return (Dialog) ThunderUtil.drop(new Object[]{savedInstanceState}, paramTypes, this, thunder, false, 1441);
            }
        }
        // The fragment's window is a BottomDialog built on the hosting activity.
        return new BottomDialog(getActivity());
    }

    public void setData(JSONObject pageData) {
        if (thunder != null) {
            Class[] paramTypes = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{pageData}, paramTypes, this, thunder, false, 1442)) {
                ThunderUtil.dropVoid(new Object[]{pageData}, paramTypes, this, thunder, false, 1442);
                return;
            }
        }
        this.pageData = pageData;
        // Before onViewCreated there is no pager, so the data is only stored for later.
        if (viewPager == null) {
            return;
        }
        // Computed once and used both for the pager's height and for each page's key_height.
        int height = calcHeight(pageData);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = height;
        JSONObject data = pageData.optJSONObject("data");
        // optInt gives 0 when "index" is missing, so the first page is the default.
        int index = pageData.optInt("index");
        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(this);
        // A new adapter on each call replaces the previous set of pages.
        adapter = new ListFragmentAdapter(getChildFragmentManager());
        JSONArray array = pageData.optJSONArray("pages");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject page = array.getJSONObject(i);
                    JSONObject pageExtra = page.optJSONObject("data");
                    // Missing shared or per-page data counts as an empty object. Each page gets
                    // its own new mergedIn, so pages never share one merged object.
                    if (data == null) {
                        data = new JSONObject();
                    }
                    if (pageExtra == null) {
                        pageExtra = new JSONObject();
                    }
                    JSONObject mergedIn = new JSONObject();
                    JsonUtil.merge(mergedIn, data);
                    JsonUtil.merge(mergedIn, pageExtra);
                    String pageFile = page.optString("file");
                    EquipDescWebFragment equipDescWebFragment = new EquipDescWebFragment();
                    // Example: with five pages and index 2, pages 1, 2 and 3 load at once, while
                    // pages 0 and 4 (distance 2) are delayed. This uses the index as given, before
                    // the range check below.
                    final boolean needDelayLoad = Math.abs(index - i) >= 2;
                    addPage(equipDescWebFragment, pageFile, height, mergedIn, needDelayLoad);
                    adapter.add(equipDescWebFragment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        viewPager.setAdapter(adapter);
        // With no usable pages, the dialog closes instead of showing an empty pager.
        if (adapter.getCount() == 0) {
            dismiss();
        } else {
            if (index < 0 || index >= adapter.getCount()) {
                //当数据有误用时，强制取0
                index = 0;
            }
            viewPager.setCurrentItem(index);
            // The counter is set directly for the start page rather than left to onPageSelected.
            updateIndexText(index);
        }
    }

    private void addPage(final EquipDescWebFragment equipDescWebFragment, String pageFile, final int height, final JSONObject data, boolean needDelayLoad) {
        if (thunder != null) {
            Class[] paramTypes = {EquipDescWebFragment.class, String.class, int.class, JSONObject.class, boolean.class};
            Object[] args = {equipDescWebFragment, pageFile, height, data, needDelayLoad};
            if (ThunderUtil.canDrop(args, paramTypes, this, thunder, false, 1443)) {
                ThunderUtil.dropVoid(args, paramTypes, this, thunder, false, 1443);
                return;
            }
        }
        final Bundle args = new Bundle();
        String filePath = String.format("%s/www/%s", ProductFactory.getCurrent().getIdentifier(), pageFile);
        final String pageUrl = StaticFileManager.getInstance().getStaticFile(filePath).toURI().toString();
        args.putInt("key_height", height);
        // bgColor comes from the pageData field, not from the arguments, so setData must store
        // pageData before pages are added.
        args.putString("key_bg_color", pageData.optString("bgColor"));
        // A delayed page starts with only its height and background colour; its URL and data
        // arrive through appendArguments after 2000 ms.
        if (needDelayLoad) {
            //延迟两秒加载页面
            equipDescWebFragment.setArguments(args);
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPageContent(equipDescWebFragment, data, pageUrl);
                }
            }, 2000L);
        } else {
            // An immediate page gets all four keys before the fragment is added to the adapter.
            args.putString("key_data", data.toString());
            args.putString("key_url", pageUrl);
            equipDescWebFragment.setArguments(args);
        }
    }

    private void loadPageContent(final EquipDescWebFragment fragment, final JSONObject data, final String url) {
        if (thunder != null) {
            Class[] paramTypes = {EquipDescWebFragment.class, JSONObject.class, String.class};
            Object[] args = {fragment, data, url};
            if (ThunderUtil.canDrop(args, paramTypes, this, thunder, false, 1444)) {
                ThunderUtil.dropVoid(args, paramTypes, this, thunder, false, 1444);
                return;
            }
        }
        // The bundle, including data.toString(), is built on a TaskThreaPool worker, and
        // appendArguments then runs on the view's thread through viewPager.post.
        TaskThreaPool.get().execute(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                bundle.putString("key_url", url);
                bundle.putString("key_data", data.toString());
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.appendArguments(bundle);
                    }
                });
            }
        });
    }

    /**
     * Height comes from "height". Empty or unparseable gives defaultHeight. "N%" takes that share
     * of the usable height in pixels. A value up to 1 is a fraction of the
     * usable height in pixels, and larger values are treated as dp. With 1000 px usable, "50%"
     * gives 500 px, "0.5" gives 500 px and "1" gives the full 1000.
     */
    private int calcHeight(JSONObject data) {
        if (thunder != null) {
            Class[] paramTypes = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{data}, paramTypes, this, thunder, false, 1445)) {
                return (Integer) ThunderUtil.drop(new Object[]{data}, paramTypes, this, thunder, false, 1445);
            }
        }
        // The usable height also leaves out the action bar, so percentages and fractions are taken
        // of the screen below it.
        int calcMaxHeight = maxHeight - ScreenUtil.getActionBarHeight(getActivity());
        String heightStr = data.optString("height");
        int height;
        if (TextUtils.isEmpty(heightStr)) {
            height = defaultHeight;
        } else {
            try {
                if (heightStr.endsWith("%")) {
                    heightStr = heightStr.replace("%", "");
                    // The number before "%" must be an integer: "12.5%" throws
                    // NumberFormatException, which is caught below and gives defaultHeight.
                    float percent = Integer.parseInt(heightStr) * 1.0f / 100;
                    height = (int) (calcMaxHeight * percent);
                } else {
                    float h = Float.parseFloat(heightStr);
                    // Exactly 1 counts as a fraction, so it gives the full usable height, while
                    // "2" means 2 dp and is then raised to minHeight.
                    if (h <= 1) {
                        height = (int) (calcMaxHeight * h);
                    } else {
                        // Example: "300" becomes 300 dp converted to pixels, then capped at
                        // calcMaxHeight.
                        height = DimenUtil.dip2px(getContext(), h);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                height = defaultHeight;
            }
        }

        // Every path ends in this clamp: "0.05" with 1000 px usable gives 50 px, which is raised
        // to minHeight, and "5000" is cut to calcMaxHeight.
        if (height < minHeight) {
            height = minHeight;
        } else if (height > calcMaxHeight) {
            height = calcMaxHeight;
        }
        return height;
    }

    private void updateIndexText(int position) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{position}, paramTypes, this, thunder, false, 1446)) {
                ThunderUtil.dropVoid(new Object[]{position}, paramTypes, this, thunder, false, 1446);
                return;
            }
        }
        // Positions start at 0, so position 0 of three pages shows "1/3".
        indexText.setText(String.format("%s/%s", position + 1, adapter.getCount()));
    }

    /**
     * Only page selection matters here; scroll progress and scroll state are ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{position}, paramTypes, this, thunder, false, 1447)) {
                ThunderUtil.dropVoid(new Object[]{position}, paramTypes, this, thunder, false, 1447);
                return;
            }
        }
        // Keeps the counter in step as the user swipes between pages.
        updateIndexText(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
