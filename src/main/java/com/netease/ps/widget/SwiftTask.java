package com.netease.ps.widget;

import android.os.Handler;

/**
 * A Swift Task that lets you easily do something else in the background and
 * then run {@link #onDone} on the thread that created it.
 * 
 */
@SuppressWarnings("javadoc")
public abstract class SwiftTask {
	public void onPrepare() {
	}

	public abstract void doInBackground();

	public void onDone() {
	}

	protected Runnable mBackgroundRunner = new Runnable() {

		@Override
		public void run() {
			doInBackground();
			// If doInBackground throws, onDone is never posted.
			mHandler.post(mOnDoneRunner);
		}
	}, mOnDoneRunner = new Runnable() {

		@Override
		public void run() {
			onDone();
		}
	};

	protected Handler mHandler;

	public SwiftTask() {
		// The Handler binds to the constructing thread's Looper, so onDone runs there; construct
		// on a thread that has one.
		mHandler = new Handler();
	}

	/**
	 * Start the task.
	 * 
	 * @return
	 */
	public SwiftTask doIt() {
		onPrepare();
		new Thread(mBackgroundRunner).start();
		return this;
	}
}
