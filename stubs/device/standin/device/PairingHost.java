// Part of the stand-in for LAN devices (see Lan): a host with new devices around it that no home has bound
// yet. The app's search [08] is answered for each of them, from its class: [08][MAC 8][password 6].
package standin.device;

import com.pelsatra.ruicher.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PairingHost extends Host {
	/** [class lo, class hi] + the answer of each new device. */
	private final List<byte[]> offered = new CopyOnWriteArrayList<>();

	public PairingHost(String mac, int panId) {
		super(mac, panId);
	}

	/** A new device (class, 8-byte MAC, 6-character password) that answers the search. */
	public void offer(int clas, String mac, String password) {
		byte[] m = Utils.hexString2Bytes(mac);
		byte[] b = new byte[3 + m.length + 6];
		b[0] = (byte) clas;
		b[1] = (byte) (clas >> 8);
		b[2] = 8;
		System.arraycopy(m, 0, b, 3, m.length);
		System.arraycopy(password.getBytes(), 0, b, 3 + m.length, 6);
		offered.add(b);
	}

	@Override
	protected boolean addressed(byte[] p) {
		return p.length == 1 && p[0] == 8 || super.addressed(p);
	}

	@Override
	protected void command(int model, byte[] p) {
		if (p.length == 1 && p[0] == 8) {
			for (byte[] b : offered) {
				lan.send((b[0] & 0xFF) | (b[1] & 0xFF) << 8, java.util.Arrays.copyOfRange(b, 2, b.length));
			}
		}
	}
}
