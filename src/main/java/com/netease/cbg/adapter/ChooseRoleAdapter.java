/*
 * Lists Role items and keeps at most one selected position, which a tap toggles on or off.
 * setUpdateView fills each row and picks one of two forms for the level area based on the current
 * product identifier: a numeric level, or an icon with a level description. Disabled roles are
 * dimmed, show a coloured status reason and get no click listener, so taps can never select them.
 * Taps on enabled rows go through the shared itemClickListener, which updates the selection,
 * redraws the list and then notifies the optional Listener. Each method defers to the static
 * thunder hook when ThunderUtil.canDrop accepts its arguments.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.Role;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.CbgViewUtil;
import com.netease.cbg.widget.RoundedImageView;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.net.ImageHelper;

public class ChooseRoleAdapter extends AbsHolderListAdapter<Role, ChooseRoleAdapter.ViewHolder> {
    public static Thunder thunder;
    private LayoutInflater inflater;
    private Listener listener;
    /**
     * -1 means nothing is selected; any other value is a position in the adapter's data.
     */
    private int selectedPosition = -1;

    public ChooseRoleAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected ViewHolder createViewHolder(int itemViewType, ViewGroup parent) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{Integer.valueOf(itemViewType), parent}, argTypes, this, thunder, false, 847)) {
                return (ViewHolder) ThunderUtil.drop(new Object[]{Integer.valueOf(itemViewType), parent}, argTypes, this, thunder, false, 847);
            }
        }
        View view = inflater.inflate(R.layout.layout_item_choose_role, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Tapping the selected row clears the selection, and tapping any other row moves the selection
     * there. For example, with 2 selected, a tap on 2 gives -1 and a tap on 5 gives 5.
     * notifyDataSetChanged is needed so the previously selected row redraws and hides its check
     * mark.
     */
    private void toggleSelection(int position) {
        Class[] argTypes = new Class[]{Integer.TYPE};
        if (thunder != null && ThunderUtil.canDrop(new Object[]{Integer.valueOf(position)}, argTypes, this, thunder, false, 848)) {
            ThunderUtil.dropVoid(new Object[]{Integer.valueOf(position)}, argTypes, this, thunder, false, 848);
            return;
        }
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    public Role getSelectedItem() {
        if (thunder != null) {
            if (ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 849)) {
                return (Role) ThunderUtil.drop(new Object[0], null, this, thunder, false, 849);
            }
        }
        // Bounds are checked against the current count, so -1, or a selection left over after the
        // data shrank, returns null instead of failing.
        int count = getCount();
        return selectedPosition >= 0 && selectedPosition < count ? getItem(selectedPosition) : null;
    }

    @Override
    protected void setUpdateView(ViewHolder holder, int position) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{ViewHolder.class, Integer.TYPE};
            if (ThunderUtil.canDrop(new Object[]{holder, Integer.valueOf(position)}, argTypes, this, thunder, false, 850)) {
                ThunderUtil.dropVoid(new Object[]{holder, Integer.valueOf(position)}, argTypes, this, thunder, false, 850);
                return;
            }
        }
        Role role = getItem(position);
        // Only when the identifier equals "yys" is the numeric user_level shown in viewLevel. For
        // every other identifier that area is hidden and the loaded icon plus user_level_desc are
        // shown instead.
        if (TextUtils.equals("yys", ProductFactory.getCurrent().getIdentifier())) {
            holder.viewLevel.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.GONE);
            holder.tvLevel.setText(String.valueOf(role.user_level));
            holder.tvLevel2.setVisibility(View.GONE);
        } else {
            holder.viewLevel.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.tvLevel2.setVisibility(View.VISIBLE);
            holder.tvLevel2.setText(role.user_level_desc);
            ImageHelper.getInstance().display(holder.ivIcon, role.icon);
            CbgViewUtil.fixEquipIcon(holder.ivIcon);
        }
        holder.tvRoleName.setText(role.nickname);
        holder.tvAreaServer.setText(role.area_name + "-" + role.server_name);
        CbgAppUtil.setPlatformIcon(holder.ivPlatform, role.platform_type);
        // The position tag is set on every row, but only enabled rows get the click listener that
        // reads it.
        holder.viewRoot.setTag(position);
        // A disabled row loses its click listener and has its level and info areas faded to 40%
        // opacity. Its check mark is hidden and disabled_reason is shown, in green when
        // disabled_status_success is true and in the primary colour otherwise.
        if (role.disabled) {
            holder.viewRoot.setOnClickListener(null);
            holder.viewLevel.setAlpha(0.4f);
            holder.viewRoleInfo.setAlpha(0.4f);
            holder.ivSelected.setVisibility(View.GONE);
            holder.tvRoleStatus.setVisibility(View.VISIBLE);
            holder.tvRoleStatus.setText(role.disabled_reason);
            holder.tvRoleStatus.setTextColor(role.disabled_status_success ?
                    mContext.getResources().getColor(R.color.color_green) :
                    mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.viewRoot.setOnClickListener(itemClickListener);
            // Alpha is reset to full opacity because a recycled row may have been dimmed while it
            // showed a disabled role.
            holder.viewLevel.setAlpha(1f);
            holder.viewRoleInfo.setAlpha(1f);
            // The check mark follows selectedPosition, which toggleSelection changes just before
            // it redraws the list.
            if (position == selectedPosition) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.GONE);
            }
            holder.tvRoleStatus.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            Class[] argTypes = new Class[]{View.class};
            if (thunder != null && ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 846)) {
                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 846);
                return;
            }
            int position = (int) v.getTag();
            // The selection is toggled before the listener runs. A listener that calls
            // getSelectedItem therefore already sees the new state, including null when the tap
            // cleared it.
            toggleSelection(position);
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    };

    public void setOnItemClickListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick(int position);
    }

    public class ViewHolder extends AbsViewHolder {
        public TextView tvLevel;
        public TextView tvLevel2;
        public TextView tvRoleName;
        public TextView tvAreaServer;
        public TextView tvRoleStatus;
        public ImageView ivPlatform;
        public ImageView ivSelected;
        public View viewDivider;
        public View viewRoot;
        public View viewLevel;
        public RoundedImageView ivIcon;
        public View viewRoleInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_level);
            tvLevel2 = (TextView) itemView.findViewById(R.id.tv_level_2);
            tvRoleName = (TextView) itemView.findViewById(R.id.tv_role_name);
            tvAreaServer = (TextView) itemView.findViewById(R.id.tv_area_server);
            tvRoleStatus = (TextView) itemView.findViewById(R.id.tv_role_status);
            ivPlatform = (ImageView) itemView.findViewById(R.id.iv_platform_type);
            ivSelected = (ImageView) itemView.findViewById(R.id.iv_selected);
            ivIcon = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            viewDivider = itemView.findViewById(R.id.view_divider);
            viewRoot = itemView.findViewById(R.id.layout_root);
            viewRoleInfo = itemView.findViewById(R.id.layout_role_info);
            viewLevel = itemView.findViewById(R.id.layout_level);
        }
    }
}
