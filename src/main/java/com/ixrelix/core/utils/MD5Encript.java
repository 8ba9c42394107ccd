/*
 * Hashes a string with the platform MD5 digest and spells the result in hex.
 */
package com.ixrelix.core.utils;

import java.security.MessageDigest;

public class MD5Encript {
	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte into 0 to 255, and %02x pads, so 0x0a prints as
				// 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
