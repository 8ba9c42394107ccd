// Part of the stand-in for LAN devices (see Lan): a channel device behind a host (8-byte MAC), e.g. a
// socket (0x0B), a one-way switch (0x16), a valve (0xA1) or a multi-way switch (0x51, 0x5B, 0x8D), with one
// state per channel. It switches on [01][MAC][state] or [01][MAC][channel][state] and answers with
// [02][MAC][states]; its heartbeat is [01][MAC][states].
package standin.device;

public class Node extends Device {
	private final int[] states;

	Node(int clas, String mac, int channels) {
		super(clas, mac);
		states = new int[channels];
	}

	public synchronized int state(int channel) {
		return states[channel];
	}

	/** Switched by hand: the device reports its new states. */
	public synchronized void set(int channel, int state) {
		states[channel] = state;
		send(frame(2, stateBytes()));
	}

	@Override
	protected synchronized byte[] heartbeat() {
		return frame(1, stateBytes());
	}

	@Override
	protected synchronized void command(int model, byte[] p) {
		int n = p.length - 1 - mac.length;
		if (n == 1) {
			states[0] = p[p.length - 1];
		} else if (n == 2 && p[p.length - 2] < states.length) {
			states[p[p.length - 2]] = p[p.length - 1];
		} else {
			return;
		}
		send(frame(2, stateBytes()));
	}

	/** One byte per channel; a multi-way device sends at least three (the app reads past byte 11). */
	private byte[] stateBytes() {
		byte[] b = new byte[states.length > 1 ? Math.max(states.length, 3) : 1];
		for (int i = 0; i < states.length; i++) {
			b[i] = (byte) states[i];
		}
		return b;
	}
}
