/*
 * Shows a non-cancelable progress dialog with the SDK's progress style and layout; setMessage
 * changes its text and returns the dialog so it can be chained with show().
 */
package com.netease.forum.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.netease.forum.widget.RIdentifier;

public class LoadingDialog extends Dialog{
	
	TextView messageView;
	
	public LoadingDialog(Context context) {
		super(context, RIdentifier.style.ForumSDK_ProgressDialog);
        this.setContentView(RIdentifier.layout.forum_sdk__progress_dialog);
        this.setCancelable(false);
        messageView = (TextView)this.findViewById(RIdentifier.id.forum_sdk__progressbar_text);
	}
	
	public LoadingDialog setMessage(String message){
		messageView.setText(message);
		return this;
	}
}
