/*
 * Binds a Role to the compact role-summary views: the name, the area and server, the platform
 * icon, and a level shown in one of two styles. Instances come from createHolder on the summary's
 * root view. setData then fills them, and setBackgroundColor may tint the root. Each public method
 * first checks the static thunder hook, which can take over the call.
 */
package com.netease.cbg.models;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.util.CbgAppUtil;
import com.netease.cbg.util.CbgViewUtil;
import com.netease.cbg.widget.RoundedImageView;
import com.netease.cbgbase.adapter.AbsViewHolder;
import com.netease.cbgbase.net.ImageHelper;

public class RoleInfoViewHolder extends AbsViewHolder {
    public TextView tvLevel;
    public TextView tvLevel2;
    public TextView tvRoleName;
    public TextView tvAreaServer;
    public ImageView ivPlatform;
    public RoundedImageView ivIcon;
    public View viewLevel;

    public RoleInfoViewHolder(View itemView) {
        super(itemView);
        tvLevel = (TextView) itemView.findViewById(R.id.tv_level);
        tvLevel2 = (TextView) itemView.findViewById(R.id.tv_level_2);
        tvRoleName = (TextView) itemView.findViewById(R.id.tv_role_name);
        tvAreaServer = (TextView) itemView.findViewById(R.id.tv_area_server);
        ivPlatform = (ImageView) itemView.findViewById(R.id.iv_platform_type);
        ivIcon = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
        viewLevel = itemView.findViewById(R.id.layout_level);
    }

    /**
     * This is a static entry point, so the thunder check passes null as the target. Without a hook
     * it just calls the constructor.
     */
    public static RoleInfoViewHolder createHolder(View itemView) {
        if (thunder != null) {
            Class[] paramTypes = {View.class};
            if (ThunderUtil.canDrop(new Object[] {itemView}, paramTypes, null, thunder, true, 1841)) {
                return (RoleInfoViewHolder) ThunderUtil.drop(new Object[] {itemView}, paramTypes, null, thunder, true, 1841);
            }
        }
        return new RoleInfoViewHolder(itemView);
    }

    /**
     * Takes a color resource id, not a color value; it is resolved through mContext before mView
     * is tinted.
     */
    public void setBackgroundColor(int colorResId) {
        if (thunder != null) {
            Class[] paramTypes = {int.class};
            if (ThunderUtil.canDrop(new Object[] {colorResId}, paramTypes, this, thunder, false, 1842)) {
                ThunderUtil.dropVoid(new Object[] {colorResId}, paramTypes, this, thunder, false, 1842);
                return;
            }
        }
        mView.setBackgroundColor(mContext.getResources().getColor(colorResId));
    }

    /**
     * role must not be null, because its fields are read directly.
     */
    public void setData(Role role) {
        if (thunder != null) {
            Class[] paramTypes = {Role.class};
            if (ThunderUtil.canDrop(new Object[] {role}, paramTypes, this, thunder, false, 1843)) {
                ThunderUtil.dropVoid(new Object[] {role}, paramTypes, this, thunder, false, 1843);
                return;
            }
        }
        tvRoleName.setText(role.nickname);
        // Joins area and server with a dash. For example, area_name "East" and server_name "S1"
        // give "East-S1", and a null part shows as the text null.
        tvAreaServer.setText(role.area_name + "-" + role.server_name);
        CbgAppUtil.setPlatformIcon(ivPlatform, role.platform_type);
        // When the current product's identifier is yys, the level block is shown and the avatar
        // and level description are hidden. Any other product shows the avatar loaded from
        // role.icon and shows user_level_desc instead.
        if (TextUtils.equals("yys", ProductFactory.getCurrent().getIdentifier())) {
            viewLevel.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.GONE);
            tvLevel2.setVisibility(View.GONE);
            tvLevel.setText(String.valueOf(role.user_level));
        } else {
            viewLevel.setVisibility(View.GONE);
            ivIcon.setVisibility(View.VISIBLE);
            tvLevel2.setVisibility(View.VISIBLE);
            ImageHelper.getInstance().display(ivIcon, role.icon);
            CbgViewUtil.fixEquipIcon(ivIcon);
            tvLevel2.setText(role.user_level_desc);
        }
    }

    public static Thunder thunder;
}
