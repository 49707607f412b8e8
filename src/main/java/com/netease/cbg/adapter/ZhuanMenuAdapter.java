/*
 * Supplies the string rows of a menu tied to the given Spinner. The row at the Spinner's current
 * selection gets a visible mark, and the first and last rows get rounded backgrounds. The Spinner
 * is read on every bind, so the mark follows its selection.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsListAdapter;

public class ZhuanMenuAdapter extends AbsListAdapter<String> {
    public static Thunder thunder;
    private Spinner spinner;

    public ZhuanMenuAdapter(Context context, Spinner spinner) {
        super(context);
        this.spinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] paramTypes = {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{position, convertView, parent}, paramTypes, this, thunder, false, 899)) {
                return (View) ThunderUtil.drop(new Object[]{position, convertView, parent}, paramTypes, this, thunder,
                        false, 899);
            }
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_zhuan_menu, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.txt_name);
        textView.setText(getItem(position));
        View selected = convertView.findViewById(R.id.ic_selected);
        // INVISIBLE keeps the mark's space, so text stays aligned across rows.
        selected.setVisibility(spinner.getSelectedItemPosition() == position ? View.VISIBLE : View.INVISIBLE);
        // With 3 items, row 0 gets the head-round background, row 1 the plain one and row 2 the
        // bottom-round one. With one item, row 0 is also the last, but it takes the head
        // background because that test comes first. The background is set on every bind, so a
        // recycled view drops its old one.
        if (position == 0) {
            convertView.setBackgroundResource(R.drawable.item_selector_head_round);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.item_selector_bottom_round);
        } else {
            convertView.setBackgroundResource(R.drawable.item_selector);
        }
        return convertView;
    }
}
