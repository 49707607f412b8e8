/*
 * Shows a share sheet for a title, content and URL that are fixed when the object is built. Each
 * call to show creates a new AlertDialog, shows it, sets the dialog_share layout and wires two
 * actions: copying the URL to the clipboard, and passing all three values to
 * ForumHelper.shareToForum. When the disabled flag was true, the forum entry is disabled and gets
 * no click listener. Both actions cancel the dialog afterwards, and a touch outside also closes
 * it.
 */
package com.netease.cbg.widget;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.netease.cbg.R;
import com.netease.cbg.activities.NewActivityBase;
import com.netease.cbg.common.ForumHelper;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.ToastUtils;

public class ShareDialog {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private NewActivityBase activity;

    /**
     * Comes from the constructor's last argument and is read on every call to show.
     */
    private boolean forumShareDisabled = false;
    public static Thunder thunder;

    public ShareDialog(NewActivityBase activity, String shareTitle, String sharedContent, String shareUrl, boolean shareDisabled) {
        this.activity = activity;
        this.shareTitle = shareTitle;
        this.shareContent = sharedContent;
        this.shareUrl = shareUrl;
        this.forumShareDisabled = shareDisabled;
    }

    public void show() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 2315))
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 2315);
        else {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CbgDialog).create();
            alertDialog.setCanceledOnTouchOutside(true);
            // The content is set after show because AlertDialog installs its own layout when it is
            // first shown, which would replace a layout set earlier. The findViewById calls below
            // need this layout to be in place.
            alertDialog.show();
            alertDialog.setContentView(R.layout.dialog_share);

            alertDialog.findViewById(R.id.copy_link).setOnClickListener(new View.OnClickListener() {
                public static Thunder thunder;

                @Override
                public void onClick(View v) {
                    if (thunder != null) {
                        Class[] argTypes = new Class[]{View.class};
                        if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 2313)) {
                            ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 2313);
                            return;
                        }
                    }
                    // Copies first, then closes the dialog, then shows a success toast through the
                    // activity.
                    copy(shareUrl);
                    alertDialog.cancel();
                    ToastUtils.show(activity, "复制成功");
                }
            });

            View shareToForum = alertDialog.findViewById(R.id.share_to_forum);
            // A disabled entry keeps whatever listener it had. Since each dialog is new, that
            // means no listener at all.
            if (forumShareDisabled) {
                shareToForum.setEnabled(false);
            } else {
                shareToForum.setEnabled(true);
                alertDialog.findViewById(R.id.share_to_forum).setOnClickListener(new View.OnClickListener() {
                    public static Thunder thunder;

                    @Override
                    public void onClick(View v) {
                        if (thunder != null) {
                            Class[] argTypes = new Class[]{View.class};
                            if (ThunderUtil.canDrop(new Object[]{v}, argTypes, this, thunder, false, 2314)) {
                                ThunderUtil.dropVoid(new Object[]{v}, argTypes, this, thunder, false, 2314);
                                return;
                            }
                        }
                        // The forum helper receives the activity together with the three stored
                        // values, and the dialog is closed after the call returns.
                        ForumHelper.shareToForum(activity, shareTitle, shareContent, shareUrl);
                        alertDialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * Puts the text on the system clipboard as plain text with a null label, replacing the current
     * primary clip. It is public and works without show ever being called.
     */
    public void copy(String str) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{String.class};
            if (ThunderUtil.canDrop(new Object[]{str}, argTypes, this, thunder, false, 2316)) {
                ThunderUtil.dropVoid(new Object[]{str}, argTypes, this, thunder, false, 2316);
                return;
            }
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, str);
        clipboard.setPrimaryClip(clip);
    }
}
