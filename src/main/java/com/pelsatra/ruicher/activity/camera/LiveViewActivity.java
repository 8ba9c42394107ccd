/*
 * Finds the MyCamera of the "uid" extra in the shared camera list. The session-state listener
 * lives from onCreate to onDestroy, while the play-state listener and the live show run only
 * between onResume and onPause. Frames and session states arrive through callbacks and are posted
 * to the UI thread. The snapshot and record buttons act on the same camera and do nothing when
 * none was found.
 */
package com.pelsatra.ruicher.activity.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.callback.ICameraPlayStateCallback;
import com.hichip.control.HiCamera;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.config.RuicherConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Live view of the camera v1 with the uid given in the extras: its name and session state, the picture it
 * sends while the page is shown, a snapshot into FILE_CAMERA_PHOTO/<uid>/ and a recording into
 * FILE_CAMERA_VIDEO/<uid>/.
 */
public class LiveViewActivity extends Activity implements ICameraIOSessionCallback, ICameraPlayStateCallback,
		View.OnClickListener {
	/**
	 * Null when the uid is not in the list; protected, so VideoOnlineActivity uses the same
	 * camera.
	 */
	protected MyCamera myCamera;
	private TextView stateText;
	private ImageView monitor;
	private Button recordBtn;
	/**
	 * True between a successful startRecording and stopRecording; the button label follows it.
	 */
	private boolean recording;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_view);
		stateText = (TextView) findViewById(R.id.live_view_state);
		monitor = (ImageView) findViewById(R.id.live_view_monitor);
		recordBtn = (Button) findViewById(R.id.live_view_record);
		recordBtn.setOnClickListener(this);
		findViewById(R.id.live_view_snapshot).setOnClickListener(this);
		myCamera = MyCamera.findInCameraList(getIntent().getStringExtra("uid"));
		if (myCamera != null) {
			setTitle(myCamera.getNikeName());
			// Starts from the flag kept on the camera: 4 shows online, 0 shows disconnected.
			showState(myCamera.mIsConnect ? 4 : 0);
			myCamera.registerIOSessionListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myCamera != null) {
			myCamera.registerPlayStateListener(this);
			myCamera.startLiveShow();
		}
	}

	@Override
	protected void onPause() {
		if (myCamera != null) {
			// Recording is stopped before the live show, so it does not outlive the page being
			// shown.
			stopRecording();
			myCamera.stopLiveShow();
			myCamera.unregisterPlayStateListener(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (myCamera != null) {
			myCamera.unregisterIOSessionListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (myCamera == null) {
			return;
		}
		if (v.getId() == R.id.live_view_snapshot) {
			Bitmap frame = myCamera.getSnapshot();
			// With no picture yet, a toast is shown and no file is written.
			if (frame == null) {
				LsToast.show(getString(R.string.live_view_no_picture));
				return;
			}
			try {
				FileOutputStream out = new FileOutputStream(newFile(RuicherConfig.FILE_CAMERA_PHOTO, ".jpg"));
				// Saved as JPEG at quality 90. On an IOException the stack trace is printed and no
				// toast is shown.
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				LsToast.show(getString(R.string.live_view_saved));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (recording) {
			stopRecording();
			LsToast.show(getString(R.string.live_view_saved));
		} else if (myCamera.startRecording(newFile(RuicherConfig.FILE_CAMERA_VIDEO, ".avi").getPath())) {
			recording = true;
			recordBtn.setText(R.string.live_view_record_stop);
		}
	}

	/** A new file named by the time now, in the camera's folder under root. */
	private File newFile(String root, String ext) {
		File dir = new File(root, myCamera.getUid());
		dir.mkdirs();
		// Named by the time to the millisecond, so names sort by creation time.
		return new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ext);
	}

	private void stopRecording() {
		// Does nothing when not recording, so onPause can call it unconditionally.
		if (recording) {
			myCamera.stopRecording();
			recording = false;
			recordBtn.setText(R.string.live_view_record);
		}
	}

	private void showState(int state) {
		// 1 shows connecting, 3 wrong password and 4 online; any other value shows disconnected.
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
		// Views may only be changed on the UI thread.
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

	@Override
	public void receiveFrame(HiCamera camera, final Bitmap frame) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				monitor.setImageBitmap(frame);
			}
		});
	}
}
