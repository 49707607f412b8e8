/*
 * Binds SelectConditionParser.SelectItem entries into list rows that show the item's value, a
 * check mark when the parser reports the item selected, and an optional upper-cased index letter.
 * Rows are split into two view types by whether the item carries an alpha letter. Each row's
 * SelectConditionHolder is cached in the view's tag under the layout id, so a recycled row skips
 * its view lookups. The parser given to the constructor is asked on every bind, and setPadding
 * sets the check mark's right padding for rows bound after that call.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.conditionparser.SelectConditionParser;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.viewholder.SelectConditionHolder;
import com.netease.cbgbase.adapter.AbsListAdapter;

public class SelectConditionAdapter extends AbsListAdapter<SelectConditionParser.SelectItem> {
    public static Thunder thunder;
    private SelectConditionParser parser;
    private int padding;

    public SelectConditionAdapter(Context context, SelectConditionParser parser) {
        super(context);
        this.parser = parser;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // When the static thunder is set and ThunderUtil.canDrop accepts the call, the value from
        // ThunderUtil.drop is returned in place of the code below; getView opens with the same
        // guard.
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[]{position}, paramTypes, this, thunder, false, 879)) {
                return (Integer) ThunderUtil.drop(new Object[]{position}, paramTypes, this, thunder, false, 879);
            }
        }
        // An item with a non-empty alpha such as "b" is type 1, and a null or "" alpha gives type
        // 0, which matches the two types declared by getViewTypeCount.
        if (!TextUtils.isEmpty(getItem(position).alpha)) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] paramTypes = {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{position, convertView, parent}, paramTypes, this, thunder, false, 880)) {
                return (View) ThunderUtil.drop(new Object[]{position, convertView, parent}, paramTypes, this, thunder,
                        false, 880);
            }
        }
        SelectConditionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_condition_select, parent, false);
            holder = new SelectConditionHolder(convertView);
            convertView.setTag(R.layout.list_item_condition_select, holder);
        } else {
            holder = (SelectConditionHolder) convertView.getTag(R.layout.list_item_condition_select);
        }

        SelectConditionParser.SelectItem item = getItem(position);
        holder.name.setText(item.value);
        // Selection is looked up by the item's own position field, not by the row index. INVISIBLE
        // keeps the mark's space, so names stay aligned whether or not a row is checked.
        holder.ivSelected.setVisibility(parser.isSelected(item.position) ? View.VISIBLE : View.INVISIBLE);
        holder.ivSelected.setPadding(0, 0, padding, 0);

        // Both branches set visibility, so a recycled row never keeps a letter from an earlier
        // item; for example, alpha "b" is shown as "B".
        if (TextUtils.isEmpty(item.alpha)) {
            holder.tvAlpha.setVisibility(View.GONE);
        } else {
            holder.tvAlpha.setVisibility(View.VISIBLE);
            holder.tvAlpha.setText(item.alpha.toUpperCase());
        }
        return convertView;
    }

    /**
     * The value is stored unchanged and passed to View.setPadding as the right padding on each
     * later bind.
     */
    public void setPadding(int dp) {
        padding = dp;
    }
}
