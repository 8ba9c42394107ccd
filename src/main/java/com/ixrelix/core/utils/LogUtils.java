/*
 * Forwards messages to android.util.Log only while isDebug is true; String.valueOf turns a null
 * message into the text null.
 */
package com.ixrelix.core.utils;

import android.util.Log;

public class LogUtils {
	/**
	 * Public and mutable, so any caller can silence every method here at once.
	 */
	public static boolean isDebug = true;
	private static final String DEFAULT_TAG = "LogUtils";

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug)
			Log.v(tag, String.valueOf(msg));
	}
}
