/*
 * Lists one text input for each entry of a ListInputConditionParser, labels it with the entry plus
 * the parser's suffix, and reports each edit back to the parser by position. The constructor loads
 * the entries from parser.getValues, while each field's text comes from parser.getValue, so both
 * must follow the same order. Rows are recycled, so each EditText keeps its current TextWatcher in
 * its tag, letting getView detach it before rebinding. getView and the watcher each defer to their
 * own static thunder hook when ThunderUtil.canDrop accepts their arguments.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.conditionparser.ListInputConditionParser;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.viewholder.InputConditionHolder;
import com.netease.cbgbase.adapter.AbsListAdapter;

public class ListInputConditionAdapter extends AbsListAdapter<String> {
    public static Thunder thunder;
    private ListInputConditionParser parser;

    public ListInputConditionAdapter(Context context, ListInputConditionParser parser) {
        super(context);
        this.parser = parser;
        setDatas(parser.getValues());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(position), convertView, parent}, argTypes, this, thunder, false, 860)) {
                return (View) ThunderUtil.drop(new Object[]{Integer.valueOf(position), convertView, parent}, argTypes, this, thunder, false, 860);
            }
        }
        InputConditionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_condition_input, parent, false);
            holder = new InputConditionHolder(convertView);
            convertView.setTag(R.layout.list_item_condition_input, holder);
        } else {
            holder = (InputConditionHolder) convertView.getTag(R.layout.list_item_condition_input);
            // The old watcher is removed before setText runs below. Otherwise setText would fire
            // it and write this row's text into the parser under the previous row's position.
            holder.input.removeTextChangedListener((TextWatcher) holder.input.getTag());
        }
        // The text is set while no watcher is attached, so filling the field does not echo back
        // into the parser as an edit.
        holder.input.setText(parser.getValue(position));
        holder.input.setFilters(parser.getInputFilters());
        holder.name.setText(getItem(position) + parser.getSuffix());
        TextWatcher watcher = new TextWatcher() {
            public static Thunder thunder;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{Editable.class};
                    if (ThunderUtil.canDrop(new Object[]{s}, argTypes, this, thunder, false, 859)) {
                        ThunderUtil.dropVoid(new Object[]{s}, argTypes, this, thunder, false, 859);
                        return;
                    }
                }
                // The position comes from getView's final parameter, which is why every bind
                // creates a new watcher instead of reusing one.
                parser.onTextChange(position, s.toString());
            }
        };
        int inputType = parser.getInputType();
        // The input type is applied only when getInputType returns something other than the
        // sentinel -99999999.
        if (inputType != -99999999) {
            holder.input.setInputType(inputType);
        }
        holder.input.addTextChangedListener(watcher);
        // Kept in the tag so the next rebind of this view can find this watcher and remove it.
        holder.input.setTag(watcher);
        return convertView;
    }
}
