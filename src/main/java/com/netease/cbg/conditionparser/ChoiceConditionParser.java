/*
 * A checkbox-style condition: checked mirrors whether the condition's value is "1", and the row
 * shows the name beside a selectable icon. A click flips the state, writes "1" or an empty value
 * back to the condition and refreshes the activity, and the query gets keyword=1 only while
 * checked. When thunder is set and ThunderUtil.canDrop agrees, a guarded method takes its result
 * from ThunderUtil instead.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;

import java.util.Map;

public class ChoiceConditionParser extends ConditionParser {
    public static Thunder thunder;
    /**
     * Starts false and is synced from the condition only in reloadCondition, so that must run
     * before the row is drawn for a preset value.
     */
    private boolean checked;

    public ChoiceConditionParser(Condition condition) {
        super(condition);
    }

    @Override
    public void reloadCondition() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1234)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1234);
            return;
        }
        super.reloadCondition();
        checked = "1".equals(mCondition.getValue());
    }

    @Override
    public ConditionViewType getViewType() {
        return ConditionViewType.CHOICE;
    }

    @Override
    public View getConditionView(Context context, View view, ViewGroup vg) {
        if (thunder != null) {
            Class[] paramTypes = {Context.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{context, view, vg}, paramTypes, this, thunder, false, 1235)) {
                return (View) ThunderUtil.drop(new Object[]{context, view, vg}, paramTypes, this, thunder, false, 1235);
            }
        }
        // A reused view must come from the choice layout, since iv_choice and txt_name are looked
        // up on it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_condition_choice, vg, false);
        }
        ImageView iconChoice = (ImageView) view.findViewById(R.id.iv_choice);
        iconChoice.setSelected(checked);
        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        txtName.setText(mCondition.name);
        return view;
    }

    @Override
    public void onClick(IConditionActivity activity) {
        if (thunder != null) {
            Class[] paramTypes = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, paramTypes, this, thunder, false, 1236)) {
                ThunderUtil.dropVoid(new Object[]{activity}, paramTypes, this, thunder, false, 1236);
                return;
            }
        }
        super.onClick(activity);
        checked = !checked;
        // An unchecked choice stores the same empty value that ConditionParser.reset writes, so
        // both read back as unchecked in reloadCondition.
        mCondition.setValue(checked ? "1" : "");
        activity.refresh();
    }

    @Override
    public void setQueryParam(Map<String, String> params) {
        if (thunder != null) {
            Class[] paramTypes = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, paramTypes, this, thunder, false, 1237)) {
                ThunderUtil.dropVoid(new Object[]{params}, paramTypes, this, thunder, false, 1237);
                return;
            }
        }
        // Nothing is added when unchecked, so the parameter is absent rather than sent as 0.
        if (checked) {
            params.put(mCondition.getKeyword(), "1");
        }
    }
}
