/*
 * Shows a titled Spinner whose entries come from a parallel labels/values pair in the condition
 * JSON, which the constructor parses directly into its own Config. When can_be_empty is set (the
 * default when the JSON omits it), a placeholder label is placed at position 0, and every real
 * entry moves up one position. initView turns an initial Bundle value back into a spinner
 * position, and getArgs turns the selected position back into a value under the config key.
 */
package com.netease.cbg.condition;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.netease.cbgbase.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleSelectCondition extends BaseConfigCondition {
    private TextView mTxtTitle;
    private Spinner mSpinner;
    private Config mConfig;
    private String[] wrapLabels;
    private ArrayAdapter<String> mAdapter;
    private Bundle mInitArgs;

    public SingleSelectCondition(ConditionFactory factory, Context context, JSONObject conditionJson, Bundle initArgs) {
        super(factory, context, conditionJson);
        this.mInitArgs = initArgs;
        // The whole condition JSON is parsed here into this class's Config, and the null check
        // keeps a JSON null from leaving can_be_empty unset.
        mConfig = JsonUtil.parse(conditionJson.toString(), Config.class);
        if (mConfig.can_be_empty == null) {
            mConfig.can_be_empty = true;
        }
    }

    @Override
    protected BaseConfig createConfig(String configString) {
        return null;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.con_condition_single_select, null);
        this.mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
        mSpinner = (Spinner) view.findViewById(R.id.spinner_select);
        initView();
        return view;
    }

    private void initView() {
        mTxtTitle.setText(mConfig.label);
        // labels[j] is shown for values[j]; a copy is made so the placeholder can be inserted
        // without touching the config array.
        List<String> labels = new ArrayList<>(Arrays.asList(mConfig.labels));
        if (mConfig.can_be_empty) {
            labels.add(0, "--未选择--");
        }
        wrapLabels = labels.toArray(new String[]{});
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, wrapLabels);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        if (mInitArgs != null && mInitArgs.containsKey(mConfig.key)) {
            int i = mInitArgs.getInt(mConfig.key);
            // The stored arg is a value, not a position. It is mapped back to its index, and the
            // index is shifted by one when the placeholder is shown.
            Integer index = getIndexByValue(i);
            if (index != null) {
                mSpinner.setSelection(mConfig.can_be_empty ? index + 1 : index);
            }
        }
    }

    @Override
    public List<String> getValueDescList() {
        return null;
    }

    @Override
    public String getValueDesc() {
        return null;
    }

    @Override
    public JSONObject getArgs() {
        JSONObject ret = new JSONObject();
        // When the placeholder is shown, it is at position 0, so nothing is written for it.
        int offset = mConfig.can_be_empty ? 1 : 0;
        // For example, with the placeholder shown and values [5, 7], position 2 writes 7 and
        // position 0 writes nothing.
        if (mSpinner.getSelectedItemPosition() >= offset) {
            try {
                ret.put(mConfig.key, mConfig.values[mSpinner.getSelectedItemPosition() - offset]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void resetArgs() {
        // Position 0 is the placeholder when it is shown, and otherwise the first real entry.
        mSpinner.setSelection(0);
    }

    @Override
    public void setArgs(JSONObject args) {

    }

    private Integer getIndexByValue(int i) {
        // Returns the first index whose value matches, or null, in which case initView leaves the
        // spinner's selection unchanged.
        for (int j = 0; j < mConfig.values.length; j++) {
            if (i == mConfig.values[j]) {
                return j;
            }
        }
        return null;
    }

    class Config extends BaseConfig {
        private String label;
        private String key;
        private String[] labels;
        private int[] values;
        private Boolean can_be_empty = true;

        private Config() {}
    }
}
