/*
 * Shows a short Toast with the given text and context.
 */
package com.pelsatra.ruicher.activity.camera.base;

import android.content.Context;
import android.widget.Toast;

public class HiToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
