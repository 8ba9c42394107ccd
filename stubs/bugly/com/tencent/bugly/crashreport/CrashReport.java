/*
 * Stand-in for Tencent Bugly's CrashReport. The served AAR looks up and contacts its remote report server as
 * soon as it is initialised, which this machine must not do, so this keeps the calls the app makes local:
 * the user data is kept in memory and a caught exception is written to the log with it.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
	private static final String TAG = "CrashReport";
	private static final Map<String, String> userData = new HashMap<String, String>();
	private static boolean debug;

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		debug = isDebug;
	}

	public static void putUserData(Context context, String key, String value) {
		synchronized (userData) {
			userData.put(key, value);
		}
	}

	public static void postCatchedException(Throwable e) {
		synchronized (userData) {
			Log.e(TAG, "caught exception, user data " + userData, debug ? e : null);
		}
	}
}
