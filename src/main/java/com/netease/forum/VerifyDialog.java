/*
 * Shows the verification layout in a transparent dialog theme; the theme is applied after the base
 * status-bar setup and before the content view is set.
 */
package com.netease.forum;

import android.app.Activity;
import android.os.Bundle;

import com.netease.forum.widget.RIdentifier;

public class VerifyDialog extends ActionBarPage {

	public VerifyDialog(Activity activity) {
		super(activity);

	}

	@Override
	public void applyStatusBar(Bundle savedInstanceState) {
		super.applyStatusBar(savedInstanceState);
		activity.setTheme(RIdentifier.style.ForumSDK_TransparentDialog);
		activity.setContentView(RIdentifier.layout.forum_sdk__verify_dialog);
	}

}
