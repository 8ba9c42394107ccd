package com.pelsatra.ruicher.util;

import android.content.Context;

/**
 * String values in the app's own preference file; a missing key reads as "".
 */
public class SharedPreferencesUtil {
	private static final String NAME = "ruicher";

	public static void saveData(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getData(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
