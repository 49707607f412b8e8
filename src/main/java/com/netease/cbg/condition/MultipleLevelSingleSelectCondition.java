/*
 * Shows a first-level option and, when that option has second-level values, a sub label, a symbol
 * and the chosen value, each picked from a drop-down dialog. The selection is held only as the
 * text of mTvLabel and mTvValue plus the visibility of the sub-condition row. getArgs and
 * getValueDesc find the matching config options again by comparing that text with option labels.
 * The view is inflated once in the constructor and starts on the first option and its first value.
 * setArgs, resetArgs and the two click listeners move the selection and then signal the change.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.condition.dialog.ConditionSingleSelectDialog;
import com.netease.cbg.condition.widget.GridButtonChecker;
import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一级选项与二级选项的单选条件：
 * 一级选项有二级选项时显示 label sub_label symbol value，
 * 否则只显示 label
 */

public class MultipleLevelSingleSelectCondition extends BaseCondition{
    private Config mConfig;

    private TextView mTvLabel,mTvSubLabel,mTvSymbol,mTvValue;

    /**
     * mViewSubCondition being INVISIBLE marks that the current first-level option has no values;
     * getArgs and getValueDesc branch on it.
     */
    private View mView,mViewSubCondition;

    private View mLayoutLabel,mLayoutValue;

    public MultipleLevelSingleSelectCondition(ConditionFactory factory, Context context, JSONObject arg) {
        super(factory, context, arg);
        mConfig = JsonUtil.parse(arg.toString(), Config.class);
        // Building the view here lets setArgs, getArgs and getValueDesc work before onCreateView
        // is called.
        initView();
    }

    private void initView() {
        if (mView == null) {
            // Inflated once with no parent; later calls to onCreateView return this same view.
            mView = LayoutInflater.from(mContext).inflate(R.layout.con_layout_multi_level_single_select_view, null);

            mTvLabel = (TextView) mView.findViewById(R.id.tv_label);
            mViewSubCondition = mView.findViewById(R.id.layout_sub_condition);
            mTvSubLabel = (TextView) mView.findViewById(R.id.tv_sub_label);
            mTvSymbol = (TextView) mView.findViewById(R.id.tv_symbol);
            mTvValue = (TextView) mView.findViewById(R.id.tv_value);

            mLayoutLabel = mView.findViewById(R.id.layout_label);
            mLayoutValue = mView.findViewById(R.id.layout_value);

            initData();
        }
    }

    private void initData() {
        // With no options nothing is selected and the texts stay as the layout left them.
        if (mConfig.options == null || mConfig.options.size() == 0) {
            return;
        }

        updateCondition(mConfig.options.get(0));
    }

    private void updateCondition(GridButtonChecker.CheckOption condition) {
        updateCondition(condition, null);
    }

    private void updateCondition(GridButtonChecker.CheckOption condition, GridButtonChecker.CheckOption valueOption) {
        mTvLabel.setText(condition.label);
        mLayoutLabel.setOnClickListener(mLabelListener);

        // INVISIBLE rather than GONE keeps the row's space. The two getters compare against this
        // exact visibility.
        if (condition.values == null || condition.values.size() == 0) {
            mViewSubCondition.setVisibility(View.INVISIBLE);
        } else {
            mViewSubCondition.setVisibility(View.VISIBLE);

            mTvSubLabel.setText(condition.sub_label);
            mTvSymbol.setText(condition.symbol);
            if(valueOption != null) {
                mTvValue.setText(valueOption.label);
            } else {
                mTvValue.setText(condition.values.get(0).label);
            }
        }

        // The tag lets the value listener open the dialog with this option's own values.
        mLayoutValue.setTag(condition);
        mLayoutValue.setOnClickListener(mValueListener);
    }

