// Part of the stand-in for LAN devices (see Lan): one device with its class and MAC. A subclass gives its
// heartbeat payload and answers the app's commands addressed to its MAC.
package standin.device;

import com.pelsatra.ruicher.util.Utils;

public abstract class Device {
	Lan lan;
	/** Class number as the UDP class field carries it (e.g. 0x16 one-way switch). */
	public final int clas;
	public final byte[] mac;

	protected Device(int clas, String mac) {
		this.clas = clas;
		this.mac = Utils.hexString2Bytes(mac);
	}

	/** The heartbeat payload ([01][MAC]...), or null for none. */
	protected abstract byte[] heartbeat();

	/** A command payload [01][MAC][...] for this device; model is the frame's model byte. */
	protected abstract void command(int model, byte[] payload);

	/** True when the payload carries this device's MAC after its first byte. */
	protected boolean addressed(byte[] payload) {
		if (payload.length <= mac.length) {
			return false;
		}
		for (int i = 0; i < mac.length; i++) {
			if (payload[i + 1] != mac[i]) {
				return false;
			}
		}
		return true;
	}

	/** [type][MAC][data...] */
	protected byte[] frame(int type, byte... data) {
		byte[] b = new byte[1 + mac.length + data.length];
		b[0] = (byte) type;
		System.arraycopy(mac, 0, b, 1, mac.length);
		System.arraycopy(data, 0, b, 1 + mac.length, data.length);
		return b;
	}

	/** Sends a payload to the app. */
	protected void send(byte[] payload) {
		lan.send(clas, payload);
	}
}
