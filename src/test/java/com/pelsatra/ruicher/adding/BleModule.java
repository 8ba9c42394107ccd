package com.pelsatra.ruicher.adding;

import com.pelsatra.ruicher.devices2.BleDevice;

/**
 * Stand-in for a BLE Wi-Fi module with a name (a BleDevice: LE scans see it, it accepts a GATT link on
 * service FFE0, characteristic FFE1): it gathers the written text up to its closing "}" (the network as
 * JSON) and answers "OK".
 */
class BleModule extends BleDevice {
	/** The text written to it so far. */
	final StringBuilder received = new StringBuilder();

	BleModule(String address, String name) {
		super(address, name);
	}

	@Override
	protected void answer(byte[] frame) {
		received.append(new String(frame));
		if (received.toString().endsWith("}")) {
			send("OK".getBytes());
		}
	}
}
