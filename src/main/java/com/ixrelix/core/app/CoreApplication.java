package com.ixrelix.core.app;

import android.app.Application;

import roboguice.RoboGuice;

public class CoreApplication extends Application {
	private static CoreApplication instance;

	public static CoreApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// @InjectView works by reflection; no annotation database is generated for this app.
		RoboGuice.setUseAnnotationDatabases(false);
	}
}
