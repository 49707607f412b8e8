package com.netease.forum.view;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

	/**
	 * Hides the soft keyboard of the window that owns the token.
	 */
	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	/**
	 * A click listener that hides the keyboard before it hands the click to onViewClick.
	 */
	public static abstract class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			hideKeyboard(v.getContext(), v.getWindowToken());
			onViewClick(v);
		}

		protected abstract void onViewClick(View v);
	}
}
