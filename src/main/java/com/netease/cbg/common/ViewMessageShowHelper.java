package com.netease.cbg.common;

import android.view.View;

import com.netease.cbg.dialog.CustomTitleMessageDialog;
import com.netease.cbgbase.common.TitleMessageManager;
import com.netease.cbgbase.model.TitleMessage;

/**
 * Shows the title messages of TitleMessageManager as a tip popup under the given view (the
 * toolbar), for the message's remaining show time.
 */
public class ViewMessageShowHelper implements TitleMessageManager.MessageShowHelper {
    private View anchor;
    private CustomTitleMessageDialog dialog;

    public ViewMessageShowHelper(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public void showMessage(TitleMessage msg) {
        // Waits until the anchor is attached, since a popup needs its window.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        if (dialog == null) {
            dialog = new CustomTitleMessageDialog(anchor.getContext());
        }
        dialog.setMessage(msg).showPopupWindow(anchor);
    }

    @Override
    public void onDestroy() {
        dismiss();
        dialog = null;
        anchor = null;
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.disMissPopupWindow();
        }
    }
}
