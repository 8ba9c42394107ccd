package com.ixrelix.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixrelix.core.app.CoreApplication;

/**
 * Toasts from any thread; they are always shown on the main thread.
 */
public class LsToast {
	private static Handler handler;

	public static void show(String msg) {
		show(CoreApplication.getInstance(), msg);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void show(final Context context, final String msg) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// CoreTcpUtil hands its context, which stays null until its getInstance is called.
				Context c = context != null ? context : CoreApplication.getInstance();
				Toast.makeText(c.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
