/*
 * Reads the screen size in pixels once, when the class loads through CoreApplication's instance,
 * and converts dip to pixels.
 */
package com.ixrelix.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixrelix.core.app.CoreApplication;

public class LsViewUtil {
	// 屏幕宽高（像素）
	public static int ScreenWidth;
	public static int ScreenHidth;

	static {
		DisplayMetrics dm = CoreApplication.getInstance().getResources().getDisplayMetrics();
		ScreenWidth = dm.widthPixels;
		ScreenHidth = dm.heightPixels;
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
