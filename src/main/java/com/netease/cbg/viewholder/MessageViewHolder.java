/*
 * Holds the subject, sender, send time and new-message icon views of one message row, looked up
 * once when the holder is created.
 */
package com.netease.cbg.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class MessageViewHolder extends AbsViewHolder {

    public TextView subject;
    public TextView from_user;
    public TextView send_time;
    public ImageView mIvNew;

    public MessageViewHolder(View itemView) {
        super(itemView);

        subject = (TextView) itemView.findViewById(R.id.subject);
        from_user = (TextView) itemView.findViewById(R.id.from_user);
        send_time = (TextView) itemView.findViewById(R.id.send_time);
        mIvNew = (ImageView) findViewById(R.id.iv_new);
    }
}
