/*
 * Single-choice condition over groups of sub-options: each configured group becomes a page in a
 * non-swiping ViewPager, titled by a TabLayout tab and holding a one-pick GridButtonChecker. In
 * search view an extra flat checker of default options is built; a type 0 entry picks a value
 * directly and a type 1 entry opens the condition drawer. mOption (chosen group), mCurrentIndex
 * (its page) and mCheckedLabels (checked labels) are shared by the checker listeners, setArgs and
 * resetArgs, getArgs and getValueDesc. setArgs finds the group owning the incoming value, then
 * syncs the default checker and the pager. getArgs writes the checked values under key, or the
 * group value under key plus the sub-values under sub_key.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.cbg.condition.widget.GridButtonChecker;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.utils.StringUtil;
import com.netease.cbgbase.widget.NoSwipeViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioGroupSelectCondition extends BaseConfigCondition<RadioGroupSelectCondition.Config> {

    private LinearLayout mLayoutContainer;
    private GridButtonChecker mChecker;

    private List<ItemViewHolder> mViewItems = new ArrayList<>();

    /**
     * Holder of the page whose checker last held the selection; other pages get their checks
     * cleared when the pager moves to them or when the selection moves away.
     */
    private ItemViewHolder mSelectedViewHolder = null;

    private ViewPager mViewPager;
    private Option mOption;
    /**
     * Index into mConfig.options and mViewItems matching mOption; reset to 0 whenever the
     * selection is cleared.
     */
    private int mCurrentIndex = 0;

    public RadioGroupSelectCondition(ConditionFactory factory, Context context, JSONObject argJson) {
        super(factory, context, argJson);
    }

    @Override
    protected Config createConfig(String argJsonString) {
        return JsonUtil.parse(argJsonString, Config.class);
    }

    /**
     * Pages are the holder views in mViewItems; getItemPosition returning POSITION_NONE makes
     * notifyDataSetChanged rebuild every page.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mViewItems == null ? 0 : mViewItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewItems.get(position).mView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ItemViewHolder holder = mViewItems.get(position);
            // Every time a page is attached, its checker is made visible and its padding is
            // cleared.
            holder.checker.setVisibility(View.VISIBLE);
            holder.checker.setPadding(0, 0, 0, 0);
            container.addView(holder.mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return holder.mView;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow mConfig.options, the same order used to fill mViewItems.
            return mConfig.options.get(position).label;
        }
    };

    /**
     * Labels, not values, of the checked sub-options; filled by copying, so it never aliases a
     * checker's list.
     */
    private List<String> mCheckedLabels = new ArrayList<String>();

    private void setCheckLabels(List<String> checkedLabels) {
        mCheckedLabels.clear();
        if (checkedLabels != null) {
            mCheckedLabels.addAll(checkedLabels);
        }
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        mLayoutContainer = new LinearLayout(mContext);
        mLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        // Only search view builds the default checker; its column count falls back to 3 when
        // column is not positive, and at most one option can be checked.
        if (isViewInSearch()) {
            mChecker = new GridButtonChecker(mContext);
            if (!TextUtils.isEmpty(mConfig.default_options_show_more)) {
                mChecker.setShowMore(true);
                mChecker.setMoreText(mConfig.default_options_show_more);
            }
            mChecker.setConfig(mConfig.default_options, (mConfig.column > 0) ? mConfig.column : 3);
            mChecker.setMaxCheckedCount(1);
            mChecker.setOnOptionClickListener(new GridButtonChecker.OnOptionClickListener() {
                @Override
                public void onOptionClick(GridButtonChecker.CheckOption option) {
                    if (option.type == 0) {
                        // Tapping the already-checked label clears the whole selection; another
                        // label replaces it, and setOptionByValue moves to the group holding that
                        // value, leaving mOption and mCurrentIndex unchanged when no group has it.
                        if (mCheckedLabels.contains(option.label)) {
                            mOption = null;
                            mCurrentIndex = 0;
                            mCheckedLabels.clear();
                        } else {
                            mCheckedLabels.clear();
                            mCheckedLabels.add(option.label);
                            setOptionByValue(option.value);
                        }
                        notifyValueChanged();
                    } else if (option.type == 1) {
                        // Ignored without a drawer helper; otherwise the drawer is opened showing
                        // this condition.
                        if (getConditionDrawerHelper() == null) {
                            return;
                        }
                        ConditionDrawerHelper drawerHelper = getConditionDrawerHelper();
                        drawerHelper.setCondition(RadioGroupSelectCondition.this);
                        drawerHelper.setControlLayout(false);
                        drawerHelper.openDrawer();
                    }
                }
            });
        }
        for (int i = 0; i < mConfig.options.size(); ++i) {
            final Option option = mConfig.options.get(i);
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.con_condition_radio_group_select_item, mLayoutContainer, false);
            // The inflated item is wrapped in a ScrollView and the holder wraps the scroll view,
            // so the holder's mView is what the adapter adds to the pager.
            ScrollView scrollView = new ScrollView(parent.getContext());
            itemView.setPadding(0, ResourceUtil.getDimensionPixelSize(R.dimen.con_padding_M), 0, 0);
            scrollView.addView(itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            final ItemViewHolder holder = new ItemViewHolder(scrollView);
            holder.checker = (GridButtonChecker) itemView.findViewById(R.id.grid_butto_checker);
            // At least three columns here, e.g. column 0 or 2 gives 3 and 4 gives 4; the default
            // checker instead uses 3 only when column is not positive.
            holder.checker.setConfig(option.options, Math.max(mConfig.column, 3));//至少三列
            holder.checker.setMaxCheckedCount(1);
            holder.checker.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            // The tag stores the page index, read back on check change to set mCurrentIndex.
            holder.checker.setTag(i);
            holder.checker.setOnCheckChangedListener(new GridButtonChecker.OnCheckChangedListener() {
                @Override
                public void onCheckChanged(List<String> checkedLabels) {
                    // Any check change on a page makes that page's group the selection, even when
                    // checkedLabels is empty; in view type 4 with a drawer helper the choice is
                    // confirmed at once.
                    mOption = option;
                    mCurrentIndex = (int) holder.checker.getTag();
                    setCheckLabels(checkedLabels);
                    if (mSelectedViewHolder != holder) {
                        mSelectedViewHolder = holder;
                    }
                    updateDefaultChecker();
                    notifyValueChanged();
                    if (mViewType == 4 && mConditionDrawerHelper != null) {
                        mConditionDrawerHelper.onConfirm();
                    }
                }
            });
            // When views are rebuilt, the checked labels of the current group are restored on its
            // page.
            if (mOption == option && !CollectionUtil.isEmpty(mCheckedLabels)) {
                holder.checker.setCheckedLabels(mCheckedLabels, true);
            }
            mViewItems.add(holder);
        }
        mViewPager = new NoSwipeViewPager(mLayoutContainer.getContext());
        TabLayout tabLayout = (TabLayout) LayoutInflater.from(mLayoutContainer.getContext()).inflate(R.layout.con_layout_tablayout, mLayoutContainer, false);
        tabLayout.setHorizontalFadingEdgeEnabled(false);
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mConfig.options.size(); ++i) {
            Option option = mConfig.options.get(i);
            // setupWithViewPager has created one tab per page, so getTabAt(i) matches option i.
            tabLayout.getTabAt(i).setCustomView(getCustomTabView(option.label, tabLayout));
        }
        TypedValue tv = new TypedValue();
        int actionBarHeight;

        // Tab row height is the theme's actionBarSize when it resolves, otherwise 80dp.
        if (mLayoutContainer.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mLayoutContainer.getContext().getResources().getDisplayMetrics());
        } else {
            actionBarHeight = DimenUtil.getDpSize(mLayoutContainer.getContext(), 80);
        }
        mLayoutContainer.addView(tabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actionBarHeight));
        LayoutInflater.from(mLayoutContainer.getContext()).inflate(R.layout.con_divider_line, mLayoutContainer);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to a page other than the selected one clears that page's checks, so only
                // one page shows a choice.
                if (mSelectedViewHolder != null && mViewItems.get(position) != mSelectedViewHolder) {
                    mViewItems.get(position).checker.resetCheck(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // View type 2 fixes the pager height at 300dp; other types let it fill.
        if (mViewType == 2) {
            mLayoutContainer.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.getDpSize(mLayoutContainer.getContext(), 300)));
        } else {
            mLayoutContainer.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // View type 1 returns only the default checker, which is set only when isViewInSearch()
        // held; the tab views are still built.
        return mViewType == 1 ? mChecker : mLayoutContainer;
    }


    private View getCustomTabView(String label, TabLayout tabLayout) {
        View customView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.con_condition_layout_tab_item, tabLayout, false);
        // Tab view fills its tab and shows the label at the L text size.
        customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = (TextView) customView.findViewById(R.id.tv_tab_item);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.con_text_size_L));
        textView.setText(label);
        return customView;
    }

    @Override
    public void resetArgs() {
        // Views are touched only once created; the state is always cleared and a change notified.
        if (checkViewCreated()) {
            if (mSelectedViewHolder != null) {
                mSelectedViewHolder.checker.resetCheck(false);
                mSelectedViewHolder = null;
            }
            if (isViewInSearch()) {
                mChecker.resetCheck(false);
            }
        }
        mOption = null;
        mCurrentIndex = 0;
        mCheckedLabels.clear();
        notifyValueChanged();
    }

    @Override
    public void setArgs(JSONObject bundle) {
        // Acts only when the bundle has this key. E.g. a value owned by group 1 sets mCurrentIndex
        // 1 and maps the comma-split values to labels of that group; if no group matches while
        // mOption is null, nothing changes.
        if (bundle != null && bundle.has(mConfig.key)) {
            String value = bundle.optString(mConfig.key);
            setOptionByValue(value);
            if (mOption != null) {
                List<String> values = Arrays.asList(value.split(","));
                setCheckLabels(ConditionUtil.optionValueToLabels(mOption.options, values));
                updateDefaultChecker();
                updateViewPager();
                notifyValueChanged();
            }
        }
    }

    private void updateDefaultChecker() {
        if (checkViewCreated() && isViewInSearch()) {
            mChecker.setCheckedLabels(mCheckedLabels, false);
        }
    }

    /**
     * The page for mCurrentIndex becomes the selected holder and the previous one is cleared; the
     * page switch and re-check are posted on the checker with a 50 ms delay.
     */
    private void updateViewPager() {
        if (checkViewCreated()) {
            final ItemViewHolder itemView = mViewItems.get(mCurrentIndex);
            if (itemView != mSelectedViewHolder) {
                if (mSelectedViewHolder != null) {
                    mSelectedViewHolder.checker.resetCheck(false);
                }
                mSelectedViewHolder = itemView;
            }
            itemView.checker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mCurrentIndex);
                    itemView.checker.setCheckedLabels(mCheckedLabels, false);
                }
            }, 50);
        }
    }

    /**
     * The first group containing the value wins; with no match the state is left untouched.
     */
    private void setOptionByValue(String value) {
        Option option;
        for (int i = 0; i < mConfig.options.size(); ++i) {
            option = mConfig.options.get(i);
            if (hasValue(value, option)) {
                this.mOption = option;
                mCurrentIndex = i;
                break;
            }
        }
    }

    @Override
    public String getValueDesc() {
        // The group label is joined directly to the labels, e.g. "Group" and ["a","b"] give
        // "Groupa,b".
        if (mOption == null || mOption.label == null) {
            return "";
        }
        if (mCheckedLabels.size() == 0) {
            return "";
        }
        return mOption.label + StringUtil.join(mCheckedLabels, ",");
    }

    /**
     * Exact match of the whole value against each non-null sub-option value.
     */
    private boolean hasValue(String value, Option option) {
        for (GridButtonChecker.CheckOption checkOption : option.options) {
            if (checkOption.value != null && checkOption.value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public JSONObject getArgs() {
        JSONObject bundle = new JSONObject();
        // No group gives an empty object. Without sub_key, the joined values are written under key
        // only when some are checked, e.g. {"key":"3,4"}; with sub_key, the group value and the
        // joined sub-values are always written.
        if (mOption != null) {
            List<String> list = ConditionUtil.optionLabelToValues(mOption.options, mCheckedLabels);
            if (TextUtils.isEmpty(mConfig.sub_key)) {
                if (!CollectionUtil.isEmpty(list)) {
                    try {
                        bundle.put(mConfig.key, StringUtil.join(list, ","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    bundle.put(mConfig.key, mOption.value);
                    bundle.put(mConfig.sub_key, StringUtil.join(list, ","));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }//二级列表
        }
        return bundle;
    }

    /**
     * Holds the page's checker next to the scroll view passed to the superclass.
     */
    static class ItemViewHolder extends AbsViewHolder {
        private GridButtonChecker checker;

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Filled by JsonUtil.parse: column count, default options and their "more" text for the search
     * checker, the option groups, and the key and sub_key names used in args.
     */
    public static class Config extends BaseConfig {

        private int column;
        private List<GridButtonChecker.CheckOption> default_options;
        private List<Option> options;
        private String key;
        private String default_options_show_more;
        private String sub_key;
        private String fold_orientation;


        protected Config() {
        }
    }

    /**
     * One tab group: label is the tab title and description prefix, value is written under key
     * when sub_key is set, and options are the page's choices.
     */
    static class Option {
        private String label;
        private String value;
        private List<GridButtonChecker.CheckOption> options;

        private Option() {
        }
    }
}
