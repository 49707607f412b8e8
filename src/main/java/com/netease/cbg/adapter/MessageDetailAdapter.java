/*
 * Renders a message's detail as a list of JSON components, each with a component_type and a value
 * object: type 1 is rich text, type 2 an order, type 3 an equip, and any other type becomes view
 * type 0 and gets no content. getView picks the row layout from getItemViewType and binds the
 * value. It tags order and equip rows with their position so the shared clickListener can re-read
 * the item and open its detail screen. Links in rich text go to InnerActionHelper first and fall
 * back to WebActivity. Each method first defers to ThunderUtil.drop when the static thunder hook
 * is set and canDrop accepts the call.
 */
package com.netease.cbg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.activities.EquipInfoActivity;
import com.netease.cbg.activities.OrderDetailActivity;
import com.netease.cbg.activities.WebActivity;
import com.netease.cbg.common.InnerActionHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Equip;
import com.netease.cbg.models.Order;
import com.netease.cbg.statis.ScanAction;
import com.netease.cbg.viewholder.BaseEquipViewHolder;
import com.netease.cbg.viewholder.EquipViewHolder;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.widget.richtext.JRichText;
import com.netease.cbgbase.widget.richtext.OnURLClickListener;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailAdapter extends AbsListAdapter<JSONObject> {
    public static Thunder thunder;

    /**
     * Component types this adapter draws; a type outside this list becomes view type 0, which is
     * why getViewTypeCount adds one.
     */
    public static final List<Integer> SUPPORT_COMPONENTS = Arrays.asList(1, 2, 3);

    public MessageDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // When thunder is set and canDrop accepts this call, the value from drop is returned in
        // place of the body; the same guard opens every method below.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 865)) {
            return (Integer) ThunderUtil.drop(new Object[0], null, this, thunder, false, 865);
        }
        // Three supported types plus type 0 gives 4, so every value getItemViewType returns (0 to
        // 3) stays below the count, as ListView requires.
        return SUPPORT_COMPONENTS.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (thunder != null) {
            Class[] cs = {int.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position)}, cs, this, thunder, false, 866)) {
                return (Integer) ThunderUtil.drop(new Object[]{new Integer(position)}, cs, this, thunder, false, 866);
            }
        }
        // optInt yields 0 when component_type is missing or not numeric, so such rows land in view
        // type 0; a type of 5 is not in the list and also becomes 0.
        int componentType = getItem(position).optInt("component_type");
        return SUPPORT_COMPONENTS.contains(componentType) ? componentType : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {int.class, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position), convertView, parent}, cs, this, thunder, false, 863)) {
                return (View) ThunderUtil.drop(new Object[]{new Integer(position), convertView, parent}, cs, this, thunder, false, 863);
            }
        }
        // isLast hides the bottom divider of a rich-text row or tells the equip holder that this
        // is the final row.
        boolean isLast = position == getCount() - 1;
        View view = convertView;

        int viewType = getItemViewType(position);
        JSONObject valueJson = getItem(position).optJSONObject("value");
        // A row without a value object gets the recycled view back unchanged, or an empty View
        // when there is none, so nothing is inflated for it.
        if (valueJson == null) {
            return convertView != null ? convertView : new View(mContext);
        }
        // View type 0 matches no case, so view stays as convertView and goes straight to the
        // return below.
        switch (viewType) {
            case 1:
                if (view == null) {
                    // Inflating with a null root drops the layout's own root params, so explicit
                    // AbsListView params are set to keep the row full width and as tall as its
                    // content.
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_rich_text, null);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                bindRichText((TextView) view.findViewById(R.id.tv_rich_text), valueJson);
                // Set on every bind because a recycled row may still carry the previous row's
                // visibility.
                view.findViewById(R.id.bottom_line).setVisibility(isLast ? View.GONE : View.VISIBLE);
                break;

            case 2:
                // A parse failure is only logged; a recycled view still gets its position tag
                // updated, while a row that fails before it is created stays null and becomes an
                // empty View at the return.
                try {
                    Order order = Order.parse(valueJson);
                    BaseEquipViewHolder holder;
                    if (view == null) {
                        holder = EquipViewHolder.createEquipHolder(parent);
                        view = holder.mView;
                        // The holder goes in the default tag while the position uses the
                        // R.id.tag_position key, so both live on one view.
                        view.setTag(holder);
                        // The listener is attached once, at creation; recycled rows keep it and
                        // only their position tag changes.
                        view.setOnClickListener(clickListener);
                    } else {
                        holder = (BaseEquipViewHolder) view.getTag();
                    }
                    holder.setData(order.equip, position == getCount() - 1);
                    holder.setPriceFen(order.price);
                    // The click listener reads this tag, so it must be refreshed on each bind or a
                    // recycled row would open the item it showed before.
                    holder.mView.setTag(R.id.tag_position, position);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (view != null) {
                        view.setTag(R.id.tag_position, position);
                    }
                }
                break;

            case 3:
                BaseEquipViewHolder holder;
                if (view == null) {
                    holder = EquipViewHolder.createEquipHolder(parent);
                    view = holder.mView;
                    view.setTag(holder);
                    view.setOnClickListener(clickListener);
                } else {
                    holder = (BaseEquipViewHolder) view.getTag();
                }
                // Unlike the order case, the position tag is set before parsing, so the row still
                // opens the right position if Equip.parse throws and the holder keeps its old
                // data.
                holder.mView.setTag(R.id.tag_position, position);
                try {
                    holder.setData(Equip.parse(valueJson), isLast);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Ensures a non-null View is returned for rows that ended up without one.
        return view != null ? view : new View(mContext);
    }

    private void bindRichText(TextView tvRichText, final JSONObject valueJson) {
        if (thunder != null) {
            Class[] cs = {TextView.class, JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{tvRichText, valueJson}, cs, this, thunder, false, 864)) {
                ThunderUtil.dropVoid(new Object[]{tvRichText, valueJson}, cs, this, thunder, false, 864);
                return;
            }
        }
        // A null value clears the text so the TextView shows nothing from an earlier bind.
        if (valueJson == null) {
            tvRichText.setText("");
            return;
        }
        // The text field is turned into rich text by JRichText and rendered into the TextView,
        // with URL clicks routed through the listener below.
        JRichText.from(valueJson.optString("text")).setUrlClickListener(new OnURLClickListener() {
            public static Thunder thunder;

            @Override
            public boolean urlClicked(String url) {
                if (thunder != null) {
                    Class[] cs = {String.class};
                    if (ThunderUtil.canDrop(new Object[]{url}, cs, this, thunder, false, 862)) {
                        return (Boolean) ThunderUtil.drop(new Object[]{url}, cs, this, thunder, false, 862);
                    }
                }
                // When perform returns false the URL is opened in WebActivity under the
                // key_param_url extra; the method returns true whichever branch runs.
                if (!InnerActionHelper.getInstance().perform(getContext(), url)) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("key_param_url", url);
                    mContext.startActivity(intent);
                }
                return true;
            }
        }).into(tvRichText);
    }

    // 处理订单/装备点击跳转详情
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] cs = {View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 861)) {
                    ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 861);
                    return;
                }
            }
            // The position comes from the tag set in getView; the item is fetched and parsed again
            // here rather than taken from the holder.
            int position = (int) v.getTag(R.id.tag_position);
            int viewType = getItemViewType(position);
            if (viewType == 2) {
                Bundle bundle = new Bundle();
                try {
                    // The order is passed as a Parcelable under extra_order_info; a parse failure
                    // is only logged and no screen opens.
                    bundle.putParcelable("extra_order_info", Order.parse(getItem(position).optJSONObject("value")));
                    Intent intent = new Intent(MessageDetailAdapter.this.mContext, OrderDetailActivity.class);
                    intent.putExtras(bundle);
                    MessageDetailAdapter.this.mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewType == 3) {
                try {
                    // The cast requires the adapter's context to be an Activity; clicks on any
                    // view type other than 2 or 3 do nothing.
                    EquipInfoActivity.showEquip((Activity) mContext, Equip.parse(getItem(position).optJSONObject("value")), ScanAction.KEY_SCAN_MSG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
