/*
 * Handles scanning, connecting and writing for one BLE device through a lazily created singleton.
 * Scan hits are posted to the main thread, stored in rcBluetoothMap by address and passed to the
 * listener one at a time. connectLeDevice then walks the GATT callbacks in order: link up, service
 * discovery, enabling notifications on the data characteristic, and only then connected(). sendMsg
 * cuts data into a queue, and writeNext drains it with one write per onCharacteristicWrite. The
 * queue, characteristic and writing flag are touched by caller threads and GATT callbacks, so
 * sendMsg, writeNext and disConnGatt synchronize on the instance.
 */
package com.pelsatra.ruicher.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One BLE link at a time to a serial-style module: service FFE0, characteristic FFE1 (written to,
 * and notifying what the device sends). Writes go out in 20-byte pieces. Listener calls arrive on
 * the main thread.
 */
public class BleUtil {
	/**
	 * Serial service and its single characteristic; CLIENT_CONFIG is the standard Client
	 * Characteristic Configuration descriptor, written to switch notifications on.
	 */
	public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Static, so callers can check the link without the instance; set true only after
	 * notifications are enabled, and cleared on disconnect or disConnGatt.
	 */
	public static boolean isConnected = false;
	private static BleUtil instance;

	public interface BTUtilListener {
		void onLeScanStart();

		void onLeScanStop();

		void onLeScanDevices(List<BluetoothDevice> devices);

		void onConnected(BluetoothDevice device);

		void onDisConnected(BluetoothDevice device);

		void onConnecting(BluetoothDevice device);

		void onDisConnecting(BluetoothDevice device);

		void onStrength(int strength);

		void onModel(int model);

		void receiveMsg(byte[] bytes);

		void stateOff();

		void stateTurningOff();

		void stateOn();

		void stateTurningOn();
	}

	private Context mContext;
	private BTUtilListener listener;
	private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothDevice mCurDevice;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	/**
	 * Every device seen while scanning, keyed by address; a later hit for the same address
	 * replaces the earlier entry, and this class never removes entries.
	 */
	private Map<String, BluetoothDevice> rcBluetoothMap = new HashMap<String, BluetoothDevice>();
	/**
	 * Chunks of at most 20 bytes waiting to be written; writing is true while one chunk is in
	 * flight, so the next chunk waits for onCharacteristicWrite.
	 */
	private LinkedList<byte[]> sendQueue = new LinkedList<byte[]>();
	private boolean writing = false;
	private boolean scanning = false;
	private byte[] lastBytes;
	private String info;
	/**
	 * Main-thread handler; listener calls go through post so UI code can handle them directly.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized BleUtil getInstance() {
		if (instance == null) {
			instance = new BleUtil();
		}
		return instance;
	}

	/** Stops scanning and drops the link (app exit). */
	public static void disWork() {
		if (instance != null) {
			instance.scanLeDevice(false);
			instance.disConnGatt();
		}
	}

