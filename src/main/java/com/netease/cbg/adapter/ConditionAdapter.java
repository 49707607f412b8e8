/*
 * Shows a list of Condition items, each drawing its own row through its parser, and replaces
 * hidden conditions with an empty placeholder View. View types are the ordinals of
 * ConditionViewType. getItemViewType maps hidden items to EMPTY and all others to their parser's
 * type, and getViewTypeCount returns the number of constants. Each method defers to the static
 * thunder hook when ThunderUtil.canDrop accepts its arguments.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.conditionparser.ConditionViewType;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbgbase.adapter.AbsListAdapter;

public class ConditionAdapter extends AbsListAdapter<Condition> {
    public static Thunder thunder;

    public ConditionAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 852)) {
                return ((Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 852)).intValue();
            }
        }
        // ListView needs every value returned by getItemViewType to fall in 0 to count-1.
        // Returning values().length covers every ordinal; e.g. five constants allow types 0 to 4.
        return ConditionViewType.values().length;
    }

    private View createEmptyView() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 853)) {
                return (View) ThunderUtil.drop(new Object[0], null, this, thunder, false, 853);
            }
        }
        return new View(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(position), convertView, parent}, argTypes, this, thunder, false, 851)) {
                return (View) ThunderUtil.drop(new Object[]{Integer.valueOf(position), convertView, parent}, argTypes, this, thunder, false, 851);
            }
        }
        Condition condition = getItem(position);
        // A hidden condition reuses convertView when one is passed in. ListView only passes back
        // views of the same type, here EMPTY, so the recycled view is an earlier placeholder.
        // Visible conditions leave inflation and recycling to their parser.
        return condition.isHide()
                ? (convertView != null ? convertView : createEmptyView())
                : condition.getParser().getConditionView(mContext, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(position)}, argTypes, this, thunder, false, 854)) {
                return ((Integer) ThunderUtil.drop(new Object[]{Integer.valueOf(position)}, argTypes, this, thunder, false, 854)).intValue();
            }
        }
        // This must give the same answer as getView for the same item, hidden meaning EMPTY, so
        // that views are recycled into matching rows.
        return getItem(position).isHide() ? ConditionViewType.EMPTY.ordinal() :
                getItem(position).getParser().getViewType().ordinal();
    }
}
