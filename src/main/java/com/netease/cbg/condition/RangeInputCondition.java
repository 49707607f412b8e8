/*
 * Builds a numeric range search condition from JSON config: a min and a max EditText, plus
 * optional preset range buttons laid out in an AdaptTableLayout. The current text of both fields
 * is held in mEditMinString and mEditMaxString. These strings, not the views, feed getArgs,
 * getValueDesc and checkArgs, and setArgs can fill them before any view exists. onCreateView then
 * pushes them into the fields. The text watchers keep the strings in sync with typing, cap input
 * at the configured max, refresh which preset button is highlighted and notify listeners. Arg
 * values are the typed numbers multiplied by value_multiply, and setArgs divides them back into
 * display text.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.utils.JsonUtil;
import com.netease.cbgbase.utils.ResourceUtil;
import com.netease.cbgbase.widget.AdaptTableLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置最小值和最大值的查询条件
 */
public class RangeInputCondition extends BaseConfigCondition<RangeInputCondition.Config> {
    private EditText mEditMin;
    private EditText mEditMax;
    /**
     * Current min text, kept even while no view exists; the empty string means no lower bound is
     * sent.
     */
    private String mEditMinString;
    private String mEditMaxString;
    /**
     * Options currently shown: either the whole configured list or a prefix of it in folded mode,
     * so a position here is also a valid index into mConfig.options.
     */
    private List<RangeChoiceOption> mOptions;
    private AdaptTableLayout mChoiceContainer;
    /**
     * Buttons in the order the adapter created them; the code indexes this list by button tag, so
     * it is cleared before every setAdapter call.
     */
    private List<View> mChoiceButtons = new ArrayList<>();
    private ImageView mIvClearMin;
    private ImageView mIvClearMax;
    private int mColumn;

    public RangeInputCondition(ConditionFactory factory, Context context, JSONObject conditionJson) {
        super(factory, context, conditionJson);
    }

    @Override
    protected Config createConfig(String configString) {
        Config config = JsonUtil.parse(configString, Config.class);
        // A column count of 0 in the config falls back to 3 columns; the value is later used both
        // for table layout and for the folded option count.
        mColumn = config.column == 0 ? 3 : config.column;
        return config;
    }

    @Override
    public List<String> getArgKeys() {
        // Keys are the config key with "_min" and "_max" appended, the same keys getArgs writes
        // and setArgs reads.
        List<String> result = new ArrayList<>();
        result.add(getMinKey());
        result.add(getMaxKey());
        return result;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_range_input, parent, false);
        View mLayoutInputRange = view.findViewById(R.id.layout_input_range);
        mChoiceContainer = (AdaptTableLayout) view.findViewById(R.id.table_choice_container);

        // With the range inputs hidden, only the preset buttons are visible, but the edit fields
        // are still set up because the buttons write into them.
        if (mConfig.hide_range_input) {
            mLayoutInputRange.setVisibility(View.GONE);
        } else {
            mLayoutInputRange.setVisibility(View.VISIBLE);
        }

        mEditMin = (EditText) view.findViewById(R.id.edit_min);
        mEditMax = (EditText) view.findViewById(R.id.edit_max);
        mIvClearMin = (ImageView) view.findViewById(R.id.iv_clear_min);
        mIvClearMax = (ImageView) view.findViewById(R.id.iv_clear_max);

        // The default text is set inside initView before the watchers are attached, so it sends no
        // change event; mEditMinString and mEditMaxString are filled from it below when empty.
        initView();
        initEvents();

        // A value stored by setArgs before the view existed wins over the default text; otherwise
        // the default text becomes the stored value.
        if (!TextUtils.isEmpty(mEditMinString)) {
            mEditMin.setText(mEditMinString);
        } else {
            mEditMinString = mEditMin.getText().toString();
        }
        if (!TextUtils.isEmpty(mEditMaxString)) {
            mEditMax.setText(mEditMaxString);
        } else {
            mEditMaxString = mEditMax.getText().toString();
        }

