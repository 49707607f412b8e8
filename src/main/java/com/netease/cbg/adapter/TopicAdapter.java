/*
 * Shows topic cards in a grid, built from JSON objects with title, desc, icon, bgColor and
 * textColor fields. createViewHolder inflates grid_item_topic into a TopicViewHolder, and
 * setUpdateView fills that holder. It maps the icon name through StaticFileManager to a file whose
 * URI string ImageHelper loads, and it colours the card background and both texts from the item's
 * colour strings.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.staticfiles.StaticFileManager;

import org.json.JSONObject;

public class TopicAdapter extends AbsHolderListAdapter<JSONObject, TopicAdapter.TopicViewHolder> {
    public static Thunder thunder;

    public TopicAdapter(Context context) {
        super(context);
    }

    @Override
    protected TopicViewHolder createViewHolder(int position, ViewGroup parent) {
        if (thunder != null) {
            Class[] paramTypes = {int.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{position, parent}, paramTypes, this, thunder, false, 897)) {
                return (TopicViewHolder) ThunderUtil.drop(new Object[]{position, parent}, paramTypes, this, thunder,
                        false, 897);
            }
        }
        return new TopicViewHolder(mContext, parent);
    }

    @Override
    protected void setUpdateView(TopicViewHolder holder, int position) {
        if (thunder != null) {
            Class[] paramTypes = {TopicViewHolder.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{holder, position}, paramTypes, this, thunder, false, 898)) {
                ThunderUtil.dropVoid(new Object[]{holder, position}, paramTypes, this, thunder, false, 898);
                return;
            }
        }
        final JSONObject item = getItem(position);
        holder.titleView.setText(item.optString("title"));
        holder.descView.setText(item.optString("desc"));
        // A missing icon key gives "" from optString, and that is the name passed to
        // getStaticFile.
        String icon = item.optString("icon");
        String iconPath = StaticFileManager.getInstance()
                .getStaticFile(icon)
                .toURI()
                .toString();
        ImageHelper.getInstance().display(holder.iconView, iconPath);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException otherwise, including on the "" that optString returns for a
        // missing key, so every item needs both bgColor and textColor.
        holder.mView.setBackgroundColor(Color.parseColor(item.optString("bgColor")));
        holder.titleView.setTextColor(Color.parseColor(item.optString("textColor")));
        // Title and description share the same textColor value.
        holder.descView.setTextColor(Color.parseColor(item.optString("textColor")));
    }

    public static class TopicViewHolder extends AbsViewHolder {
        public static Thunder thunder;
        private TextView titleView;
        private TextView descView;
        private ImageView iconView;

        /**
         * The AbsViewHolder constructor is given the context, the grid_item_topic layout and the
         * parent, and the text and icon views are then found in that layout.
         */
        public TopicViewHolder(Context context, ViewGroup parent) {
            super(context, R.layout.grid_item_topic, parent, false);
            titleView = (TextView) findViewById(R.id.tv_title);
            descView = (TextView) findViewById(R.id.tv_desc);
            iconView = (ImageView) findViewById(R.id.iv_icon);
        }
    }
}
