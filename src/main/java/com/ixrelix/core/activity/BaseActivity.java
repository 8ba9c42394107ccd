/*
 * Registers each activity on CoreAppManager's stack for as long as it lives, so finishAllActivity
 * and AppExit can reach it.
 */
package com.ixrelix.core.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixrelix.core.app.CoreAppManager;

public class BaseActivity extends Activity {
	protected String TAG = getClass().getSimpleName();
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Added after super.onCreate, so this activity is currentActivity until another one is
		// created.
		CoreAppManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		CoreAppManager.removeActivity(this);
		super.onDestroy();
	}
}
