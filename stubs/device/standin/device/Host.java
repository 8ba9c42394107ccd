// Part of the stand-in for LAN devices (see Lan): a host (class 0x01, 6-byte MAC, Zigbee PAN id). Its
// heartbeat makes the app store it (rc_udp_device); the channel devices it serves are added with node().
package standin.device;

public class Host extends Device {
	public final int panId;

	public Host(String mac, int panId) {
		super(0x01, mac);
		this.panId = panId;
	}

	/** A channel device behind this host, heard by the app from the host's address. */
	public Node node(int clas, String mac, int channels) {
		return lan.add(new Node(clas, mac, channels));
	}

	@Override
	protected byte[] heartbeat() {
		return frame(1, (byte) panId, (byte) (panId >> 8));
	}

	@Override
	protected void command(int model, byte[] payload) {
	}
}
