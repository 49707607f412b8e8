/*
 * Builds a grid of dropdown cells that all share one option list, lets the user pick a value per
 * cell from a popup dialog, and reports the picks as one comma-joined argument. The selection
 * lives only in each cell's TextView text: getArgs, getValueDesc and getValueByLabel read the
 * shown labels back and map them to option values, while setArgs and resetArgs write labels into
 * the cells. The view is built once, from the constructor, and onCreateView returns that same
 * view, so the cell list is filled exactly once. A "fold" state hides the whole view and any other
 * state shows it.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.condition.dialog.ConditionSingleSelectDialog;
import com.netease.cbg.condition.widget.GridButtonChecker;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同种类型的下拉选择框可以重复出现多次，options 相同，各自选中的值以逗号拼接
 */
public class DuplicateSingleSelectCondition extends BaseCondition {
    /**
     * Parsed from the constructor's JSON; options needs at least one entry, because addOptions,
     * resetArgs and setArgs use its first label as the default.
     */
    private Config mConfig;
    /**
     * One TextView per grid cell in row-major order; this order sets the order of values in
     * getArgs and which cell each value fills in setArgs.
     */
    private List<TextView> mLabelViews = new ArrayList<>();
    private View mView;

    public DuplicateSingleSelectCondition(ConditionFactory factory, Context context,
                                          JSONObject jsonObject) {
        super(factory, context, jsonObject);
        // Parsing comes before initView because the layout reads label, column, child_count and
        // options.
        mConfig = JsonUtil.parse(jsonObject.toString(), Config.class);
        initView();
    }

    @Override
    public String getLabel() {
        return mConfig.label;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        initView();
        return mView;
    }

    private void initView() {
        // The null check keeps the constructor call and the later onCreateView call from inflating
        // twice and appending a second set of cells to mLabelViews.
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.con_condition_duplicate_single_select, null);

            TextView tvLabel = (TextView) mView.findViewById(R.id.tv_label);
            if (TextUtils.isEmpty(mConfig.label)) {
                tvLabel.setVisibility(View.GONE);
            } else {
                tvLabel.setVisibility(View.VISIBLE);
                tvLabel.setText(mConfig.label);
            }

