/*
 * Typed getters and setters over the default SharedPreferences; each call looks the store up
 * again, so nothing is cached here. Writes use commit, which saves synchronously and blocks the
 * calling thread until the write is done.
 */
package com.ixrelix.core.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrelix.core.app.CoreApplication;

/**
 * The app's default shared preferences, reached through CoreApplication, so no Context is passed.
 */
public class PreferenceUtil {

	private static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(CoreApplication.getInstance());
	}

	public static String getString(String key) {
		// A missing key reads as an empty string, as getInt and getLong read it as zero, so a
		// stored empty or zero can't be told from absence; use contains for that.
		return sp().getString(key, "");
	}

	public static void putString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static int getInt(String key) {
		return sp().getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static long getLong(String key) {
		return sp().getLong(key, 0);
	}

	public static void putLong(String key, long value) {
		sp().edit().putLong(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static boolean contains(String key) {
		return sp().contains(key);
	}

	/**
	 * Removes the key whatever type its value has.
	 */
	public static void removeString(String key) {
		sp().edit().remove(key).commit();
	}
}
