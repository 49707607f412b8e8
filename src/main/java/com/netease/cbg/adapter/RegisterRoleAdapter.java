/*
 * Lists Role items with a status label and the actions each status allows. setUpdateView binds the
 * role info and sets the label from getStatusText. It then lets updateActions show or hide the
 * cancel, agent and re-register buttons, the time description and the middle divider. Each
 * button's tag holds its role, and all buttons share one clickListener that routes the click by
 * view id to the OnOperationClickCallBack set by the caller. Methods defer to ThunderUtil.drop
 * when the static thunder hook is set and canDrop accepts the call.
 */
package com.netease.cbg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.models.RegisterRoleViewHolder;
import com.netease.cbg.models.Role;
import com.netease.cbgbase.adapter.AbsHolderListAdapter;

public class RegisterRoleAdapter extends AbsHolderListAdapter<Role, RegisterRoleViewHolder> {
    public static Thunder thunder;

    /**
     * Built once in the constructor from the same context and reused for every holder.
     */
    private LayoutInflater inflater;

    public RegisterRoleAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected RegisterRoleViewHolder createViewHolder(int position, ViewGroup parent) {
        if (thunder != null) {
            Class[] cs = {int.class, ViewGroup.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(position), parent}, cs, this, thunder, false, 874)) {
                return (RegisterRoleViewHolder) ThunderUtil.drop(new Object[]{new Integer(position), parent}, cs, this, thunder, false, 874);
            }
        }
        // Inflated without attaching to the parent, so the list adds the row itself.
        View view = inflater.inflate(R.layout.layout_item_register_role, parent, false);
        return new RegisterRoleViewHolder(view);
    }

    @Override
    protected void setUpdateView(RegisterRoleViewHolder holder, int position) {
        if (thunder != null) {
            Class[] cs = {RegisterRoleViewHolder.class, int.class};
            if (ThunderUtil.canDrop(new Object[]{holder, new Integer(position)}, cs, this, thunder, false, 875)) {
                ThunderUtil.dropVoid(new Object[]{holder, new Integer(position)}, cs, this, thunder, false, 875);
                return;
            }
        }
        Role role = getItem(position);
        holder.roleInfoHolder.setData(role);
        // Made visible on every bind before updateActions runs, because status 6 hides it there
        // and a recycled row would otherwise stay hidden.
        holder.tvRegisterStatus.setVisibility(View.VISIBLE);
        holder.tvRegisterStatus.setText(getStatusText(role));
        updateActions(holder, role);

        // Tags and the shared listener are set again on each bind so a recycled button reports the
        // role it now shows.
        holder.tvAgent.setTag(role);
        holder.tvAgent.setOnClickListener(clickListener);

        holder.tvReRegister.setTag(role);
        holder.tvReRegister.setOnClickListener(clickListener);

        holder.tvCancel.setTag(role);
        holder.tvCancel.setOnClickListener(clickListener);
    }

    private String getStatusText(Role role) {
        // Status 6 and any unknown status keep this empty label; for 6, updateActions hides the
        // label view as well.
        String statusText = "";
        switch (role.status) {
            case 1: // 登记中
                statusText = "登记中";
                break;
            case 2: // 登记成功
            case 5: // 登记成功
            case 7: // 登记成功
                statusText = "登记成功";
                break;
            case 3: // 登记已过期
                statusText = "登记已过期";
                break;
            case 4: // 审核未通过或登记已取消
                // Status 4 covers two outcomes, told apart by is_review_reject: the
                // review-rejected text when true, the cancelled text otherwise.
                statusText = role.is_review_reject ? "审核未通过" : "登记已取消";
                break;
            default:
                break;
        }
        return statusText;
    }

    private void updateActions(RegisterRoleViewHolder holder, Role role) {
        if (thunder != null) {
            Class[] cs = {RegisterRoleViewHolder.class, Role.class};
            if (ThunderUtil.canDrop(new Object[]{holder, role}, cs, this, thunder, false, 876)) {
                ThunderUtil.dropVoid(new Object[]{holder, role}, cs, this, thunder, false, 876);
                return;
            }
        }
        // Everything is reset to the default first because holders are recycled; each case then
        // turns on only what it needs.
        holder.tvCancel.setVisibility(View.GONE);
        holder.tvAgent.setVisibility(View.GONE);
        holder.tvReRegister.setVisibility(View.GONE);
        holder.tvAgentDesc.setVisibility(View.GONE);
        holder.viewMid.setVisibility(View.VISIBLE);

        // Status 5 shows the success text but no buttons, unlike 2 and 7. Only these cases show
        // tvAgentDesc.
        switch (role.status) {
            case 1: // 登记中
                holder.tvCancel.setVisibility(View.VISIBLE);
                holder.tvAgentDesc.setVisibility(View.VISIBLE);
                holder.tvAgentDesc.setText(role.register_left_time_desc);
                break;
            case 2: // 登记成功
            case 7: // 登记成功
                holder.tvCancel.setVisibility(View.VISIBLE);
                holder.tvAgent.setVisibility(View.VISIBLE);
                holder.tvAgentDesc.setVisibility(View.VISIBLE);
                holder.tvAgentDesc.setText(role.agent_left_time_desc);
                break;
            case 3: // 登记已过期
            case 4: // 审核未通过或登记已取消
                holder.tvReRegister.setVisibility(View.VISIBLE);
                holder.tvAgentDesc.setVisibility(View.GONE);
                holder.viewMid.setVisibility(View.GONE);
                break;
            // Status 6 hides the status label and the divider and shows only agent_time_desc, with
            // no buttons.
            case 6:
                holder.tvRegisterStatus.setVisibility(View.GONE);
                holder.viewMid.setVisibility(View.GONE);
                holder.tvAgentDesc.setVisibility(View.VISIBLE);
                holder.tvAgentDesc.setText(role.agent_time_desc);
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public static Thunder thunder;

        @Override
        public void onClick(View v) {
            if (thunder != null) {
                Class[] cs = {View.class};
                if (ThunderUtil.canDrop(new Object[]{v}, cs, this, thunder, false, 873)) {
                    ThunderUtil.dropVoid(new Object[]{v}, cs, this, thunder, false, 873);
                    return;
                }
            }
            // Clicks that arrive before a callback is set are ignored.
            if (callback == null) {
                return;
            }
            // The role comes from the tag set in setUpdateView; ids other than the three below do
            // nothing.
            Role role = (Role) v.getTag();
            switch (v.getId()) {
                case R.id.tv_agent:
                    callback.onClickConsignmentSale(role);
                    break;
                case R.id.tv_take_back:
                    callback.onClickCancel(role);
                    break;
                case R.id.tv_re_register:
                    callback.onClickReRegister(role);
                    break;
                default:
                    break;
            }
        }
    };

    public void setOnOperationClickCallBack(OnOperationClickCallBack callback) {
        this.callback = callback;
    }

    /**
     * Null until setOnOperationClickCallBack is called; the listener checks it on every click, so
     * it can be set after rows are shown.
     */
    private OnOperationClickCallBack callback;

    /**
     * Implemented by the caller to act on the agent, cancel and re-register buttons for the tapped
     * role.
     */
    public interface OnOperationClickCallBack {
        void onClickConsignmentSale(Role role);

        void onClickCancel(Role role);

        void onClickReRegister(Role role);
    }


}
