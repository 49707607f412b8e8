/*
 * Shows one decimal number field and keeps its text in mEditString, which outlives the view and is
 * what getArgs, checkArgs and the descriptions read. While the user types, the field is capped at
 * the configured maximum and extra decimal places are cut off. getArgs sends the number,
 * optionally scaled by value_multiply and rounded to an int, and setArgs divides a received value
 * by the same factor to get back the text shown. checkArgs reports the first rule broken with a
 * toast.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InputDecimalCondition extends BaseCondition {
    private Config mConfig;

    private String mEditString;
    private EditText mEditTextInput;
    private TextView mTxtLabel;
    private TextView mTxtInputLabel;

    public InputDecimalCondition(ConditionFactory conditionFactory, Context context, JSONObject mData) {
        super(conditionFactory, context, mData);
        // The config is parsed from the whole condition data, not from a nested config string.
        mConfig = JsonUtil.parse(mData.toString(), Config.class);
    }

    @Override
    public String getLabel() {
        return mConfig.label;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_input, null);
        mTxtLabel = (TextView) view.findViewById(R.id.txt_label);
        view.findViewById(R.id.txt_sub_label).setVisibility(View.GONE);
        mEditTextInput = (EditText) view.findViewById(R.id.edit_text_input);
        // Asks for a numeric keyboard that allows a decimal point.
        mEditTextInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        mTxtInputLabel = (TextView) view.findViewById(R.id.txt_input_label);
        mTxtLabel.setText(mConfig.label);

        if (!TextUtils.isEmpty(mConfig.range_label)) {
            mTxtInputLabel.setText(mConfig.range_label);
        }
        // The default text is set before the watcher is added, so it doesn't notify a value
        // change.
        mEditTextInput.setText(getDefaultText(mConfig.key));
        mEditTextInput.setHint(mConfig.hint);
        mEditTextInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String maxValue = mEditTextInput.getText().toString().trim();
                    // A value over a positive max is replaced by the max's integer part: with max
                    // 100, typing "150" gives "100". The setText call runs this watcher again, and
                    // that nested run stores the new text and notifies, so this run returns.
                    if (mConfig.max != null && mConfig.max > 0 && !TextUtils.isEmpty(maxValue)
                            && Double.parseDouble(maxValue) > mConfig.max) {
                        mEditTextInput.setText(String.valueOf(mConfig.max.intValue()));
                        mEditTextInput.setSelection(mEditTextInput.getText().length());
                        return;
                    }
                    if (mConfig.digits_num != null) {
                        int dotIndex = maxValue.indexOf(".");
                        // With digits_num 2, "3.14159" has its dot at 1 and 5 digits after it, so
                        // it becomes "3.14". A leading dot (index 0) is left alone.
                        if (dotIndex > 0 && maxValue.length() - dotIndex - 1 > mConfig.digits_num) {
                            mEditTextInput.setText(maxValue.substring(0, dotIndex + mConfig.digits_num + 1));
                            mEditTextInput.setSelection(mEditTextInput.getText().length());
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mEditString = s.toString();
                notifyValueChanged();
            }
        });
        // Text kept from an earlier view is restored through the watcher; otherwise the default
        // text becomes the starting value.
        if (!TextUtils.isEmpty(mEditString)) {
            mEditTextInput.setText(mEditString);
        } else {
            mEditString = mEditTextInput.getText().toString();
        }
        return view;
    }

    @Override
    public JSONObject getArgs() {
        JSONObject data = new JSONObject();
        try {
            // Empty text gives an empty object. A parse failure is caught and also leaves the key
            // out.
            if (!TextUtils.isEmpty(mEditString)) {
                if (mConfig.is_convert_int) {
                    data.put(mConfig.key, getIntValue(mEditString));
                } else {
                    data.put(mConfig.key, getDoubleValue(mEditString));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    @Override
    public List<String> getArgKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(mConfig.key);
        return keys;
    }

    @Override
    public boolean checkArgs() {
        boolean result = true;
        // Empty input always passes. Otherwise the checks run in order: decimal places, then
        // parsing, then min, then max, and only the first failure shows a toast.
        if (!TextUtils.isEmpty(mEditString)) {
            // 小数位数不能超过配置的位数
            if (mConfig.digits_num != null) {
                int dotIndex = mEditString.indexOf(".");
                if (dotIndex > 0 && mEditString.length() - dotIndex - 1 > mConfig.digits_num) {
                    showToast("小数点位数不能大于" + String.valueOf(mConfig.digits_num));
                    result = false;
                    return result;
                }
            }

            Double tempInt;
            try {
                tempInt = Double.parseDouble(mEditString);
            } catch (NumberFormatException ex) {
                showToast("解析错误,请重新输入");
                return false;
            }
            if (mConfig.min != null && tempInt < mConfig.min) {
                showToast("不能小于" + String.valueOf(mConfig.min));
                result = false;
            } else if (mConfig.max != null && tempInt > mConfig.max) {
                showToast("不能大于" + String.valueOf(mConfig.max));
                result = false;
            }
        }
        return result;
    }

    @Override
    public void resetArgs() {
        // Clearing the field also runs the watcher, which stores the empty text and notifies.
        mEditString = "";
        if (checkViewCreated()) {
            mEditTextInput.setText("");
        }
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args != null && args.has(mConfig.key)) {
            if (mConfig.is_convert_int) {
                // The received value is divided back by the multiplier for display: 125 with
                // value_multiply 100 gives "1.25", and without a multiplier it gives "125".
                mEditString = getTextByArgValue(args.optInt(mConfig.key));
            } else {
                mEditString = getTextByArgValue(Double.valueOf(args.optDouble(mConfig.key)));
            }
            if (checkViewCreated()) {
                mEditTextInput.setText(mEditString);
            }
        }
    }

    private int getIntValue(String editString) {
        Double tmpInt = Double.parseDouble(editString);
        // The input is multiplied, then the result is rounded to the nearest whole number. "1.25" with a
        // multiplier of 100 gives 125. Without a multiplier, "1.9" is truncated to 1.
        return mConfig.value_multiply != null ? (int) Math.round(tmpInt * mConfig.value_multiply) : tmpInt.intValue();
    }

    /**
     * Like getIntValue, but not rounded: "1.5" with value_multiply 100 gives 150.0.
     */
    private Double getDoubleValue(String editString) {
        Double tmpInt = Double.valueOf(0);
        tmpInt = Double.parseDouble(editString);
        return mConfig.value_multiply != null ? tmpInt * mConfig.value_multiply : tmpInt;
    }

    private String getTextByArgValue(int argValue) {
        return mConfig.value_multiply != null ? String.valueOf(Double.valueOf(1.0 * argValue / mConfig.value_multiply))
                : String.valueOf(argValue);
    }

    private String getTextByArgValue(Double argValue) {
        return mConfig.value_multiply != null ? String
                .valueOf(Double.valueOf(1.0 * argValue / mConfig.value_multiply)) : String.valueOf(argValue);
    }

    private String getDefaultText(String key) {
        // The key argument is not used; the default comes only from the config, and no default
        // gives an empty field.
        return mConfig.default_value != null ? String.valueOf(mConfig.default_value) : "";
    }

    @Override
    public List<String> getValueDescList() {
        List<String> values = null;
        if (!TextUtils.isEmpty(mEditString)) {
            values = new ArrayList<>();
            // Label, range label and text are joined with no spaces, e.g. "Level", "≥" and "50"
            // give "Level≥50"; empty input gives null.
            values.add(String.format("%s%s%s", mConfig.label, mConfig.range_label, mEditString));
        }
        return values;
    }

    @Override
    public String getValueDesc() {
        return !TextUtils.isEmpty(mEditString) ? String.format("%s%s%s", mConfig.label, mConfig.range_label, mEditString) : null;
    }

    public static class Config extends BaseConfig {
        private String key;
        private String hint;
        /**
         * Upper bound, enforced while typing when positive and checked in checkArgs.
         */
        private Double max;
        private Double min;
        /**
         * Factor between the number shown and the number sent; null means no scaling.
         */
        private Integer value_multiply;
        /**
         * When true, the value is sent as a rounded or truncated int instead of a double.
         */
        private boolean is_convert_int = false;
        private Double default_value;
        /**
         * Text shown between the label and the value, by default "≥".
         */
        private String range_label = "≥";
        private Integer digits_num; // 小数点位数

        protected Config() {
        }
    }
}
