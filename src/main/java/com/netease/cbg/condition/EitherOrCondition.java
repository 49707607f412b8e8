/*
 * Shows a label and a tappable value that flips between the first two configured options, and
 * reports the current option's value under the configured key. The current choice is held in
 * mLabel and mValue. onCreateView makes the first option both the current choice and the reset
 * default, switchOption and setArgs change it, and getArgs, getValueDesc and resetArgs read or
 * restore it. Until the view exists, the choice is the built-in "and" default.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击后在前两个选项之间切换的条件
 */
public class EitherOrCondition extends BaseConfigCondition<EitherOrCondition.Config> {

    private TextView tvLabel;
    private TextView tvOption;
    private String mLabel;
    private String mValue;
    /**
     * These are non-final instance fields because onCreateView replaces them with the first
     * option, so once the view exists resetArgs returns to that option.
     */
    private String DEFAULT_LABEL = "全都满足";
    private String DEFAULT_VALUE = "and";

    public EitherOrCondition(ConditionFactory factory, Context context, JSONObject jsonObject) {
        super(factory, context, jsonObject);
        mLabel = DEFAULT_LABEL;
        mValue = DEFAULT_VALUE;
    }

    @Override
    protected Config createConfig(String config) {
        return JsonUtil.parse(config, Config.class);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_either_or, null);
        tvLabel = (TextView) view.findViewById(R.id.tv_label);
        tvOption = (TextView) view.findViewById(R.id.tv_option);
        // A colon is appended to the label; an empty label leaves the layout's own text.
        if (!TextUtils.isEmpty(mConfig.label)) {
            tvLabel.setText(mConfig.label + ":");
        }

        if (mConfig.options != null && mConfig.options.size() > 0) {
            Option defaultOption = mConfig.options.get(0);
            tvOption.setText(defaultOption.label);
            mLabel = defaultOption.label;
            mValue = defaultOption.value;
            DEFAULT_LABEL = defaultOption.label;
            DEFAULT_VALUE = defaultOption.value;
        }

        tvOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchOption();
            }
        });
        return view;
    }

    private void switchOption() {
        // Needs at least two options; with fewer, taps do nothing and no change is reported.
        if (mConfig.options != null && mConfig.options.size() > 1) {
            Option option1 = mConfig.options.get(0);
            Option option2 = mConfig.options.get(1);
            // Only the second option's value leads back to the first. Any other current value,
            // including a third option set through setArgs or the built-in default, moves to the
            // second.
            if (mValue.equals(option2.value)) {
                tvOption.setText(option1.label);
                mValue = option1.value;
                mLabel = option1.label;
            } else {
                tvOption.setText(option2.label);
                mValue = option2.value;
                mLabel = option2.label;
            }
            notifyValueChanged();
        }
    }


    @Override
    public JSONObject getArgs() {
        // Always returns an object holding the key, even for the default value, unlike
        // DuplicateSingleSelectCondition, which returns null when nothing is picked.
        JSONObject args = new JSONObject();
        try {
            args.put(mConfig.key, mValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return args;
    }

    @Override
    public List<String> getArgKeys() {
        List<String> keyList = new ArrayList<>();
        keyList.add(this.mConfig.key);
        return keyList;
    }

    @Override
    public void resetArgs() {
        mLabel = DEFAULT_LABEL;
        mValue = DEFAULT_VALUE;
        // The text changes only once the view exists; the state fields are reset either way, so
        // getArgs reflects the reset.
        if (checkViewCreated()) {
            tvOption.setText(DEFAULT_LABEL);
        }
        notifyValueChanged();
    }

    @Override
    public void setArgs(JSONObject args) {
        if (args != null) {
            if (args.has(mConfig.key)) {
                String value = args.optString(mConfig.key);
                if (mConfig.options != null) {
                    // Matching is by value with no break, so if several options share the value
                    // the last one wins; an unknown value leaves the current choice untouched.
                    for (Option option : mConfig.options) {
                        if (value.equals(option.value)) {
                            if (checkViewCreated()) {
                                tvOption.setText(option.label);
                            }
                            mValue = option.value;
                            mLabel = option.label;
                        }
                    }
                }
            }
            // Listeners are notified for any non-null args, even when the key is absent.
            notifyValueChanged();
        }
    }

    @Override
    public String getValueDesc() {
        return mLabel;
    }

    /**
     * Holds the key and option list parsed from the config JSON; only the first two options can be
     * reached by tapping.
     */
    public static class Config extends BaseConfig {
        private String key;
        private List<Option> options;

        protected Config() {
        }
    }

    public static class Option {
        private String label;
        private String value;

        protected Option() {
        }
    }
}
