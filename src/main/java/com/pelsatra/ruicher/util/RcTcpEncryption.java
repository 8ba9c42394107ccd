package com.pelsatra.ruicher.util;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * TCP frame check. The frame stays readable; bytes 4..7 carry the CRC32 (low byte first) of bytes
 * 8..end, everything else is left as ProtoUtil packed it. Stateless, so both ends use this class.
 */
public class RcTcpEncryption {

	/** Returns a copy of the plain package with the check value in bytes 4..7. */
	public static byte[] encodeProto(byte[] pkg) {
		byte[] out = pkg.clone();
		System.arraycopy(check(out), 0, out, 4, 4);
		return out;
	}

	/**
	 * "verify_code": the check value computed over bytes 8..end; "proto": the plain package (the
	 * frame with bytes 4..7 cleared back to zero).
	 */
	public static Map<String, Object> decodeProto(byte[] frame) {
		Map<String, Object> map = new HashMap<String, Object>();
		byte[] proto = frame.clone();
		map.put("verify_code", check(proto));
		for (int i = 4; i < 8 && i < proto.length; i++) {
			proto[i] = 0;
		}
		map.put("proto", proto);
		return map;
	}

	private static byte[] check(byte[] data) {
		CRC32 crc = new CRC32();
		if (data.length > 8) {
			crc.update(data, 8, data.length - 8);
		}
		long v = crc.getValue();
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}
}
