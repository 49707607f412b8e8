/*
 * Shows a grid of option buttons, drawing each CheckOption either as a selectable button or as a
 * "show more" cell according to its type. Selection lives in mCheckedOptions: the toggle, add,
 * trim and clear methods change it, and getView reads it to mark normal buttons selected. None of
 * these methods refresh the grid themselves. Every label shares one click listener and carries its
 * position as a tag, so that listener can map a click back to an item.
 */
package com.netease.cbg.condition.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cbg.condition.R;
import com.netease.cbg.condition.widget.GridButtonChecker;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class GridButtonAdapter extends AbsListAdapter<GridButtonChecker.CheckOption> {

    public static final int OPTION_TYPE_NORMAL = 0;
    public static final int OPTION_TYPE_SHOW_MORE = 1;

    /**
     * Kept in insertion order, and membership goes through equals via contains and remove. Because
     * trimToSize removes from the front, the oldest checked options are dropped first.
     */
    private List<GridButtonChecker.CheckOption> mCheckedOptions = new ArrayList<GridButtonChecker.CheckOption>();
    private boolean mIsLargSize;
    private View.OnClickListener mOnClickListener;

    public GridButtonAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, or any type other than OPTION_TYPE_NORMAL, uses the show-more layout, so
        // the two types reported by getViewTypeCount cover every position.
        GridButtonChecker.CheckOption option = getItem(position);
        if (option == null || option.type != OPTION_TYPE_NORMAL) {
            return OPTION_TYPE_SHOW_MORE;
        }
        return OPTION_TYPE_NORMAL;
    }

    class ViewHolder {
        TextView label;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        GridButtonChecker.CheckOption option = getItem(position);
        int type = getItemViewType(position);
        ViewHolder holder = null;
        switch (type) {
            case OPTION_TYPE_NORMAL:
                if (itemView == null) {
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.con_item_btn_filter_range_input_grid_check,
                            parent, false);
                    holder = new ViewHolder();
                    holder.label = (TextView) itemView.findViewById(R.id.tv_option);

                    // This only runs when a row is first inflated, so setLargeSize has to be
                    // called before the grid builds its rows; recycled views keep the height they
                    // were created with.
                    if (mIsLargSize) {
                        holder.label.setMaxLines(2);
                        holder.label.getLayoutParams().height = ResourceUtil.getDimensionPixelSize(R.dimen.con_condition_check_button_height_large);
                    }

                    itemView.setTag(holder);
                } else {
                    holder = (ViewHolder) itemView.getTag();
                }
                // The selected state drives the colour state list applied below, which is what
                // makes a checked button look checked.
                holder.label.setSelected(mCheckedOptions.contains(option));
                break;
            case OPTION_TYPE_SHOW_MORE:
                if (itemView == null) {
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.con_item_btn_filter_range_input_grid_show_more,
                            parent, false);
                    holder = new ViewHolder();
                    holder.label = (TextView) itemView.findViewById(R.id.tv_option);
                    itemView.setTag(holder);
                } else {
                    holder = (ViewHolder) itemView.getTag();
                }
                break;
        }
        if (option != null) {
            holder.label.setText(option.label);
        }
        // A disabled option gets a fixed colour that ignores the selected state; every other
        // option gets the state list, so its colour follows selection.
        if (option != null && option.disable) {
            holder.label.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.label.setTextColor(mContext.getResources().getColorStateList(R.color.con_text_color_filter_option));
        }
        // The position tag is how the shared click listener finds out which item was tapped.
        holder.label.setTag(position);
        holder.label.setOnClickListener(mOnClickListener);
        return itemView;
    }

    public void toggleCheckedOptions(GridButtonChecker.CheckOption option) {
        if (mCheckedOptions.contains(option)) {
            mCheckedOptions.remove(option);
        } else {
            mCheckedOptions.add(option);
        }
    }

    public void addCheckedOptions(GridButtonChecker.CheckOption option) {
        if (!mCheckedOptions.contains(option)) {
            mCheckedOptions.add(option);
        }
    }

    public List<GridButtonChecker.CheckOption> getCheckedOptions() {
        // A copy is returned, so changes the caller makes to the list do not alter the adapter's
        // selection.
        return new ArrayList<GridButtonChecker.CheckOption>(mCheckedOptions);
    }

    /**
     * Drops the earliest checked options until at most size remain; for example, [a, b, c] trimmed
     * to 1 removes a and then b, leaving [c].
     */
    public void trimToSize(int size) {
        while (mCheckedOptions.size() > size) {
            mCheckedOptions.remove(0);
        }
    }

    public void clearCheckedOptions() {
        mCheckedOptions.clear();
    }

    public void setLargeSize(boolean isLarge) {
        mIsLargSize = isLarge;
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }
}
