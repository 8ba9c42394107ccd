/*
 * The microphone recognizer runs only between onResume and onPause; its start and end callbacks
 * update one TextView through show.
 */
package com.pelsatra.ruicher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import voice.decoder.VoiceRecognition;
import voice.decoder.VoiceRecognitionListener;

/**
 * Listens through the microphone for a sound-wave code and shows the code it hears.
 */
public class VoiceActivity extends Activity implements VoiceRecognitionListener {
	private VoiceRecognition recognition;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("声波识别");
		resultText = new TextView(this);
		setContentView(resultText);
		recognition = new VoiceRecognition();
		recognition.setListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		recognition.start();
	}

	@Override
	protected void onPause() {
		// Stopped before super.onPause, mirroring the start after super.onResume.
		recognition.stop();
		super.onPause();
	}

	@Override
	public void onRecognitionStart() {
		show("正在识别声波……");
	}

	@Override
	public void onRecognitionEnd(int status, String value) {
		// Success shows the decoded value; any other status shows the failure text with the status
		// number.
		show(status == VoiceRecognition.Status_Success ? value : "识别失败：" + status);
	}

	private void show(final String text) {
		// Posting to the UI thread lets the listener callbacks call show from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resultText.setText(text);
			}
		});
	}
}
