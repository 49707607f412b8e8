/*
 * Shows a numeric text field as a filter condition and turns its text into one integer argument
 * under the configured key. The constructor parses the JSON config, onCreateView builds and seeds
 * the field, and a text watcher keeps mEditString in step with the field and signals each change.
 * mEditString is the shared state: getArgs, checkArgs and getValueDesc read it, while setArgs and
 * resetArgs write it and also update the field once the view exists. Values are multiplied by
 * value_multiply on the way out and divided by it on the way in.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbgbase.common.SimpleTextWatcher;
import com.netease.cbgbase.utils.DimenUtil;
import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputIntegerCondition extends BaseCondition {
    private Config mConfig;
    private EditText mEditTextInput;
    private TextView mTxtLabel;
    private TextView mTvSubLabel;
    /**
     * Holds the text last typed or set. setArgs may fill it before any view exists, and
     * onCreateView then pushes it into the field.
     */
    private String mEditString;
    private TextView mTxtInputLabel;
    /**
     * Initial filter values keyed by argument key. They are read with getInt, so they are held in
     * argument units, already multiplied.
     */
    private Bundle mInitArgs;

    public InputIntegerCondition(ConditionFactory factory, Context context, JSONObject arg, Bundle initArgs) {
        super(factory, context, arg);
        mInitArgs = initArgs;
        mConfig = JsonUtil.parse(arg.toString(), Config.class);
    }

    @Override
    public String getLabel() {
        return mConfig.label;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view;
        // A view type of 2 selects the new layout and any other value the older one. Both layouts
        // must provide the same view ids.
        if (mViewType == 2) {
            //新版布局
            view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_input_new, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_input, parent, false);
        }
        mTxtLabel = (TextView) view.findViewById(R.id.txt_label);
        mTvSubLabel = (TextView) view.findViewById(R.id.txt_sub_label);
        mEditTextInput = (EditText) view.findViewById(R.id.edit_text_input);
        // Number input restricts the keyboard to digits, so parsing in checkArgs mostly fails only
        // when the text is too large for an int.
        mEditTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mTxtInputLabel = (TextView) view.findViewById(R.id.txt_input_label);

        mTxtLabel.setText(mConfig.label);
        // An empty range_label leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mConfig.range_label)) {
            mTxtInputLabel.setText(mConfig.range_label);
        }
        if (TextUtils.isEmpty(mConfig.sub_label)) {
            mTvSubLabel.setVisibility(View.GONE);
        } else {
            mTvSubLabel.setText(mConfig.sub_label);
            mTvSubLabel.setVisibility(View.VISIBLE);
        }
        // label_width is in dp; zero or less keeps the layout's width.
        if (mConfig.label_width > 0) {
            mTxtLabel.setWidth(DimenUtil.getDpSize(mContext, mConfig.label_width));
        }
        // The initial text is set before the watcher is attached, so it does not call
        // notifyValueChanged; mEditString is filled from it below when nothing was kept.
        mEditTextInput.setText(getDefaultText(mConfig.key));
        mEditTextInput.setHint(mConfig.hint);
        mEditTextInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Input above a positive max is replaced by max, e.g. max 99 and typing 150
                    // gives "99". That setText re-enters this watcher, which stores "99" and
                    // notifies, so this pass returns without doing either. Any exception in the
                    // check is printed and the text is stored as typed.
                    if (mConfig.max > 0
                            && !TextUtils.isEmpty(mEditTextInput.getText())
                            && Double.parseDouble(mEditTextInput.getText().toString()) > mConfig.max) {
                        mEditTextInput.setText(String.valueOf(mConfig.max));
                        mEditTextInput.setSelection(mEditTextInput.getText().length());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mEditString = s.toString();
                notifyValueChanged();
            }
        });
        // A kept value wins over the default. Setting it fires the watcher, which notifies
        // listeners; the default path stores the text without any notification.
        if (!TextUtils.isEmpty(mEditString)) {
            mEditTextInput.setText(mEditString);
        } else {
            mEditString = mEditTextInput.getText().toString();
        }
        return view;
    }

    @Override
    public JSONObject getArgs() {
        JSONObject args = new JSONObject();
        // Empty text adds no key and yields an empty object; otherwise "5" with value_multiply 100
        // is sent as 500.
        if (!TextUtils.isEmpty(mEditString)) {
            try {
                args.put(mConfig.key, getArgValue(mEditString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return args;
    }

    @Override
    public List<String> getArgKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(mConfig.key);
        return keys;
    }

    @Override
    public boolean checkArgs() {
        boolean ok = true;
        // Empty input always passes. Otherwise at most one message is shown, with min checked
        // before max.
        if (!TextUtils.isEmpty(mEditString)) {
            int text = 0;
            try {
                // Text beyond the int range, such as 3000000000, fails here and is reported as out
                // of range.
                text = Integer.parseInt(mEditString);
            } catch (NumberFormatException e) {
                showToast("超出范围");
                return false;
            }
            if (mConfig.min != null && text < mConfig.min) {
                ok = false;
                showToast("不能小于" + String.valueOf(mConfig.min));
            } else if (mConfig.max != null && text > mConfig.max) {
                ok = false;
                showToast("不能大于" + String.valueOf(mConfig.max));
            }

        }
        return ok;
    }

    @Override
    public void resetArgs() {
        mEditString = "";
        if (checkViewCreated()) {
            // This setText fires the watcher, which stores the empty text again and notifies
            // listeners.
            mEditTextInput.setText("");
        }
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args != null && args.has(mConfig.key)) {
            // optInt gives 0 for a value that is not a number. The value is divided back into
            // display units, e.g. 550 with multiply 100 gives "5" because integer division drops
            // the remainder.
            mEditString = getTextByArgValue(args.optInt(mConfig.key));
            if (checkViewCreated()) {
                mEditTextInput.setText(mEditString);
            }
        }
    }

    @Override
    public String getValueDesc() {
        // Joins label, bracketed sub label, range symbol and text, e.g. label "Level", no sub
        // label, "≥" and "5" give "Level≥5". Empty text gives null.
        return TextUtils.isEmpty(mEditString) ? null
                : String.format("%s%s%s%s", mConfig.label,
                TextUtils.isEmpty(mConfig.sub_label) ? "" : "(" + mConfig.sub_label + ")",
                mConfig.range_label, mEditString);
    }

    /**
     * Scales display text into argument units by value_multiply; without a factor the number
     * passes unchanged.
     */
    private int getArgValue(String userInput) {
        int value = Integer.parseInt(userInput);
        if (mConfig.value_multiply != null) {
            value = value * mConfig.value_multiply;
        }
        return value;
    }

    private String getTextByArgValue(int value) {
        if (mConfig.value_multiply != null) {
            return String.valueOf(value / mConfig.value_multiply);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Init args are in argument units and so are divided back, whereas default_value is shown as
     * given, without division.
     */
    private String getDefaultText(String key) {
        String text;
        if (mInitArgs != null && mInitArgs.containsKey(key)) {//首先取筛选条件
            text = getTextByArgValue(mInitArgs.getInt(key));
        } else {
            if (mConfig.default_value != null) {//其次取配置
                text = String.valueOf(mConfig.default_value);
            } else {//最后给空
                text = "";
            }
        }
        return text;
    }

    public static class Config extends BaseConfig {
        private String key;
        private Integer max;
        private Integer min;
        private Integer default_value;
        private String hint;
        private boolean auto_fix;
        private boolean wrap_content;
        private int label_width;
        /**
         * Factor between the shown number and the argument value; null means the two are equal.
         */
        private Integer value_multiply;
        /**
         * Shown next to the field and used as the symbol in getValueDesc when the config gives
         * none.
         */
        private String range_label = "≥";
        private String sub_label;
    }
}
