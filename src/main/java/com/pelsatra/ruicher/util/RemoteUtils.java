package com.pelsatra.ruicher.util;

import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtil;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilBox;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilIpTv;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilProjector;

/**
 * Infrared command bytes for the UDP path (after [1][MAC][controlId]). A key press sends the two
 * code bytes of that key from the remote's code group, the same pair the TCP path sends as an int.
 * An air conditioner sends its code group (2 bytes, low first) and the full state:
 * temperature, wind capacity, manual wind, auto wind, switch, button, model.
 */
public class RemoteUtils {

	public static byte[] getTvOperateData(int code, long cid, int key) {
		return CodeLibiraryUtil.getCodeBytes(key, code);
	}

	public static byte[] getTvBoxOperateData(int code, long cid, int key) {
		return CodeLibiraryUtilBox.getCodeBytes(key, code);
	}

	public static byte[] getIpTvBoxOperateData(int code, long cid, int key) {
		return CodeLibiraryUtilIpTv.getCodeBytes(key, code);
	}

	public static byte[] getProjectorOperateData(int code, long cid, int key) {
		return CodeLibiraryUtilProjector.getCodeBytes(key, code);
	}

	public static byte[] getAirCondOperateData(int code, ArcStateBean state, int opType) {
		return new byte[] { (byte) code, (byte) (code >> 8), (byte) state.getTemperature(),
				(byte) state.getWindCapacity(), (byte) state.getManualWind(), (byte) state.getAutoWind(),
				(byte) state.getSwitchData(), (byte) opType, (byte) state.getModel() };
	}
}
