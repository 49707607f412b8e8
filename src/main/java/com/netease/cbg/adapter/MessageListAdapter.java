/*
 * Binds Message items into recycled MessageViewHolder rows for a message list: createViewHolder
 * inflates msg_list_item once per holder, and setUpdateView fills the subject, send time and
 * sender on each bind. Both methods defer to ThunderUtil.drop when the static thunder hook is set
 * and canDrop accepts the call.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Message;
import com.netease.cbg.viewholder.MessageViewHolder;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;

public class MessageListAdapter extends AbsHolderListAdapter<Message, MessageViewHolder> {
    public static Thunder thunder;

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected MessageViewHolder createViewHolder(int position, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {int.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position), parent}, cs, this, thunder, false, 867)) {
                return (MessageViewHolder) ThunderUtil.drop(new Object[]{new Integer(position), parent}, cs, this, thunder, false, 867);
            }
        }
        // Inflating against the parent without attaching keeps the layout's params and leaves
        // adding the row to the list.
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.msg_list_item, parent, false));
    }

    @Override
    protected void setUpdateView(MessageViewHolder holder, int position) {
        if (thunder != null) {
            Class[] cs = {MessageViewHolder.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{holder, new Integer(position)}, cs, this, thunder, false, 868)) {
                ThunderUtil.dropVoid(new Object[]{holder, new Integer(position)}, cs, this, thunder, false, 868);
                return;
            }
        }
        Message item = getItem(position);
        holder.subject.setText(item.subject);
        holder.send_time.setText(item.send_time);
        holder.from_user.setText(item.from_info);

        // Only status 1 shows the new marker; both branches set visibility because a recycled
        // holder may still show it from an earlier row.
        if (item.status == 1) {
            holder.mIvNew.setVisibility(View.VISIBLE);
        } else {
            holder.mIvNew.setVisibility(View.GONE);
        }
    }
}
