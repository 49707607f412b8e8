/*
 * Text-input condition parser. It binds a list row containing an edit field and mirrors every edit
 * into the Condition. When building the query, it can scale numeric values and check them against
 * a range, both read from the condition's extra configs. getConditionView attaches the shared
 * textWatcher, which keeps mCondition's value current. checkValid and setQueryParam later read
 * that value back.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.CbgApp;
import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.viewholder.InputConditionHolder;
import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.utils.ToastUtils;

import java.util.Map;

public class InputConditionParser extends BaseInputConditionParser {
    public static Thunder thunder;

    /**
     * maxValue and minValue2 bound numeric input in checkValid; they take their values from
     * max_value and min_value.
     */
    private int maxValue;
    private String unit;
    private int minValue2;
    /**
     * The initial 1 survives only when the condition has no extra configs. Otherwise an absent
     * unit_length reads as 0, which turns off scaling in setQueryParam.
     */
    private int unitLength = 1;
    /**
     * There is one watcher per parser. getConditionView stores it in the input's tag so a recycled
     * row can detach it later.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        public static Thunder thunder;

        @Override
        public void afterTextChanged(Editable s) {
            if (thunder != null) {
                Class[] cs = {Editable.class};
                if (ThunderUtil.canDrop(new Object[]{s}, cs, this, thunder, false, 1258)) {
                    ThunderUtil.dropVoid(new Object[]{s}, cs, this, thunder, false, 1258);
                    return;
                }
            }
            // Every keystroke overwrites the condition's value with the field's full text.
            mCondition.setValue(s.toString());
        }
    };

    public InputConditionParser(Condition condition) {
        super(condition);
        // Config values are read once here, so later changes to the extra configs do not reach
        // this parser.
        if (condition.getExtraConfigs() != null) {
            unit = condition.getExtraConfigs().optString("unit");
            maxValue = condition.getExtraConfigs().optInt("max_value", Integer.MAX_VALUE);
            minValue2 = condition.getExtraConfigs().optInt("min_value", 0);
            unitLength = condition.getExtraConfigs().optInt("unit_length", 0);
        }
    }

    @Override
    public View getConditionView(Context context, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {Context.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{context, convertView, parent}, cs, this, thunder, false, 1259)) {
                return (View) ThunderUtil.drop(new Object[]{context, convertView, parent}, cs, this, thunder, false,
                        1259);
            }
        }
        InputConditionHolder holder;
        // A fresh row keeps its holder in a tag keyed by the layout id. A reused row must first
        // remove the previous watcher; otherwise the setText below would write this condition's
        // text into whichever condition last used the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_condition_input, parent, false);
            holder = new InputConditionHolder(convertView);
            convertView.setTag(R.layout.list_item_condition_input, holder);
        } else {
            holder = (InputConditionHolder) convertView.getTag(R.layout.list_item_condition_input);
            holder.input.removeTextChangedListener((TextWatcher) holder.input.getTag());
        }
        int inputType = getInputType();
        // -99999999 means the input type is left unchanged
        if (inputType != -99999999) {
            holder.input.setInputType(inputType);
        }
        holder.input.setFilters(getInputFilters());
        // The text is set while no watcher is attached, so populating the field does not trigger a
        // write back into the condition.
        holder.input.setText(mCondition.getValue());
        holder.name.setText(mCondition.name);
        holder.input.addTextChangedListener(textWatcher);
        holder.input.setTag(textWatcher);
        holder.input.setHint(hint);
        if (!TextUtils.isEmpty(unit)) {
            holder.unit.setText(unit);
        }
        holder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public static Thunder thunder;

            @Override
            public void onFocusChange(View view, boolean b) {
                if (thunder != null) {
                    Class[] cs = {View.class, boolean.class};
                    if (ThunderUtil.canDrop(new Object[]{view, Boolean.valueOf(b)}, cs, this, thunder, false, 1257)) {
                        ThunderUtil.dropVoid(new Object[]{view, Boolean.valueOf(b)}, cs, this, thunder, false, 1257);
                        return;
                    }
                }
                // Forwards the focus change to the view as a window-focus change.
                view.dispatchWindowFocusChanged(b);
            }
        });
        return convertView;
    }

    @Override
    public void setQueryParam(Map<String, String> param) {
        if (thunder != null) {
            Class[] cs = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{param}, cs, this, thunder, false, 1260)) {
                ThunderUtil.dropVoid(new Object[]{param}, cs, this, thunder, false, 1260);
                return;
            }
        }
        // Scaling applies only when the input type equals TYPE_CLASS_NUMBER exactly and the value
        // is non-empty. For value "5" and unit_length 10000, the keyword maps to "50000". Casting
        // to long before multiplying keeps results such as 300000 × 10000 from overflowing int.
        if (getInputType() == InputType.TYPE_CLASS_NUMBER && !TextUtils.isEmpty(mCondition.getValue())) {
            if (unitLength <= 0)
                super.setQueryParam(param);
            else {
                try {
                    int v = Integer.parseInt(mCondition.getValue());
                    param.put(mCondition.getKeyword(), (long) v * unitLength + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.setQueryParam(param);
        }
    }

    @Override
    public boolean checkValid() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1261)) {
            return (Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1261);
        }
        // The range check runs first. For min 0, max 100 and value "150", a toast names the bounds
        // and false is returned. A value that fails to parse skips this check and is judged only
        // by checkInputValid.
        if (getInputType() == InputType.TYPE_CLASS_NUMBER && !TextUtils.isEmpty(mCondition.getValue())) {
            try {
                int v = Integer.parseInt(mCondition.getValue());
                if (v < minValue2 || v > maxValue) {
                    ToastUtils.show(CbgApp.getContext(),
                            String.format("%s范围必须在%s与%s之间", mCondition.name, minValue2, maxValue));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // checkInputValid has the final say on the raw text, including empty values that skipped
        // the range check.
        if (checkInputValid(mCondition.getValue())) {
            return true;
        }
        ToastUtils.show(CbgApp.getContext(), mCondition.name + "输入格式错误，请重新输入");
        return false;
    }

    /**
     * Reads the condition's value directly; it reflects whatever the watcher last wrote.
     */
    public String getValue() {
        return thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1262)
                ? (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1262) : mCondition.getValue();
    }

    /**
     * Updates only the condition. A bound edit field shows the new text only after
     * getConditionView runs again.
     */
    public void setValue(String value) {
        if (thunder != null) {
            Class[] cs = {String.class};
            if (ThunderUtil.canDrop(new Object[]{value}, cs, this, thunder, false, 1263)) {
                ThunderUtil.dropVoid(new Object[]{value}, cs, this, thunder, false, 1263);
                return;
            }
        }
        mCondition.setValue(value);
    }

    @Override
    public ConditionViewType getViewType() {
        return ConditionViewType.INPUT;
    }
}
