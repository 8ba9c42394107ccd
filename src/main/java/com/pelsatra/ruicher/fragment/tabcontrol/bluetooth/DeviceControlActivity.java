/*
 * Builds its form in code, then takes the BleUtil instance, registers itself as the listener and
 * starts connecting; connection callbacks only update the status line. Once connected, the send
 * button passes the trimmed SSID and the untyped-over password to BleUtil and sets sent, so the
 * next device message ends the screen. onDestroy disconnects and clears the listener.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelix.core.activity.BaseActivity;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.WifiUtils;

import java.util.List;

/**
 * Connects to the BLE device of the DEVICE_ADDRESS extra and gives it Wi-Fi credentials. When the
 * device answers, the answer is shown and the screen closes with result code 201, which also
 * closes the scanning page.
 */
public class DeviceControlActivity extends BaseActivity implements BleUtil.BTUtilListener {
	public static final int RESULT_CONFIGURED = 201;

	private BleUtil bleUtil;
	private TextView stateText;
	private EditText ssidEdit;
	private EditText pwdEdit;
	/**
	 * Stays false until the send button is pressed, so messages the device sends while connecting
	 * are ignored rather than closing the screen.
	 */
	private boolean sent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		TextView nameText = new TextView(this);
		nameText.setTextSize(18);
		nameText.setText(getIntent().getStringExtra("DEVICE_NAME") + "\n" + getIntent().getStringExtra("DEVICE_ADDRESS"));
		root.addView(nameText);
		stateText = new TextView(this);
		stateText.setText("连接中……");
		root.addView(stateText);
		ssidEdit = new EditText(this);
		ssidEdit.setHint("WiFi名称");
		ssidEdit.setSingleLine(true);
		// Prefilled with the SSID of the phone's current Wi-Fi network.
		ssidEdit.setText(WifiUtils.getCurWifiSSID());
		root.addView(ssidEdit);
		pwdEdit = new EditText(this);
		pwdEdit.setHint("WiFi密码");
		pwdEdit.setSingleLine(true);
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(pwdEdit);
		Button sendBtn = new Button(this);
		sendBtn.setText("发送");
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isConnected is a static field on BleUtil, shared by everything that reads it.
				if (!BleUtil.isConnected) {
					LsToast.show("蓝牙未连接");
					return;
				}
				sent = true;
				stateText.setText("已发送，等待设备回复……");
				// Only the SSID is trimmed; the password goes as typed, spaces included.
				bleUtil.sendAccountPassword(ssidEdit.getText().toString().trim(), pwdEdit.getText().toString());
			}
		});
		root.addView(sendBtn);
		setContentView(root);

		bleUtil = BleUtil.getInstance();
		bleUtil.setContext(this);
		bleUtil.setBTUtilListener(this);
		// Connecting starts after the listener is set, so the first state callbacks reach this
		// screen. getRemoteDevice throws IllegalArgumentException for a string that is not a valid
		// Bluetooth address.
		bleUtil.connectLeDevice(bleUtil.getmBtAdapter().getRemoteDevice(getIntent().getStringExtra("DEVICE_ADDRESS")));
	}

	@Override
	protected void onDestroy() {
		bleUtil.disConnGatt();
		// getInstance may hand the same object to later screens; clearing the listener stops calls
		// into this finished activity.
		bleUtil.setBTUtilListener(null);
		super.onDestroy();
	}

	@Override
	public void onConnected(BluetoothDevice device) {
		stateText.setText("已连接");
	}

	@Override
	public void onDisConnected(BluetoothDevice device) {
		stateText.setText("已断开");
	}

	@Override
	public void onConnecting(BluetoothDevice device) {
		stateText.setText("连接中……");
	}

	@Override
	public void onDisConnecting(BluetoothDevice device) {
		stateText.setText("断开中……");
	}

	@Override
	public void receiveMsg(byte[] bytes) {
		if (!sent) {
			return;
		}
		// Shows the reply decoded with the platform default charset and trimmed, then sets result
		// 201 before finishing.
		LsToast.show(new String(bytes).trim());
		setResult(RESULT_CONFIGURED);
		finish();
	}

	@Override
	public void onLeScanStart() {
	}

	@Override
	public void onLeScanStop() {
	}

	@Override
	public void onLeScanDevices(List<BluetoothDevice> devices) {
	}

	@Override
	public void onStrength(int strength) {
	}

	@Override
	public void onModel(int model) {
	}

	@Override
	public void stateOff() {
		stateText.setText("蓝牙已关闭");
	}

	@Override
	public void stateTurningOff() {
	}

	@Override
	public void stateOn() {
	}

	@Override
	public void stateTurningOn() {
	}
}
