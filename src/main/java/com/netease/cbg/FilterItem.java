package com.netease.cbg;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One "label ≥ [value]" row of a FilterDialog, bound to the search param {@code key}. The value is
 * a whole number, or a decimal number when the row is made with decimal set. An empty input removes
 * the param.
 */
public class FilterItem {
    protected Activity activity;
    protected String label;
    protected String key;
    private boolean decimal;
    private int inputType;
    private EditText input;

    public FilterItem(Activity activity, String label, String key) {
        this(activity, label, key, false);
    }

    public FilterItem(Activity activity, String label, String key, boolean decimal) {
        this.activity = activity;
        this.label = label;
        this.key = key;
        this.decimal = decimal;
        this.inputType = decimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    View createView(Bundle params) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setTextSize(15);
        row.addView(labelView);
        input = new EditText(activity);
        input.setInputType(inputType);
        input.setSingleLine();
        input.setText(toInputText(params.get(key)));
        row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    /**
     * Writes the typed value into params; false when it is not a number.
     */
    boolean saveValue(Bundle params) {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            params.remove(key);
            return true;
        }
        try {
            params.putString(key, toParamValue(text));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Text for the row that opened the dialog, e.g. "伤害 ≧ 30"; empty when no value is set.
     */
    String getSummary(Bundle params) {
        Object value = params.get(key);
        if (value == null) {
            return "";
        }
        return label + " " + toInputText(value);
    }

    protected String toParamValue(String text) {
        if (decimal) {
            return String.valueOf(Double.parseDouble(text));
        }
        return String.valueOf(Integer.parseInt(text));
    }

    protected String toInputText(Object paramValue) {
        return paramValue == null ? "" : String.valueOf(paramValue);
    }
}
