/*
 * Drives a server-choice filter condition. In multi-choice mode a click opens the list-selection
 * screen. Otherwise it opens a single-select dialog, and its confirm copies the session's current
 * server into serverId; when no server is set and the product config sets isMustSelectServer, it
 * opens the area picker instead. The serverId field is shared by the row text, the dialog
 * preselection and the query parameter. It is filled by the field initializer, by selectServer and
 * by onActivityResult, and every path first checks restoreSelection(). Each method first offers
 * the call to ThunderUtil when the static thunder is set, and returns early if ThunderUtil takes
 * it.
 */
package com.netease.cbg.conditionparser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.activities.AreaSelectActivity;
import com.netease.cbg.activities.ListSelectConditionActivity;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.dialog.SingleSelectDialog;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Condition;
import com.netease.cbg.viewholder.ConditionHolder;
import com.netease.cbgbase.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class ServerTypeSelectConditionParser extends SelectConditionParser {
    /**
     * When non-null, each method asks ThunderUtil.canDrop whether to hand the call over; if so,
     * ThunderUtil.drop or dropVoid runs in its place and the body below is skipped.
     */
    public static Thunder thunder;

    public ServerTypeSelectConditionParser(Condition condition) {
        super(condition);
    }

    /**
     * Read from the current product session when the parser is built; 0 or below means no server
     * is chosen, and the row text, dialog preselection and query parameter test this field rather
     * than the session.
     */
    private int serverId = ProductFactory.getCurrent().Session.getServerId();

    @Override
    public void onClick(final IConditionActivity activity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, cs, this, thunder, false, 1347)) {
                ThunderUtil.dropVoid(new Object[]{activity}, cs, this, thunder, false, 1347);
                return;
            }
        }
        // Multi-choice hands the whole condition to the list screen, while the single-choice
        // branch keeps its result in serverId instead of in the condition.
        if (isMultiChoice()) {
            super.onClick(activity);
            Intent intent = new Intent(activity.getActivity(), ListSelectConditionActivity.class);
            intent.putExtra("EXTRA_CONDITION", mCondition);
            activity.startActivityForResult(mCondition, intent);
        } else {
            final SingleSelectDialog dialog = new SingleSelectDialog(activity.getActivity());
            dialog.setConditionParser(this);
            dialog.setOnConfirmClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] cs = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 1346)) {
                            ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 1346);
                            return;
                        }
                    }
                    // selectServer runs before refresh so that the redrawn row and any query built
                    // afterward already see the new serverId.
                    selectServer(activity);
                    dialog.dismiss();
                    activity.refresh();
                }
            });
            // If the value "0" is active but no server is known yet, option index 1 is preselected
            // before the dialog appears.
            if (restoreSelection() && serverId <= 0) {
                dialog.getConditionParser().toggleSelected(1, true);
            }
            dialog.show();
        }
    }

    @Override
    public View getConditionView(Context context, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {Context.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{context, convertView, parent}, cs, this, thunder, false, 1348)) {
                return (View) ThunderUtil.drop(new Object[]{context, convertView, parent}, cs, this, thunder, false, 1348);
            }
        }
        ConditionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_condition, parent, false);
            holder = new ConditionHolder(convertView);
            convertView.setTag(R.layout.list_item_condition, holder);
        } else {
            holder = (ConditionHolder) convertView.getTag(R.layout.list_item_condition);
        }
        holder.name.setText(mCondition.name);
        // With value "0" and no server chosen, the row shows the fixed all-servers label;
        // otherwise the text comes from the condition's own parser.
        if (restoreSelection() && serverId <= 0) {
            holder.value.setText("全服");
        } else {
            holder.value.setText(mCondition.getParser().getShowText());
        }
        return convertView;
    }

    private void selectServer(IConditionActivity activity) {
        if (thunder != null) {
            Class[] cs = {IConditionActivity.class};
            if (ThunderUtil.canDrop(new Object[]{activity}, cs, this, thunder, false, 1349)) {
                ThunderUtil.dropVoid(new Object[]{activity}, cs, this, thunder, false, 1349);
                return;
            }
        }
        // With value "0" the session is read again: a positive id is copied into serverId, while 0
        // or less leaves serverId as it was and opens the area picker, with a slide-in animation,
        // only when isMustSelectServer is set. The picker's answer arrives in onActivityResult.
        // Any other value sets serverId to -1.
        if (restoreSelection()) {
            int serverId = ProductFactory.getCurrent().Session.getServerId();
            if (serverId <= 0) {
                if (ProductFactory.getCurrent().Config.isMustSelectServer) {
                    Intent intent = new Intent(activity.getActivity(), AreaSelectActivity.class);
                    intent.putExtra("product", ProductFactory.getCurrent().getIdentifier());
                    intent.putExtra("selected_servers", ProductFactory.getCurrent().Session.getServerItemsJson());
                    activity.startActivityForResult(mCondition, intent);
                    activity.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            } else {
                this.serverId = serverId;
            }
        } else {
            this.serverId = -1;
        }
    }

    @Override
    public void onActivityResult(Intent intent) {
        if (thunder != null) {
            Class[] cs = {Intent.class};
            if (ThunderUtil.canDrop(new Object[]{intent}, cs, this, thunder, false, 1350)) {
                ThunderUtil.dropVoid(new Object[]{intent}, cs, this, thunder, false, 1350);
                return;
            }
        }
        // A missing server_id extra gives -1. The named product's session is updated in one chain
        // and then save() is called, so later getServerId reads in selectServer see the same id.
        String product = intent.getStringExtra("product");
        serverId = intent.getIntExtra("server_id", -1);
        ProductFactory.getProduct(product).Session
                .setAreaId(intent.getIntExtra("area_id", -1))
                .setAreaName(intent.getStringExtra("area_name"))
                .setServerId(serverId)
                .setServerName(intent.getStringExtra("server_name"))
                .save();
    }

    @Override
    public void setQueryParam(Map<String, String> queryParamMap) {
        if (thunder != null) {
            Class[] cs = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{queryParamMap}, cs, this, thunder, false, 1351)) {
                ThunderUtil.dropVoid(new Object[]{queryParamMap}, cs, this, thunder, false, 1351);
                return;
            }
        }
        // Nothing is added while the condition value is empty. Multi-choice also needs a keyword
        // and joins the parsed values with commas, so values a and b give "a,b". Single-choice
        // sends serverId only while value "0" is active and serverId is positive.
        if (!TextUtils.isEmpty(mCondition.getValue())) {
            if (isMultiChoice()) {
                if (TextUtils.isEmpty(mCondition.getKeyword()) || TextUtils.isEmpty(mCondition.getValue())) {
                } else {
                    List<String> values = parserValueList(mCondition.getValue());
                    queryParamMap.put(mCondition.getKeyword(), StringUtil.join(values, ","));
                }
            } else {
                if (restoreSelection() && serverId > 0) {
                    queryParamMap.put(mCondition.getKeyword(), String.valueOf(serverId));
                }
            }
            if (isMultiLogicSelector()) {
                queryParamMap.put(multiLogicKey, multiLogic);
            }
        }
    }

    /**
     * True when the condition's parsed value is the string "0"; it is evaluated again on every
     * click, row draw and query build, so it follows the latest selection.
     */
    private boolean restoreSelection() {
        return thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1352)
                ? ((Boolean) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1352)).booleanValue()
                : mCondition.parseValue().equals("0");
    }
}
