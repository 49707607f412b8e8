/*
 * Holds the name label and text input of a list-style condition row. Both fields are private and
 * looked up once in the constructor.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class ListInputConditionHolder extends AbsViewHolder {
    private TextView txtName;
    private EditText input;

    public ListInputConditionHolder(View itemView) {
        super(itemView);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
        input = (EditText) itemView.findViewById(R.id.et_input);
    }
}
