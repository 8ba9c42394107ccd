// Part of the stand-in for LAN devices (see Lan): a touch-switch relay (class 0xBF, 6-byte MAC) serving
// the touch switches around it, each known by a 4-byte address and channels 0-2. It takes the app's
// order F2 06 <2^channel><F on / 0 off> <address, low byte first> <XOR from 0x77> (model 3), and reports
// every switch change as a short-press frame F5 07 80 <address, low byte first> <2^channel><F/0> <XOR>.
package standin.device;

import java.util.HashMap;
import java.util.Map;

public class TouchRelay extends Device {
	/** address * 16 + channel to 0/1 */
	private final Map<Long, Integer> states = new HashMap<>();

	public TouchRelay(String mac) {
		super(0xBF, mac);
	}

	public synchronized int state(int address, int channel) {
		Integer s = states.get(address * 16L + channel);
		return s == null ? 0 : s;
	}

	/** The switch is pressed by hand: the relay reports it. */
	public synchronized void press(int address, int channel, int state) {
		states.put(address * 16L + channel, state);
		byte[] d = { (byte) 0xF5, 0x07, (byte) 0x80, (byte) address, (byte) (address >> 8), (byte) (address >> 16),
				(byte) (address >> 24), (byte) ((1 << channel) << 4 | (state == 0 ? 0 : 0x0F)), 0 };
		d[8] = xor(d, 1, 8);
		send(frame(1, d));
	}

	/** A frame whose channel byte is FF: nothing to handle, the app only notes the relay's address. */
	@Override
	protected byte[] heartbeat() {
		return frame(1, new byte[] { (byte) 0xF5, 0x07, (byte) 0x80, 0, 0, 0, 0, (byte) 0xFF, 0 });
	}

	@Override
	protected void command(int model, byte[] p) {
		int o = 1 + mac.length;
		if (model != 3 || p.length != o + 8 || (p[o] & 0xFF) != 0xF2 || p[o + 1] != 0x06 || xor(p, o + 1, o + 7) != p[o + 7]) {
			return;
		}
		int bit = (p[o + 2] & 0xF0) >> 4;
		int channel = Integer.numberOfTrailingZeros(bit);
		int address = (p[o + 3] & 0xFF) | (p[o + 4] & 0xFF) << 8 | (p[o + 5] & 0xFF) << 16 | (p[o + 6] & 0xFF) << 24;
		press(address, channel, (p[o + 2] & 0x0F) == 0 ? 0 : 1);
	}

	private static byte xor(byte[] b, int from, int to) {
		byte x = 0x77;
		for (int i = from; i < to; i++) {
			x ^= b[i];
		}
		return x;
	}
}
