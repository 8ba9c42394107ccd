package com.pelsatra.ruicher.util;

/**
 * UDP and BLE payload check. The payload is sent as it is; the key byte is pri XOR every payload
 * byte. Both the app and the device side use this class.
 */
public class RcEncryption {

	/** Returns the payload to send (same length as data) and writes its check byte to key[0]. */
	public static byte[] encode(byte[] pri, byte[] key, byte[] data) {
		key[0] = check(pri[0], data);
		return data.clone();
	}

	/** data is left readable in place; returns the check byte that the packet's key must equal. */
	public static byte decode(byte pri, byte key, byte[] data) {
		return check(pri, data);
	}

	private static byte check(byte pri, byte[] data) {
		byte k = pri;
		for (byte b : data) {
			k ^= b;
		}
		return k;
	}
}
