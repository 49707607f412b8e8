package com.netease.ps.widget;

import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {
	/**
	 * Lets the links of the text (e.g. from Html.fromHtml) be clicked.
	 */
	public static void makeTextViewLinkClickable(TextView textView) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Ignores clicks that come within the interval (1000 ms unless given) of the last accepted
	 * one.
	 */
	public static abstract class OnUnShiveringClickListener implements View.OnClickListener {
		private final long mInterval;
		private long mLastClickTime = 0;

		public OnUnShiveringClickListener() {
			this(1000);
		}

		public OnUnShiveringClickListener(long intervalInMs) {
			mInterval = intervalInMs;
		}

		@Override
		public void onClick(View v) {
			long now = SystemClock.elapsedRealtime();
			if (mLastClickTime != 0 && now - mLastClickTime < mInterval) {
				return;
			}
			mLastClickTime = now;
			onUnShiveringClick(v);
		}

		protected abstract void onUnShiveringClick(View v);
	}
}
