/*
 * Shows one string per grid cell and marks the cell selected when its row index is in the list
 * given to setSelections, which must be called before the first bind because getView reads that
 * list without a null check.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsListAdapter;

import java.util.List;

public class SelectInputAdapter extends AbsListAdapter<String> {
    public static Thunder thunder;
    private List<Integer> selections;

    public SelectInputAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] paramTypes = {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{position, convertView, parent}, paramTypes, this, thunder, false, 881)) {
                return (View) ThunderUtil.drop(new Object[]{position, convertView, parent}, paramTypes, this, thunder,
                        false, 881);
            }
        }
        // No holder is kept, so the text view is looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_select_input, parent, false);
        }
        TextView tvType = (TextView) convertView.findViewById(R.id.btn_type);
        tvType.setText(getItem(position));
        // Both branches set the state, so a recycled cell never keeps its old selection; for
        // example, selections [0, 2] select only rows 0 and 2.
        if (selections.contains(position)) {
            tvType.setSelected(true);
        } else {
            tvType.setSelected(false);
        }
        return convertView;
    }

    public void setSelections(List<Integer> positions) {
        this.selections = positions;
    }
}
