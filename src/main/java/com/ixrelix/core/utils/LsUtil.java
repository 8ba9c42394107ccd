/*
 * Reads facts about the app and the device: the app's version code through CoreApplication's
 * instance, and connectivity through the context passed in.
 */
package com.ixrelix.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrelix.core.app.CoreApplication;

public class LsUtil {

	/** versionCode of the running app, 0 if it can't be read. */
	public static int getAppVersion() {
		Context context = CoreApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
