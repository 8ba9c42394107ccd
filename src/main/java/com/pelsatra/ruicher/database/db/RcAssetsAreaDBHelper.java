/*
 * Keeps one shared helper for the area database, built lazily under a lock from the application
 * context. Its inherited onCreate fills the area table from the area asset file the first time the
 * database is opened.
 */
package com.pelsatra.ruicher.database.db;

import android.content.Context;

import com.pelsatra.ruicher.database.model.Area;

/**
 * 省市区域库（assets/data/area.txt）
 */
public class RcAssetsAreaDBHelper extends AssetsDBHelper {
	private static RcAssetsAreaDBHelper helper;

	private RcAssetsAreaDBHelper(Context context) {
		super(context, "rc_area.db", Area.class);
	}

	public static synchronized RcAssetsAreaDBHelper getHelper(Context context) {
		if (helper == null) {
			helper = new RcAssetsAreaDBHelper(context.getApplicationContext());
		}
		return helper;
	}
}
