/*
 * Shows a message as a short toast in the given context.
 */
package com.pelsatra.ruicher.util;

import android.content.Context;
import android.widget.Toast;

public class RcToast {
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
