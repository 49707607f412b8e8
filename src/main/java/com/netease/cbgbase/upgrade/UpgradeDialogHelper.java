package com.netease.cbgbase.upgrade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

// external ui, UI style will vary with different applications
public interface UpgradeDialogHelper {
    View createUpgradeDialogHeader(Context context, ViewGroup viewGroup);

    View createUpgradeInstallDialogHeader(Context context, ViewGroup viewGroup);

}
