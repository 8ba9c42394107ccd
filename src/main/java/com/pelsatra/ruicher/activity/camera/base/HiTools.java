/*
 * Returns the running device's Android API level.
 */
package com.pelsatra.ruicher.activity.camera.base;

import android.os.Build;

public class HiTools {

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}
}