        // View type 2 uses a larger text size and centered input.
        if (mViewType == 2) {
            mEditMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.con_text_size_L));
            mEditMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.con_text_size_L));
            mEditMin.setGravity(Gravity.CENTER);
            mEditMax.setGravity(Gravity.CENTER);
        }

        return view;
    }

    private void initView() {
        // A digits_num of exactly 0 limits both fields to whole-number input; null or other values
        // keep the layout's input type.
        if (mConfig.digits_num != null && mConfig.digits_num == 0) {
            mEditMin.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEditMax.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // For example, a default_value of 5.0 shows as "5.0", because String.valueOf is applied to
        // the Double.
        mEditMin.setText(getDefaultText());
        mEditMax.setText(getDefaultText());

        if (!TextUtils.isEmpty(mConfig.hint_min)) {
            mEditMin.setHint(mConfig.hint_min);
        }
        if (!TextUtils.isEmpty(mConfig.hint_max)) {
            mEditMax.setHint(mConfig.hint_max);
        }
        initChoice();
    }

    private void initChoice() {
        // Without options no adapter is set, so mChoiceButtons stays empty and every selection
        // loop does nothing.
        mChoiceButtons.clear();
        if (mConfig.options != null) {
            // In the search view the visible options follow the current fold state; elsewhere all
            // options are shown.
            if (isViewInSearch()) {
                setOptionByFoldState(mFoldState);
            } else {
                mOptions = mConfig.options;
            }
            mChoiceContainer.setAdapter(mTableAdapter);
        }
    }

    @Override
    protected void onFoldStateChanged(String newState) {
        // Rebuilds the buttons for the new option list and then re-highlights the one that matches
        // the current min and max text.
        if (mConfig.options != null) {
            setOptionByFoldState(newState);
            mChoiceButtons.clear();
            mChoiceContainer.setAdapter(mTableAdapter);
            checkSelectedState(mEditMinString, mEditMaxString);
        }
    }

    private void setOptionByFoldState(String newState) {
        if ("unfold".equals(newState)) {
            mOptions = mConfig.options;
        } else {
            int showNumber;
            // Folded mode shows at most column × fold_rows_default options. For example, 3 columns
            // × 2 rows gives 6: with 4 options all 4 show, and with 10 options the first 6 show.
            if (mColumn * mConfig.fold_rows_default > mConfig.options.size()) {
                showNumber = mConfig.options.size();
            } else {
                showNumber = mColumn * mConfig.fold_rows_default;
            }
            // subList keeps positions 0..showNumber-1, so button tags still match indexes in
            // mConfig.options.
            mOptions = mConfig.options.subList(0, showNumber);
        }
    }

    private void initEvents() {
        mEditMin.addTextChangedListener(minTextWatcher);
        mEditMax.addTextChangedListener(maxTextWatcher);

        mIvClearMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher, which stores the empty string, notifies,
                // and hides the clear icon.
                mEditMin.setText("");
            }
        });
        mIvClearMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditMax.setText("");
            }
        });
    }

    private TextWatcher minTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // 输入值大于mConfig.max值时，会自动给输入框设置为max
            try {
                // A null max or unparsable text such as "." throws inside this try and is caught,
                // so the text is then stored as typed.
                String ss = mEditMin.getText().toString().trim();
                if (mConfig.max > 0 && !TextUtils.isEmpty(ss)) {
                    // The cap uses intValue: with max 99.5, typing 150 replaces the text with
                    // "99". The setText call re-enters this watcher with the new text, so this
                    // outer call returns instead of storing the old value.
                    if (Double.parseDouble(ss) > mConfig.max) {
                        mEditMin.setText(String.valueOf(mConfig.max.intValue()));
                        mEditMin.setSelection(mEditMin.getText().length());
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stored string is compared first, so setText calls made after the string was
            // already updated (setArgs, resetArgs, preset clicks) cause no second notification.
            if (!TextUtils.equals(mEditMinString, s.toString())) {
                mEditMinString = s.toString();
                checkSelectedState(mEditMinString, mEditMaxString);
                notifyValueChanged();
            }
            // The clear icon is shown only while the field holds text.
            if (TextUtils.isEmpty(s.toString())) {
                mIvClearMin.setVisibility(View.GONE);
            } else {
                mIvClearMin.setVisibility(View.VISIBLE);
            }
        }
    };

    private TextWatcher maxTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // 输入值大于mConfig.max值时，会自动给输入框设置为max
            try {
                // Same capping as the min watcher: text above a positive max is replaced by the
                // max's integer part, and the re-entered watcher stores it.
                String ss = mEditMax.getText().toString().trim();
                if (mConfig.max > 0 && !TextUtils.isEmpty(ss)) {
                    if (Double.parseDouble(ss) > mConfig.max) {
                        mEditMax.setText(String.valueOf(mConfig.max.intValue()));
                        mEditMax.setSelection(mEditMax.getText().length());
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a real change updates the string, re-checks which preset button matches the
            // range, and notifies.
            if (!TextUtils.equals(mEditMaxString, s.toString())) {
                mEditMaxString = s.toString();
                checkSelectedState(mEditMinString, mEditMaxString);
                notifyValueChanged();
            }
            if (TextUtils.isEmpty(s.toString())) {
                mIvClearMax.setVisibility(View.GONE);
            } else {
                mIvClearMax.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public String getValueDesc() {
        String desc = "";
        // Examples: "5" and "5" give "5"; "" and "20" give "<=20"; "10" and "" give ">=10"; "10"
        // and "20" give "10 - 20"; both empty give "".
        if (!TextUtils.isEmpty(mEditMinString) || !TextUtils.isEmpty(mEditMaxString)) {
            if (TextUtils.equals(mEditMinString, mEditMaxString)) {
                desc = mEditMinString;
            } else if (TextUtils.isEmpty(mEditMinString)) {
                desc = String.format("<=%s", mEditMaxString);
            } else if (TextUtils.isEmpty(mEditMaxString)) {
                desc = String.format(">=%s", mEditMinString);
            } else {
                desc = String.format("%s - %s", mEditMinString, mEditMaxString);
            }
        }
        return desc;
    }

    @Override
    public JSONObject getArgs() {
        JSONObject ret = new JSONObject();
        try {
            // Empty sides are left out of the result. For example, "12.34" with value_multiply 100
            // is written as 1234 when is_convert_int is set, and as 1234.0 otherwise.
            if (!TextUtils.isEmpty(mEditMinString)) {
                if (mConfig.is_convert_int) {
                    ret.put(getMinKey(), getIntValue(mEditMinString));
                } else {
                    ret.put(getMinKey(), getDoubleValue(mEditMinString));
                }
            }
            if (!TextUtils.isEmpty(mEditMaxString)) {
                if (mConfig.is_convert_int) {
                    ret.put(getMaxKey(), getIntValue(mEditMaxString));
                } else {
                    ret.put(getMaxKey(), getDoubleValue(mEditMaxString));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String getMinKey() {
        return mConfig.key + "_min";
    }

    private String getMaxKey() {
        return mConfig.key + "_max";
    }

    @Override
    public boolean checkArgs() {
        // Each non-empty side must first pass the decimal-place and bound checks, then parse as a
        // double; after that the two sides are compared with each other.
        Double min = null;
        Double max = null;
        if (!TextUtils.isEmpty(mEditMinString)) {
            if (!checkInputValue(mEditMinString)) {
                return false;
            }
            try {
                min = Double.parseDouble(mEditMinString);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("输入内容错误");
                return false;
            }
        }

        if (!TextUtils.isEmpty(mEditMaxString)) {
            if (!checkInputValue(mEditMaxString)) {
                return false;
            }
            try {
                max = Double.parseDouble(mEditMaxString);
            } catch (Exception e) {
                e.printStackTrace();
                showToast("输入内容错误");
                return false;
            }
        }

        // The cross check runs only when both sides are present; a single open-ended bound is
        // always accepted here.
        if (max != null && min != null && min > max) {
            if (mViewType == 2) {
                showToast(ResourceUtil.getString(R.string.con_input_range_error));
            } else {
                showToast("最小值不能超过最大值");
            }
            return false;
        }
        return true;
    }

    private boolean checkInputValue(String s) {
        // 检查小数点后位数
        if (mConfig.digits_num != null) {
            // For example, "1.234" with digits_num 2: the dot is at index 1, and 5 - 1 - 1 = 3
            // decimal places > 2, so the value is rejected. A dot at index 0 such as ".555" is not
            // counted.
            int iDot = s.indexOf(".");
            if (iDot > 0 && s.length() - iDot - 1 > mConfig.digits_num) {
                showToast("的小数点位数不能大于" + mConfig.digits_num);
                return false;
            }
        }

        // If parsing fails, value stays 0 and is checked against min and max as 0.
        double value = 0;
        try {
            value = Double.parseDouble(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 检查最小值
        if (mConfig.min != null && value < mConfig.min) {
            if (mConfig.is_convert_int) {
                showToast("不能小于" + String.valueOf(mConfig.min.intValue()));
            } else {
                showToast("不能小于" + doubleToString(mConfig.min));
            }
            return false;
        }
        // 检查最大值
        if (mConfig.max != null && value > mConfig.max) {
            if (mConfig.is_convert_int) {
                showToast("不能大于" + String.valueOf(mConfig.max.intValue()));
            } else {
                showToast("不能大于" + doubleToString(mConfig.max));
            }
            return false;
        }
        return true;
    }

    @Override
    public void resetArgs() {
        // The strings are cleared before the fields, so the watchers see no change and the single
        // notifyValueChanged below is the only notification.
        mEditMinString = "";
        mEditMaxString = "";
        if (checkViewCreated()) {
            mEditMin.setText("");
            mEditMax.setText("");
            for (int i = 0; i < mChoiceButtons.size(); i++) {
                mChoiceButtons.get(i).setSelected(false);
            }
        }
        notifyValueChanged();
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args != null) {
            // min
            if (args.has(mConfig.key + "_min")) {
                // Arg values are turned back into display text by dividing by value_multiply, and
                // a missing key clears that side.
                mEditMinString = mConfig.is_convert_int ? getTextByArgValue(args.optInt(mConfig.key + "_min"))
                        : getTextByArgValue(args.optDouble(mConfig.key + "_min"));
            } else {
                mEditMinString = "";
            }
            // max
            if (args.has(mConfig.key + "_max")) {
                mEditMaxString = mConfig.is_convert_int ? getTextByArgValue(args.optInt(mConfig.key + "_max"))
                        : getTextByArgValue(args.optDouble(mConfig.key + "_max"));
            } else {
                mEditMaxString = "";
            }
            // The strings were already set, so these setText calls do not make the watchers notify
            // again.
            if (checkViewCreated()) {
                mEditMax.setText(mEditMaxString);
                mEditMin.setText(mEditMinString);
            }
            notifyValueChanged();
            // Highlights the preset button whose values equal the restored texts.
            checkSelectedState(args);
        }
    }

    private void checkSelectedState(JSONObject args) {
        String minValueText = "";
        String maxValueText = "";
        // min
        if (args.has(mConfig.key + "_min")) {
            minValueText = mConfig.is_convert_int ? getTextByArgValue(args.optInt(mConfig.key + "_min"))
                    : getTextByArgValue(args.optDouble(mConfig.key + "_min"));
        }
        // max
        if (args.has(mConfig.key + "_max")) {
            maxValueText = mConfig.is_convert_int ? getTextByArgValue(args.optInt(mConfig.key + "_max"))
                    : getTextByArgValue(args.optDouble(mConfig.key + "_max"));
        }
        checkSelectedState(minValueText, maxValueText);
    }

    /**
     * Matching is exact string equality against the option's integers: option [0, 100] matches
     * only "0" and "100", not "100.0" or "0.0".
     */
    private void checkSelectedState(String minValueText, String maxValueText) {
        for (View button : mChoiceButtons) {
            // The tag is the adapter position, which is also an index into mConfig.options because
            // mOptions is always that list or a prefix of it.
            int tag = (int) button.getTag();
            int[] values = mConfig.options.get(tag).values;
            if (values.length != 2) {
                //不允许为单个值，筛选范围
                continue;
            }
            if (TextUtils.equals(String.valueOf(values[0]), minValueText)
                    && TextUtils.equals(String.valueOf(values[1]), maxValueText)) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
        }
    }

    @Override
    public List<String> getValueDescList() {
        List<String> result = new ArrayList<>();
        // The result holds one entry with the text from getValueDesc, or nothing when both sides
        // are empty.
        if (!TextUtils.isEmpty(getValueDesc())) {
            result.add(getValueDesc());
        }
        return result;
    }

    private int getIntValue(String s) {
        // Parses the text as a double and rounds after scaling: "0.015" with value_multiply 100
        // becomes 1.5, which rounds to 2.
        double value = Double.valueOf(Double.parseDouble(s));
        return (int) Math.round(value * mConfig.value_multiply);
    }

    private Double getDoubleValue(String s) {
        double value = 0.0d;
        value = Double.valueOf(Double.parseDouble(s));
        // "1.5" with value_multiply 10 gives 15.0.
        return value * (double) mConfig.value_multiply;
    }

    private String getTextByArgValue(int i) {
        String result;
        // With value_multiply 100: 300 → 3.0 equals the integer quotient 3, so the result is "3";
        // 250 → 2.5 ≠ 2, so doubleToString gives "2.5" (or "2.50" with digits_num 2).
        if (i == 0) {
            result = String.valueOf(i);
        } else {
            Double value = i * 1.0 / mConfig.value_multiply;
            int value2 = i / mConfig.value_multiply;
            if (value == value2) {
                result = String.valueOf(value2);
            } else {
                result = doubleToString(value);
            }
        }
        return result;
    }

    private String getTextByArgValue(double i) {
        // A whole result is printed without a fraction: 1500.0 / 100 gives "15", and 1550.0 / 100
        // gives 15.5 through doubleToString.
        double value = i / mConfig.value_multiply;
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return doubleToString(value);
    }

    private String doubleToString(double d) {
        if (mConfig.digits_num != null) {
            // With digits_num set, the value is formatted to exactly that many decimals, for
            // example 2.5 with 2 digits becomes "2.50".
            return String.format("%." + mConfig.digits_num + "f", d);
        } else {
            return String.valueOf(d);
        }
    }

    private String getDefaultText() {
        return mConfig.default_value != null ? String.valueOf(mConfig.default_value) : "";
    }

    /**
     * Each getView call creates a new button and appends it to mChoiceButtons, so the list is
     * rebuilt on every setAdapter call.
     */
    private AdaptTableLayout.TableAdapter mTableAdapter = new AdaptTableLayout.TableAdapter() {
        @Override
        public View getView(int position, ViewGroup parent) {
            RangeChoiceOption option = mOptions.get(position);
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.con_item_btn_filter_range_input, parent, false);
            TextView btn = (TextView) convertView.findViewById(R.id.btn);
            btn.setText(option.label);
            btn.setTag(position);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoiceButtonClicked(v);
                }
            });
            mChoiceButtons.add(btn);
            return convertView;
        }

        @Override
        public int getCount() {
            return mOptions.size();
        }

        @Override
        public int getColumn() {
            // View type 3 uses filter_column, or 2 columns when that is 0; other view types use
            // mColumn.
            if (mViewType == 3) {
                if (mConfig.filter_column == 0) {
                    return 2;
                } else {
                    return mConfig.filter_column;
                }
            } else {
                return mColumn;
            }
        }

        @Override
        public int getSpacing() {
            return ResourceUtil.getDimensionPixelSize(R.dimen.con_padding_L);
        }
    };

    private void onChoiceButtonClicked(View view) {
        // Clicking the selected button clears both fields through resetArgs.
        if (view.isSelected()) {
            view.setSelected(false);
            resetArgs();
        } else {
            int tag = (int) view.getTag();
            int[] values = mConfig.options.get(tag).values;
            // The strings are set before the fields, so the watchers see no change and only the
            // notifyValueChanged below fires.
            mEditMinString = String.valueOf(values[0]);
            mEditMaxString = String.valueOf(values[1]);
            mEditMin.setText(String.valueOf(values[0]));
            mEditMax.setText(String.valueOf(values[1]));
            mEditMax.setSelection(mEditMax.getText().length());
            mEditMin.setSelection(mEditMin.getText().length());
            view.setSelected(true);

            // Clears every other button by index, which relies on the buttons being added in
            // position order.
            for (int i = 0; i < mChoiceButtons.size(); i++) {
                if (i != tag) {
                    mChoiceButtons.get(i).setSelected(false);
                }
            }
            notifyValueChanged();
        }
        // The item click listener is called on both selecting and deselecting.
        if (mConditionItemClickListener != null) {
            mConditionItemClickListener.onConditionItemClick(this);
        }
    }

    public static class Config extends BaseConfig {
        public String key;
        /**
         * Factor between typed numbers and arg values: typed × value_multiply is sent, and
         * received args ÷ value_multiply are shown.
         */
        public int value_multiply = 1;
        public Double min;
        /**
         * Bounds in display units, used by checkInputValue; a positive max also caps text while
         * typing.
         */
        public Double max;
        public Double default_value;
        public boolean is_support_check;
        /**
         * Maximum decimal places accepted by checkArgs and used when formatting; 0 also switches
         * the fields to whole-number input.
         */
        public Integer digits_num;
        public String keyboard;
        public boolean is_convert_int = false;

        public String hint_min;
        public String hint_max;
        public boolean hide_range_input;
        public List<RangeChoiceOption> options;
        public int column;
        /**
         * Rows of options kept in folded mode, multiplied by the column count.
         */
        public int fold_rows_default;
        public int filter_column;
        public boolean auto_fix;
    }

    public static class RangeChoiceOption {
        public String label;
        /**
         * Expected to hold two integers, min then max, in display units; entries of another length
         * are never highlighted.
         */
        public int[] values;
    }
}
