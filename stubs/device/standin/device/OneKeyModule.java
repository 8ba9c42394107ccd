// Stand-in for a Wi-Fi module waiting for one-key configuration: a UDP socket on loopback at
// RuicherConfig.ONE_KEY_CONFIG_PORT. The app sends the network as plain text "ssid\npassword"; the module
// keeps it and answers its MAC as plain text to the sender.
package standin.device;

import com.pelsatra.ruicher.config.RuicherConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class OneKeyModule {
	public final String mac;
	/** The network it was given, or null. */
	public volatile String ssid, password;
	private DatagramSocket socket;

	public OneKeyModule(String mac) {
		this.mac = mac;
	}

	public void start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), RuicherConfig.ONE_KEY_CONFIG_PORT));
		Thread t = new Thread("one-key-module") {
			@Override
			public void run() {
				byte[] buf = new byte[512];
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
						String[] s = new String(p.getData(), 0, p.getLength(), "UTF-8").split("\n", 2);
						if (s.length == 2) {
							ssid = s[0];
							password = s[1];
							byte[] b = mac.getBytes("UTF-8");
							socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
						}
					} catch (IOException e) {
						break;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		socket.close();
	}
}
