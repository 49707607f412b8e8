/*
 * Caches the child views of one registered-role row so an adapter can fill them without repeated
 * lookups. The constructor resolves every view by id once. The role summary block inside the row
 * gets its own RoleInfoViewHolder, built from that sub-layout, and callers fill it through
 * roleInfoHolder.
 */
package com.netease.cbg.models;

import android.view.View;
import android.widget.TextView;

import com.netease.cbg.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class RegisterRoleViewHolder extends AbsViewHolder {
    public RoleInfoViewHolder roleInfoHolder;
    public TextView tvRegisterStatus;
    public TextView tvAgentDesc;
    public TextView tvAgent;
    public TextView tvReRegister;
    public TextView tvCancel;
    public View viewDivider;
    public View viewMid;

    public RegisterRoleViewHolder(View itemView) {
        super(itemView);
        roleInfoHolder = RoleInfoViewHolder.createHolder(itemView.findViewById(R.id.layout_root_role_info));
        tvRegisterStatus = (TextView) itemView.findViewById(R.id.tv_register_status);
        tvAgentDesc = (TextView) itemView.findViewById(R.id.tv_agent_desc);
        tvAgent = (TextView) itemView.findViewById(R.id.tv_agent);
        tvReRegister = (TextView) itemView.findViewById(R.id.tv_re_register);
        // Bound to the take-back id, not to an id named cancel.
        tvCancel = (TextView) itemView.findViewById(R.id.tv_take_back);
        viewDivider = itemView.findViewById(R.id.view_divider);
        viewMid = itemView.findViewById(R.id.view_mid);
    }
}
