/* Stand-in for the wheel library com.wx.wheelview (not served here): shows a WheelView's items as
 * text rows, the selected one in the style's selected colour and size, with empty rows above and
 * below so the first and last items can reach the middle. */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter extends BaseAdapter {
    private static final int TEXT_SIZE_SP = 14;

    private final Context context;
    private List<?> data = new ArrayList<>();
    private WheelView wheelView;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    /**
     * Called by WheelView when it takes this adapter or new data.
     */
    public void bind(WheelView wheelView, List<?> data) {
        this.wheelView = wheelView;
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    private int padding() {
        return wheelView == null ? 0 : wheelView.getWheelSize() / 2;
    }

    @Override
    public int getCount() {
        return data.size() + 2 * padding();
    }

    /**
     * The item at a row, or null for an empty row.
     */
    @Override
    public Object getItem(int row) {
        int index = row - padding();
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wheelView.getItemHeight()));
        }
        Object item = getItem(row);
        view.setText(item == null ? "" : String.valueOf(item));
        WheelView.WheelViewStyle style = wheelView.getStyle();
        boolean selected = row - padding() == wheelView.getCurrentPosition();
        view.setTextColor(selected ? style.selectedTextColor : style.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? style.selectedTextSize : TEXT_SIZE_SP);
        return view;
    }
}
