package com.pelsatra.ruicher.adding;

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

import java.util.ArrayList;

/**
 * Stand-in for a BLE Wi-Fi module with a name, through Robolectric's Bluetooth shadows: LE scans see it, it
 * accepts a GATT link (service FFE0, characteristic FFE1), gathers the written text up to its closing "}"
 * (the network as JSON) and answers "OK".
 */
class BleModule {
	final BluetoothDevice device;
	/** The text written to it so far. */
	final StringBuilder received = new StringBuilder();

	BleModule(String address, String name) {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		shadowOf(a).setEnabled(true);
		device = a.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.UNCATEGORIZED));
		shadowOf(device).setGattConnectionInterceptor(this::link);
	}

	/** Every LE scan running now sees the module. */
	void advertise() {
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			cb.onLeScan(device, -60, new byte[0]);
		}
	}

	private void link(BluetoothGatt g) {
		BluetoothGattCallback phone = shadowOf(g).getGattCallback();
		BluetoothGattService s = new BluetoothGattService(BleUtil.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BleUtil.CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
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
				received.append(new String(c.getValue()));
				phone.onCharacteristicWrite(g, c, status);
				if (received.toString().endsWith("}")) {
					ch.setValue("OK".getBytes());
					phone.onCharacteristicChanged(g, ch);
				}
			}
		});
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(device.getAddress()));
	}
}
