/*
 * Scans for Bluetooth LE devices, lists those whose name starts with "HM", and lets the user
 * register a listed device's MAC with the store service. init takes the BleUtil singleton,
 * registers this fragment as its listener and starts handler message 0, which scans again
 * periodically. Scan results arrive in onLeScanDevices, go into rcBluetoothMap keyed by MAC, and
 * showView adds a row for each new device; tapping a row calls upload. Other buttons scan by hand,
 * send credentials, disconnect, or open DeviceControlActivity for the device last reported
 * connected. onBack and onDestroy remove message 0 and stop scanning.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.storehardware;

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

import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.CoreHttpUtil;
import com.ixrelix.core.net.CoreRequestParams;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.fragment.tabcontrol.bluetooth.DeviceControlActivity;
import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragBluetoothStore extends BaseFragment implements BleUtil.BTUtilListener {

	private LayoutInflater layoutInflater;
	private BleUtil bleUtil;

	@InjectView(R.id.frag_blue_tooth_panel)
	private LinearLayout layoutPanel;

	@InjectView(R.id.frag_blue_tooth_account)
	private RcEditText editTextAccount;

	@InjectView(R.id.frag_blue_tooth_password)
	private RcEditText editTextPassword;

	/**
	 * Set only by onConnected, so the open-control action works only after a connection callback.
	 */
	private BluetoothDevice curBluetoothDevice;

	@InjectView(R.id.frag_blue_tooth_text)
	private TextView textView;

	@Override
	public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		this.layoutInflater = layoutInflater;
		View view = layoutInflater.inflate(R.layout.frag_blue_tooth, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle bundle) {
		setTitle("设备入库");
		setTitleLeftVisiable(false, null);
		setTitleRightVisiable(false, null);
		init();
	}

	private void init() {
		// The null guard means a second tap on the init button neither re-registers the listener
		// nor starts a second scan loop.
		if (bleUtil == null) {
			bleUtil = BleUtil.getInstance();
			bleUtil.setBTUtilListener(this);
			bleUtil.setContext(mContext);
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.frag_blue_tooth_init:// 初始化

			init();

			break;
		case R.id.frag_blue_tooth_start:// 开始扫描

			bleUtil.scanLeDevice(true);

			break;
		case R.id.frag_blue_tooth_stop:// 停止扫描

			bleUtil.scanLeDevice(false);

			break;
		case R.id.frag_blue_tooth_send:// 发送数据

			// The typed account and password are sent only when neither field is empty; otherwise
			// the fixed pair below is sent.
			if (!StringUtil.isEmpty(editTextAccount) && !StringUtil.isEmpty(editTextPassword)) {
				bleUtil.sendAccountPassword(editTextAccount.getText().toString(), editTextPassword.getText().toString());
			} else {
				bleUtil.sendAccountPassword("示例网络", "PASSWORD_PLACEHOLDER");
			}

			break;

		case R.id.frag_blue_tooth_break:// 断开连接

			bleUtil.disConnGatt();

			break;

		case R.id.frag_blue_tooth_text:// 跳转界面

			if (curBluetoothDevice != null) {
				Intent send = new Intent(mContext, DeviceControlActivity.class);
				send.putExtra("DEVICE_NAME", curBluetoothDevice.getName());
				send.putExtra("DEVICE_ADDRESS", curBluetoothDevice.getAddress());
				// Scanning stops before the control activity opens.
				bleUtil.scanLeDevice(false);
				startActivity(send);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		// A pending message 0 means the scan loop is still running, so both the loop and the scan
		// are stopped.
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
			bleUtil.scanLeDevice(false);
		}
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		mHandler.removeMessages(0);
		// bleUtil stays null if init never ran, so it is checked before scanning is stopped.
		if (bleUtil != null) {
			bleUtil.scanLeDevice(false);
		}
		super.onDestroy();
	}

	/**
	 * Keyed by MAC, so a device seen in many scans has one entry and one row.
	 */
	private Map<String, BluetoothDevice> rcBluetoothMap = new HashMap<String, BluetoothDevice>();

	/**
	 * 显示Card
	 */
	private void showView() {
		// Adds rows only for devices not yet shown, so stored icons shown earlier stay visible.
		for (String mac : rcBluetoothMap.keySet()) {
			BluetoothDevice bluetoothDevice = rcBluetoothMap.get(mac);
			if (layoutPanel.findViewWithTag(bluetoothDevice) != null) {
				continue;
			}
			View view = layoutInflater.inflate(R.layout.frag_blue_tooth_item, null);
			view.findViewById(R.id.frag_blue_tooth_item_icon).setVisibility(View.GONE);
			TextView nameText = ((TextView) view.findViewById(R.id.frag_blue_tooth_item_name));
			String name = bluetoothDevice.getName();
			nameText.setText(name + "-" + mac);
			view.setTag(bluetoothDevice);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final BluetoothDevice bluetoothDevice = (BluetoothDevice) v.getTag();
					upload(bluetoothDevice, v);
				}
			});
			layoutPanel.addView(view);
		}
	}

	/**
	 * 入库
	 * 
	 * @param bluetoothDevice
	 */
	public void upload(final BluetoothDevice bluetoothDevice, final View v) {
		// Sends the device's MAC with a fixed clazz value to the store add endpoint. The result is
		// shown on the row view passed in.
		CoreRequestParams params = new CoreRequestParams();
		params.put("mac", bluetoothDevice.getAddress());
		params.put("clazz", "202");
		CoreHttpUtil.post(params, RuicherConfig.hostStore + "/store/add", new CoreBaseListener() {
			@Override
			public void onComplete(String context) {
				try {
					JsonObject jo = GsonKit.parse(context, JsonObject.class);
					// Code 0 shows a success toast and the row's icon, code 500 shows the icon
					// without a toast, and any other code shows the server's msg. A reply without
					// these fields throws, and the catch shows the error.
					if (jo.get("code").getAsInt() == 0) {
						LsToast.show("录入成功");

						// v is the tapped row, so the lookup finds the icon inside that row only.
						v.findViewById(R.id.frag_blue_tooth_item_icon).setVisibility(View.VISIBLE);
					}else if (jo.get("code").getAsInt() == 500) {
						v.findViewById(R.id.frag_blue_tooth_item_icon).setVisibility(View.VISIBLE);
					}  else {
						LsToast.show(jo.get("msg").getAsString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LsToast.show(e.getLocalizedMessage());
				}
			}

			@Override
			public void onError(String err) {
				LsToast.show(err);
			}
		});

	}

	/**
	 * Message 0 starts a scan and reposts itself every 12000 ms (12 s) until onBack or onDestroy
	 * removes it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				bleUtil.scanLeDevice(true);
				mHandler.sendEmptyMessageDelayed(0, 12000);
				break;
			}

		}

	};
	private boolean isClear = false;

	@Override
	public void onLeScanStart() {

	}

	@Override
	public void onLeScanStop() {

	}

	@Override
	public void onLeScanDevices(List<BluetoothDevice> listDevice) {
		for (BluetoothDevice bluetoothDevice : listDevice) {
			String name = bluetoothDevice.getName();
			String mac = bluetoothDevice.getAddress();
			ParcelUuid[] uuid = bluetoothDevice.getUuids();
			LogUtils.e("蓝牙", "uuid = " + GsonKit.toJson(uuid));
			// The device class is read only for the log line.
			int type = bluetoothDevice.getBluetoothClass().getDeviceClass();
			LogUtils.e(TAG, "name = " + name + " mac = " + mac + " type = " + type);
			// Only devices with a non-empty name starting with "HM", after trimming, are kept.
			if (!StringUtil.isEmpty(name) && name.trim().startsWith("HM")) {
				// Both branches store the latest device object, but only a new MAC triggers
				// showView. For example, the first sighting of a MAC adds a row, and a later
				// sighting only replaces the map entry.
				if (rcBluetoothMap.containsKey(mac)) {
					rcBluetoothMap.put(mac, bluetoothDevice);
				} else {
					rcBluetoothMap.put(mac, bluetoothDevice);
					showView();
				}
			}
		}

	}

	/**
	 * Keeps the connected device so the text view's click can open its control page.
	 */
	public void onConnected(BluetoothDevice mCurDevice) {
		curBluetoothDevice = mCurDevice;
	};

	public void onDisConnected(BluetoothDevice mCurDevice) {

	};

	public void onConnecting(BluetoothDevice mCurDevice) {

	};

	public void onDisConnecting(BluetoothDevice mCurDevice) {

	};

	public void onStrength(int strength) {

	};

	public void onModel(int model) {

	};

	public void receiveMsg(byte[] bytes) {

	};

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
