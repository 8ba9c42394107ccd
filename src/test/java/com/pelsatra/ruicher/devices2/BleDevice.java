package com.pelsatra.ruicher.devices2;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.pelsatra.ruicher.util.BleUtil;
import com.pelsatra.ruicher.util.RcEncryption;
import com.pelsatra.ruicher.util.StringUtil;
import com.ruicher.ble.HandlerBelMessage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for a BLE serial module (service FFE0, characteristic FFE1 written to and notifying) at an
 * address, through Robolectric's Bluetooth shadows: LE scans see it, it accepts a GATT link, and each frame
 * the phone writes goes to answer(). The subclasses are the devices the app talks to (and adding's BleModule).
 */
public class BleDevice {
	final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;
	private BluetoothGattCharacteristic ch;

	BleDevice(String address) {
		this(address, "RC-BLE");
	}

	protected BleDevice(String address, String name) {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		shadowOf(a).setEnabled(true);
		device = a.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.UNCATEGORIZED));
		shadowOf(device).setGattConnectionInterceptor(this::link);
	}

	/** Every LE scan running now sees the device. */
	public void advertise() {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(a).getLeScanCallbacks())) {
			cb.onLeScan(device, -60, new byte[0]);
		}
	}

	/** A frame written by the phone (the app's frames fit one 20-byte write). */
	protected void answer(byte[] frame) {
	}

	/** Sends bytes to the phone as notifications of at most 20 bytes. */
	protected void send(byte[] b) {
		for (int i = 0; i < b.length; i += 20) {
			ch.setValue(Arrays.copyOfRange(b, i, Math.min(b.length, i + 20)));
			phone.onCharacteristicChanged(gatt, ch);
		}
	}

	private void link(BluetoothGatt g) {
		gatt = g;
		phone = shadowOf(g).getGattCallback();
		BluetoothGattService s = new BluetoothGattService(BleUtil.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		ch = new BluetoothGattCharacteristic(BleUtil.CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		ch.addDescriptor(new BluetoothGattDescriptor(BleUtil.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(ch);
		shadowOf(g).addDiscoverableService(s);
		shadowOf(g).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				phone.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				phone.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				phone.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				answer(c.getValue().clone());
				phone.onCharacteristicWrite(g, c, status);
			}
		});
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(device.getAddress()));
	}

	/** Plain body of a frame [.. x4][pri][key][body], or null when its check byte is wrong. */
	static byte[] body(byte[] f) {
		byte[] b = Arrays.copyOfRange(f, 6, f.length);
		return RcEncryption.decode(f[4], f[5], b) == f[5] ? b : null;
	}

	/** A frame [len][head 3][pri][key][encoded body]. */
	static byte[] frame(byte h1, byte h2, byte[] body) {
		byte[] pri = { (byte) 0x5A }, key = new byte[1];
		byte[] enc = RcEncryption.encode(pri, key, body);
		byte[] f = new byte[6 + enc.length];
		f[0] = (byte) f.length;
		f[1] = h1;
		f[2] = h2;
		f[3] = 1;
		f[4] = pri[0];
		f[5] = key[0];
		System.arraycopy(enc, 0, f, 6, enc.length);
		return f;
	}

	/** Door lock (class 236): [0D][EC][00][01][pri][key][01][id 6] opens it unless double-locked; answers 0x86 when opened. */
	static class Lock extends BleDevice {
		final byte[] id;
		boolean doubleLocked, open;

		Lock(String address, byte[] id) {
			super(address);
			this.id = id;
		}

		@Override
		protected void answer(byte[] f) {
			byte[] b = body(f);
			if (b != null && f[1] == (byte) 0xEC && b[0] == 1 && Arrays.equals(Arrays.copyOfRange(b, 1, 7), id)) {
				open = !doubleLocked;
				send(frame((byte) 0xEC, (byte) 0, new byte[] { 1, 0, 0, (byte) (open ? 0x86 : 0x87), 0, 0, 0, 0 }));
			}
		}
	}

	/** Magnetic lock (241-243) of a channel MAC: [len][00][00][01][pri][key][01][MAC 8] opens it; answers [MAC 8][2]. */
	static class MagneticLock extends BleDevice {
		final byte[] mac;
		boolean open;

		MagneticLock(String address, String channelMac) {
			super(address);
			mac = StringUtil.hexStr2Bytes(channelMac);
		}

		@Override
		protected void answer(byte[] f) {
			byte[] b = body(f);
			if (b != null && b[0] == 1 && Arrays.equals(Arrays.copyOfRange(b, 1, 9), mac)) {
				open = true;
				byte[] r = Arrays.copyOf(mac, 9);
				r[8] = 2;
				send(frame((byte) 0, (byte) 0, r));
			}
		}
	}

	/**
	 * Power device (202): DA DA len FE FF 01 pri key enc(cmd, a, b) DE DE; cmd 1 sets the state a, 4 is always
	 * on, 5 sets the reserved seconds (a + b * 256). Each command is answered with a state report (cmd 2)
	 * carrying its 20-byte electrical values (zero power when off).
	 */
	static class PowerDevice extends BleDevice {
		final byte[] values;
		int state, secs;

		PowerDevice(String address, String valuesHex) {
			super(address);
			values = StringUtil.hexStr2Bytes(valuesHex);
		}

		@Override
		protected void answer(byte[] f) {
			byte[] c = Arrays.copyOfRange(f, 8, f.length - 2);
			if (f[0] != (byte) 0xDA || RcEncryption.decode(f[6], f[7], c) != f[7]) {
				return;
			}
			if (c[0] == 1) {
				state = c[1];
			} else if (c[0] == 4) {
				state = 1;
			} else if (c[0] == 5) {
				secs = (c[1] & 0xFF) | (c[2] & 0xFF) << 8;
			}
			byte[] data = new byte[21];
			System.arraycopy(values, 0, data, 1, 20);
			if (state == 0) {
				data[5] = data[6] = 0;
			}
			send(HandlerBelMessage.PackHardwareBleData(202, new byte[0], 2, state, secs, data));
		}
	}
}
