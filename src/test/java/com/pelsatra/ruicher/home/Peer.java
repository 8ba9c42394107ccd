package com.pelsatra.ruicher.home;

import Network.PBNetwork;

import com.google.protobuf.Message;
import com.ixrelix.core.utils.MD5Encript;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.RcTcpEncryption;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.Server;

/** Another account on the server stand-in over a raw socket in the app's frame (registered by it). */
public class Peer {
	public int acctid;
	private Socket socket;
	/**
	 * Copy-on-write lets the reader thread append while test threads iterate in last.
	 */
	private final List<Object[]> got = new CopyOnWriteArrayList<>();

	public Peer(Server server, String phone) throws Exception {
		server.addAccount("86", phone, AppTestBase.PASSWORD);
		socket = new Socket("127.0.0.1", server.getLoginPort());
		send(PBNetwork.LoginRequestC.newBuilder().setAccountName(phone).setZone("86")
				.setPassword(MD5Encript.getMD5(AppTestBase.PASSWORD)).build());
		// The login answer is read directly, before the reader thread exists, so it never enters
		// got.
		PBNetwork.LoginResponseS r = PBNetwork.LoginResponseS.parseFrom((byte[]) read()[1]);
		socket.close();
		acctid = r.getAcctid();
		socket = new Socket("127.0.0.1", r.getGatewayPort());
		send(PBNetwork.LoginPlayerRequestC.newBuilder().setAcctid(acctid).setConnectPassport(r.getConnectPassport()).build());
		// The gateway's answer to the player login is read and dropped.
		read();
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						// Loops until read throws IOException, for example after close shuts the
						// socket.
						got.add(read());
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void send(Message m) throws IOException {
		socket.getOutputStream().write(ProtoUtil.getProtoPackage(m.getDescriptorForType().getFullName(), m.toByteArray()));
	}

	/** The last message received of the prototype's type, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Message> T last(T prototype) {
		// Scans in arrival order and keeps the last match, so a newer message replaces an older
		// one of the same type.
		T m = null;
		try {
			for (Object[] f : got) {
				if (f[0].equals(prototype.getDescriptorForType().getFullName())) {
					m = (T) prototype.getParserForType().parseFrom((byte[]) f[1]);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return m;
	}

	void close() throws IOException {
		socket.close();
	}

	private Object[] read() throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] head = new byte[4];
		in.readFully(head);
		// The first four bytes give the whole frame's length, little-endian and header included;
		// for example 0x10 0 0 0 means a 16-byte frame and 12 more bytes to read.
		int len = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
		byte[] frame = Arrays.copyOf(head, len);
		in.readFully(frame, 4, len - 4);
		byte[] p = (byte[]) RcTcpEncryption.decodeProto(frame).get("proto");
		// In the decoded proto, bytes 12 to 61 hold the type name, padded within 50 bytes and
		// trimmed here; from byte 62 up to the frame length is the body.
		return new Object[] { new String(p, 12, 50, "UTF-8").trim(), Arrays.copyOfRange(p, 62, len) };
	}
}
