/*
 * Base dialog for upgrade prompts: it applies a fixed theme, sizes itself to a share of the screen
 * width whenever content is set, and routes cancel and confirm clicks to listeners set by the
 * caller. Header views come from a static UpgradeDialogHelper shared by every instance, which
 * setDialogHelper can swap.
 */
package com.netease.cbgbase.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cbgbase.R;
import com.netease.cbgbase.utils.ScreenUtil;
import com.netease.cbgbase.utils.ViewUtils;

public class AbsUpgradeDialog extends Dialog implements View.OnClickListener {

    protected boolean mIsForceUpdate;
    protected View.OnClickListener mOnConfirmClickListener;
    protected View.OnClickListener mOnCancelClickListener;
    /**
     * The default helper inflates the library's own header layouts without attaching them to
     * panel, so the caller must add the returned view itself.
     */
    protected static UpgradeDialogHelper dialogHelper = new UpgradeDialogHelper() {
        @Override
        public View createUpgradeDialogHeader(Context context, ViewGroup panel) {
            return LayoutInflater.from(context).inflate(R.layout.base_dialog_upgrade_header, panel, false);
        }

        @Override
        public View createUpgradeInstallDialogHeader(Context context, ViewGroup panel) {
            return LayoutInflater.from(context).inflate(R.layout.base_dialog_upgrade_install_header, panel, false);
        }
    };

    public AbsUpgradeDialog(@NonNull Context context) {
        super(context, R.style.base_UpgradeDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView in all three overloads, so every way of setting content
        // ends with the same width, 85% of the screen: a 1080 px screen gives 918 px.
        ViewUtils.setDialogWidth(this, (int) (ScreenUtil.getWidth(getContext()) * .85));
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        ViewUtils.setDialogWidth(this, (int) (ScreenUtil.getWidth(getContext()) * .85));
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ViewUtils.setDialogWidth(this, (int) (ScreenUtil.getWidth(getContext()) * .85));
    }

    public void setForceUpdate(boolean mIsForceUpdate) {
        this.mIsForceUpdate = mIsForceUpdate;
    }

    public void setOnConfirmClickListener(View.OnClickListener mOnConfirmClickListener) {
        this.mOnConfirmClickListener = mOnConfirmClickListener;
    }

    public void setOnCancelClickListener(View.OnClickListener mOnCancelClickListener) {
        this.mOnCancelClickListener = mOnCancelClickListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel dismisses before notifying its listener. Confirm only notifies, so closing the
        // dialog on confirm is up to that listener. Clicks on views with other ids are ignored.
        if (id == R.id.btn_cancel) {
            dismiss();
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick(v);
            }
        } else if (id == R.id.btn_confirm) {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick(v);
            }
        }
    }

    /**
     * The field is static, so from then on every instance sees the new helper.
     */
    public static void setDialogHelper(UpgradeDialogHelper dialogHelper) {
        AbsUpgradeDialog.dialogHelper = dialogHelper;
    }
}
