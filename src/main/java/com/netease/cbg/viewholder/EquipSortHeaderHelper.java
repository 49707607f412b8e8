/*
 * Renders a row of sort headers from a server JSON description and tracks the chosen sort order.
 * setOrder rebuilds the row from order_headers, marks the header whose field matches order_field,
 * and draws its arrow from order_direction; each header view carries its JSON as a tag. A tap goes
 * to onSortHeaderClick, which computes the next field and direction, stores it and notifies the
 * listener. It does not redraw the row, which changes only when setOrder is called again.
 * getOrderString turns the stored order into a field-direction string.
 */
package com.netease.cbg.viewholder;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 排序相关方法
public class EquipSortHeaderHelper extends AbsViewHolder {
    /**
     * Hook checked in setOrder, getOrderString, onSortHeaderClick and the click listener; the
     * plain setters and getters never consult it.
     */
    public static Thunder thunder;
    private LinearLayout container;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Null until setOrder finishes and again after reset; onSortHeaderClick replaces it.
     */
    private SortOrder sortOrder = null;
    private OnSortChangeListener sortChangeListener;

    /**
     * 0 keeps the layout's text size. A positive value is applied in dip, but only to headers
     * built by a later setOrder.
     */
    private int textSize = 0;

    public static class SortOrder {
        public String field;
        public String direction;
        public String name;
    }

    public interface OnSortChangeListener {
        void onSortChange(SortOrder sortOrder);
    }

    public EquipSortHeaderHelper(LinearLayout container) {
        super(container);
        this.container = container;
        inflater = LayoutInflater.from(this.container.getContext());
        context = this.container.getContext();
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setOrder(JSONObject orderJson) throws JSONException {
        if (thunder != null) {
            Class[] paramClasses = {JSONObject.class};
            if (ThunderUtil.canDrop(new Object[]{orderJson}, paramClasses, this, thunder, false, 2108)) {
                ThunderUtil.dropVoid(new Object[]{orderJson}, paramClasses, this, thunder, false, 2108);
                return;
            }
        }
        container.removeAllViews();
        // getJSONArray and getString throw when a key is missing. That leaves a partly rebuilt row
        // and keeps the old sortOrder, because sortOrder is assigned only after the loop.
        JSONArray orders = orderJson.getJSONArray("order_headers");

        SortOrder newOrder = new SortOrder();
        newOrder.field = orderJson.optString("order_field");
        newOrder.direction = orderJson.optString("order_direction");

        for (int i = 0; i < orders.length(); i++) {
            JSONObject orderItem = orders.getJSONObject(i);
            View orderView = inflater.inflate(R.layout.equip_list_sort_item, container, false);

            TextView titleView = (TextView) orderView.findViewById(R.id.txt_text);
            if (textSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
            ImageView arrowView = (ImageView) orderView.findViewById(R.id.imageview_sort_arrow);


            titleView.setText(orderItem.getString("name"));

            // The selected state set here is what onSortHeaderClick later reads to choose between
            // toggling the direction and switching to another field.
            if (orderItem.getString("field").equals(newOrder.field)) {
                orderView.setSelected(true);
            }

            if (orderItem.getJSONArray("direction").length() < 2) {
                // 不可以排序，不显示箭头
                arrowView.setVisibility(View.GONE);
            } else {
                // The current header shows a down arrow for DESC and an up arrow for anything
                // else; other sortable headers show the default arrow.
                if (orderItem.getString("field").equals(newOrder.field)) {
                    // 当前排序指向它
                    if ( "DESC".equals(newOrder.direction)) {
                        arrowView.setImageResource(R.drawable.icon_sort_arrow_down);
                    } else {
                        arrowView.setImageResource(R.drawable.icon_sort_arrow_up);
                    }
                } else {
                    // 默认图标
                    arrowView.setImageResource(R.drawable.icon_sort_arrow_default);
                }
                arrowView.setVisibility(View.VISIBLE);
            }

            // The tag holds the header's JSON, so the click handler can read its field, name and
            // direction directly.
            orderView.setTag(orderItem);
            orderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] paramClasses = {View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, paramClasses, this, thunder, false, 2107)) {
                            ThunderUtil.dropVoid(new Object[]{v}, paramClasses, this, thunder, false, 2107);
                            return;
                        }
                    }
                    onSortHeaderClick(v);
                }
            });
            container.addView(orderView);
        }

        sortOrder = newOrder;
    }

    public SortOrder getCurrentSortOrder() {
        return sortOrder;
    }

    public String getOrderString() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[]{}, null, this, thunder, false, 2109)) {
                return (String) ThunderUtil.drop(new Object[]{}, null, this, thunder, false, 2109);
            }
        }
        if (sortOrder == null) {
            return "";
        } else {
            // Example: field price and direction DESC give "price DESC"; with no stored order the
            // result is empty.
            return String.format("%s %s", sortOrder.field, sortOrder.direction);
        }
    }

    public void reset() {
        sortOrder = null;
    }

    private void onSortHeaderClick(View sortView) {
        if (thunder != null) {
            Class[] paramClasses = {View.class};
            if (ThunderUtil.canDrop(new Object[]{sortView}, paramClasses, this, thunder, false, 2110)) {
                ThunderUtil.dropVoid(new Object[]{sortView}, paramClasses, this, thunder, false, 2110);
                return;
            }
        }
        // The tag and the selected state both come from setOrder; earlier clicks do not change
        // either.
        JSONObject sortInfo = (JSONObject) sortView.getTag();

        try {
            String nextDirection;
            if (sortView.isSelected()) {
                if (sortInfo.getJSONArray("direction").length() < 2) {
                    // 只支持一种方向的排序
                    return;
                }

                // Tapping the selected header flips DESC to ASC, and anything else, including no
                // stored order, to DESC. Example: with price DESC stored, a tap on price gives
                // price ASC. The view stays selected, so a second tap gives price DESC.
                if (sortOrder != null && "DESC".equals(sortOrder.direction)) {
                    nextDirection = "ASC";
                } else {
                    nextDirection = "DESC";
                }
            } else {
                // An unselected header starts at its first listed direction, so ["ASC","DESC"]
                // gives ASC. An empty list throws and ends in the toast.
                nextDirection = sortInfo.getJSONArray("direction").getString(0);
            }

            SortOrder newOrder = new SortOrder();
            newOrder.field = sortInfo.getString("field");
            newOrder.direction = nextDirection;
            newOrder.name = sortInfo.getString("name");

            // The new order is stored before the listener runs, so getOrderString called inside
            // the callback already reflects it.
            sortOrder = newOrder;
            if (sortChangeListener != null) {
                sortChangeListener.onSortChange(sortOrder);
            }
        } catch (JSONException e) {
            ToastUtils.show(context, "选择排序错误");
        }
    }

    public void setOnSortChangeListener(OnSortChangeListener listener) {
        this.sortChangeListener = listener;
    }
}
