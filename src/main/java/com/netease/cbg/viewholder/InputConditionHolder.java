/*
 * Holds the name label, text input and unit label of a single-value search condition row.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class InputConditionHolder extends AbsViewHolder {
    public EditText input;
    public TextView name;
    public TextView unit;

    public InputConditionHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.txt_name);
        input = (EditText) itemView.findViewById(R.id.et_input);
        unit = (TextView) itemView.findViewById(R.id.tv_unit);
    }
}
