/*
 * Shows a non-cancelable upgrade prompt whose header comes from dialogHelper and whose body is an
 * UpdateViewHolder. Check data and the force-update flag may arrive before onCreate builds the
 * views; the data is then held in checkData, and both are applied once the holder exists.
 */
package com.netease.cbgbase.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbgbase.R;
import com.netease.cbgbase.utils.NetworkUtil;

public class UpgradeDialog extends AbsUpgradeDialog {
    private UpdateViewHolder viewHolder;
    private NewVersionChecker.CheckUpdateData checkData;

    public UpgradeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_upgrade);
        ViewGroup headerLayoutGroup = (ViewGroup) findViewById(R.id.layout_header);
        View headerView = dialogHelper.createUpgradeDialogHeader(getContext(), headerLayoutGroup);
        headerLayoutGroup.addView(headerView);
        // The back key and outside taps cannot dismiss it; only the buttons can.
        setCancelable(false);
        viewHolder = new UpdateViewHolder(findViewById(R.id.layout_main));
        viewHolder.btnCancel.setOnClickListener(this);
        viewHolder.btnConfirm.setOnClickListener(this);

        viewHolder.btnCancel.setText("暂不更新");
        updateConfirmButton();

        if (checkData != null) {
            setCheckData(checkData);
        }
        // Reapplied here because an earlier setForceUpdate call found no holder and left the
        // cancel button untouched.
        setForceUpdate(mIsForceUpdate);
    }

    public void setCheckData(NewVersionChecker.CheckUpdateData data) {
        if (viewHolder == null) {
            checkData = data;
        } else {
            viewHolder.setCheckData(data);
            updateConfirmButton();
        }
        // Runs in both branches so super.setForceUpdate receives the flag even before the views
        // exist.
        setForceUpdate(data.isForceUpdate());
    }

    private void updateConfirmButton() {
        // Wi-Fi, or no network at all, shows the immediate label; otherwise the mobile-data
        // download label is shown.
        viewHolder.btnConfirm.setText(NetworkUtil.isWifi(getContext())|!NetworkUtil.isNetworkAvailable(getContext()) ? "立即体验" : "使用流量下载");
    }

    @Override
    public void setForceUpdate(boolean isForceUpdate) {
        super.setForceUpdate(isForceUpdate);
        if (viewHolder != null) {
            if (isForceUpdate) {
                viewHolder.btnCancel.setVisibility(View.GONE);
            } else {
                viewHolder.btnCancel.setVisibility(View.VISIBLE);
            }
        }
    }
}
