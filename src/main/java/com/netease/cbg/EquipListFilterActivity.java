/*
 * Builds a filter form for one equipment kind from a JSON config and returns the chosen values as
 * the activity result. onCreate reads the kind id and the previous filter Bundle from the intent,
 * and loadFilterConfig turns each config entry into a FilterCondition subclass through
 * createCondition. Each condition parses its own JSON with Gson, inflates its own view and
 * prefills it from the previous Bundle or a configured default. On submit the conditions are
 * validated in display order and, if all pass, their Bundles are merged under "filter_args"; reset
 * clears each widget in place.
 */
package com.netease.cbg;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.GsonFactory;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.util.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipListFilterActivity extends CommonActivityBase {

    private ProductFactory productFactory;


    private int kindId;
    /**
     * May be null when the caller passed no previous filter, so every condition checks its args
     * for null before reading it.
     */
    private Bundle lastFilterArgs; // from last setting

    private ViewGroup filterLayout;
    /**
     * Holds the recognised conditions in display order; validate, collect and reset all walk this
     * list, so it must stay in step with the views added to filterLayout.
     */
    private ArrayList<FilterCondition> conditions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent; that id is then looked up in the product's
        // filter config like any other.
        kindId = intent.getIntExtra("kindid", 0);
        lastFilterArgs = intent.getBundleExtra("last_filter_args");
        setContentView(R.layout.activity_equip_list_filter);
        filterLayout = (ViewGroup) findViewById(R.id.layout_con);
        productFactory = ProductFactory.getCurrent();
        setupToolbar();
        setTitle("筛选");

        // On a JSONException a toast is shown and onCreate returns before bindButtons, so submit
        // and reset get no listeners; conditions built before the throw stay on screen.
        try {
            loadFilterConfig();
        } catch (JSONException e) {
            ViewUtils.showToast(this, "获取筛选配置错误");
            return;
        }
        bindButtons();
    }

    /**
     * The config is an array of groups, each an array of condition objects. A divider goes before
     * every group but the first, and a line goes before each recognised condition whose index in
     * its group is above zero. For example, a group of three known conditions yields condition,
     * line, condition, line, condition.
     */
    private void loadFilterConfig() throws JSONException {
        JSONArray cgs = productFactory.EquipFilterConfig.get(kindId);
        // No config for this kind leaves the form empty; submit then returns an empty Bundle.
        if (cgs == null) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < cgs.length(); ++i) {
            if (i > 0) {
                View v = inflater.inflate(R.layout.condition_group_divider, filterLayout, false);
                filterLayout.addView(v);
            }
            JSONArray cg = cgs.getJSONArray(i);
            for (int j = 0; j < cg.length(); ++j) {
                FilterCondition condition = createCondition(cg.getJSONObject(j));
                if (condition != null) {
                    if (j > 0) {
                        View v = inflater.inflate(R.layout.condition_line, filterLayout, false);
                        filterLayout.addView(v);
                    }
                    conditions.add(condition);
                    filterLayout.addView(condition.getView());
                }
            }
        }
    }

    private void bindButtons() {
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        Button btnReset = (Button) findViewById(R.id.btn_reset);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each isValid shows its own toast, and validation stops at the first failure, so
                // the user sees one message per tap.
                if (validateConditions()) {
                    Intent intent = new Intent();
                    intent.putExtra("filter_args", collectFilterArgs());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetConditions();
            }
        });
    }

    /**
     * Merges each condition's Bundle in display order; if two conditions share a key, the later
     * one wins. Input conditions leave out a key when their field is empty, so a missing key means
     * the filter is unset.
     */
    private Bundle collectFilterArgs() {
        Bundle bundle = new Bundle();
        for (int i = 0; i < conditions.size(); ++i) {
            bundle.putAll(conditions.get(i).collectValues());
        }
        return bundle;
    }

    /**
     * Stops at the first invalid condition, so conditions after it are not checked on this pass.
     */
    private boolean validateConditions() {
        for (int i = 0; i < conditions.size(); ++i) {
            if (!conditions.get(i).isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reset clears text fields to blank rather than to their configured defaults, moves range bars
     * to their full span and puts spinners at position 0.
     */
    private void resetConditions() {
        for (int i = 0; i < conditions.size(); ++i) {
            conditions.get(i).resetValue();
        }
    }

    /**
     * Passes the JSON back as a string so each subclass can deserialize it into its own config
     * class. An unknown type returns null and the caller skips it. A missing "type" makes
     * getString throw, and the exception reaches onCreate.
     */
    private FilterCondition createCondition(JSONObject conditionData) throws JSONException {
        String type = conditionData.getString("type");
        if ("range_input".equals(type)) {
            return new RangeInputCondition(conditionData.toString(), lastFilterArgs);
        } else if ("range_slider".equals(type)) {
            return new RangeBarCondition(conditionData.toString(), lastFilterArgs);
        } else if ("input_integer".equals(type)) {
            return new IntegerInputCondition(conditionData.toString(), lastFilterArgs);
        } else if ("input_decimal".equals(type)) {
            return new DecimalInputCondition(conditionData.toString(), lastFilterArgs);
        } else if ("single_selection".equals(type)) {
            return new SingleSelectCondition(conditionData.toString(), lastFilterArgs);
        } else if ("input_string".equals(type)) {
            return new StringInputCondition(conditionData.toString(), lastFilterArgs);
        }
        return null;
    }

    /**
     * Contract shared by every condition. getView supplies the view to add, collectValues returns
     * a Bundle keyed by the config key, and isValid defaults to true, which the range bar and
     * single selection keep.
     */
    abstract class FilterCondition {
        public abstract View getView();

        public abstract Bundle collectValues();

        public abstract void resetValue();

        public boolean isValid() {
            return true;
        }
    }

    /**
     * Two text fields for a lower and an upper bound, written under key + "_min" and key + "_max".
     * Both bounds are optional.
     */
    class RangeInputCondition extends FilterCondition {
        private View rootView;
        private TextView titleView;
        private EditText minInput;
        private EditText maxInput;
        private RangeInputConfig config;
        private Bundle args;

        /**
         * Filled by Gson from JSON field names. value_multiplier scales between the shown value
         * and the stored value, digits_num caps the decimal places, and is_convert_int chooses int
         * or double storage.
         */
        class RangeInputConfig {
            private String key;
            private String label;
            private Double max_value;
            private Double min_value;
            private Double default_value;
            private Integer value_multiplier;
            private Integer digits_num;
            private boolean is_convert_int = false;
        }

        public RangeInputCondition(String configData, Bundle bundle) {
            this.args = bundle;
            config = GsonFactory.getGson().fromJson(configData, RangeInputConfig.class);
            // Inflated with no parent; loadFilterConfig attaches it to filterLayout later.
            rootView = getLayoutInflater().inflate(R.layout.condition_range_input, null);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            minInput = (EditText) rootView.findViewById(R.id.edit_min);
            maxInput = (EditText) rootView.findViewById(R.id.edit_max);
            refreshViews();
        }

        @Override
        public View getView() {
            return rootView;
        }

        @Override
        public Bundle collectValues() {
            Bundle ret = new Bundle();
            String minStr = minInput.getText().toString();
            if (minStr != null && !"".equals(minStr)) {
                if (config.is_convert_int) {
                    ret.putInt(config.key + "_min", parseToScaledInt(minStr));
                } else {
                    ret.putDouble(config.key + "_min", parseToScaledDouble(minStr));
                }
            }
            String maxStr = maxInput.getText().toString();
            if (maxStr != null && !"".equals(maxStr)) {
                if (config.is_convert_int) {
                    ret.putInt(config.key + "_max", parseToScaledInt(maxStr));
                } else {
                    ret.putDouble(config.key + "_max", parseToScaledDouble(maxStr));
                }
            }
            return ret;
        }

        @Override
        public boolean isValid() {
            Double min = null;
            String minStr = minInput.getText().toString();
            if (minStr != null && !"".equals(minStr)) {
                if (!validateInput(minStr)) {
                    return false;
                }
                min = Double.parseDouble(minStr);
            }

            Double max = null;
            String maxStr = maxInput.getText().toString();
            if (maxStr != null && !"".equals(maxStr)) {
                if (!validateInput(maxStr)) {
                    return false;
                }
                max = Double.parseDouble(maxStr);
            }

            // An inverted range such as min "5" and max "3" is rejected. Equal bounds pass.
            if (min != null && max != null && min > max) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "最小值不能大于最大值");
                return false;
            }

            return true;
        }

        /**
         * The decimal check counts the characters after the first '.' and runs only when that '.'
         * is not the first character. With digits_num 2, "1.234" has the point at index 1, so 5 -
         * 1 - 1 = 3 digits, which is more than 2 and is rejected. The bounds are checked on the
         * unscaled value and include the limits themselves.
         */
        private boolean validateInput(String valueStr) {
            if (config.digits_num != null) {
                int point = valueStr.indexOf(".");
                if (point > 0 && valueStr.length() - point - 1 > config.digits_num) {
                    ViewUtils.showToast(EquipListFilterActivity.this, config.label + "的小数点位数不能大于" + String.valueOf(config.digits_num));
                    return false;
                }
            }

            Double value = 0d;
            try {
                value = Double.parseDouble(valueStr);
            } catch (Exception e) {
                ViewUtils.showToast(EquipListFilterActivity.this, "解析错误,请重新输入");
                return false;
            }
            if (config.min_value != null && value < config.min_value) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "不能小于" + String.valueOf(config.min_value));
            } else if (config.max_value != null && value > config.max_value) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "不能大于" + String.valueOf(config.max_value));
            } else {
                return true;
            }
            return false;
        }

        @Override
        public void resetValue() {
            minInput.setText("");
            maxInput.setText("");
        }

        /**
         * Multiplies through BigDecimal.valueOf, which uses the double's shortest decimal string,
         * so "0.29" times 100 gives exactly 29 rather than a double just under 29 that the cast
         * would cut to 28. The cast truncates toward zero. With no multiplier, "2.9" becomes 2.
         */
        private int parseToScaledInt(String value) {
            Double valuef = Double.parseDouble(value);
            if (config.value_multiplier != null) {
                return (int) BigDecimal.valueOf(valuef)
                        .multiply(BigDecimal.valueOf(config.value_multiplier)).doubleValue();
            }
            return valuef.intValue();
        }

        /**
         * Uses plain double multiplication, so the stored value can carry binary rounding error.
         * With no multiplier the parsed value is returned unchanged.
         */
        private Double parseToScaledDouble(String value) {
            Double ret = 0.0;
            Double valuef = Double.parseDouble(value);
            if (config.value_multiplier != null) {
                ret = valuef * config.value_multiplier;
            }else {
                return valuef;
            }
            return ret;
        }

        /**
         * Reverses parseToScaledInt for prefilling. The 1.0 forces floating division, so 150 with
         * a multiplier of 100 shows as "1.5" instead of "1".
         */
        private String formatScaledInt(int value) {
            if (config.value_multiplier != null) {
                return String.valueOf(1.0 * value / config.value_multiplier);
            }
            return String.valueOf(value);
        }

        private String formatScaledDouble(Double value) {
            if (config.value_multiplier != null) {
                return String.valueOf(value / config.value_multiplier);
            }
            return String.valueOf(value);
        }

        /**
         * A previous value takes precedence over the default. It is read as an int or a double to
         * match how collectValues stored it. The default is shown unscaled through
         * String.valueOf(Double), so a default of 10 appears as "10.0".
         */
        private String formatValueOrDefault(String key) {
            if (args != null && args.containsKey(key)) {
                return config.is_convert_int ? formatScaledInt(args.getInt(key)) : formatScaledDouble(args.getDouble(key));
            } else if (config.default_value != null) {
                return String.valueOf(config.default_value);
            } else {
                return "";
            }
        }

        private void refreshViews() {
            titleView.setText(config.label);
            minInput.setText(formatValueOrDefault(config.key + "_min"));
            maxInput.setText(formatValueOrDefault(config.key + "_max"));
        }
    }

    /**
     * Slider over a fixed list of values. Each tick index maps to values[index], and labels gives
     * the text at the same index. Both key_min and key_max are written on every collect, even at
     * the extremes.
     */
    class RangeBarCondition extends FilterCondition {
        private View rootView;
        private TextView titleView;

        private RangeBar rangeBar;
        private TextView leftCursor;
        private TextView rightCursor;
        private TextView startTick;
        private TextView endTick;

        private RangeBarConfig config;
        private Bundle args;

        /**
         * values and labels are parallel arrays; labelAt uses the same index as valueAt, so labels
         * needs at least as many entries as values.
         */
        class RangeBarConfig {
            private String key;
            private String label;
            private int[] values;
            private String[] labels;

            public RangeBarConfig() {
            }
        }

        public RangeBarCondition(String configData, Bundle bundle) {
            this.args = bundle;
            config = GsonFactory.getGson().fromJson(configData, RangeBarConfig.class);
            rootView = getLayoutInflater().inflate(R.layout.condition_range_bar, null);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            rangeBar = (RangeBar) rootView.findViewById(R.id.rangebar);
            leftCursor = (TextView) rootView.findViewById(R.id.txt_left_cursor);
            rightCursor = (TextView) rootView.findViewById(R.id.txt_right_cursor);
            startTick = (TextView) rootView.findViewById(R.id.txt_start_tick);
            endTick = (TextView) rootView.findViewById(R.id.txt_end_tick);
            refreshViews();
        }

        @Override
        public Bundle collectValues() {
            Bundle ret = new Bundle();
            ret.putInt(config.key + "_min", valueAt(rangeBar.getLeftIndex()));
            ret.putInt(config.key + "_max", valueAt(rangeBar.getRightIndex()));
            return ret;
        }

        @Override
        public void resetValue() {
            // Resets to the full span, from the first tick to the last.
            rangeBar.setThumbIndices(0, config.values.length - 1);
        }

        @Override
        public View getView() {
            return rootView;
        }

        /**
         * Sets the tick count from values.length and labels the ends from the first and last
         * labels. The change listener is installed before the initial thumb indices are applied.
         */
        private void refreshViews() {
            titleView.setText(config.label);
            rangeBar.setTickCount(config.values.length);
            startTick.setText(config.labels[0]);
            endTick.setText(config.labels[config.labels.length - 1]);
            rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                    // Caps the right index at the last value index before it is used to look up a
                    // label.
                    if (rightThumbIndex >= config.values.length) {
                        rightThumbIndex = config.values.length - 1;
                    }
                    leftCursor.setText(labelAt(leftThumbIndex));
                    rightCursor.setText(labelAt(rightThumbIndex));

                    int barWidth = rangeBar.getWidth();
                    // Half the library's thumb width is the inset of the first and last tick from
                    // the bar edges. The bitmap is decoded again on every index change.
                    int startOffset = BitmapFactory.decodeResource(rangeBar.getResources(), com.edmodo.rangebar.R.drawable.seek_thumb_normal).getWidth() / 2;
                    FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftCursor.getLayoutParams();
                    FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightCursor.getLayoutParams();

                    leftParams.leftMargin = computeCursorMargin(barWidth, startOffset, leftThumbIndex, leftCursor);
                    rightParams.leftMargin = computeCursorMargin(barWidth, startOffset, rightThumbIndex, rightCursor);
                }

                // centers the cursor over the tick, clamped to the bar's bounds
                private int computeCursorMargin(int all, int offset, int index, View cursor) {
                    // Splits the track width left after removing both insets into (n - 1) equal
                    // steps, using integer division first, and then centres the cursor. For
                    // example, with width 600, inset 20, 5 values, index 2 and cursor width 40:
                    // 560 / 4 = 140, 140 * 2 = 280, 280 + 20 - 20 = 280. A cursor that would pass
                    // the right edge is pinned to width - cursorWidth, and a negative margin
                    // becomes 0.
                    int margin = (all - offset * 2) / (config.values.length - 1) * index + offset - cursor.getWidth() / 2;
                    if (cursor.getWidth() + margin > all) {
                        margin = all - cursor.getWidth();
                    }else if(margin < 0){
                        margin = 0;
                    }
                    return margin;
                }
            });
            // Previous values are matched by exact value; a value not in the list falls back to
            // the matching extreme index.
            int left = resolveIndex(config.key + "_min", 0);
            int right = resolveIndex(config.key + "_max", config.values.length - 1);
            rangeBar.setThumbIndices(left, right);
        }

        private int valueAt(int index) {
            return config.values[index];
        }

        private String labelAt(int index) {
            return config.labels[index];
        }

        /**
         * Linear scan that returns the first matching index, so duplicate values resolve to their
         * earliest tick.
         */
        private int indexOfValue(int value, int defaultIndex) {
            for (int i = 0; i < config.values.length; ++i) {
                if (config.values[i] == value) {
                    return i;
                }
            }
            return defaultIndex;
        }

        private int resolveIndex(String key, int defaultIndex) {
            if (args != null && args.containsKey(key)) {
                return indexOfValue(args.getInt(key), defaultIndex);
            } else {
                return defaultIndex;
            }
        }

    }

    /**
     * Single whole-number field stored under the plain key. The multiplier scales it by integer
     * multiplication, so a very large product wraps silently.
     */
    class IntegerInputCondition extends FilterCondition {
        private View rootView;
        private TextView titleView;
        private EditText inputView;
        private IntegerInputConfig config;
        private Bundle args;

        class IntegerInputConfig {
            private String key;
            private String label;
            private Integer min_value;
            private Integer max_value;
            private Integer default_value;
            private Integer value_multiplier;
        }

        public IntegerInputCondition(String configData, Bundle bundle) {
            this.args = bundle;
            config = GsonFactory.getGson().fromJson(configData, IntegerInputConfig.class);
            rootView = getLayoutInflater().inflate(R.layout.condition_input_integer, null);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            inputView = (EditText) rootView.findViewById(R.id.edit_text_input);
            refreshViews();
        }

        @Override
        public View getView() {
            return rootView;
        }

        @Override
        public Bundle collectValues() {
            Bundle ret = new Bundle();
            String s = inputView.getText().toString();
            // An empty field adds no key. With a multiplier of 100, "5" is stored as 500.
            if (s != null && !"".equals(s)) {
                ret.putInt(config.key, parseToScaledInt(s));
            }
            return ret;
        }

        @Override
        public boolean isValid() {
            String s = inputView.getText().toString();
            if (s == null || "".equals(s)) {
                return true;
            }
            int value;
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                ViewUtils.showToast(EquipListFilterActivity.this, "解析错误,请重新输入");
                return false;
            }
            if (config.min_value != null && value < config.min_value) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "不能小于" + String.valueOf(config.min_value));
            } else if (config.max_value != null && value > config.max_value) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "不能大于" + String.valueOf(config.max_value));
            } else {
                return true;
            }
            return false;
        }

        @Override
        public void resetValue() {
            inputView.setText("");
        }

        private int parseToScaledInt(String value) {
            int valuei = Integer.parseInt(value);
            if (config.value_multiplier != null) {
                return valuei * config.value_multiplier;
            }
            return valuei;
        }

        private String formatScaledInt(int value) {
            if (config.value_multiplier != null) {
                // Integer division truncates. Values this class stored are exact multiples and
                // round-trip; a stored 550 with a multiplier of 100 would show as "5".
                return String.valueOf(value / config.value_multiplier);
            }
            return String.valueOf(value);
        }

        private String formatValueOrDefault(String key) {
            if (args != null && args.containsKey(key)) {
                return formatScaledInt(args.getInt(key));
            } else if (config.default_value != null) {
                return String.valueOf(config.default_value);
            } else {
                return "";
            }
        }

        private void refreshViews() {
            titleView.setText(config.label);
            inputView.setText(formatValueOrDefault(config.key));
        }
    }

    /**
     * Single-field counterpart of RangeInputCondition with the same scaling, digit-limit and
     * int-or-double storage rules, stored under the plain key.
     */
    class DecimalInputCondition extends FilterCondition {
        private View rootView;
        private TextView titleView;
        private EditText inputView;
        private DecimalInputConfig config;
        private Bundle args;

        class DecimalInputConfig {
            private String key;
            private String label;
            private Double max_value;
            private Double min_value;
            private Double default_value;
            private Integer value_multiplier;
            private Integer digits_num;
            private boolean is_convert_int = false;
        }

        public DecimalInputCondition(String configData, Bundle bundle) {
            this.args = bundle;
            config = GsonFactory.getGson().fromJson(configData, DecimalInputConfig.class);
            rootView = getLayoutInflater().inflate(R.layout.condition_input_decimal, null);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            inputView = (EditText) rootView.findViewById(R.id.edit_text_input);
            refreshViews();
        }

        @Override
        public View getView() {
            return rootView;
        }

        @Override
        public Bundle collectValues() {
            Bundle ret = new Bundle();

            String s = inputView.getText().toString();
            if (s != null && !"".equals(s)) {
                if (config.is_convert_int) {
                    ret.putInt(config.key, parseToScaledInt(s));
                } else {
                    ret.putDouble(config.key, parseToScaledDouble(s));
                }
            }
            return ret;
        }

        @Override
        public boolean isValid() {
            String s = inputView.getText().toString();
            if (s == null || "".equals(s)) {
                return true;
            }

            // Same decimal-place rule as RangeInputCondition.validateInput: with digits_num 1,
            // "2.50" has 2 digits after the point and is rejected.
            if (config.digits_num != null) {
                int point = s.indexOf(".");
                if (point > 0 && s.length() - point - 1 > config.digits_num) {
                    ViewUtils.showToast(EquipListFilterActivity.this, config.label + "的小数点位数不能大于" + String.valueOf(config.digits_num));
                    return false;
                }
            }

            Double value;
            // Only NumberFormatException is caught here; the range version catches any Exception.
            try {
                value = Double.parseDouble(s);
            } catch (NumberFormatException e) {
                ViewUtils.showToast(EquipListFilterActivity.this, "解析错误,请重新输入");
                return false;
            }
            if (config.min_value != null && value < config.min_value) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "不能小于" + String.valueOf(config.min_value));
            } else if (config.max_value != null && value > config.max_value) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "不能大于" + String.valueOf(config.max_value));
            } else {
                return true;
            }
            return false;
        }

        @Override
        public void resetValue() {
            inputView.setText("");
        }

        private int parseToScaledInt(String value) {
            Double valuef = Double.parseDouble(value);
            if (config.value_multiplier != null) {
                return (int) BigDecimal.valueOf(valuef)
                        .multiply(BigDecimal.valueOf(config.value_multiplier)).doubleValue();
            }
            return valuef.intValue();
        }

        private Double parseToScaledDouble(String value) {
            Double ret = 0.0;
            Double valuef = Double.parseDouble(value);
            if (config.value_multiplier != null) {
                ret = valuef * config.value_multiplier;
            }else {
                return valuef;
            }
            return ret;
        }

        private String formatScaledInt(int value) {
            if (config.value_multiplier != null) {
                return String.valueOf(1.0 * value / config.value_multiplier);
            }
            return String.valueOf(value);
        }

        private String formatScaledDouble(Double value) {
            if (config.value_multiplier != null) {
                return String.valueOf(value / config.value_multiplier);
            }
            return String.valueOf(value);
        }

        private String formatValueOrDefault(String key) {
            if (args != null && args.containsKey(key)) {
                return config.is_convert_int ? formatScaledInt(args.getInt(key)) : formatScaledDouble(args.getDouble(key));
            } else if (config.default_value != null) {
                return String.valueOf(config.default_value);
            } else {
                return "";
            }
        }

        private void refreshViews() {
            titleView.setText(config.label);
            inputView.setText(formatValueOrDefault(config.key));
        }
    }

    /**
     * Spinner over parallel values and labels. When can_be_empty is set, a hint row at position 0
     * stands for no selection.
     */
    class SingleSelectCondition extends FilterCondition {
        private View rootView;
        private TextView titleView;
        private Spinner spinner;

        private SingleSelectConfig config;
        private Bundle args;
        private ArrayAdapter<String> adapter;
        /**
         * The labels actually shown, including the hint row when present; spinner positions index
         * into this array.
         */
        private String[] labelsWithHint;

        class SingleSelectConfig {
            private String key;
            private String label;
            private int[] values;
            private String[] labels;
            private Boolean can_be_empty = true;
        }

        public SingleSelectCondition(String configData, Bundle bundle) {
            this.args = bundle;
            config = GsonFactory.getGson().fromJson(configData, SingleSelectConfig.class);
            // A null here is treated as true, which matches the field initializer, so the unboxing
            // in populateSpinner and collectValues cannot hit null.
            if (config.can_be_empty == null) {
                config.can_be_empty = true;
            }
            rootView = getLayoutInflater().inflate(R.layout.condition_single_select, null);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            spinner = (Spinner) rootView.findViewById(R.id.spinner_select);
            populateSpinner();
        }

        private void populateSpinner() {
            titleView.setText(config.label);
            // Copied into an ArrayList because Arrays.asList is fixed-size and the hint must be
            // inserted at the front.
            ArrayList<String> labels = new ArrayList<>(Arrays.asList(config.labels));
            if (config.can_be_empty) {
                labels.add(0, "--未选择--");
            }
            labelsWithHint = labels.toArray(new String[0]);
            adapter = new ArrayAdapter<>(EquipListFilterActivity.this, android.R.layout.simple_spinner_item, labelsWithHint);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            if (args != null && args.containsKey(config.key)) {
                Integer value = findPositionOfValue(args.getInt(config.key));
                if (value != null) {
                    // +1 skips the hint row at position 0 when it is present. A previous value not
                    // found in values leaves the spinner at position 0.
                    spinner.setSelection(config.can_be_empty ? value + 1 : value);
                }
            }
        }

        @Override
        public View getView() {
            return rootView;
        }

        @Override
        public Bundle collectValues() {
            Bundle ret = new Bundle();
            // Position p maps to values[p - offset], where offset is 1 when row 0 is the hint row.
            // The hint row adds no key, so the filter is left unset.
            int offset = config.can_be_empty ? 1 : 0;
            // Position p maps to values[p - offset]; for example, with a hint row, position 3 maps
            // to values[2].
            if (spinner.getSelectedItemPosition() >= offset) {
                ret.putInt(config.key, config.values[spinner.getSelectedItemPosition() - offset]);
            }
            return ret;
        }

        @Override
        public void resetValue() {
            // Position 0 is the hint row when can_be_empty is set, otherwise the first real value.
            spinner.setSelection(0);
        }

        /**
         * Returns null rather than -1 so the caller can skip setSelection when the value is
         * absent.
         */
        private Integer findPositionOfValue(int value) {
            for (int i = 0; i < config.values.length; ++i) {
                if (value == config.values[i]) {
                    return i;
                }
            }
            return null;
        }
    }

    /**
     * Free-text field stored as a String under the plain key. The length limits apply only when
     * text is present.
     */
    class StringInputCondition extends FilterCondition {
        private View rootView;
        private TextView titleView;
        private EditText inputView;
        private StringInputConfig config;
        private Bundle args;

        class StringInputConfig {
            private String key;
            private String label;
            private Integer min_length;
            private Integer max_length;
            private String default_value;
        }

        public StringInputCondition(String configData, Bundle bundle) {
            this.args = bundle;
            config = GsonFactory.getGson().fromJson(configData, StringInputConfig.class);
            rootView = getLayoutInflater().inflate(R.layout.condition_input_string, null);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            inputView = (EditText) rootView.findViewById(R.id.edit_text_input);
            refreshViews();
        }

        @Override
        public View getView() {
            return rootView;
        }

        @Override
        public Bundle collectValues() {
            Bundle ret = new Bundle();
            // Writes the key even when the text is empty, unlike the numeric conditions, so an
            // empty string is sent rather than leaving the key out.
            ret.putString(config.key, inputView.getText().toString());
            return ret;
        }

        @Override
        public boolean isValid() {
            String s = inputView.getText().toString();
            if (s == null || "".equals(s)) {
                return true;
            }

            // The limits include the boundary: with min_length 2, one character is rejected and
            // two pass.
            if (config.min_length != null && s.length() < config.min_length) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "的长度不能小于" + String.valueOf(config.min_length));
            } else if (config.max_length != null && s.length() > config.max_length) {
                ViewUtils.showToast(EquipListFilterActivity.this, config.label + "的长度不能大于" + String.valueOf(config.max_length));
            } else {
                return true;
            }
            return false;
        }

        @Override
        public void resetValue() {
            inputView.setText("");
        }

        /**
         * A previous value takes precedence over the default, and an empty string is used when
         * neither exists.
         */
        private String resolveText() {
            if (args != null && args.containsKey(config.key)) {
                return args.getString(config.key);
            } else if (config.default_value != null) {
                return config.default_value;
            } else {
                return "";
            }
        }

        private void refreshViews() {
            titleView.setText(config.label);
            inputView.setText(resolveText());
        }
    }
}
