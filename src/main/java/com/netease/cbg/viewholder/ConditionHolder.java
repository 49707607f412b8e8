/*
 * Holds the name and value text views of one condition row; they are found once in the constructor
 * and exposed as public fields for callers to fill.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class ConditionHolder extends AbsViewHolder {
    public TextView name;
    public TextView value;

    public ConditionHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.txt_name);
        value = (TextView) view.findViewById(R.id.txt_value);
    }
}
