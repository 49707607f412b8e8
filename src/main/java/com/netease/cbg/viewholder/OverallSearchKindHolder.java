/*
 * Finds the row's two child views once, when the holder is built, so that binding code can reuse
 * them.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

/**
 * Holder for one search kind row: its name and icon.
 */
public class OverallSearchKindHolder extends AbsViewHolder {
    public TextView name;
    public ImageView icon;

    public OverallSearchKindHolder(View itemView) {
        super(itemView);
        // Ids missing from the layout leave these fields null; a view of another type throws
        // ClassCastException.
        name = (TextView) itemView.findViewById(R.id.txt_name);
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
    }
}
