/*
 * Lists nearby Bluetooth LE devices whose names start with RC and opens a control activity for the
 * chosen one. init fetches the shared BleUtil, registers this fragment as its listener and starts
 * a handler loop that restarts the scan and requeues itself. Scan results arrive in
 * onLeScanDevices, which keeps devices keyed by MAC and rebuilds the list when a new MAC appears.
 * Tapping a row stops the loop and the scan and starts DeviceControlActivity for a result. That
 * result either closes this screen or restarts the loop.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.bluetooth.DeviceControlActivity;
import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragBluetooth extends BaseFragment implements
		BleUtil.BTUtilListener {

	private LayoutInflater layoutInflater;

	@InjectView(R.id.frag_blue_tooth_panel)
	private LinearLayout layoutPanel;

	@InjectView(R.id.frag_blue_tooth_account)
	private RcEditText editTextAccount;

	@InjectView(R.id.frag_blue_tooth_password)
	private RcEditText editTextPassword;

	@InjectView(R.id.frag_blue_tooth_text)
	private TextView textView;

	/**
	 * Devices keyed by address; a repeat sighting replaces the entry without redrawing the list.
	 */
	private Map<String, BluetoothDevice> rcBluetoothMap = new HashMap<String, BluetoothDevice>();

	private boolean isClear = false;

	private BleUtil bleUtil;

	private BluetoothDevice curBluetoothDevice;

	@Override
	public View onCoreCreateView(LayoutInflater layoutInflater,
			ViewGroup viewGroup, Bundle bundle) {
		this.layoutInflater = layoutInflater;
		View view = layoutInflater.inflate(R.layout.frag_blue_tooth, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.saomiaolanya));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back),
				getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
		init();
	}

	private void init() {
		// The null check stops repeated init clicks from registering the listener again or
		// starting a second loop.
		if (bleUtil == null) {
			bleUtil = BleUtil.getInstance();
			bleUtil.setBTUtilListener(this);
			bleUtil.setContext(mContext);
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_blue_tooth_init:
			init();
			break;
		case R.id.frag_blue_tooth_start:
			bleUtil.scanLeDevice(true);
			break;
		case R.id.frag_blue_tooth_stop:
			bleUtil.scanLeDevice(false);
			break;
		case R.id.frag_blue_tooth_send:
			// When either field is empty, a fixed account and password pair is sent instead of the
			// typed values.
			if (StringUtil.isEmpty(editTextAccount)
					|| StringUtil.isEmpty(editTextPassword)) {
				bleUtil.sendAccountPassword("示例网络", "PASSWORD_PLACEHOLDER");
			} else {
				bleUtil.sendAccountPassword(editTextAccount.getText()
						.toString(), editTextPassword.getText().toString());
			}
			break;
		case R.id.frag_blue_tooth_break:
			bleUtil.disConnGatt();
			break;
		case R.id.frag_blue_tooth_text:
			if (curBluetoothDevice != null) {
				Intent intent = new Intent(mContext,
						DeviceControlActivity.class);
				intent.putExtra("DEVICE_NAME",
						curBluetoothDevice.getName());
				intent.putExtra("DEVICE_ADDRESS",
						curBluetoothDevice.getAddress());
				bleUtil.scanLeDevice(false);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public boolean onBack() {
		// The scan is stopped here only while a rescan is still queued; a row tap has already
		// removed the message and stopped the scan itself.
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
			bleUtil.scanLeDevice(false);
		}
		return super.onBack();
	};
	
	// Rescans periodically while the fragment is shown
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				bleUtil.scanLeDevice(true);
				// Requeues itself after 2 * 60 * 100 = 12,000 ms, so scanning restarts every 12
				// seconds until message 0 is removed.
				mHandler.sendEmptyMessageDelayed(0, 2 * 60 * 100);
				break;
			}
		};
	};

	private void showView() {
		// The whole list is rebuilt from the map on each call, so rows follow the map's key order.
		layoutPanel.removeAllViews();
		for (String mac : rcBluetoothMap.keySet()) {
			final BluetoothDevice bluetoothDevice = rcBluetoothMap.get(mac);
			View view = layoutInflater.inflate(R.layout.frag_blue_tooth_item,
					null);
			TextView nameText = (TextView) view
					.findViewById(R.id.frag_blue_tooth_item_name);
			String name = bluetoothDevice.getName();
			try {
				// The label shows the name plus the last four hex digits, e.g. AA:BB:CC:DD:EE:FF
				// gives EEFF; an address shorter than four characters once colons are removed
				// throws, is logged, and is shown without colons.
				mac = mac.replace(":", "");
				mac = mac.substring(mac.length() - 4, mac.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
			nameText.setText(name + "-" + mac);
			// The click handler reads the device back from this tag rather than from the loop
			// variable.
			view.setTag(bluetoothDevice);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BluetoothDevice bluetoothDevice = (BluetoothDevice) v
							.getTag();
					Intent intent = new Intent(mContext,
							DeviceControlActivity.class);
					intent.putExtra(
							"DEVICE_NAME",
							bluetoothDevice.getName());
					intent.putExtra(
							"DEVICE_ADDRESS",
							bluetoothDevice.getAddress());
					// Halts the rescan loop and the scan before leaving, so neither runs while the
					// control activity is open.
					mHandler.removeMessages(0);
					bleUtil.scanLeDevice(false);
					startActivityForResult(intent, 200);
				}
			});
			layoutPanel.addView(view);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 201 closes this screen; any other result, including a cancel, restarts the
		// scan loop.
		if (resultCode == 201) {
			onBack();
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onLeScanStart() {
	}

	@Override
	public void onLeScanStop() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onLeScanDevices(List<BluetoothDevice> listDevice) {
		for (BluetoothDevice bluetoothDevice : listDevice) {
			String name = bluetoothDevice.getName();
			String mac = bluetoothDevice.getAddress();
			ParcelUuid[] uuid = bluetoothDevice.getUuids();
			LogUtils.e("蓝牙", "uuid = " + GsonKit.toJson(uuid));
			int type = bluetoothDevice.getBluetoothClass().getDeviceClass();
			LogUtils.e(TAG, "name = " + name + " mac = " + mac + " type = "
					+ type);
			// Only named devices whose trimmed name starts with RC are kept; a new address
			// triggers a redraw, while a known address updates the map silently.
			if (!StringUtil.isEmpty(name)) {
				name = name.trim();
				if (name.startsWith("RC")) {
					if (rcBluetoothMap.containsKey(mac)) {
						rcBluetoothMap.put(mac, bluetoothDevice);
						continue;
					} else {
						rcBluetoothMap.put(mac, bluetoothDevice);
						showView();
					}
				}
			}
		}
	}

	/**
	 * The connection, signal, data and adapter-state callbacks are empty; this screen acts only on
	 * scan results.
	 */
	@Override
	public void onConnected(BluetoothDevice mCurDevice) {
	}

	@Override
	public void onDisConnected(BluetoothDevice mCurDevice) {
	}

	@Override
	public void onConnecting(BluetoothDevice mCurDevice) {
	}

	@Override
	public void onDisConnecting(BluetoothDevice mCurDevice) {
	}

	@Override
	public void onStrength(int strength) {

	}

	@Override
	public void onModel(int model) {

	}

	@Override
	public void receiveMsg(byte[] value) {

	}

	@Override
	public void stateOff() {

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
