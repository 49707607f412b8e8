/*
 * Holds the checkbox, icon, title and description views of one pay-type row. The second
 * constructor inflates the row itself and, when isForItem is true, appends it straight to parent.
 */
package com.netease.cbg.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class PayTypeViewHolder extends AbsViewHolder {
    public ImageView ivCheckBox;
    public ImageView ivIcon;
    public TextView tvItem;
    public TextView tvItemDesc;

    public PayTypeViewHolder(View view) {
        super(view);

        tvItem = (TextView) findViewById(R.id.txt_item);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvItemDesc = (TextView) findViewById(R.id.txt_item_des);
        ivCheckBox = (ImageView) findViewById(R.id.iv_checkbox);
    }

    /**
     * parent supplies layout params during inflation and must be non-null when isForItem is true,
     * since it receives addView.
     */
    public PayTypeViewHolder(Context context, @LayoutRes int layoutId, ViewGroup parent, boolean isForItem) {
        this(LayoutInflater.from(context).inflate(layoutId, parent, false));
        if (isForItem) {
            parent.addView(mView);
        }
    }
}