    //选择一级菜单
    View.OnClickListener mLabelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConditionSingleSelectDialog dialog = new ConditionSingleSelectDialog(mContext);
            // Lists all first-level options in a dialog as wide as the clicked row.
            dialog.setData(mConfig.options);
            dialog.setWindowWidth(v.getWidth());
            dialog.show(v);
            dialog.setOnItemClickListener(new ConditionSingleSelectDialog.ConditionItemClickListener() {
                @Override
                public void onItemClick(GridButtonChecker.CheckOption option) {
                    mTvLabel.setText(option.label);
                    // updateCondition sets the label again and resets the value to the option's
                    // first one before listeners are told.
                    updateCondition(option);
                    notifyValueChanged();

                }
            });
        }
    };

    //选择二级菜单，一级菜单选择条目的tag会标记这个，也是二级菜单的内容。
    View.OnClickListener mValueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GridButtonChecker.CheckOption tagCondition = (GridButtonChecker.CheckOption) v.getTag();

            // A first-level option without values opens no dialog.
            if (tagCondition == null || tagCondition.values == null) {
                return;
            }
            ConditionSingleSelectDialog dialog = new ConditionSingleSelectDialog(mContext);
            dialog.setData(tagCondition.values);
            dialog.setWindowWidth(v.getWidth());
            dialog.show(v);
            dialog.setOnItemClickListener(new ConditionSingleSelectDialog.ConditionItemClickListener() {
                @Override
                public void onItemClick(GridButtonChecker.CheckOption option) {
                    mTvValue.setText(option.label);
                    notifyValueChanged();
                }
            });
        }
    };

    @Override
    public String getLabel() {
        return mConfig.label;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        initView();
        return mView;
    }

    @Override
    public JSONObject getArgs() {
        String value = null;
        // Example: with options [{label "A", value "a"}, {label "B", values [{label "10", value
        // "b10"}]}], showing "A" gives {key: "a"}, and showing "B" with "10" gives {key: "b10"}.
        // No match gives null, not an empty object.
        if (mViewSubCondition.getVisibility() == View.INVISIBLE) {
            value = getValueFromLabel();
        } else {
            value = getValueFromValueLabel();
        }

        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(mConfig.key, value);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Finds the second-level option whose label equals the shown value text, inside the
     * first-level option whose label equals the shown label, and returns its value.
     */
    private String getValueFromValueLabel() {
        if (mConfig.options != null) {
            String labelTxt = mTvLabel.getText().toString().trim();
            String valueTxt = mTvValue.getText().toString().trim();
            for (GridButtonChecker.CheckOption condition : mConfig.options) {
                if (condition.values == null || condition.values.size() == 0) {
                    continue;
                }
                // Matches by shown text, so with duplicate labels the first option in config order
                // wins.
                if(TextUtils.equals(labelTxt,condition.label)) {
                    for(GridButtonChecker.CheckOption value : condition.values){
                        if(TextUtils.equals(valueTxt,value.label)){
                            return value.value;
                        }
                    }
                }
            }
        }
        return null;
    }

    private String getValueFromLabel() {
        if (mConfig.options != null) {
            String txt = mTvLabel.getText().toString().trim();
            for (GridButtonChecker.CheckOption condition : mConfig.options) {
                if (TextUtils.equals(txt, condition.label)) {
                    return condition.value;
                }
            }
        }
        return null;
    }

    @Override
    public void resetArgs() {
        // Returns to the first option and its first value, then notifies even if nothing changed.
        initData();
        notifyValueChanged();
    }

    @Override
    public void setArgs(JSONObject args) {
        if( JsonUtil.checkEmpty(args)){
            return ;
        }
        if( args.has(mConfig.key)){
            updateByValue(args.optString(mConfig.key));
        }

    }

    /**
     * Each first-level option is tested for its own value before its sub values. The change is
     * signalled whether or not any value matched.
     */
    private void updateByValue(String value) {
        if( mConfig == null || mConfig.options == null){
            return;
        }

        for(GridButtonChecker.CheckOption option : mConfig.options){
            if(TextUtils.equals(option.value,value)){
                updateCondition(option);
                break;
            } else if(option.values != null){
                for(GridButtonChecker.CheckOption subOption : option.values) {
                    if (TextUtils.equals(subOption.value, value)) {
                        updateCondition(option,subOption);
                        break;
                    }
                }
            }
        }

        notifyValueChanged();
    }

    @Override
    public String getValueDesc() {
        String valueDesc = null;
        // A one-level choice is described by its label, but only when that label maps to a
        // non-empty value.
        if (mViewSubCondition.getVisibility() == View.INVISIBLE) {
            String value = getValueFromLabel();
            if (!TextUtils.isEmpty(value)) {
                valueDesc = mTvLabel.getText().toString().trim();
            }
        } else {
            GridButtonChecker.CheckOption labelOption = getOptionFromLabel();
            GridButtonChecker.CheckOption valueOption = getOptionFromValueLabel();

            if (labelOption != null && valueOption != null) {
                // Without desc, the symbol is prefixed to the shown value, e.g. "≥" and "10" give
                // "≥10"; with desc, that text is used as is.
                if (TextUtils.isEmpty(valueOption.desc)) {
                    String value = mTvValue.getText().toString().trim();

                    valueDesc = labelOption.symbol + value;
                } else {
                    valueDesc = valueOption.desc;
                }
            }
        }

        return valueDesc;
    }

    /**
     * Returns null when the shown label matches no option or that option has no values.
     */
    private GridButtonChecker.CheckOption getOptionFromValueLabel() {
        GridButtonChecker.CheckOption labelOption = getOptionFromLabel();
        if(labelOption == null || labelOption.values == null){
            return null;
        }

        String valueTxt = mTvValue.getText().toString().trim();

        for(GridButtonChecker.CheckOption option : labelOption.values){
            if(TextUtils.equals(option.label, valueTxt)){
                return option;
            }
        }

        return null;
    }

    private GridButtonChecker.CheckOption getOptionFromLabel() {
        String labelTxt = mTvLabel.getText().toString().trim();
        for (GridButtonChecker.CheckOption option : mConfig.options) {
            if(TextUtils.equals(labelTxt, option.label)){
                return option;
            }
        }
        return null;
    }

    @Override
    protected void onFoldStateChanged(String foldState) {
        // Only "fold" hides the view; every other state shows it.
        if(TextUtils.equals(foldState,"fold")){
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parsed from the condition JSON. Each option supplies label and value, and a two-level option
     * also supplies values, sub_label, symbol and optionally desc.
     */
    class Config {
        public String key;
        public String label;
        public List<GridButtonChecker.CheckOption> options;

        private Config() {}
    }

    @Override
    public List<String> getArgKeys() {
        List<String> list = new ArrayList<>();
        list.add(mConfig.key);
        return list;
    }
}
