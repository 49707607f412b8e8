/*
 * Renders a condition as a plain row that shows only its name, with no value text. getViewType
 * reports TEXT_ONLY so the list can tell this row kind apart, and getConditionView reuses a
 * recycled row's holder or inflates a new row.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.viewholder.ConditionHolder;

public class TextOnlyConditionParser extends ConditionParser {
    public static Thunder thunder;

    public TextOnlyConditionParser(Condition condition) {
        super(condition);
    }

    @Override
    public ConditionViewType getViewType() {
        return ConditionViewType.TEXT_ONLY;
    }

    @Override
    public View getConditionView(Context context, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {Context.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{context, convertView, parent}, cs, this, thunder, false, 1353)) {
                return (View) ThunderUtil.drop(new Object[]{context, convertView, parent}, cs, this, thunder, false, 1353);
            }
        }
        ConditionHolder holder;
        // The holder is stored with the layout id as tag key, so a recycled view must have been
        // built by this method, or the lookup returns null or the cast fails.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_condition_text_only, null);
            holder = new ConditionHolder(convertView);
            convertView.setTag(R.layout.list_item_condition_text_only, holder);
        } else {
            holder = (ConditionHolder) convertView.getTag(R.layout.list_item_condition_text_only);
        }
        holder.name.setText(mCondition.name);
        return convertView;
    }
}
