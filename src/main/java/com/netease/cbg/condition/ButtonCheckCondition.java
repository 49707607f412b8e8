/*
 * A multi-select filter condition that shows its options as a grid of toggle buttons. It keeps the
 * checked option labels in mCheckedLabels and converts them to values only when args are
 * requested. The view is built lazily: onCreateView calls initView, which wires a click listener
 * that toggles labels, trims them to max_checked_count and sends value-changed and depend-on
 * notifications. The view type picks which option list and column count the grid gets: type 1
 * shows a fold-limited subset plus a "show more" entry that opens the drawer, type 3 uses
 * filter_column, and type 4 wraps the grid in a ScrollView. setArgs, setOptionConfig and
 * onDependOnValueChanged feed state in from outside; labels set before the view exists are pushed
 * to the grid later by initView.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.cbg.condition.widget.GridButtonChecker;
import com.netease.cbg.condition.widget.GridButtonChecker.CheckOption;
import com.netease.cbgbase.utils.CollectionUtil;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonCheckCondition extends BaseCondition {
    /**
     * Created once by initView and null until the view is built.
     */
    private GridButtonChecker mChecker;
    private LinearLayout mViewContainer;
    private Config mConfig;
    /**
     * Insertion order is kept with the oldest first, which trimCheckedToSize relies on to drop the
     * earliest pick; holds labels, not values.
     */
    private List<String> mCheckedLabels = new ArrayList<>();
    /**
     * Columns for view type 1 and for the fold-row arithmetic; a config column of 0 or less gives
     * 3 here, while the other grid paths fall back to 2.
     */
    private int mColumn;
    /**
     * Options currently handed to the grid in view type 1: all options, a folded prefix of them,
     * or a copy of default_options.
     */
    private List<GridButtonChecker.CheckOption> mOptions;
    private List<TextView> textViewList;

    public ButtonCheckCondition(ConditionFactory factory, Context context, JSONObject jsonConfig) {
        this(factory, context, jsonConfig, true);
    }

    /**
     * isShowLabel false suppresses the header label in initView; Config fields come from the
     * same-named JSON keys.
     */
    public ButtonCheckCondition(ConditionFactory factory, Context context, JSONObject jsonConfig, boolean isShowLabel) {
        super(factory, context, jsonConfig);
        this.mIsShowLabel = isShowLabel;
        this.mConfig = JsonUtil.parse(jsonConfig.toString(), Config.class);
        this.mOptions = new ArrayList<>();
        this.mColumn = this.mConfig.column > 0 ? this.mConfig.column : 3;
        textViewList = new ArrayList<>();
    }

    /**
     * Runs its body only once, guarded by mViewContainer being null, so later calls reuse the same
     * container and grid.
     */
    private void initView() {
        if (mViewContainer == null) {
            mViewContainer = new LinearLayout(mContext);
            mViewContainer.setOrientation(LinearLayout.VERTICAL);
            // With no label to show, a 5dp spacer view takes the header's place to keep vertical
            // spacing.
            if (showLabel() && !TextUtils.isEmpty(mConfig.label)) {
                TextView label = new TextView(mContext);
                label.setText(mConfig.label);
                label.setGravity(Gravity.CENTER_VERTICAL);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                label.setTextColor(mContext.getResources().getColor(R.color.con_textColor));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.con_bg_circle_gray);
                label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                label.setCompoundDrawablePadding(DimenUtil.dip2px(mContext, 5));
                textViewList.add(label);
                mViewContainer.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.getDpSize(mContext, 30));
            } else {
                mViewContainer.addView(new View(mContext), ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.getDpSize(mContext, 5));
            }
            mChecker = new GridButtonChecker(mContext);
            // The "show more" entry (type 1) goes into default_options, not options, so it appears
            // only in folded lists built from default_options, i.e. when fold_rows_default is 0 or
            // less.
            if (mViewType == 1
                    && !TextUtils.isEmpty(mConfig.default_options_show_more)) {
                CheckOption option = new CheckOption();
                option.label = mConfig.default_options_show_more;
                option.type = 1;
                if (mConfig.default_options == null) {
                    mConfig.default_options = new ArrayList<>();
                }
                mConfig.default_options.add(option);
            }
            mChecker.setOnOptionClickListener(new GridButtonChecker.OnOptionClickListener() {
                @Override
                public void onOptionClick(CheckOption option) {
                    // type 0: selectable item, type 1: "show more" entry
                    if (option.type == 0) {
                        final String checkLabel = option.label;
                        if (mCheckedLabels.contains(checkLabel)) {
                            mCheckedLabels.remove(checkLabel);
                        } else {
                            mCheckedLabels.add(checkLabel);
                        }
                        // With a limit, trimCheckedToSize does the notifying; e.g. max 2, checked
                        // [A,B], clicking C gives [A,B,C], then [B,C].
                        if (mConfig.max_checked_count > 0) {
                            trimCheckedToSize(mConfig.max_checked_count);
                        } else {
                            notifyValueChanged();
                        }
                        // An option's depend_on_values map is sent as JSON to dependent conditions
                        // after the local value change.
                        if (option.depend_on_values != null && option.depend_on_values.size() > 0) {
                            notifyDependOnValueChanged(Utils.mapToJson(option.depend_on_values));
                        }
                    } else if (option.type == 1) {
                        // Without a drawer helper the "show more" click does nothing.
                        if (getConditionDrawerHelper() != null) {
                            ConditionDrawerHelper drawerHelper = getConditionDrawerHelper();
                            drawerHelper.setCondition(ButtonCheckCondition.this);
                            drawerHelper.openDrawer();
                        }
                    }
                }
            });
            mChecker.setLargeSize(mJsonConfig.optBoolean("large_size"));
            // View type 3 uses filter_column (default 2), type 1 uses the fold-limited mOptions
            // with mColumn, other types use all options with column (default 2).
            if (mViewType == 3) {
                mChecker.setConfig(mConfig.options, mConfig.filter_column > 0 ? mConfig.filter_column : 2);
            } else {
                if (mViewType == 1) {
                    // setOptionByFoldState changes mViewContainer's visibility, so it must run
                    // after the container is created above.
                    setOptionByFoldState(mFoldState);
                    mChecker.setConfig(mOptions, mColumn);
                } else {
                    mChecker.setConfig(mConfig.options, mConfig.column > 0 ? mConfig.column : 2);
                }
            }

            mViewContainer.addView(mChecker);
            if (mConfig.max_checked_count > 0) {
                mChecker.setMaxCheckedCount(mConfig.max_checked_count);
            }
            // Labels checked through setArgs before the view existed are converted to values here
            // because the grid's setValues takes values.
            if (mCheckedLabels.size() > 0) {
                List<String> values = ConditionUtil.optionLabelToValues(mConfig.options, mCheckedLabels);
                if (values != null) {
                    mChecker.setValues(values);
                }
            }
        }
    }

    /**
     * "unfold" shows every option; any other state shows the first mColumn × fold_rows_default
     * options, e.g. 3 columns × 2 rows with 10 options gives 6 and with 4 options gives all 4. If
     * fold_rows_default is 0 or less, default_options is shown instead. An empty result hides the
     * whole container.
     */
    private void setOptionByFoldState(String state) {
        if ("unfold".equals(state)) {
            mOptions = mConfig.options;
            mViewContainer.setVisibility(View.VISIBLE);
        } else {
            if (mConfig.fold_rows_default > 0) {
                int size = mColumn * mConfig.fold_rows_default > mConfig.options.size()
                        ? mConfig.options.size() : mColumn * mConfig.fold_rows_default;
                // subList is a view backed by mConfig.options, not a copy.
                mOptions = mConfig.options.subList(0, size);
            } else {
                mOptions = new ArrayList<>();
                if (mConfig.default_options != null) {
                    mOptions.addAll(mConfig.default_options);
                }
            }
            if (mOptions.size() == 0) {
                mViewContainer.setVisibility(View.GONE);
            } else {
                mViewContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops from the front, so the earliest-checked labels go first.
     */
    private void trimCheckedToSize(int size) {
        while (mCheckedLabels.size() > size) {
            mCheckedLabels.remove(0);
        }
        // Notifies only once the view exists.
        if (checkViewCreated()) {
            notifyValueChanged();
        }
    }

    @Override
    protected void onFoldStateChanged(String state) {
        if (mConfig.options != null) {
            setOptionByFoldState(state);
            mChecker.setConfig(mOptions, mColumn);
            mChecker.setCheckedLabels(mCheckedLabels, false);
        }
    }

    @Override
    protected View onCreateView(ViewGroup position) {
        initView();
        ViewGroup viewGroup;
        if (mViewType == 4) {
            ScrollView scrollView = new ScrollView(mContext);
            viewGroup = scrollView;
            scrollView.addView(mViewContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        } else {
            viewGroup = mViewContainer;
        }
        return viewGroup;
    }

    @Override
    public JSONObject getArgs() {
        List<String> values = ConditionUtil.optionLabelToValues(mConfig.options, mCheckedLabels);
        JSONObject args;
        if (CollectionUtil.isEmpty(values)) {
            args = null;
        } else {
            args = new JSONObject();
            try {
                args.put(mConfig.key, StringUtil.join(values, ","));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    @Override
    public void resetArgs() {
        mCheckedLabels.clear();
        if (checkViewCreated()) {
            mChecker.resetCheck();
        }
        notifyValueChanged();
    }

    @Override
    public List<String> getArgKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(mConfig.key);
        return keys;
    }

    @Override
    public void setArgs(JSONObject itemValue) {
        setArgs(itemValue, false);
    }

    /**
     * Accepts an Integer or a comma-separated String under the key; any other type changes nothing
     * but still notifies. With isContinue true the incoming labels are merged into the current
     * ones instead of replacing them, e.g. "1,3" maps through the options to their two labels.
     */
    public void setArgs(JSONObject itemValue, boolean isContinue) {
        // A missing key returns without notifying.
        if (itemValue == null || !itemValue.has(mConfig.key)) {
            return;
        }
        Object value = null;
        try {
            value = itemValue.get(mConfig.key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return;
        }
        String itemValueStr = null;
        if (value instanceof Integer) {
            itemValueStr = String.valueOf(value);
        } else if (value instanceof String) {
            itemValueStr = (String) value;
        }
        if (itemValueStr != null) {
            List<String> values = Arrays.asList(itemValueStr.split(","));
            List<String> labels = ConditionUtil.optionValueToLabels(mConfig.options, values);
            // setCheckLabels notifies once itself, and the end of this method notifies again.
            setCheckLabels(labels, isContinue);
            // Before the view exists only mCheckedLabels changes; initView applies it later.
            if (checkViewCreated()) {
                mChecker.setCheckedLabels(labels, false, isContinue);
            }
        }
        notifyValueChanged();
    }

    private void setCheckLabels(List<String> labels) {
        setCheckLabels(labels, false);
    }

    /**
     * Clears first unless continuing, then appends only labels not already checked, so existing
     * order is kept and new labels go at the end; notifies even for null labels.
     */
    private void setCheckLabels(List<String> labels, boolean isContinue) {
        if (!isContinue) {
            mCheckedLabels.clear();
        }
        if (labels != null) {
            List<String> curSet = CollectionUtil.filter(labels, new CollectionUtil.ItemFilter<String>() {
                @Override
                public boolean filter(String s) {
                    return !mCheckedLabels.contains(s);
                }
            });
            mCheckedLabels.addAll(curSet);
        }

        notifyValueChanged();
    }

    @Override
    public void setOptionConfig(JSONObject data) {
        if (JsonUtil.checkEmpty(data)) {
            return;
        }

        //1, 获取下拉选项配置options
        List<CheckOption> srcOptions = mConfig.options;

        //2, 获取联动的筛选条件
        if (data.has("value_range")) {
            JSONArray newValueRange = data.optJSONArray("value_range");
            if (!JsonUtil.checkEmpty(newValueRange)) {
                try {
                    mJsonConfig.remove("options");
                    int len = newValueRange.length();
                    JSONArray newOption = new JSONArray();
                    // E.g. value_range ["b","a"] over options a, b, c gives options b then a.
                    for (int i = 0; i < len; i++) {
                        String newRange = newValueRange.optString(i);
                        for (CheckOption filter : srcOptions) {
                            if (TextUtils.equals(newRange, filter.value)) {
                                JSONObject optionObj = new JSONObject();
                                optionObj.put("label", filter.label);
                                optionObj.put("value", filter.value);
                                newOption.put(optionObj);
                            }
                        }
                    }

                    if (data.has("user_defined_value")) {
                        JSONArray userDefinedValueArr = data.optJSONArray("user_defined_value");
                        if (!JsonUtil.checkEmpty(userDefinedValueArr)) {
                            int len2 = userDefinedValueArr.length();
                            for (int i = 0; i < len2; i++) {
                                JSONObject userDefinedValueObj = userDefinedValueArr.getJSONObject(i);
                                JSONObject optionObj = new JSONObject();
                                optionObj.put("label", userDefinedValueObj.optString("label"));
                                optionObj.put("value", userDefinedValueObj.optString("value"));
                                newOption.put(optionObj);
                            }
                        }
                    }

                    mJsonConfig.put("options", newOption);
                    // Re-parsing replaces the Config object, so changes made only to the old one,
                    // such as setMaxCheckedCount or the appended "show more" entry, are replaced
                    // by what mJsonConfig holds.
                    mConfig = JsonUtil.parse(mJsonConfig.toString(), Config.class);
                    mChecker.setConfig(mConfig.options, mConfig.filter_column > 0 ? mConfig.filter_column : 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public String getLabel() {
        return mConfig.label;
    }

    @Override
    protected void onDependOnValueChanged(BaseCondition cause, JSONObject dependValues) {
        if (mConfig.be_depend_on) {
            JSONObject args = getArgs();
            if (!JsonUtil.checkEmpty(args) && containCheckedValue(dependValues, args)) {
                return;
            }
            setArgs(dependValues, true);
        }
    }

    /**
     * Returns true when the key is absent, when any checked value is in the comma-split incoming
     * list, or when parsing throws.
     */
    private boolean containCheckedValue(JSONObject dependValues, JSONObject args) {
        boolean containAll = true;
        if (!dependValues.has(mConfig.key)) {
            //dependValues 中没有该筛选
            return containAll;
        }
        try {
            List<String> dependBuckets = Arrays.asList(dependValues.getString(mConfig.key).split(","));
            String[] values = args.getString(mConfig.key).split(",");
            List<String> checkedValues = Arrays.asList(values);
            boolean contain = false;
            for (String s : checkedValues) {
                if (dependBuckets.contains(s)) {
                    contain = true;
                    break;
                }
            }
            containAll = contain;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return containAll;
    }


    @Override
    public List<String> getValueDescList() {
        return new ArrayList<>(mCheckedLabels);
    }

    @Override
    public String getValueDesc() {
        List<String> labels = getValueDescList();
        return CollectionUtil.isEmpty(labels) ? "" : StringUtil.join(labels, ",");
    }

    /**
     * Does not trim labels that are already checked.
     */
    public void setMaxCheckedCount(int maxCheckedCount) {
        mConfig.max_checked_count = maxCheckedCount;
        if (checkViewCreated()) {
            mChecker.setMaxCheckedCount(maxCheckedCount);
        }
    }

    public static class Config {
        public String label;
        public String key;
        public List<GridButtonChecker.CheckOption> options;
        private String default_options_show_more;
        public boolean be_depend_on; // 是否和其他条件有联动
        public int max_checked_count; // 允许选择的最大数,0为不限制
        public int fold_rows_default;// 默认折叠状态下显示的行数
        public List<GridButtonChecker.CheckOption> default_options;// 默认折叠状态下显示的选项
        public int column;// 网格列数
        /**
         * Grid columns for view type 3 and after setOptionConfig; 0 or less means 2.
         */
        public int filter_column;
    }
}
