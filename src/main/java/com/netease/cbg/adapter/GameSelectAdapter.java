/*
 * Shows GameInfo entries as grid cells with a rounded icon, a name and a description. It uses
 * convertView recycling, with a GameSelectHolder stored on each inflated view. Before binding,
 * getView defers to the static thunder hook when ThunderUtil.canDrop accepts its arguments.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.config.GameInfo;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.viewholder.GameSelectHolder;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.netease.cbgbase.net.ImageHelper;
import com.netease.cbgbase.utils.DimenUtil;

public class GameSelectAdapter extends AbsListAdapter<GameInfo> {
    public static Thunder thunder;

    public GameSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, View.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(position), convertView, parent}, argTypes, this, thunder, false, 858)) {
                return (View) ThunderUtil.drop(new Object[]{Integer.valueOf(position), convertView, parent}, argTypes, this, thunder, false, 858);
            }
        }
        GameInfo model = getItem(position);
        GameSelectHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.game_grid_item, null);
            holder = new GameSelectHolder(convertView);
            // The holder is stored with the layout id as the tag key, so the same key must be used
            // to read it back when the view is recycled.
            convertView.setTag(R.layout.game_grid_item, holder);
        } else {
            holder = (GameSelectHolder) convertView.getTag(R.layout.game_grid_item);
        }
        // The corner radius is computed by DimenUtil.getDpSize from 10 for this context.
        ImageHelper.getInstance().displayRound(holder.imageViewIcon, model.icon, DimenUtil.getDpSize(mContext, 10.0F), false);
        // The identifier is copied onto the holder on every bind, so a recycled cell never keeps
        // the previous game's identifier.
        holder.identifier = model.identifier;
        holder.textViewTitle.setText(model.name);
        holder.textViewDesc.setText(model.desc);
        return convertView;
    }
}
