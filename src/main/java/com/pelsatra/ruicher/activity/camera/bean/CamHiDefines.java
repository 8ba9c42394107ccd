package com.pelsatra.ruicher.activity.camera.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * IO-control structures the app builds itself, packed like com.hichip.content.HiChipDefines.
 */
public class CamHiDefines {

	public static class HI_P2P_ALARM_TOKEN_INFO {
		/** Channel, push subscription id, time (hours since the epoch) and enable flag. */
		public static byte[] parseContent(int channel, int subId, int time, int enable) {
			return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
					.putInt(channel).putInt(subId).putInt(time).putInt(enable).array();
		}
	}
}
