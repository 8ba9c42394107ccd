package com.pelsatra.ruicher.activity.camera;

import android.os.Bundle;

import com.pelsatra.ruicher.R;

/**
 * Online (remote) video of the camera v1 with the uid given in the extras.
 */
public class VideoOnlineActivity extends LiveViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.yuanchengshipin);
	}
}
