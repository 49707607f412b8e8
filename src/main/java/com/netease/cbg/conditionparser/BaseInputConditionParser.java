/*
 * Reads text-input settings for a condition from its extra configs (regex, hint, input type, min
 * and max value, maximum length) and turns them into an input type, a length filter and a regex
 * check for subclasses. When the static thunder is set and ThunderUtil.canDrop agrees, a guarded
 * method returns ThunderUtil.drop's result instead of running its body.
 */
package com.netease.cbg.conditionparser;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;

import java.util.regex.Pattern;

public class BaseInputConditionParser extends ConditionParser {
    /**
     * Returned by getInputType for any input_type other than number, including an empty one.
     */
    public static final int INPUT_TYPE_UNKNOWN = -99999999;
    public static Thunder thunder;
    protected String regex;
    protected String hint;
    protected String inputType; // number
    protected int inputLength = 7;
    /**
     * 限制的最小值，默认值为0
     */
    private int minValue;
    /**
     * 限制的最大值，默认值为300000
     */
    private int maxValue;

    public BaseInputConditionParser(Condition condition) {
        super(condition);
        // Without extra configs the constructor stops here: the string settings stay null and
        // inputLength keeps its initial 7.
        if (condition.getExtraConfigs() == null) {
            return;
        }
        regex = condition.getExtraConfigs().optString("regex");
        hint = condition.getExtraConfigs().optString("hint");
        inputType = condition.getExtraConfigs().optString("input_type");
        minValue = condition.getExtraConfigs().optInt("min_value", 0);
        maxValue = condition.getExtraConfigs().optInt("max_value", 300000);
        inputLength = condition.getExtraConfigs().optInt("input_length", 7);
    }

    public int getInputType() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1231)) {
            return (int) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1231);
        }
        if (TextUtils.isEmpty(inputType)) {
            return INPUT_TYPE_UNKNOWN;
        }
        return "number".equals(inputType) ? InputType.TYPE_CLASS_NUMBER : INPUT_TYPE_UNKNOWN;
    }

    public InputFilter[] getInputFilters() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1232)) {
            return (InputFilter[]) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1232);
        }
        // A single LengthFilter, so the text is capped at inputLength characters.
        return new InputFilter[]{new InputFilter.LengthFilter(inputLength)};
    }

    protected boolean checkInputValid(String text) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{text}, paramTypes, this, thunder, false, 1233)) {
                return (boolean) ThunderUtil.drop(new Object[]{text}, paramTypes, this, thunder, false, 1233);
            }
        }
        // Empty text or no regex counts as valid; otherwise the whole text must match, so \d+
        // accepts 123 but not 12a, and a regex that fails to compile makes every non-empty input
        // invalid.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(regex)) {
            try {
                Pattern pattern = Pattern.compile(regex);
                return pattern.matcher(text).matches();
            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }
}
