package com.netease.ps.widget;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with one tag for the widget and game center code.
 */
public class Logging {
	public static final String TAG = "NtesPsWidget";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logStackTrace(Throwable e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}
}
