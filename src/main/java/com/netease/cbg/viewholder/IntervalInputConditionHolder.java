/*
 * Holds the name label and the low and high inputs of a range search condition row, such as a
 * minimum and maximum bound.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class IntervalInputConditionHolder extends AbsViewHolder {
    public TextView name;
    public EditText etLow;
    public EditText etHigh;

    public IntervalInputConditionHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.txt_name);
        etLow = (EditText) itemView.findViewById(R.id.et_low);
        etHigh = (EditText) itemView.findViewById(R.id.et_high);
    }
}
