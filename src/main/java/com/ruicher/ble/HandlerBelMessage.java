/*
 * Lays out the plain body, encodes it with a random pri byte and a key array, and writes the
 * six-byte header before the encoded bytes.
 */
package com.ruicher.ble;

import com.pelsatra.ruicher.util.RcEncryption;

import java.util.Random;

/**
 * Packs a BLE frame as a device sends it: [total length][class lo][class hi][01][pri][key] and the
 * body encoded with RcEncryption: [mac][cmdKey][state][data][time lo][time hi].
 */
public class HandlerBelMessage {
	private static final Random RANDOM = new Random();

	public static byte[] PackHardwareBleData(int clas, byte[] mac, int cmdKey, int state, int timeBuf, byte[] data) {
		// Body size is mac, cmdKey and state, data, then two time bytes; a 6-byte mac with 3 data
		// bytes gives 13.
		byte[] body = new byte[mac.length + 4 + data.length];
		int i = 0;
		System.arraycopy(mac, 0, body, i, mac.length);
		i += mac.length;
		body[i++] = (byte) cmdKey;
		body[i++] = (byte) state;
		System.arraycopy(data, 0, body, i, data.length);
		i += data.length;
		body[i++] = (byte) (timeBuf & 0xFF);
		// Time goes low byte first and only its low 16 bits are kept: 0x12345 gives 0x45 then
		// 0x23.
		body[i] = (byte) ((timeBuf >> 8) & 0xFF);

		byte[] pri = new byte[] { (byte) RANDOM.nextInt(256) };
		byte[] key = new byte[1];
		byte[] enc = RcEncryption.encode(pri, key, body);

		byte[] frame = new byte[6 + enc.length];
		frame[0] = (byte) frame.length;
		frame[1] = (byte) (clas & 0xFF);
		frame[2] = (byte) ((clas >> 8) & 0xFF);
		frame[3] = 0x01;
		frame[4] = pri[0];
		frame[5] = key[0];
		System.arraycopy(enc, 0, frame, 6, enc.length);
		return frame;
	}
}
