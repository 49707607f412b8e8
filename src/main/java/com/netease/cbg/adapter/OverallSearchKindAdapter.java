/*
 * Shows each OverAllSearchKind as a row with its name and a circular icon. getView inflates
 * list_item_overall_search only when no view is recycled and keeps the holder on the view. It
 * loads the icon from the URL that the current product's config gives for the kind id. It defers
 * to ThunderUtil.drop when the static thunder hook is set and canDrop accepts the call.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.OverAllSearchKind;
import com.netease.cbg.viewholder.OverallSearchKindHolder;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.net.ImageHelper;

public class OverallSearchKindAdapter extends AbsListAdapter<OverAllSearchKind> {
    public static Thunder thunder;

    public OverallSearchKindAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position), convertView, parent}, cs, this, thunder, false, 872)) {
                return (View) ThunderUtil.drop(new Object[]{new Integer(position), convertView, parent}, cs, this, thunder, false, 872);
            }
        }
        OverallSearchKindHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_overall_search, parent, false);
            holder = new OverallSearchKindHolder(view);
            // The holder is stored with the layout id as its tag key, and the recycled branch
            // reads it back with the same key.
            view.setTag(R.layout.list_item_overall_search, holder);
        } else {
            holder = (OverallSearchKindHolder) view.getTag(R.layout.list_item_overall_search);
        }
        OverAllSearchKind searchKind = getItem(position);
        holder.name.setText(searchKind.name);
        ImageHelper.getInstance().displayCircle(holder.icon, productFactory.Config.getKindIconUrl(searchKind.kindId));
        return view;
    }

    /**
     * Captured once when the adapter is built, so icon URLs follow the product that was current at
     * that moment.
     */
    private ProductFactory productFactory = ProductFactory.getCurrent();
}