	public void setContext(Context context) {
		// The adapter-state receiver is registered only on the first call, while mContext is still
		// null, so repeated calls do not register it twice.
		if (mContext == null) {
			context.getApplicationContext().registerReceiver(stateReceiver,
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
		mContext = context.getApplicationContext();
	}

	public void setBTUtilListener(BTUtilListener listener) {
		this.listener = listener;
	}

	public BluetoothAdapter getmBtAdapter() {
		return mBtAdapter;
	}

	public BluetoothDevice getmCurDevice() {
		return mCurDevice;
	}

	public Map<String, BluetoothDevice> getRcBluetoothMap() {
		return rcBluetoothMap;
	}

	public byte[] getLastBytes() {
		return lastBytes;
	}

	public void setLastBytes(byte[] lastBytes) {
		this.lastBytes = lastBytes;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void scanLeDevice(boolean enable) {
		if (mBtAdapter == null) {
			return;
		}
		// The scanning flag turns repeated enable or disable calls into no-ops, so start and stop
		// are each reported once per change.
		if (enable && !scanning) {
			scanning = true;
			mBtAdapter.startLeScan(scanCallback);
			post(new Runnable() {
				public void run() {
					if (listener != null) listener.onLeScanStart();
				}
			});
		} else if (!enable && scanning) {
			scanning = false;
			mBtAdapter.stopLeScan(scanCallback);
			post(new Runnable() {
				public void run() {
					if (listener != null) listener.onLeScanStop();
				}
			});
		}
	}

	public void connectLeDevice(final BluetoothDevice device) {
		// Drops any previous link, its queue and its characteristic before connecting; autoConnect
		// false asks for a direct connection attempt.
		disConnGatt();
		mCurDevice = device;
		post(new Runnable() {
			public void run() {
				if (listener != null) listener.onConnecting(device);
			}
		});
		gatt = device.connectGatt(mContext, false, gattCallback);
	}

	/**
	 * Clearing the queue and the writing flag matters here: otherwise a later link would resume
	 * with stale chunks or stay stuck believing a write is pending.
	 */
	public synchronized void disConnGatt() {
		isConnected = false;
		characteristic = null;
		sendQueue.clear();
		writing = false;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
	}

	/** Queues bytes for the connected device; nothing is sent without a link. */
	public synchronized void sendMsg(byte[] bytes) {
		if (characteristic == null) {
			LogUtils.e("BleUtil", "未连接，无法发送");
			return;
		}
		// For example, 45 bytes become chunks 0-19, 20-39 and 40-44; only the first is written
		// now, and the rest follow one per write callback.
		for (int i = 0; i < bytes.length; i += 20) {
			sendQueue.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
		}
		// When a write is already in flight, the new chunks just join the queue behind it.
		if (!writing) {
			writeNext();
		}
	}

	/** Wi-Fi credentials for a module being configured: UTF-8 JSON {"ssid","password"}. */
	public void sendAccountPassword(String ssid, String password) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("ssid", ssid);
			jo.put("password", password);
			sendMsg(jo.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Magnetic-lock open frame: [length][00][00][01][pri][key][RcEncryption(01, MAC 8 bytes)]. The
	 * lock answers [4 bytes][pri][key][encoded MAC 8 bytes + result].
	 */
	public void sendOpenDoorByBluetooth(String deviceMac) {
		// The MAC hex text gives the bytes placed after the 01 prefix; with an 8-byte MAC the
		// plain block is 9 bytes.
		byte[] mac = StringUtil.hexStr2Bytes(deviceMac);
		byte[] plain = new byte[mac.length + 1];
		plain[0] = 0x01;
		System.arraycopy(mac, 0, plain, 1, mac.length);
		// pri changes per call as the low byte of the clock; pri and key travel in clear at bytes
		// 4 and 5.
		byte[] pri = new byte[] { (byte) (System.currentTimeMillis() & 0xFF) };
		byte[] key = new byte[] { 0 };
		byte[] enc = RcEncryption.encode(pri, key, plain);
		byte[] frame = new byte[6 + enc.length];
		// Byte 0 holds the whole frame length, including the 6-byte header, cast to one byte;
		// bytes 1 and 2 stay 0.
		frame[0] = (byte) frame.length;
		frame[3] = 0x01;
		frame[4] = pri[0];
		frame[5] = key[0];
		System.arraycopy(enc, 0, frame, 6, enc.length);
		sendMsg(frame);
	}

	private synchronized void writeNext() {
		// An empty queue or a lost link clears writing, so the next sendMsg starts a fresh write
		// instead of waiting for a callback that will not come.
		byte[] next = sendQueue.poll();
		if (next == null || characteristic == null || gatt == null) {
			writing = false;
			return;
		}
		writing = true;
		characteristic.setValue(next);
		gatt.writeCharacteristic(characteristic);
	}

	private void connected(final BluetoothDevice device) {
		isConnected = true;
		post(new Runnable() {
			public void run() {
				if (listener != null) listener.onConnected(device);
			}
		});
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// Scan callbacks arrive off the main thread, so the map update and listener calls move
			// to the handler; each hit is reported as a one-element list followed by its RSSI.
			post(new Runnable() {
				public void run() {
					rcBluetoothMap.put(device.getAddress(), device);
					if (listener != null) {
						List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
						list.add(device);
						listener.onLeScanDevices(list);
						listener.onStrength(rssi);
					}
				}
			});
		}
	};

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			final BluetoothDevice device = g.getDevice();
			// A new link is not reported as connected yet; it first needs the serial
			// characteristic found and notifications enabled.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Locks like disConnGatt, so sendMsg sees the cleared characteristic and queues
				// nothing more after the link drops.
				synchronized (BleUtil.this) {
					isConnected = false;
					characteristic = null;
				}
				post(new Runnable() {
					public void run() {
						if (listener != null) listener.onDisConnected(device);
					}
				});
			} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
				post(new Runnable() {
					public void run() {
						if (listener != null) listener.onDisConnecting(device);
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE);
			// A device without the serial service or characteristic is disconnected, which leads
			// to onDisConnected rather than onConnected.
			if (service == null || service.getCharacteristic(CHARACTERISTIC) == null) {
				LogUtils.e("BleUtil", "设备没有串口服务");
				g.disconnect();
				return;
			}
			BluetoothGattCharacteristic c = service.getCharacteristic(CHARACTERISTIC);
			// Local notifications are switched on first, then the descriptor write tells the
			// device; connected() waits for that write's callback, or runs at once when the
			// descriptor is absent.
			g.setCharacteristicNotification(c, true);
			characteristic = c;
			BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
			if (d != null) {
				d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				g.writeDescriptor(d);
			} else {
				connected(g.getDevice());
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			// Reached after the notification descriptor write; it reports the link as connected
			// whatever the status.
			connected(g.getDevice());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			// Each finished write, whatever its status, starts the next queued chunk.
			writeNext();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			// The value is taken here before posting, since the listener runs later on the main
			// thread.
			final byte[] value = c.getValue();
			post(new Runnable() {
				public void run() {
					if (listener != null) listener.receiveMsg(value);
				}
			});
		}
	};

	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener == null) {
				return;
			}
			// A missing state extra gives -1, which matches no case and is ignored.
			switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
			case BluetoothAdapter.STATE_OFF:
				listener.stateOff();
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				listener.stateTurningOff();
				break;
			case BluetoothAdapter.STATE_ON:
				listener.stateOn();
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				listener.stateTurningOn();
				break;
			}
		}
	};
}
