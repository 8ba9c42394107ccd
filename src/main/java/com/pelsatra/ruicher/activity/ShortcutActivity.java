/*
 * Entry point for a home-screen shortcut. It reads the fragShortCut extra and, when it is present,
 * records the target in preferences, restarts the app through SplashActivity with the same extra,
 * and closes itself.
 */
package com.pelsatra.ruicher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.StringUtil;

public class ShortcutActivity extends Activity {
	private String name = "";
	private TextView titleName;
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcut_main);
		titleName = (TextView) findViewById(R.id.title_name);
		go();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.go();
	}

	/**
	 * Runs on create and again on every resume; with a missing or empty extra nothing is stored
	 * and this activity stays open.
	 */
	private void go() {
		Intent intentAccept = getIntent();
		if (intentAccept != null) {
			msg = intentAccept.getStringExtra("fragShortCut");
		}
		
		titleName.setText(name);
		if (!StringUtil.isEmpty(msg)) {
			PreferenceUtil.putString("MainActivity.frag", "FragTabControl");
			PreferenceUtil.putString("MainActivity.fragShortCut", msg);
			Intent intent = new Intent();
			intent.setClass(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fragShortCut", msg);
			startActivity(intent);
			finish();
		}
	}
}
