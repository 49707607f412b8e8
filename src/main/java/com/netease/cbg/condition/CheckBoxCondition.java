/*
 * A single on/off filter. Selection lives in isSelected, so setArgs and resetArgs work before the
 * view exists, and onCreateView applies it when the view is inflated. Args carry check_value under
 * key only while selected.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.graphics.Typeface;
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

public class CheckBoxCondition extends BaseCondition {
    private View mViewCheckbox;
    private Config mConfig;
    private TextView mTxtLabel;

    private boolean isSelected = false;

    public CheckBoxCondition(ConditionFactory factory, Context context, JSONObject jsonConfig) {
        super(factory, context, jsonConfig);
        this.mConfig = JsonUtil.parse(jsonConfig.toString(), Config.class);
    }

    @Override
    public String getLabel() {
        return mConfig.label;
    }

    @Override
    public View onCreateView(ViewGroup position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_checkbox, null);
        mViewCheckbox = view.findViewById(R.id.view_checkbox);
        mTxtLabel = (TextView) view.findViewById(R.id.txt_label);

        if (mConfig.show_on_top_level) {
            mTxtLabel.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // Restores a selection set before the view was inflated.
        if (isSelected) {
            mViewCheckbox.setSelected(true);
        }
        mViewCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected flag is toggled first and then copied into isSelected, which
                // getArgs reads.
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                isSelected = v.isSelected();
                notifyValueChanged();
            }
        });

        mTxtLabel.setText(mConfig.label);
        return view;
    }

    @Override
    public JSONObject getArgs() {
        // An unselected box yields an empty object rather than null.
        JSONObject args = new JSONObject();
        if (isSelected) {
            try {
                args.put(mConfig.key, mConfig.check_value);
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
    public void resetArgs() {
        isSelected = false;
        if (checkViewCreated()) {
            mViewCheckbox.setSelected(false);
        }
        notifyValueChanged();
    }

    @Override
    public void setArgs(JSONObject itemValue) {
        if (itemValue != null) {
            // Selected only when the value's string form equals check_value, e.g. check_value "1"
            // and item value 1 give "1", which is selected; an absent key clears the selection,
            // and null input leaves state unchanged without notifying.
            this.isSelected = itemValue.has(mConfig.key) && TextUtils.equals(mConfig.check_value, itemValue.optString(mConfig.key));
            if (checkViewCreated()) {
                mViewCheckbox.setSelected(isSelected);
            }
            notifyValueChanged();
        }
    }

    @Override
    public List<String> getValueDescList() {
        List<String> labels;
        // Returns null, not an empty list, when unselected, as getValueDesc does.
        if (!isSelected) {
            labels = null;
        } else {
            labels = new ArrayList<>();
            labels.add(mConfig.label);
        }
        return labels;
    }

    @Override
    public String getValueDesc() {
        return !isSelected ? null : mConfig.label;
    }

    /**
     * Filled by JsonUtil from the same-named JSON keys; show_on_top_level makes the label bold.
     */
    static class Config {
        private String label;
        private String key;
        private String check_value;
        private boolean show_on_top_level;

        private Config() {}
    }
}
