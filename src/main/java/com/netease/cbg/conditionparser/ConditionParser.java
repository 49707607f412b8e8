/*
 * Base parser for one search condition: it keeps the Condition, supplies no-op hooks for clicks,
 * activity results, related changes and apply, and by default sends the condition's value as a
 * single keyword=value parameter and shows it in a name and text list row. Subclasses override the
 * hooks they need. When thunder is set and ThunderUtil.canDrop agrees, a guarded method returns
 * what ThunderUtil.drop yields instead.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.viewholder.ConditionHolder;

import java.util.Map;
import java.util.UUID;

public class ConditionParser {
    public static Thunder thunder;
    /**
     * The random UUID suffix makes this key differ on every process start and keeps it from
     * clashing with a real keyword, so it must not be stored across runs.
     */
    public static final String KEY_NOT_LIMIT = "KEY_NOT_LIMIT_" + UUID.randomUUID().toString();
    public static final String VALUE_NOT_LIMIT = "不限";
    protected Condition mCondition;

    public ConditionParser(Condition mCondition) {
        this.mCondition = mCondition;
    }

    public void reloadCondition() {

    }

    public Condition getCondition() {
        return mCondition;
    }

    public ConditionViewType getViewType() {
        return ConditionViewType.DEFAULT;
    }

    public void onClick(IConditionActivity activity) {
    }

    public String getShowText() {
        return "";
    }

    public void apply() {

    }

    public void setQueryParam(Map<String, String> apiParams) {
        if (thunder != null) {
            Class[] paramTypes = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{apiParams}, paramTypes, this, thunder, false, 1246)) {
                ThunderUtil.dropVoid(new Object[]{apiParams}, paramTypes, this, thunder, false, 1246);
                return;
            }
        }
        // An empty keyword or value adds nothing, so after reset writes "" the condition drops out
        // of the query; keyword level with value 5 puts level=5.
        if (TextUtils.isEmpty(mCondition.getKeyword()) || TextUtils.isEmpty(mCondition.getValue())) {
            return;
        }
        apiParams.put(mCondition.getKeyword(), mCondition.getValue());
    }

    public void reset() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1247)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1247);
            return;
        }
        mCondition.setValue("");
    }

    public void onActivityResult(Intent data) {

    }

    public void onRelateChange(Condition condition) {
    }

    public View getConditionView(Context context, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] paramTypes = {Context.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{context, convertView, parent}, paramTypes, this, thunder, false, 1248)) {
                return (View) ThunderUtil.drop(new Object[]{context, convertView, parent}, paramTypes, this, thunder, false, 1248);
            }
        }
        ConditionHolder holder = null;
        // New rows store a ConditionHolder as a tag keyed by the layout id; a reused convertView
        // must have been created here so that the tag holds a holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_condition, parent, false);
            holder = new ConditionHolder(convertView);
            convertView.setTag(R.layout.list_item_condition, holder);
        } else {
            holder = (ConditionHolder) convertView.getTag(R.layout.list_item_condition);
        }
        holder.name.setText(mCondition.name);
        // The text comes from the parser the condition returns, so a subclass's getShowText fills
        // the value column, and the base version gives an empty string.
        holder.value.setText(mCondition.getParser().getShowText());
        return convertView;
    }

    public boolean checkValid() {
        return true;
    }

    public String parseValue() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1249)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1249);
        }
        // Returns the raw condition value unchanged unless a subclass overrides this.
        return mCondition.getValue();
    }

    public boolean isSupport() {
        return true;
    }

}
