/*
 * Fills rows from a list of string maps through CommonAdapter, then adjusts each row. On the last
 * row it swaps which of two bottom lines is visible. It also recolours the row's name, description
 * and price text when the equip the row describes is found in the recently browsed records. For
 * that check, the row's map is wrapped in a JSONObject and parsed as an Equip for
 * LatestBrowseManager.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.models.Equip;
import com.netease.cbg.widget.CommonAdapter;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

@Deprecated
public class OldEquipListAdapter extends CommonAdapter {

    private Context context;
    private List<Map<String, String>> items;

    public OldEquipListAdapter(Context context, List<? extends Map<String, ?>> items,
                               int resource, String[] from, int[] to) {
        super(context, items, resource, from, to);
        this.context = context;
        // The list is kept as string-to-string maps without a check, and getView reads entries by
        // the same positions the parent binds.
        this.items = (List<Map<String, String>>) (List) items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 加最后一行横线。。。
        View view = super.getView(position, convertView, parent);

        // Example: with 5 items only position 4 shows bottom_line2, and every other row shows
        // bottom_line1; setting both lines on each call also resets recycled rows.
        if (position == items.size() - 1) {
            view.findViewById(R.id.bottom_line1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.bottom_line2).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.bottom_line1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_line2).setVisibility(View.INVISIBLE);
        }

        // 组装【已浏览】设置
        Map<String, String> msg = items.get(position);
        LatestBrowseManager mgr = LatestBrowseManager.getInstance();
        boolean result = mgr.checkBrowsed(Equip.parse(new JSONObject(msg)));
        setBrowseStyle(view, result);

        return view;
    }

    public void setBrowseStyle(View view, boolean flag) {
        TextView equip_name = (TextView) view.findViewById(R.id.equip_name);
        TextView equip_level = (TextView) view.findViewById(R.id.uni_desc);
        TextView equip_price = (TextView) view.findViewById(R.id.equip_price);

        // Browsed rows use the grey4, grey3 and alpha theme colours, and other rows use grey7,
        // grey5 and the plain theme colour, so both branches set all three views.
        if (flag) {
            equip_name.setTextColor(context.getResources().getColor(R.color.pre_grey4));
            equip_level.setTextColor(context.getResources().getColor(R.color.pre_grey3));
            equip_price.setTextColor(context.getResources().getColor(R.color.pre_theme_color_alpha1));
        } else {
            equip_name.setTextColor(context.getResources().getColor(R.color.pre_grey7));
            equip_level.setTextColor(context.getResources().getColor(R.color.pre_grey5));
            equip_price.setTextColor(context.getResources().getColor(R.color.pre_theme_color));
        }
    }

}
