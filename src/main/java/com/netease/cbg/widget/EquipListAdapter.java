/*
 * List adapter for equipment rows that extends CommonAdapter's binding. It shows one of two bottom
 * divider views depending on whether the row is last. Text colours change when LatestBrowseManager
 * reports the item as browsed. Each row's map is turned into a JSONObject and parsed into an Equip
 * for that check.
 */
package com.netease.cbg.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.models.Equip;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class EquipListAdapter extends CommonAdapter{
    private Context context;
    /**
     * The same list passed to the superclass, cast to string-valued maps. It is used for the
     * last-row test and the per-row browse lookup.
     */
    private List<Map<String,String>> items;

    public EquipListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.items = (List<Map<String,String>>)data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // With 5 items only position 4 shows bottom_line2. Both branches set both views because
        // recycled rows keep their previous visibility.
        if(position == items.size() - 1){
            view.findViewById(R.id.bottom_line1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.bottom_line2).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.bottom_line1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_line2).setVisibility(View.INVISIBLE);
        }
        // The browse state is looked up again on every bind, so it follows changes made while the
        // list is shown.
        setBrowseStyle(view, LatestBrowseManager.getInstance().checkBrowsed(Equip.parse(new JSONObject(items.get(position)))));
        return view;
    }

    /**
     * Sets all three text colours in both branches so a recycled row never keeps the previous
     * item's style. Browsed rows use pre_grey4, pre_grey3 and the alpha theme colour; other rows
     * use pre_grey7, pre_grey5 and the theme colour.
     */
    public void setBrowseStyle(View view, boolean isBrowsed){
        TextView equipName = (TextView)view.findViewById(R.id.equip_name);
        TextView uniDesc = (TextView)view.findViewById(R.id.uni_desc);
        TextView equipPrice = (TextView)view.findViewById(R.id.equip_price);
        if(isBrowsed){
            equipName.setTextColor(context.getResources().getColor(R.color.pre_grey4));
            uniDesc.setTextColor(context.getResources().getColor(R.color.pre_grey3));
            equipPrice.setTextColor(context.getResources().getColor(R.color.pre_theme_color_alpha1));
        }else {
            equipName.setTextColor(context.getResources().getColor(R.color.pre_grey7));
            uniDesc.setTextColor(context.getResources().getColor(R.color.pre_grey5));
            equipPrice.setTextColor(context.getResources().getColor(R.color.pre_theme_color));
        }
    }
}
