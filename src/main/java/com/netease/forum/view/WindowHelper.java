package com.netease.forum.view;

import android.app.Activity;
import android.view.WindowManager;

public class WindowHelper {

	/**
	 * The window shrinks above the soft keyboard, so a field of the page stays visible while
	 * typing.
	 */
	public static void apply(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
