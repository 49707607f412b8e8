/*
 * Forwards a click on the spanned text to one optional no-argument listener; with no listener set,
 * a click does nothing.
 */
package com.netease.forum;

import android.text.style.ClickableSpan;
import android.view.View;

public class ListenerClickableSpan extends ClickableSpan {

	private OnSpanClickListener listener;

	public void setListener(OnSpanClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (listener != null) {
			listener.onSpanClick();
		}
	}

	public static interface OnSpanClickListener {
		void onSpanClick();
	}

}
