/*
 * Install prompt dialog with a header view built by the inherited dialogHelper and a body managed
 * by UpdateViewHolder. Update data passed before onCreate is cached and handed to the holder once
 * it exists. The force-update flag hides the cancel button, which leaves install as the only
 * choice.
 */
package com.netease.cbgbase.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbgbase.R;

public class UpgradeInstallDialog extends AbsUpgradeDialog {
    private UpdateViewHolder viewHolder;
    private NewVersionChecker.CheckUpdateData checkData;

    public UpgradeInstallDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_upgrade_install);
        ViewGroup container = findViewById(R.id.layout_header);
        container.addView(dialogHelper.createUpgradeInstallDialogHeader(getContext(), container));
        setCancelable(false);

        viewHolder = new UpdateViewHolder(findViewById(R.id.layout_main));
        viewHolder.btnCancel.setOnClickListener(this);
        viewHolder.btnConfirm.setOnClickListener(this);
        viewHolder.btnConfirm.setText("马上安装");
        viewHolder.btnCancel.setText("暂不安装");

        // Applies data from an earlier setCheckData call, which also re-runs setForceUpdate with
        // that data's flag.
        if (checkData != null) {
            setCheckData(checkData);
        }
        // Calls made before onCreate only reached the superclass, so the inherited flag is
        // reapplied now that the cancel button exists.
        setForceUpdate(mIsForceUpdate);
    }


    /**
     * Data is read in both branches through isForceUpdate, so it must be non-null. Before onCreate
     * it is only cached; afterwards it goes straight to the view holder.
     */
    public void setCheckData(NewVersionChecker.CheckUpdateData data) {
        if (viewHolder == null) {
            this.checkData = data;
        } else {
            viewHolder.setCheckData(data);
        }
        setForceUpdate(data.isForceUpdate());
    }

    @Override
    public void setForceUpdate(boolean value) {
        super.setForceUpdate(value);
        if (viewHolder != null) {
            if (value) {
                viewHolder.btnCancel.setVisibility(View.GONE);
            } else {
                viewHolder.btnCancel.setVisibility(View.VISIBLE);
            }
        }
    }

}
