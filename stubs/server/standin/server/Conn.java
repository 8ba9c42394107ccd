// Part of the stand-in for the app's login server and gateway: one client connection, a thread that
// reassembles the app's frames by their length field and hands each message to the server.
package standin.server;

import com.google.protobuf.Message;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.RcTcpEncryption;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

class Conn extends Thread {
	final Server server;
	final Socket socket;
	final boolean gateway;
	/** The account logged in on this gateway connection, or null. */
	Account acct;
	private final OutputStream out;

	Conn(Server server, Socket socket, boolean gateway) throws IOException {
		this.server = server;
		this.socket = socket;
		this.gateway = gateway;
		out = socket.getOutputStream();
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			byte[] head = new byte[4];
			while (true) {
				in.readFully(head);
				int len = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
				if (len < 62 || len > 1 << 20) {
					break;
				}
				byte[] frame = new byte[len];
				System.arraycopy(head, 0, frame, 0, 4);
				in.readFully(frame, 4, len - 4);
				Map<String, Object> m = RcTcpEncryption.decodeProto(frame);
				if (!Arrays.equals((byte[]) m.get("verify_code"), Arrays.copyOfRange(frame, 4, 8))) {
					System.out.println("server: frame check failed");
					continue;
				}
				byte[] p = (byte[]) m.get("proto");
				String name = new String(p, 12, 50, "UTF-8");
				if (name.indexOf(0) >= 0) {
					name = name.substring(0, name.indexOf(0));
				}
				server.dispatch(this, name, Arrays.copyOfRange(p, 62, len));
			}
		} catch (IOException e) {
			// peer closed
		} finally {
			close();
			server.conns.remove(this);
		}
	}

	void send(Message msg) throws IOException {
		byte[] f = ProtoUtil.getProtoPackage(msg.getDescriptorForType().getFullName(), msg.toByteArray());
		synchronized (out) {
			out.write(f);
			out.flush();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
