// Stand-in for the LAN devices of a home (a host with its channel devices, an IR hub, touch-switch relays):
// one UDP socket on loopback at RuicherConfig.UDP_SEND_PORT, where RcUdpUtil sends its frames
// (DA DA | FE FF | mac | model | len | pri | key | payload | DE DE). Each device answers the frames for
// its MAC and sends heartbeats to UDP_RECEIVE_PORT in the layout RcUdpUtil.deCodeMsg reads (the same
// frame without the DA DA head, the device class in place of FE FF). Add devices with add().
package standin.device;

import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.util.RcEncryption;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Lan {
	/** Heartbeats go out this often (the app trusts one for RuicherConfig.udpIntervalSecond). */
	public static final long HEARTBEAT_MS = 5000;
	private final List<Device> devices = new CopyOnWriteArrayList<>();
	private DatagramSocket socket;
	private InetSocketAddress app;
	private int pri;

	/** Binds the ports RuicherConfig names now, then reads commands and sends heartbeats until stop(). */
	public void start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), RuicherConfig.UDP_SEND_PORT));
		app = new InetSocketAddress(InetAddress.getLoopbackAddress(), RuicherConfig.UDP_RECEIVE_PORT);
		Thread reader = new Thread("lan-devices") {
			@Override
			public void run() {
				byte[] buf = new byte[2048];
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
						receive(Arrays.copyOf(p.getData(), p.getLength()));
					} catch (IOException e) {
						break;
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		Thread beat = new Thread("lan-heartbeat") {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					heartbeat();
					try {
						sleep(HEARTBEAT_MS);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		beat.setDaemon(true);
		beat.start();
	}

	public void stop() {
		socket.close();
	}

	public <T extends Device> T add(T d) {
		d.lan = this;
		devices.add(d);
		return d;
	}

	/** Every device sends its heartbeat now. */
	public void heartbeat() {
		for (Device d : devices) {
			byte[] b = d.heartbeat();
			if (b != null) {
				send(d.clas, b);
			}
		}
	}

	/** Sends one payload from a device of the class to the app. */
	synchronized void send(int clas, byte[] payload) {
		pri = (pri + 1) % 255;
		byte[] key = new byte[1];
		byte[] enc = RcEncryption.encode(new byte[] { (byte) pri }, key, payload);
		int len = enc.length + 8;
		byte[] f = new byte[len + 2];
		f[0] = (byte) clas;
		f[1] = (byte) (clas >> 8);
		f[4] = (byte) len;
		f[5] = (byte) (len >> 8);
		f[6] = (byte) pri;
		f[7] = key[0];
		System.arraycopy(enc, 0, f, 8, enc.length);
		f[len] = (byte) 0xDE;
		f[len + 1] = (byte) 0xDE;
		try {
			socket.send(new DatagramPacket(f, f.length, app));
		} catch (IOException e) {
			System.out.println("lan: " + e);
		}
	}

	/** An app frame: checked, then handed to every device (each keeps what is addressed to it). */
	void receive(byte[] f) {
		if (f.length < 12 || (f[0] & 0xFF) != 0xDA || (f[1] & 0xFF) != 0xDA) {
			return;
		}
		int len = (f[6] & 0xFF) | (f[7] & 0xFF) << 8;
		if (len < 8 || f.length < len + 2) {
			return;
		}
		byte[] payload = Arrays.copyOfRange(f, 10, len + 2);
		if (RcEncryption.decode(f[8], f[9], payload) != f[9]) {
			System.out.println("lan: bad check");
			return;
		}
		for (Device d : devices) {
			if (d.addressed(payload)) {
				d.command(f[5], payload);
			}
		}
	}
}
