// Part of the stand-in for LAN devices (see Lan): an IR hub that learns and sends codes. [02][MAC][type] puts
// it in learning mode and [03][MAC] takes it out, each answered with its status [03][MAC][01 in / 02 out];
// while learning, a remote key pointed at it (learn) is reported as [02][MAC][code]. [01][MAC][control id 8]
// [code] makes it send that code as IR (kept in sent).
package standin.device;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IrLearning extends IrHub {
	private volatile boolean learning;
	/** The codes sent as IR, in order: each is [control id 8, low byte first][code]. */
	public final List<byte[]> sent = new CopyOnWriteArrayList<>();

	public IrLearning(String mac) {
		super(mac);
	}

	public boolean isLearning() {
		return learning;
	}

	/** A remote's key pressed at the hub; reported only in learning mode. Returns whether it was. */
	public boolean learn(byte[] code) {
		if (learning) {
			send(frame(2, code));
		}
		return learning;
	}

	@Override
	protected boolean addressed(byte[] p) {
		// [03][MAC] carries nothing after the MAC
		return super.addressed(p) || p[0] == 3 && Arrays.equals(Arrays.copyOfRange(p, 1, p.length), mac);
	}

	@Override
	protected void command(int model, byte[] p) {
		int o = 1 + mac.length;
		if (p[0] == 1 && p.length > o + 8) {
			sent.add(Arrays.copyOfRange(p, o, p.length));
		} else if (p[0] == 2 || p[0] == 3) {
			learning = p[0] == 2;
			send(frame(3, (byte) (learning ? 1 : 2)));
		}
	}
}
