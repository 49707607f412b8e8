/*
 * Adapter for a list of saved accounts that appends one extra "add account" row. The row is added
 * outside edit mode and shows `null` from `getItem`. `getView` fills an account row or the add row
 * depending on that `null`. Edit mode shows each row's delete button, tagged with its account so
 * the shared delete listener can tell which row was pressed, and hides the current-account marker.
 */
package com.netease.cbg.urssdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cbg.urssdk.R;
import com.netease.cbg.urssdk.UrsAccountSetting;
import com.netease.cbg.urssdk.model.UrsAccountInfo;
import com.netease.loginapi.expose.vo.LoginOptions;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned copy of the caller's list. `setUrsAccountInfos` replaces its contents, so later
     * changes to the caller's list do not reach the adapter.
     */
    private List<UrsAccountInfo> accounts = new ArrayList<>();
    private boolean editMode;
    private View.OnClickListener deleteListener;

    public AccountManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not call `notifyDataSetChanged`; callers must do that after replacing the data, as they
     * must after `setEditMode`.
     */
    public void setUrsAccountInfos(List<UrsAccountInfo> accounts) {
        this.accounts.clear();
        this.accounts.addAll(accounts);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // With 3 accounts outside edit mode this returns 4, and position 3 is the add row. In edit
        // mode the add row disappears and the count is 3.
        return accounts.size() + (editMode ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        // Positions past the account list map to `null`, which `getView` treats as the add row.
        return position >= accounts.size() ? null : accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (null == v) {
            v = LayoutInflater.from(context).inflate(R.layout.urs_list_item_accout, parent, false);
        }

        UrsAccountInfo ursAccountInfo = (UrsAccountInfo) getItem(position);

        TextView textView = (TextView) v.findViewById(R.id.tv_urs);
        TextView accountType = (TextView) v.findViewById(R.id.tv_account_type);
        Button deleteButton = (Button) v.findViewById(R.id.btn_delete);
        ImageView iconImage = (ImageView) v.findViewById(R.id.iv_account_icon);
        ImageView currentIndicator = (ImageView) v.findViewById(R.id.iv_current_account);

        if (ursAccountInfo != null) {
            // Rows are recycled, so every view state the add-row branch hides has to be reset
            // here.
            accountType.setVisibility(View.VISIBLE);
            textView.setText(ursAccountInfo.account);
            iconImage.setImageResource(R.drawable.urs_ic_account);
            deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The tag carries the row's account to the listener, which reads it with `getTag`.
            deleteButton.setOnClickListener(deleteListener);
            deleteButton.setTag(ursAccountInfo);
            // The marker shows only when this row's account equals the stored current account and
            // the list is not in edit mode.
            currentIndicator.setVisibility(
                    TextUtils.equals(UrsAccountSetting.getInstance(context).getCurrentAccount(), ursAccountInfo.account)
                            && !editMode ? View.VISIBLE : View.GONE);
            // Only `EMAIL` gets the mailbox label; every other account type gets the mobile label.
            accountType.setText(ursAccountInfo.accountType == LoginOptions.AccountType.EMAIL ?
                    "网易邮箱" : "手机帐号");
        } else {
            textView.setText("添加帐号");
            iconImage.setImageResource(R.drawable.urs_ic_add_account);
            accountType.setVisibility(View.GONE);
            currentIndicator.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            // Clears the tag so a recycled view does not keep pointing at an earlier account.
            deleteButton.setTag(null);
        }

        return v;
    }

    public void setOnDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

}
