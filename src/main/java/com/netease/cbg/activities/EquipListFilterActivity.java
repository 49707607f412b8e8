/*
 * Builds a filter form for one item kind from a JSON config, lets the user edit it, and hands the
 * chosen values back to the caller as a Bundle. onCreate reads the kind id and any previous filter
 * Bundle from the Intent, then loadConditions turns each JSON entry into a Condition through
 * createCondition. Each Condition owns its view, fills it from the previous Bundle or its config
 * defaults, and later reports its own keys. Submit runs checkArgs on every condition in order and,
 * only if all pass, merges each getArgs result into one Bundle returned under "filter_args" with
 * RESULT_OK; reset calls resetArgs on each. Most methods first ask ThunderUtil.canDrop whether the
 * static thunder of their class, when set, should take the call; if so they return whatever
 * ThunderUtil.drop or dropVoid gives and skip their own body.
 */
package com.netease.cbg.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.netease.cbg.R;
import com.netease.cbg.common.GsonFactory;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.NoProguard;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.nis.bugrpt.CrashHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipListFilterActivity extends NewActivityBase {
    /**
     * Kind id read from the "kindid" extra, 0 when the extra is absent; it selects which JSON
     * array EquipFilterConfig supplies for the form.
     */
    private int kindId;
    private ViewGroup conditionContainer;
    /**
     * Conditions in the order their views were added; validation, result building and reset all
     * walk this list in that same order, and only non-null conditions are ever stored here.
     */
    private ArrayList<Condition> conditions = new ArrayList<Condition>();
    /**
     * Filter Bundle from an earlier submit, or null on a first visit; the same object is passed to
     * every condition, and each one checks for null and for its own keys before reading it.
     */
    private Bundle lastFilterArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When thunder is set and canDrop accepts the call, dropVoid handles it and all normal
        // setup, including super.onCreate, is skipped; the same guard, each with its own fixed
        // number, opens most methods below.
        if (thunder != null && ThunderUtil.canDrop(new Object[]{savedInstanceState},
                new Class[]{Bundle.class}, this, thunder, false, 264)) {
            ThunderUtil.dropVoid(new Object[]{savedInstanceState},
                    new Class[]{Bundle.class}, this, thunder, false, 264);
            return;
        }
        super.onCreate(savedInstanceState);
        // Both extras are read before the layout exists because loadConditions and every condition
        // constructor depend on them.
        kindId = getIntent().getIntExtra("kindid", 0);
        lastFilterArgs = getIntent().getBundleExtra("last_filter_args");
        // The layout must be set before findViewById, and conditionContainer and mProductFactory
        // must both be assigned before loadConditions runs, since it reads the config from
        // mProductFactory and adds views to conditionContainer.
        setContentView(R.layout.activity_equip_list_filter);

        conditionContainer = (ViewGroup) findViewById(R.id.layout_con);
        mProductFactory = ProductFactory.getCurrent();
        setupToolbar();
        setTitle("筛选");
        // A malformed config stops setup here right after the toast, so bindButtons never runs and
        // both buttons stay without listeners; condition views added before the failing entry
        // remain on screen.
        try {
            loadConditions();
        } catch (JSONException e) {
            ToastUtils.show(this, "获取筛选配置错误");
            return;
        }

        bindButtons();
    }

    private void loadConditions() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                this, thunder, false, 265)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 265);
            return;
        }
        // The config is a JSON array of groups, each group itself a JSON array of condition
        // objects; a kind with no config leaves the form empty and returns normally, so buttons
        // still get bound.
        JSONArray jsonArray = mProductFactory.EquipFilterConfig.get(kindId);
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            // A divider goes between consecutive groups only, never above the first group, so two
            // groups produce exactly one divider.
            if (i > 0) {
                conditionContainer.addView(getLayoutInflater().inflate(R.layout.condition_group_divider,
                        conditionContainer, false));
            }
            // getJSONArray and getJSONObject throw JSONException when an element has the wrong
            // shape, which aborts the whole load and reaches the error toast in onCreate.
            JSONArray subJsonArray = jsonArray.getJSONArray(i);
            for (int j = 0; j < subJsonArray.length(); j++) {
                JSONObject jsonObject = subJsonArray.getJSONObject(j);
                Condition condition = createCondition(jsonObject);
                // Entries whose type createCondition does not know come back null and are skipped
                // entirely, adding neither a view nor a separator line.
                if (condition != null) {
                    // The separator test uses the JSON position j, not the number of conditions
                    // already shown, so if the first entry of a group was skipped, the first shown
                    // condition of that group still gets a line above it.
                    if (j > 0) {
                        conditionContainer.addView(getLayoutInflater().inflate(R.layout.condition_line,
                                conditionContainer, false));
                    }
                    // Adding to the list and to the container together keeps list order identical
                    // to on-screen order.
                    conditions.add(condition);
                    conditionContainer.addView(condition.getView());
                }
            }
        }
    }

    private void bindButtons() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                this, thunder, false, 266)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 266);
            return;
        }
        // Both buttons come from activity_equip_list_filter; this runs only after loadConditions
        // succeeded or found no config.
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        Button btnReset = (Button) findViewById(R.id.btn_reset);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            // Each anonymous listener carries its own static thunder, checked by its onClick with
            // a fixed number separate from the outer class guard.
            public static Thunder thunder;

            @Override
            public void onClick(View view) {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{view},
                        new Class[]{View.class}, this, thunder, false, 218)) {
                    ThunderUtil.dropVoid(new Object[]{view},
                            new Class[]{View.class}, this, thunder, false, 218);
                    return;
                }
                // Results are only returned when every condition validates; a failing condition
                // shows its own toast and the screen stays open with the user's input intact.
                if (checkConditions()) {
                    Intent intent = new Intent();
                    // The merged Bundle is both the caller's result and, when passed back in as
                    // "last_filter_args" on a later visit, the source each condition restores its
                    // view from.
                    intent.putExtra("filter_args", buildFilterArgs());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View view) {
                if (thunder != null && ThunderUtil.canDrop(new Object[]{view},
                        new Class[]{View.class}, this, thunder, false, 219)) {
                    ThunderUtil.dropVoid(new Object[]{view},
                            new Class[]{View.class}, this, thunder, false, 219);
                    return;
                }
                // Reset only changes the views; nothing reaches the caller until submit is
                // pressed.
                resetConditions();
            }
        });
    }

    private Bundle buildFilterArgs() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                this, thunder, false, 267)) {
            // When the hook takes over, its returned object is cast to Bundle and used in place of
            // the merged arguments.
            return (Bundle) ThunderUtil.drop(new Object[0], null, this, thunder, false, 267);
        }
        Bundle result = new Bundle();

        // putAll copies every key in list order, so if two conditions used the same key the later
        // one would win. Example: a range with key "price" contributes "price_min" and
        // "price_max", and a single select with key "level" contributes "level".
        for (int i = 0; i < conditions.size(); i++) {
            result.putAll(conditions.get(i).getArgs());
        }

        return result;
    }

    private boolean checkConditions() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                this, thunder, false, 268)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 268);
        }
        // Stops at the first failing condition, so at most one error toast is shown per submit and
        // conditions after it are not checked at all.
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).checkArgs()) {
                return false;
            }
        }

        return true;
    }

    private void resetConditions() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                this, thunder, false, 269)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 269);
            return;
        }
        // Each subclass decides what reset means: empty text for inputs, full range for the
        // slider, position 0 for the spinner.
        for (int i = 0; i < conditions.size(); i++) {
            conditions.get(i).resetArgs();
        }
    }

    private Condition createCondition(JSONObject json) throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{json},
                new Class[]{JSONObject.class}, this, thunder, false, 270)) {
            return (Condition) ThunderUtil.drop(new Object[]{json},
                    new Class[]{JSONObject.class}, this, thunder, false, 270);
        }
        // getString throws JSONException when "type" is missing, which ends loadConditions and
        // shows the config error toast in onCreate.
        String type = json.getString("type");
        if ("range_input".equals(type)) {
            // Each condition receives the raw JSON text as a string and parses it with Gson into
            // its own Config class; all of them share the same lastFilterArgs and pick out their
            // own keys from it.
            return new RangeInputCondition(json.toString(), lastFilterArgs);
        } else if ("range_slider".equals(type)) {
            return new RangeBarCondition(json.toString(), lastFilterArgs);
        } else if ("input_integer".equals(type)) {
            return new InputIntegerCondition(json.toString(), lastFilterArgs);
        } else if ("input_decimal".equals(type)) {
            return new InputDecimalCondition(json.toString(), lastFilterArgs);
        } else if ("single_selection".equals(type)) {
            return new SingleSelectCondition(json.toString(), lastFilterArgs);
        } else if ("input_string".equals(type)) {
            return new InputStringCondition(json.toString(), lastFilterArgs);
        }
        // Any other type string, or a differently cased one, yields null, which loadConditions
        // treats as "skip this entry".
        return null;
    }

    /**
     * Static hook read by the guard at the top of the outer class's methods; while it is null
     * every method simply runs its own body.
     */
    public static Thunder thunder;
    /**
     * Base of all filter controls: a Condition builds its view in its constructor, reports its
     * current values as Bundle entries, validates them and restores its defaults. The private
     * constructor limits subclasses to the classes nested in this activity.
     */
    public abstract class Condition {
        public static Thunder thunder;

        private Condition() {}

        public abstract View getView();
        public abstract Bundle getArgs();
        /**
         * Default validation accepts any state; RangeBarCondition and SingleSelectCondition keep
         * it, since their controls can only hold listed values.
         */
        public boolean checkArgs() {
            return true;
        }
        public abstract void resetArgs();
    }

    /**
     * Two-thumb slider over a fixed list of integer values; config.values holds what gets sent and
     * config.labels the text for each tick, both indexed by thumb position.
     */
    public class RangeBarCondition extends Condition {
        public static Thunder thunder;
        private Bundle args;
        private Config config;
        private View view;
        private TextView titleView;
        private RangeBar rangeBar;
        private TextView leftCursorView;
        private TextView rightCursorView;
        private TextView startTickView;
        private TextView endTickView;

        /**
         * bindView runs last, after every view field is looked up, because it writes to those
         * views and places the thumbs from the saved args.
         */
        public RangeBarCondition(String json, Bundle args) {
            this.args = args;
            config = GsonFactory.getGson().fromJson(json, Config.class);
            view = getLayoutInflater().inflate(R.layout.condition_range_bar, null);
            this.titleView = (TextView) view.findViewById(R.id.txt_title);
            this.rangeBar = (RangeBar) view.findViewById(R.id.rangebar);
            this.leftCursorView = (TextView) view.findViewById(R.id.txt_left_cursor);
            this.rightCursorView = (TextView) view.findViewById(R.id.txt_right_cursor);
            this.startTickView = (TextView) view.findViewById(R.id.txt_start_tick);
            this.endTickView = (TextView) view.findViewById(R.id.txt_end_tick);

            bindView();
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public Bundle getArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 243)) {
                return (Bundle) ThunderUtil.drop(new Object[0], null, this, thunder, false, 243);
            } else {
                Bundle result = new Bundle();
                try {
                    // Thumb positions are indices into config.values, and the Bundle gets the
                    // values at those indices. Example: values [0, 50, 100, 200] with thumbs at 1
                    // and 3 give key_min 50 and key_max 200.
                    result.putInt(config.key + "_min", valueAt(rangeBar.getLeftIndex()));
                    result.putInt(config.key + "_max", valueAt(rangeBar.getRightIndex()));
                } catch (Exception e) {
                    // On any failure the exception is reported and the Bundle emptied, so this
                    // condition adds neither key rather than only one of the pair.
                    CrashHandler.uploadCatchedException(e);
                    e.printStackTrace();
                    result.clear();
                }
                return result;
            }

        }

        @Override
        public void resetArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 244)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 244);
            } else {
                // Resets to the full range: first and last index of config.values.
                rangeBar.setThumbIndices(0, config.values.length - 1);
            }
        }

        private void bindView() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 245)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 245);
            } else {
                titleView.setText(config.label);
                // One tick per value, so the bar's index range matches the index range of
                // config.values.
                rangeBar.setTickCount(config.values.length);
                // The end labels come from the first and last entries of labels and stay fixed,
                // independent of where the thumbs sit.
                startTickView.setText(config.labels[0]);
                endTickView.setText(config.labels[config.labels.length - 1]);
                // The listener keeps both floating cursor labels in step with the thumbs: their
                // text and their horizontal position are recomputed on every index change.
                rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                    public static Thunder thunder;

                    @Override
                    public void onIndexChangeListener(RangeBar rangeBar, int leftIndex, int rightIndex) {
                        if (thunder != null && ThunderUtil.canDrop(new Object[]{rangeBar, leftIndex, rightIndex},
                                new Class[]{RangeBar.class, int.class, int.class}, this, thunder, false, 241)) {
                            ThunderUtil.dropVoid(new Object[]{rangeBar, leftIndex, rightIndex},
                                    new Class[]{RangeBar.class, int.class, int.class},
                                    this, thunder, false, 241);
                        } else {
                            // The right index is clamped to the last value index before it is used
                            // for the label lookup and the placement math.
                            if (rightIndex >= config.values.length) {
                                rightIndex = config.values.length - 1;
                            }
                            leftCursorView.setText(labelAt(leftIndex));
                            rightCursorView.setText(labelAt(rightIndex));
                            // Placement uses the bar's current width and half the width of the
                            // thumb image decoded from the RangeBar library's resources, which is
                            // taken as the inset of the first and last tick from the bar's edges.
                            int width = rangeBar.getWidth();
                            int marginLeft = BitmapFactory.decodeResource(rangeBar.getResources(), com.edmodo.rangebar.R.drawable.seek_thumb_normal).getWidth() / 2;
                            ((FrameLayout.LayoutParams) leftCursorView.getLayoutParams())
                                    .leftMargin = getCursorMargin(width, marginLeft, leftIndex, leftCursorView);
                            ((FrameLayout.LayoutParams) rightCursorView.getLayoutParams())
                                    .leftMargin = getCursorMargin(width, marginLeft, rightIndex, rightCursorView);
                        }
                    }

                    private int getCursorMargin(int width, int marginLeft,
                                                  int index, View cursorView) {
                        if (thunder != null && ThunderUtil.canDrop(new Object[]{width, marginLeft, index, cursorView},
                                new Class[]{int.class, int.class, int.class, View.class}, this,
                                thunder, false, 242)) {
                            return (Integer) ThunderUtil.drop(new Object[]{width, marginLeft, index, cursorView},
                                    new Class[]{int.class, int.class, int.class, View.class}, this,
                                    thunder, false, 242);
                        } else {
                            // Ticks are spaced evenly across the width minus both insets, and the
                            // cursor label is centred on its tick. Example: width 500, inset 20,
                            // six values, index 2 and a 40-pixel label give (460 / 5) * 2 + 20 -
                            // 20 = 184. The division is integer division and happens before the
                            // multiply by index.
                            int result = (width - marginLeft * 2) / (config.values.length - 1) * index +
                                    marginLeft - cursorView.getWidth() / 2;
                            // Clamping keeps the label inside the bar: a label that would overflow
                            // the right edge is pinned flush to it, and one that would start left
                            // of zero is pinned at zero.
                            if (result + cursorView.getWidth() > width) {
                                result = width - cursorView.getWidth();
                            } else if (result < 0) {
                                result = 0;
                            }
                            return result;
                        }
                    }
                });

                // Restored thumbs are looked up from the saved values, not saved indices; a
                // missing key or a value not in config.values falls back to the matching end of
                // the full range.
                int leftIndex = getSavedIndex(config.key + "_min", 0);
                int rightIndex = getSavedIndex(config.key + "_max", config.values.length - 1);
                rangeBar.setThumbIndices(leftIndex, rightIndex);
            }
        }

        private int valueAt(int index) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{index},
                    new Class[]{int.class}, this, thunder, false, 246)) {
                return (Integer) ThunderUtil.drop(new Object[]{index},
                        new Class[]{int.class}, this, thunder, false, 246);
            } else {
                // The index must lie within config.values; an out-of-range index throws, which
                // getArgs catches and turns into an empty Bundle.
                return config.values[index];
            }
        }

        private String labelAt(int index) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{index},
                    new Class[]{int.class}, this, thunder, false, 247)) {
                return (String) ThunderUtil.drop(new Object[]{index},
                        new Class[]{int.class}, this, thunder, false, 247);
            } else {
                // labels is read with the same index as values, so the two arrays need matching
                // lengths for every tick to have a label.
                return config.labels[index];
            }
        }

        private int indexOfValue(int value, int def) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{value, def},
                    new Class[]{int.class, int.class}, this, thunder, false, 248)) {
                return (Integer) ThunderUtil.drop(new Object[]{value, def},
                        new Class[]{int.class, int.class}, this, thunder, false, 248);
            } else {
                // Linear search returning the first match, so with duplicate values the lowest
                // index wins.
                for (int i = 0; i < config.values.length; i++) {
                    if (config.values[i] == value) {
                        return i;
                    }
                }
                return def;
            }
        }

        private int getSavedIndex(String key, int def) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{key, def},
                    new Class[]{String.class, int.class}, this, thunder, false, 249)) {
                return (Integer) ThunderUtil.drop(new Object[]{key, def},
                        new Class[]{String.class, int.class}, this, thunder, false, 249);
            } else {
                // Converts an int saved under key back into a thumb index; a null args, a missing
                // key, or a value not in config.values all give def. Example: values [0, 50, 100]
                // with saved 100 give index 2, while saved 75 gives def.
                if (args != null && args.containsKey(key)) {
                    return indexOfValue(args.getInt(key), def);
                } else {
                    return def;
                }
            }
        }

        /**
         * Filled by Gson from the condition JSON, matching fields by name: key prefixes the Bundle
         * keys, label is the title, and labels and values are parallel arrays with one entry per
         * tick.
         */
        public class Config extends NoProguard {
            public static Thunder thunder;
            private String key;
            private String label;
            private String[] labels;
            private int[] values;

            private Config() {}
        }
    }

    /**
     * Pair of text fields for a lower and an upper bound; either may be left empty, and an empty
     * field contributes no key.
     */
    public class RangeInputCondition extends Condition {
        public static Thunder thunder;
        private Bundle args;
        private Config config;
        private View view;
        private TextView titleView;
        private EditText minInputView;
        private EditText maxInputView;

        public RangeInputCondition(String json, Bundle args) {
            this.args = args;
            config = GsonFactory.getGson().fromJson(json, Config.class);
            view = getLayoutInflater().inflate(R.layout.condition_range_input, null);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            minInputView = (EditText) view.findViewById(R.id.edit_min);
            maxInputView = (EditText) view.findViewById(R.id.edit_max);

            bindView();
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public Bundle getArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 250)) {
                return (Bundle) ThunderUtil.drop(new Object[0], null, this, thunder, false, 250);
            } else {
                Bundle result = new Bundle();
                // Text is stored after scaling by value_multiplier, as an int when is_convert_int
                // is set and as a double otherwise. Example: "12.5" with multiplier 100 becomes
                // int 1250 or double 1250.0.
                String min = minInputView.getText().toString();
                if (min != null && !"".equals(min)) {
                    if (config.is_convert_int) {
                        result.putInt(config.key + "_min", toInternalInt(min));
                    } else {
                        result.putDouble(config.key + "_min", toInternalDouble(min));
                    }
                }
                // The upper bound follows the same rules independently, so a Bundle can carry
                // key_max without key_min.
                String max = maxInputView.getText().toString();
                if (max != null && !"".equals(max)) {
                    if (config.is_convert_int) {
                        result.putInt(config.key + "_max", toInternalInt(max));
                    } else {
                        result.putDouble(config.key + "_max", toInternalDouble(max));
                    }
                }
                return result;
            }

        }

        @Override
        public boolean checkArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 251)) {
                return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 251);
            } else {
                // Both bounds are validated on the typed numbers, before any multiplier; a field
                // that fails isValidInput ends the check at once, and isValidInput has already
                // shown the toast.
                Double min = null;
                Double max = null;
                String minStr = minInputView.getText().toString();
                if (minStr != null && !"".equals(minStr)) {
                    if (isValidInput(minStr)) {
                        min = Double.parseDouble(minStr);
                    } else {
                        return false;
                    }
                }
                String maxStr = maxInputView.getText().toString();
                if (maxStr != null && !"".equals(maxStr)) {
                    if (isValidInput(maxStr)) {
                        max = Double.parseDouble(maxStr);
                    } else {
                        return false;
                    }
                }
                // The order check runs only when both fields are filled, so a single bound passes
                // if it is valid on its own. Example: min "300" with max "200" fails here.
                if (min != null && max != null && min > max) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            config.label + "最小值不能大于最大值");
                    return false;
                }
                return true;
            }
        }

        private boolean isValidInput(String input) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{input},
                    new Class[]{String.class}, this, thunder, false, 252)) {
                return (Boolean) ThunderUtil.drop(new Object[]{input},
                        new Class[]{String.class}, this, thunder, false, 252);
            } else {
                // The decimal-place limit counts characters after the first '.': with digits_num
                // 2, "3.145" has 5 - 1 - 1 = 3 places and is rejected. pointIndex > 0 means text
                // starting with '.' skips this check.
                if (this.config.digits_num != null) {
                    int pointIndex = input.indexOf(".");
                    if (pointIndex > 0 && input.length() - pointIndex - 1 > this.config.digits_num) {
                        ToastUtils.show(EquipListFilterActivity.this,
                                this.config.label + "的小数点位数不能大于" +
                                        String.valueOf(this.config.digits_num));
                        return false;
                    }
                }
                Double number = null;

                // Parsing comes after the digit check, so text with too many decimals gets that
                // message rather than the parse error.
                try {
                    number = Double.parseDouble(input);
                } catch( Exception e) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            "解析错误,请重新输入");
                    return false;
                }
                // Range limits compare against the typed value in display units, before
                // value_multiplier is applied.
                if (this.config.min_value != null && number < this.config.min_value) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            this.config.label + "不能小于" + String.valueOf(this.config.min_value));
                    return false;
                }
                if (this.config.max_value != null && number > this.config.max_value) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            this.config.label + "不能大于" + String.valueOf(this.config.max_value));
                    return false;
                }
                return true;
            }
        }

        @Override
        public void resetArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 253)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 253);
            } else {
                // Clearing both fields makes getArgs send no keys; default_value is not written
                // back, so reset and first display can differ.
                minInputView.setText("");
                maxInputView.setText("");
            }
        }

        private int toInternalInt(String origin) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{origin},
                    new Class[]{String.class}, this, thunder, false, 254)) {
                return (Integer) ThunderUtil.drop(new Object[]{origin},
                        new Class[]{String.class}, this, thunder, false, 254);
            } else {
                // Text is parsed as a double first so decimal input works even when an int is
                // sent. With a multiplier the product goes through BigDecimal built from the
                // double's string form, so "0.29" times 100 gives 29 rather than the
                // binary-rounded 28.999999999999996 before the cast; without one, intValue
                // truncates toward zero, so "12.9" gives 12.
                Double originDouble = Double.parseDouble(origin);
                if (this.config.value_multiplier != null) {
                    return (int) BigDecimal.valueOf(originDouble)
                            .multiply(BigDecimal.valueOf(this.config.value_multiplier)).doubleValue();
                } else {
                    return originDouble.intValue();
                }
            }
        }

        private Double toInternalDouble(String origin) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{origin},
                    new Class[]{String.class}, this, thunder, false, 255)) {
                return (Double) ThunderUtil.drop(new Object[]{origin},
                        new Class[]{String.class}, this, thunder, false, 255);
            } else {
                // Multiplies in plain double arithmetic, without the BigDecimal step used by
                // toInternalInt: "1.5" with multiplier 100 gives 150.0.
                Double result = Double.valueOf(0);
                Double originDouble = Double.parseDouble(origin);
                if (this.config.value_multiplier != null) {
                    result = originDouble * this.config.value_multiplier;
                } else {
                    result = originDouble;
                }
                return result;
            }
        }

        private String formatInt(int internal) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{internal},
                    new Class[]{int.class}, this, thunder, false, 256)) {
                return (String) ThunderUtil.drop(new Object[]{internal},
                        new Class[]{int.class}, this, thunder, false, 256);
            } else {
                // Inverse of toInternalInt for display: the 1.0 factor forces floating division,
                // so 1250 with multiplier 100 shows as "12.5"; without a multiplier the int is
                // shown unchanged.
                if (config.value_multiplier != null) {
                    return String.valueOf(1.0 * internal / config.value_multiplier);
                } else {
                    return String.valueOf(internal);
                }
            }
        }

        private String formatDouble(Double internal) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{internal},
                    new Class[]{Double.class}, this, thunder, false, 257)) {
                return (String) ThunderUtil.drop(new Object[]{internal},
                        new Class[]{Double.class}, this, thunder, false, 257);
            } else {
                // Divides back to display units, so 1250.0 with multiplier 100 shows "12.5";
                // String.valueOf on a double keeps a ".0" for whole numbers.
                if (this.config.value_multiplier != null) {
                    return String.valueOf(internal / this.config.value_multiplier);
                } else {
                    return String.valueOf(internal);
                }
            }
        }

        private String getInitialValue(String argsKey) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{argsKey},
                    new Class[]{String.class}, this, thunder, false, 258)) {
                return (String) ThunderUtil.drop(new Object[]{argsKey},
                        new Class[]{String.class}, this, thunder, false, 258);
            } else {
                // Saved args win over default_value, and the getter must match what getArgs wrote,
                // int or double, as chosen by is_convert_int; with neither saved nor default, the
                // field starts empty. default_value is a Double, so a default of 5 shows as "5.0".
                if (args != null && args.containsKey(argsKey)) {
                    if (this.config.is_convert_int) {
                        return formatInt(args.getInt(argsKey));
                    } else {
                        return formatDouble(args.getDouble(argsKey));
                    }
                } else if (config.default_value != null){
                    return String.valueOf(config.default_value);
                } else {
                    return "";
                }
            }
        }

        private void bindView() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 259)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 259);
            } else {
                // The two fields are filled independently, so a saved key_min with no key_max
                // restores only the lower bound and leaves the upper at its default.
                titleView.setText(config.label);
                minInputView.setText(getInitialValue(config.key + "_min"));
                maxInputView.setText(getInitialValue(config.key + "_max"));
            }
        }

        /**
         * Parsed by Gson from the condition JSON; each nullable field means "no limit" or "no
         * scaling" when absent. min_value and max_value are in typed units, value_multiplier
         * converts typed units to sent units, and digits_num caps decimal places.
         */
        public class Config extends NoProguard {
            public static Thunder thunder;
            private String key;
            private String label;
            private boolean is_convert_int = false;
            private Double min_value;
            private Double max_value;
            private Double default_value;
            private Integer value_multiplier;
            private Integer digits_num;

            private Config() {}
        }
    }

    /**
     * Drop-down choice among labels, sending the matching entry of values under config.key,
     * optionally with a leading empty choice.
     */
    public class SingleSelectCondition extends Condition {
        public static Thunder thunder;
        private Bundle args;
        private Config config;
        private View view;
        private TextView titleView;
        private Spinner spinner;
        private ArrayAdapter<String> adapter;
        private String[] options;

        public SingleSelectCondition(String json, Bundle args) {
            this.args = args;
            config = GsonFactory.getGson().fromJson(json, Config.class);
            // A parsed config with no can_be_empty value is treated as allowing the empty choice,
            // so the placeholder row and the offset of 1 both apply.
            if (config.can_be_empty == null) {
                config.can_be_empty = true;
            }
            view = getLayoutInflater().inflate(R.layout.condition_single_select, null);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            spinner = (Spinner) view.findViewById(R.id.spinner_select);

            bindView();
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public Bundle getArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 261)) {
                return (Bundle) ThunderUtil.drop(new Object[0], null, this, thunder, false, 261);
            } else {
                Bundle result = new Bundle();
                // When can_be_empty, position 0 is the "--未选择--" placeholder, so option N maps
                // to values[N - 1]. Selecting the placeholder sends no key at all, which leaves
                // this condition unset.
                int offset = config.can_be_empty ? 1 : 0;
                if (spinner.getSelectedItemPosition() >= offset) {
                    result.putInt(config.key, config.values[spinner.getSelectedItemPosition() - offset]);
                }
                return result;
            }
        }

        @Override
        public void resetArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 262)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 262);
            } else {
                // Position 0 is the placeholder when can_be_empty holds, so reset sends nothing;
                // otherwise it is the first real option, which is then sent on submit.
                spinner.setSelection(0);
            }
        }

        private void bindView() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 260)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 260);
            } else {
                titleView.setText(config.label);
                // labels and values are parallel arrays; adding the placeholder shifts every label
                // down by one, which getArgs and the restore step undo with the same offset.
                ArrayList<String> optionList = new ArrayList(Arrays.asList(config.labels));
                if (config.can_be_empty) {
                    optionList.add(0, "--未选择--");
                }

                options = optionList.toArray(new String[]{});
                // The adapter is built from the final options array, placeholder included, so
                // spinner positions and option indices line up.
                adapter = new ArrayAdapter<String>(EquipListFilterActivity.this,
                        android.R.layout.simple_spinner_item, options);

                // 设置下拉列表的风格
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // 将adapter 添加到spinner中
                spinner.setAdapter(adapter);

                // With no saved value the spinner keeps its adapter's initial position, which is
                // the placeholder when can_be_empty holds.
                if (args != null && args.containsKey(config.key)) {
                    Integer indexOfOptions = indexOfValue(args.getInt(config.key));
                    if (indexOfOptions != null) {
                        // The offset skips the placeholder row that bindView put at index 0, if
                        // any. A saved value not found in values leaves the spinner on its default
                        // position.
                        spinner.setSelection(indexOfOptions + (config.can_be_empty ? 1 : 0));
                    }
                }
            }
        }

        private Integer indexOfValue(int value) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{value},
                    new Class[]{int.class}, this, thunder, false, 263)) {
                return (Integer) ThunderUtil.drop(new Object[]{value},
                        new Class[]{int.class}, this, thunder, false, 263);
            } else {
                // Returns the first matching index, or null when the value is not listed, which
                // the caller uses to skip restoring.
                for (int i = 0; i < config.values.length; i++) {
                    if (value == config.values[i]) {
                        return i;
                    }
                }
                return null;
            }
        }

        /**
         * Filled by Gson from the condition JSON: values and labels are parallel arrays, key names
         * the single Bundle entry, and can_be_empty adds the placeholder row.
         */
        public class Config extends NoProguard {
            public static Thunder thunder;
            private String key;
            private String label;
            private int[] values;
            private String[] labels;
            private Boolean can_be_empty = true;

            private Config() {}
        }
    }

    /**
     * Single whole-number field; the typed number is scaled by value_multiplier before it is sent
     * as an int.
     */
    public class InputIntegerCondition extends Condition {
        public static Thunder thunder;
        private Bundle args;
        private Config config;
        private View view;
        private TextView titleView;
        private EditText inputView;

        public InputIntegerCondition(String json, Bundle args) {
            this.args = args;
            config = GsonFactory.getGson().fromJson(json, Config.class);
            view = getLayoutInflater().inflate(R.layout.condition_input_integer, null);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            inputView = (EditText) view.findViewById(R.id.edit_text_input);

            bindView();
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public Bundle getArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 230)) {
                return (Bundle) ThunderUtil.drop(new Object[0], null, this, thunder, false, 230);
            } else {
                Bundle result = new Bundle();
                String val = inputView.getText().toString();
                if (val != null && !"".equals(val)) {
                    // Only filled text produces a key. Example: "12" with multiplier 100 is sent
                    // as 1200.
                    result.putInt(config.key, toInternalInt(val));
                }
                return result;
            }
        }

        @Override
        public boolean checkArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 231)) {
                return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 231);
            } else {
                // Empty text is accepted and later sends nothing; Integer.parseInt rejects
                // decimals such as "1.5" and numbers beyond int range, showing the parse toast.
                String val = inputView.getText().toString();
                if (val == null || "".equals(val)) {
                    return true;
                }
                int intVal;
                try {
                    intVal = Integer.parseInt(val);
                } catch (NumberFormatException e) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            "解析错误,请重新输入");
                    return false;
                }
                // Bounds compare the typed number before value_multiplier, in the same units the
                // user sees.
                if (config.min_value != null && intVal < config.min_value) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            config.label + "不能小于" + String.valueOf(config.min_value));
                    return false;
                }
                if (config.max_value != null && intVal > config.max_value) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            config.label + "不能大于" + String.valueOf(config.max_value));
                    return false;
                }
                return true;
            }
        }

        @Override
        public void resetArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 232)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 232);
            } else {
                inputView.setText("");
            }
        }

        private int toInternalInt(String origin) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{origin},
                    new Class[]{String.class}, this, thunder, false, 233)) {
                return (Integer) ThunderUtil.drop(new Object[]{origin},
                        new Class[]{String.class}, this, thunder, false, 233);
            } else {
                // Submit validates before building args, so the text here is already a valid int;
                // the product uses int arithmetic, so a result beyond int range wraps around.
                Integer originInt = Integer.parseInt(origin);
                if (config.value_multiplier != null) {
                    return originInt * config.value_multiplier;
                } else {
                    return originInt;
                }
            }
        }

        private String formatInt(int internal) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{internal},
                    new Class[]{int.class}, this, thunder, false, 234)) {
                return (String) ThunderUtil.drop(new Object[]{internal},
                        new Class[]{int.class}, this, thunder, false, 234);
            } else {
                if (config.value_multiplier != null) {
                    // Integer division drops any remainder: 1250 with multiplier 100 shows "12",
                    // while 1200 written by toInternalInt restores as "12" exactly.
                    return String.valueOf(internal / config.value_multiplier);
                } else {
                    return String.valueOf(internal);
                }
            }
        }

        private String getInitialValue(String argsKey) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{argsKey},
                    new Class[]{String.class}, this, thunder, false, 235)) {
                return (String) ThunderUtil.drop(new Object[]{argsKey},
                        new Class[]{String.class}, this, thunder, false, 235);
            } else {
                // Saved args win over default_value, which is shown as is without dividing by
                // value_multiplier; with neither, the field starts empty.
                if (args != null && args.containsKey(argsKey)) {
                    return formatInt(args.getInt(argsKey));
                } else if (config.default_value != null){
                    return String.valueOf(config.default_value);
                } else {
                    return "";
                }
            }
        }

        private void bindView() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 229)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 229);
            } else {
                titleView.setText(config.label);
                // The saved int is looked up under the bare key, matching what getArgs writes.
                inputView.setText(getInitialValue(config.key));
            }
        }

        /**
         * Parsed by Gson from the condition JSON; min_value and max_value bound the typed number,
         * default_value prefills it, and value_multiplier scales typed to sent units; each is
         * skipped when null.
         */
        public class Config extends NoProguard {
            public static Thunder thunder;
            private String key;
            private String label;
            private Integer min_value;
            private Integer max_value;
            private Integer default_value;
            private Integer value_multiplier;

            private Config() {}
        }
    }

    /**
     * Single decimal field with the same scaling, bounds and decimal-place rules as one side of
     * RangeInputCondition, stored under the bare key.
     */
    public class InputDecimalCondition extends Condition {
        public static Thunder thunder;
        private Bundle args;
        private Config config;
        private View view;
        private TextView titleView;
        private EditText inputView;

        public InputDecimalCondition(String json, Bundle args) {
            this.args = args;
            config = GsonFactory.getGson().fromJson(json, Config.class);
            view = getLayoutInflater().inflate(R.layout.condition_input_decimal, null);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            inputView = (EditText) view.findViewById(R.id.edit_text_input);

            bindView();
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public Bundle getArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 221)) {
                return (Bundle) ThunderUtil.drop(new Object[0], null, this, thunder, false, 221);
            } else {
                Bundle result = new Bundle();
                String val = inputView.getText().toString();
                // Empty text sends nothing; otherwise the scaled value is sent as int or double
                // according to is_convert_int, for example "2.5" with multiplier 10 becomes 25 or
                // 25.0.
                if (val != null && !"".equals(val)) {
                    if (config.is_convert_int) {
                        result.putInt(config.key, toInternalInt(val));
                    } else {
                        result.putDouble(config.key, toInternalDouble(val));
                    }
                }
                return result;
            }
        }

        @Override
        public boolean checkArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 222)) {
                return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 222);
            } else {
                String val = inputView.getText().toString();
                if (val == null || "".equals(val)) {
                    return true;
                }
                // Same rule as in RangeInputCondition: with digits_num 1, "2.35" has 4 - 1 - 1 = 2
                // places and is rejected; text beginning with '.' is not counted.
                if (this.config.digits_num != null) {
                    int pointIndex = val.indexOf(".");
                    if (pointIndex > 0 && val.length() - pointIndex - 1 > this.config.digits_num) {
                        ToastUtils.show(EquipListFilterActivity.this,
                                this.config.label + "的小数点位数不能大于" +
                                        String.valueOf(this.config.digits_num));
                        return false;
                    }
                }
                Double doubleVal;
                try {
                    doubleVal = Double.parseDouble(val);
                } catch (NumberFormatException e) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            "解析错误,请重新输入");
                    return false;
                }
                // Bounds apply to the typed value before any multiplier is applied.
                if (config.min_value != null && doubleVal < config.min_value) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            config.label + "不能小于" + String.valueOf(config.min_value));
                    return false;
                }
                if (config.max_value != null && doubleVal > config.max_value) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            config.label + "不能大于" + String.valueOf(config.max_value));
                    return false;
                }
                return true;
            }
        }

        @Override
        public void resetArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 223)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 223);
            } else {
                // Clears the field so getArgs sends no key; default_value is not restored.
                inputView.setText("");
            }
        }

        private int toInternalInt(String origin) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{origin},
                    new Class[]{String.class}, this, thunder, false, 224)) {
                return (Integer) ThunderUtil.drop(new Object[]{origin},
                        new Class[]{String.class}, this, thunder, false, 224);
            } else {
                // Same conversion as RangeInputCondition.toInternalInt: BigDecimal for the scaled
                // product, truncation by the cast.
                Double originDouble = Double.parseDouble(origin);
                if (this.config.value_multiplier != null) {
                    return (int) BigDecimal.valueOf(originDouble)
                            .multiply(BigDecimal.valueOf(this.config.value_multiplier)).doubleValue();
                } else {
                    return originDouble.intValue();
                }
            }
        }

        private Double toInternalDouble(String origin) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{origin},
                    new Class[]{String.class}, this, thunder, false, 225)) {
                return (Double) ThunderUtil.drop(new Object[]{origin},
                        new Class[]{String.class}, this, thunder, false, 225);
            } else {
                // Plain double multiply, so "2.5" with multiplier 10 gives 25.0.
                Double result = Double.valueOf(0);
                Double originDouble = Double.parseDouble(origin);
                if (this.config.value_multiplier != null) {
                    result = originDouble * this.config.value_multiplier;
                } else {
                    result = originDouble;
                }
                return result;
            }
        }

        private String formatInt(int internal) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{internal},
                    new Class[]{int.class}, this, thunder, false, 226)) {
                return (String) ThunderUtil.drop(new Object[]{internal},
                        new Class[]{int.class}, this, thunder, false, 226);
            } else {
                // Floating division for display, so 25 with multiplier 10 shows "2.5".
                if (config.value_multiplier != null) {
                    return String.valueOf(1.0 * internal / config.value_multiplier);
                } else {
                    return String.valueOf(internal);
                }
            }
        }

        private String formatDouble(Double internal) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{internal},
                    new Class[]{Double.class}, this, thunder, false, 227)) {
                return (String) ThunderUtil.drop(new Object[]{internal},
                        new Class[]{Double.class}, this, thunder, false, 227);
            } else {
                // Divides the stored double back to typed units, for example 25.0 with multiplier
                // 10 shows "2.5".
                if (this.config.value_multiplier != null) {
                    return String.valueOf(internal / this.config.value_multiplier);
                } else {
                    return String.valueOf(internal);
                }
            }
        }

        private String getInitialValue(String argsKey) {
            if (thunder != null && ThunderUtil.canDrop(new Object[]{argsKey},
                    new Class[]{String.class}, this, thunder, false, 228)) {
                return (String) ThunderUtil.drop(new Object[]{argsKey},
                        new Class[]{String.class}, this, thunder, false, 228);
            } else {
                // The getter must match how getArgs stored the value, int or double, as chosen by
                // is_convert_int; default_value is shown without scaling.
                if (args != null && args.containsKey(argsKey)) {
                    if (this.config.is_convert_int) {
                        return formatInt(args.getInt(argsKey));
                    } else {
                        return formatDouble(args.getDouble(argsKey));
                    }
                } else if (config.default_value != null){
                    return String.valueOf(config.default_value);
                } else {
                    return "";
                }
            }
        }

        private void bindView() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 220)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 220);
            } else {
                titleView.setText(config.label);
                inputView.setText(getInitialValue(config.key));
            }
        }

        /**
         * Parsed by Gson from the condition JSON; same fields as RangeInputCondition's config,
         * applied to a single value.
         */
        public class Config extends NoProguard {
            public static Thunder thunder;
            private String key;
            private String label;
            private boolean is_convert_int = false;
            private Double min_value;
            private Double max_value;
            private Double default_value;
            private Integer value_multiplier;
            private Integer digits_num;

            private Config() {}
        }
    }

    /**
     * Free-text field sent as a String under config.key, with optional length limits.
     */
    public class InputStringCondition extends Condition {
        public static Thunder thunder;
        private Bundle args;
        private Config config;
        private View view;
        private TextView titleView;
        private EditText inputView;

        public InputStringCondition(String json, Bundle args) {
            this.args = args;
            config = GsonFactory.getGson().fromJson(json, Config.class);
            view = getLayoutInflater().inflate(R.layout.condition_input_string, null);
            titleView = (TextView) view.findViewById(R.id.txt_title);
            inputView = (EditText) view.findViewById(R.id.edit_text_input);

            bindView();
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public Bundle getArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 238)) {
                return (Bundle) ThunderUtil.drop(new Object[0], null, this, thunder, false, 238);
            } else {
                Bundle result = new Bundle();
                String val = inputView.getText().toString();
                // Unlike the numeric conditions, the key is always written, so an empty field
                // sends an empty string instead of omitting the key.
                result.putString(config.key, val);
                return result;
            }
        }

        @Override
        public boolean checkArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 239)) {
                return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 239);
            } else {
                String val = inputView.getText().toString();
                // Empty text passes before the length checks, so min_length does not force the
                // user to type anything.
                if (val == null || "".equals(val)) {
                    return true;
                }
                // Length is counted in UTF-16 code units, so each common Chinese character counts
                // as one.
                if (config.min_length != null && val.length() < config.min_length) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            config.label + "的长度不能小于" + String.valueOf(config.min_length));
                    return false;
                }
                if (config.max_length != null && val.length() > config.max_length) {
                    ToastUtils.show(EquipListFilterActivity.this,
                            config.label + "的长度不能大于" + String.valueOf(config.max_length));
                    return false;
                }
                return true;
            }
        }

        @Override
        public void resetArgs() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 240)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 240);
            } else {
                inputView.setText("");
            }
        }

        private String getInitialText() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 237)) {
                return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 237);
            } else {
                // Saved args win over default_value, and with neither the field starts empty;
                // because getArgs always writes the key, a previous empty submit restores an empty
                // field even when a default exists.
                if (args != null && args.containsKey(config.key)) {
                    return args.getString(config.key);
                } else if (config.default_value != null){
                    return config.default_value;
                } else {
                    return "";
                }
            }
        }

        private void bindView() {
            if (thunder != null && ThunderUtil.canDrop(new Object[0], null,
                    this, thunder, false, 236)) {
                ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 236);
            } else {
                titleView.setText(config.label);
                inputView.setText(getInitialText());
            }
        }

        /**
         * Parsed by Gson from the condition JSON; default_value prefills the field, and min_length
         * and max_length bound non-empty input when they are set.
         */
        public class Config extends NoProguard {
            public static Thunder thunder;
            private String key;
            private String label;
            private String default_value;
            private Integer min_length;
            private Integer max_length;

            private Config() {}
        }
    }
}
