package com.netease.ps.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class TimeUtils {
	/**
	 * Polls {@link #checkIfDone} on the main thread every interval, starting once constructed.
	 * When it returns true, {@link #onDone} runs; when the timeout passes first, {@link #onCancel}
	 * runs. Either ends the polling.
	 */
	public static abstract class WaitTill {
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private final long mStartTime = SystemClock.elapsedRealtime();
		private final long mTimeout;
		private long mInterval;

		private final Runnable mChecker = new Runnable() {
			@Override
			public void run() {
				if (checkIfDone()) {
					onDone();
				} else if (getPassedTime() >= mTimeout) {
					onCancel();
				} else {
					mHandler.postDelayed(this, mInterval);
				}
			}
		};

		public WaitTill(long intervalInMs, long timeoutInMs) {
			mInterval = intervalInMs;
			mTimeout = timeoutInMs;
			// Posted, not run here, so the subclass's fields are set before the first check.
			mHandler.postDelayed(mChecker, mInterval);
		}

		public abstract boolean checkIfDone();

		public abstract void onDone();

		public void onCancel() {
		}

		protected void setInterval(long intervalInMs) {
			mInterval = intervalInMs;
		}

		protected long getPassedTime() {
			return SystemClock.elapsedRealtime() - mStartTime;
		}
	}
}
