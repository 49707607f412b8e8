/*
 * Fills an upgrade layout's text views from a version-check result and exposes the confirm and
 * cancel buttons so the owning dialog can wire them.
 */
package com.netease.cbgbase.upgrade;

import android.view.View;
import android.widget.TextView;

import com.netease.cbgbase.R;
import com.netease.cbgbase.adapter.AbsViewHolder;

public class UpdateViewHolder extends AbsViewHolder{
    /**
     * Initializers run after super(itemView) returns, so these lookups follow the base
     * constructor.
     */
    public TextView tvTitle = (TextView) findViewById(R.id.tv_title);
    public TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
    public TextView tvPackageSize = (TextView) findViewById(R.id.tv_package_size);
    public TextView tvDesc = (TextView) findViewById(R.id.tv_desc);

    public TextView btnConfirm = (TextView) findViewById(R.id.btn_confirm);
    public TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);

    public void setCheckData(NewVersionChecker.CheckUpdateData data) {
        tvVersionName.setText(String.format("版本号:%s", data.new_version_name));
        tvDesc.setText(String.format("更新内容:\n%s", data.new_version_desc));
        // Byte size becomes megabytes with one decimal, e.g. 5767168 bytes gives 5.5M; a size of
        // zero or below clears the text.
        if (data.new_version_byte_size > 0) {
            tvPackageSize.setText(String.format("更新包体积:%.1fM", data.new_version_byte_size * 1.0f / (1024 * 1024)));
        } else {
            tvPackageSize.setText("");
        }
    }

    public UpdateViewHolder(View itemView) {
        super(itemView);
    }

}