            LinearLayout layoutContainer = (LinearLayout) mView.findViewById(R.id.layout_container);
            addOptions(layoutContainer);
        }
    }

    private void addOptions(LinearLayout container) {
        // With no options nothing is added, leaving the container and mLabelViews empty, so
        // getArgs returns null.
        if (mConfig.options != null && mConfig.options.size() != 0) {
            int rowCount;
            // Row count is child_count divided by column, rounded up: child_count 5 and column 2
            // give 5 / 2 + 1 = 3 rows, and since every row holds column cells that grid has 6
            // cells.
            if (mConfig.column > 0) {
                if (mConfig.child_count % mConfig.column > 0) {
                    rowCount = mConfig.child_count / mConfig.column + 1;
                } else {
                    rowCount = mConfig.child_count / mConfig.column;
                }
            } else {
                // A column of zero or less is rewritten to 1 in the config itself, giving a single
                // row with one cell regardless of child_count.
                mConfig.column = 1;
                rowCount = 1;
            }
            //动态创建表格，然后再需要的地方打开dialog
            for (int i = 0; i < rowCount; i++) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setWeightSum(mConfig.column);
                for (int j = 0; j < mConfig.column; j++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.con_item_single_select_view, null);
                    final View layoutRoot = view.findViewById(R.id.layout_root);
                    final TextView tvName = (TextView) view.findViewById(R.id.txt_name);
                    // Each cell starts on the first option's label.
                    tvName.setText(mConfig.options.get(0).label);
                    mLabelViews.add(tvName);

                    // Zero width with weight 1, against a weight sum equal to column, splits the
                    // row evenly between cells.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    layout.addView(view, layoutParams);
                    // A fixed 15dp spacer goes only between neighbouring cells, not after the last
                    // one.
                    if (j != mConfig.column - 1) {
                        layout.addView(new View(mContext), DimenUtil.dip2px(mContext, 15), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    layoutRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConditionSingleSelectDialog dialog = new ConditionSingleSelectDialog(mContext);
                            // The dialog is sized to the tapped cell's width and anchored on it.
                            dialog.setWindowWidth(v.getWidth());
                            dialog.setData(mConfig.options);
                            dialog.show(v);
                            dialog.setOnItemClickListener(new ConditionSingleSelectDialog.ConditionItemClickListener() {
                                @Override
                                public void onItemClick(GridButtonChecker.CheckOption checkOption) {
                                    // Changing the text is the whole state change; listeners then
                                    // read the new value back through getArgs.
                                    tvName.setText(checkOption.label);
                                    notifyValueChanged();
                                    try {
                                        // depend_on_args is forwarded only when it is non-empty,
                                        // the picked option has a non-empty value and mViewType is
                                        // 1; a malformed string is caught below and only printed.
                                        if (!TextUtils.isEmpty(mConfig.depend_on_args) && !TextUtils.isEmpty(checkOption.value)
                                                && mViewType == 1) {//展开状态改变 value
                                            JSONObject json = new JSONObject(mConfig.depend_on_args);
                                            if (JsonUtil.checkEmpty(json)) return;
                                            notifyDependOnValueChanged(json);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
                container.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    protected void onFoldStateChanged(String state) {
        // Only the exact string "fold" hides the view; "unfold", "fold_part" or any other state
        // shows it.
        if (state.equals("fold")) {
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public JSONObject getArgs() {
        // A cell whose label maps to no value or to an empty value is left out, so a cell still on
        // an option with an empty value adds nothing.
        List<String> values = new ArrayList<>();
        for (TextView textView : mLabelViews) {
            String label = textView.getText().toString().trim();
            String value = getValueByLabel(label);
            if (!TextUtils.isEmpty(value)) {
                values.add(value);
            }
        }

        // Example: cells whose labels map to "1", an empty value and "2" give {key: "1,2"}; if
        // every cell is skipped the method returns null rather than an empty object.
        String valueStr = StringUtil.join(values, ",");
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(valueStr)) {
                jsonObject.put(mConfig.key, valueStr);
                return jsonObject;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> getArgKeys() {
        List<String> keyList = new ArrayList<>();
        keyList.add(this.mConfig.key);
        return keyList;
    }

    /**
     * Returns the value of the first option whose label equals the given text, or null when
     * options is null or nothing matches; duplicate labels therefore resolve to the earlier
     * option.
     */
    private String getValueByLabel(String label) {
        if (mConfig.options != null) {
            for (GridButtonChecker.CheckOption option : mConfig.options) {
                if (TextUtils.equals(label, option.label)) {
                    return option.value;
                }
            }
        }
        return null;
    }

    @Override
    public void resetArgs() {
        for (TextView tv : mLabelViews) {
            // Every cell goes back to the first option's label, so options must not be empty here.
            tv.setText(mConfig.options.get(0).label);
        }
        notifyValueChanged();
    }

    @Override
    public void setArgs(JSONObject args) {
        try {
            if (JsonUtil.checkEmpty(args)) return;

            if (args.has(mConfig.key)) {
                String value = args.optString(mConfig.key);
                // The comma-separated value is turned into labels by ConditionUtil, and the labels
                // then fill cells in order; with value "1,2" and three cells, the first two show
                // the matching labels and the third falls back to the first option's label.
                List<String> optionList = Arrays.asList(value.split(","));
                List<String> labels = ConditionUtil.optionValueToLabels(mConfig.options, optionList, false);
                int c1 = labels.size();
                int c2 = mLabelViews.size();
                // Cells beyond the number of labels get the default label, and labels beyond the
                // number of cells are dropped.
                for (int i = 0; i < c2; i++) {
                    TextView textView = mLabelViews.get(i);
                    if (i < c1) {
                        textView.setText(labels.get(i));
                    } else {
                        textView.setText(mConfig.options.get(0).label);
                    }
                }
                // Listeners are notified only when the key is present; args without the key change
                // nothing.
                notifyValueChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getValueDesc() {
        // Mirrors getArgs but keeps the labels, so the description lists exactly the cells that
        // contribute a value.
        List<String> labels = new ArrayList<>();
        for (TextView textView : mLabelViews) {
            String label = textView.getText().toString().trim();
            String value = getValueByLabel(label);
            if (!TextUtils.isEmpty(value)) {
                labels.add(label);
            }
        }
        return StringUtil.join(labels, ",");
    }

    /**
     * Plain holder filled from the condition JSON by JsonUtil.parse in the constructor.
     */
    class Config {

        public String label;
        public String key;
        public int column;
        public int child_count;
        public List<GridButtonChecker.CheckOption> options;//默认显示第一个option
        public String depend_on_args;//展开状态下，改变 main condition value 的值
        public List<JSONObject> depend_on_value;

        private Config() {
        }
    }
}
