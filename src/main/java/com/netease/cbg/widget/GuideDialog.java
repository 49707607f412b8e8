/*
 * Shows the swipe guide as a full dialog that closes on a tap outside it or on its content area.
 */
package com.netease.cbg.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

public class GuideDialog {
    public static Thunder thunder;
    private Context context;

    public interface CbgAlertDialogClickListener {
        void onClick();
    }

    public GuideDialog(Context context) {
        this.context = context;
    }

    public void show() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2258)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2258);
            return;
        }
        // Content is set after show(), because the dialog builds its default layout when first
        // shown and would replace content set earlier. findViewById only finds the container once
        // guide_swipe is in place.
        final AlertDialog dialog = new AlertDialog.Builder(context,R.style.CbgDialog).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.guide_swipe);
        dialog.findViewById(R.id.layout_dialog_con).setOnClickListener(new View.OnClickListener() {
            public static Thunder thunder;

            @Override
            public void onClick(View v) {
                if (thunder != null) {
                    Class[] argsType = new Class[]{View.class};
                    if (ThunderUtil.canDrop(new Object[]{v}, argsType, this, thunder, false, 2257)) {
                        ThunderUtil.dropVoid(new Object[]{v}, argsType, this, thunder, false, 2257);
                        return;
                    }
                }
                // Cancels rather than dismisses, so any cancel listener on the dialog also runs.
                dialog.cancel();
            }
        });
    }
}
