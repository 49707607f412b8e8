/*
 * Supplies the rows of a search auto-complete list, one EquipSearchKey name per row. setDatas
 * replaces the data and notifies at once, and getView inflates list_item_search_auto_complete only
 * when no view is recycled. Both defer to ThunderUtil.drop when the static thunder hook is set and
 * canDrop accepts the call.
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
import com.netease.cbg.models.EquipSearchKey;
import com.netease.cbgbase.adapter.AbsListAdapter;

import java.util.List;

public class SearchAutoCompleteAdapter extends AbsListAdapter<EquipSearchKey> {
    public static Thunder thunder;

    public SearchAutoCompleteAdapter(Context context) {
        super(context);
    }

    @Override
    public void setDatas(List<EquipSearchKey> datas) {
        if (thunder != null) {
            Class[] cs = {List.class};
            if (ThunderUtil.canDrop(new Object[]{datas}, cs, this, thunder, false, 877)) {
                ThunderUtil.dropVoid(new Object[]{datas}, cs, this, thunder, false, 877);
                return;
            }
        }
        super.setDatas(datas);
        // Notifies right after the data is replaced so the list redraws with the new suggestions.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position), convertView, parent}, cs, this, thunder, false, 878)) {
                return (View) ThunderUtil.drop(new Object[]{new Integer(position), convertView, parent}, cs, this, thunder, false, 878);
            }
        }
        View view = convertView;
        if (view == null) {
            // No holder is kept, so the text view is looked up again on every bind.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_auto_complete, parent, false);
        }

        EquipSearchKey searchKey = getItem(position);
        ((TextView) view.findViewById(R.id.txt_text)).setText(searchKey.name);

        return view;
    }

}
