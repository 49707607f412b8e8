/*
 * Holds the name, selection mark and alpha text views of one selectable condition row. The fields
 * are public and nothing here binds them, so the caller sets their content and visibility.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class SelectConditionHolder extends AbsViewHolder {
    public TextView name;
    public ImageView ivSelected;
    public TextView tvAlpha;
    public SelectConditionHolder(View view) {
        super(view);

        this.name = (TextView) findViewById(R.id.txt_name);
        this.ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
        this.tvAlpha = (TextView) findViewById(R.id.tv_alpha);
    }
}
