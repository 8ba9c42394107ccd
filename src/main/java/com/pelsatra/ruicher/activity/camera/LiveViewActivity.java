package com.pelsatra.ruicher.activity.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.control.HiCamera;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;

/**
 * Live view of the camera v1 with the uid given in the extras: its name and session state.
 */
public class LiveViewActivity extends Activity implements ICameraIOSessionCallback {
	protected MyCamera myCamera;
	private TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stateText = new TextView(this);
		setContentView(stateText);
		myCamera = MyCamera.findInCameraList(getIntent().getStringExtra("uid"));
		if (myCamera != null) {
			setTitle(myCamera.getNikeName());
			showState(myCamera.mIsConnect ? 4 : 0);
			myCamera.registerIOSessionListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (myCamera != null) {
			myCamera.unregisterIOSessionListener(this);
		}
		super.onDestroy();
	}

	private void showState(int state) {
		switch (state) {
		case 1:
			stateText.setText(R.string.pppp_status_connecting);
			break;
		case 3:
			stateText.setText(R.string.pppp_status_pwd_error);
			break;
		case 4:
			stateText.setText(R.string.pppp_status_online);
			break;
		default:
			stateText.setText(R.string.pppp_status_disconnect);
			break;
		}
	}

	@Override
	public void receiveSessionState(HiCamera camera, final int state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showState(state);
			}
		});
	}

	@Override
	public void receiveIOCtrlData(HiCamera camera, int type, byte[] data, int result) {
	}
}
