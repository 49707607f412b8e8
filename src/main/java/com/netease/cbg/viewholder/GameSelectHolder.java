/*
 * Holds the icon, title and description views of one game entry in a selection list.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class GameSelectHolder extends AbsViewHolder {
    /**
     * The constructor does not set this, so it is null until the code binding the row assigns it.
     */
    public String identifier;

    public TextView textViewTitle;
    public TextView textViewDesc;
    public ImageView imageViewIcon;

    public GameSelectHolder(View itemView) {
        super(itemView);
        imageViewIcon = (ImageView) itemView.findViewById(R.id.imageView_icon);
        textViewTitle = (TextView) itemView.findViewById(R.id.textView_title);
        textViewDesc = (TextView) itemView.findViewById(R.id.textView_desc);
    }
}
