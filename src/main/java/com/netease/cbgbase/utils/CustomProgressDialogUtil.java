/*
 * Builds, without showing it, a loading dialog from a fixed layout and style, optionally replacing
 * the tip text.
 */
package com.netease.cbgbase.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.cbgbase.R;

public class CustomProgressDialogUtil {

	/**
	 * Same as passing a null loading text.
	 */
	public static Dialog createProgressDialog(Context context) {
	    return createProgressDialog(context, null);
    }

    public static Dialog createProgressDialog(Context context, String loadingText) {
		View v = LayoutInflater.from(context).inflate(R.layout.base_dialog_custom_progress, null);
		Dialog loadingDialog = new Dialog(context, R.style.base_progressDialog);
		loadingDialog.setContentView(v);
        // A null or empty text keeps whatever tip the layout defines.
        if (!TextUtils.isEmpty(loadingText)) {
            TextView tvLoadingTip = (TextView) v.findViewById(R.id.tv_progress_tip);
            tvLoadingTip.setText(loadingText);
        }
		return loadingDialog;
	}

    public static void setLoadingText(Dialog loadingDialog, String loadingText) {
    }
}
