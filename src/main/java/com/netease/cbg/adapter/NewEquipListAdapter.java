/*
 * Adapts a list of string maps, one per equipment item, into rows of the equip_list_item layout.
 * getView reuses recycled rows through a ViewHolder kept as a tag, then bindItem fills each row
 * from the map's keys. That covers text, icon, colours, mark, status, area/server text and divider
 * lines. Browsed rows are found by rebuilding an Equip from the map and asking
 * LatestBrowseManager; setBrowedView applies the same colours to a row directly. The area/server
 * line depends on mIsOverAllServer, set from outside, and mIsShowAreaServer, which bindItem
 * recomputes for every row.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.LatestBrowseManager;
import com.netease.cbg.models.Equip;
import com.netease.cbgbase.adapter.AbsListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.Map;

public class NewEquipListAdapter extends AbsListAdapter<Map<String, String>> {
    /**
     * Set through setOverAllServer; while false, no row shows area and server names.
     */
    public boolean mIsOverAllServer = false;
    /**
     * Overwritten by bindItem from each row's status, so a value set from outside does not survive
     * the next bind.
     */
    public boolean mIsShowAreaServer = true;

    public NewEquipListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.equip_list_item, null);
            holder = new ViewHolder(convertView);
            // The holder is stored with the layout id as tag key and read back below with the same
            // key.
            convertView.setTag(R.layout.equip_list_item, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.equip_list_item);
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(ViewHolder holder, int position) {
        final Map<String, String> item = getItem(position);
        holder.nameView.setText(item.get("equip_name"));
        holder.priceView.setText(item.get("price_desc"));
        ImageLoader.getInstance().displayImage(item.get("icon"), holder.iconView);
        // The summary is parsed as HTML. An empty or missing summary clears the text so a recycled
        // row does not keep the previous item's summary.
        if (!TextUtils.isEmpty(item.get("desc_sumup_short"))) {
            holder.tipsView.setText(Html.fromHtml(item.get("desc_sumup_short")));
        } else {
            holder.tipsView.setText("");
        }
        holder.descView.setText(item.get("level_desc"));

        // The map is wrapped in a JSONObject and parsed into an Equip only to check browse
        // history. Browsed rows get the lighter grey and alpha theme colours, others the darker
        // ones.
        if (LatestBrowseManager.getInstance().checkBrowsed(Equip.parse(new JSONObject(item)))) {
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.pre_grey4));
            holder.descView.setTextColor(mContext.getResources().getColor(R.color.pre_grey3));
            holder.priceView.setTextColor(mContext.getResources().getColor(R.color.pre_theme_color_alpha1));
        } else {
            holder.nameView.setTextColor(mContext.getResources().getColor(R.color.pre_grey7));
            holder.descView.setTextColor(mContext.getResources().getColor(R.color.pre_grey5));
            holder.priceView.setTextColor(mContext.getResources().getColor(R.color.pre_theme_color));
        }

        // The mark shows only when pass_fair_show is exactly "0"; a missing key hides it.
        if ("0".equals(item.get("pass_fair_show"))) {
            holder.fairMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.fairMarkView.setVisibility(View.GONE);
        }

        String status = item.get("equip_status");
        // Status codes 4, 5 and 6 share the sold label and 3 gets the ordered label, and both
        // cases suppress the area/server line. Any other or missing status hides the label and
        // allows the line.
        if ("4".equals(status) || "5".equals(status) || "6".equals(status)) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText("已出售");
            mIsShowAreaServer = false;
        } else if ("3".equals(status)) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText("已下单");
            mIsShowAreaServer = false;
        } else {
            holder.statusView.setVisibility(View.GONE);
            mIsShowAreaServer = true;
        }

        // Example: after setOverAllServer(true), a row with status "2" shows the area name, a dash
        // and the server name, while a row with status "5" shows nothing.
        if (mIsOverAllServer && mIsShowAreaServer) {
            holder.areaServerView.setText(item.get("equip_area_name") + "-" + item.get("equip_server_name"));
        } else {
            holder.areaServerView.setText("");
        }

        // The last row swaps which divider is visible. Every other row sets both dividers back,
        // which undoes the swap when a recycled last row is reused further up.
        if (position == getCount() - 1) {
            holder.bottomLineView1.setVisibility(View.INVISIBLE);
            holder.bottomLineView2.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLineView1.findViewById(R.id.bottom_line1).setVisibility(View.VISIBLE);
            holder.bottomLineView2.findViewById(R.id.bottom_line2).setVisibility(View.INVISIBLE);
        }
    }

    public void setOverAllServer(boolean overAllServer) {
        this.mIsOverAllServer = overAllServer;
    }

    /**
     * Uses the same three colours as the browsed branch of bindItem, but finds the views by id on
     * the given row instead of through a holder.
     */
    public void setBrowedView(View v)
    {
         ((TextView)v.findViewById(R.id.equip_name)).setTextColor(mContext.getResources().getColor(R.color.pre_grey4));
        ((TextView)v.findViewById(R.id.uni_desc)).setTextColor(mContext.getResources().getColor(R.color.pre_grey3));
        ((TextView)v.findViewById(R.id.equip_price)).setTextColor(mContext.getResources().getColor(R.color.pre_theme_color_alpha1));
    }

    /**
     * Holds the row's child views, looked up once per inflated row so rebinding skips
     * findViewById.
     */
    class ViewHolder {
        private TextView nameView;
        private TextView priceView;
        private ImageView iconView;
        private TextView tipsView;
        private TextView descView;
        private ImageView fairMarkView;
        private TextView statusView;

        private TextView areaServerView;
        private View bottomLineView1;
        private View bottomLineView2;

        public ViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.equip_name);
            priceView = (TextView) v.findViewById(R.id.equip_price);
            iconView = (ImageView) v.findViewById(R.id.equip_img);
            tipsView = (TextView) v.findViewById(R.id.equip_tips);
            descView = (TextView) v.findViewById(R.id.uni_desc);
            fairMarkView = (ImageView) v.findViewById(R.id.mark_gongshi);
            statusView = (TextView) v.findViewById(R.id.equip_status);
            areaServerView = (TextView) v.findViewById(R.id.tv_area_server);
            bottomLineView1 = v.findViewById(R.id.bottom_line1);
            bottomLineView2 = v.findViewById(R.id.bottom_line2);
        }
    }
}
