// Stand-in for the background-music cloud that com.lib.smartlib talks to: its HTTP API (/hopeApi/user/openLogin,
// /hopeApi/device/binding, /hopeApi/device/unbinding; JSON in, {"code":100000,...} out; a binding names the
// player by its serial number, deviceSN, so one player keeps one deviceId) and its TCP side, a Mina
// acceptor speaking the library's own 0x7E frames (TcpCodecFactory). A session must first send the token frame;
// player commands (code 5) change the player, a status query (code 517) is answered with the player's profile,
// in a frame whose timestamp field carries the deviceId.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.smartlib.tcp.codec.TcpCodecFactory;
import com.lib.smartlib.tcp.model.MessageType;
import com.lib.smartlib.tcp.model.TcpMessage;
import com.lib.smartlib.tcp.utils.FrameCodec;
import com.lib.smartlib.tcp.utils.HexCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MusicCloud {
	/** One player: its owner (userId), songs, position, volume 0..100, status 0 paused / 1 playing. */
	static class Player {
		String userId;
		final List<String> songs = new ArrayList<>();
		int index, vol = 50, status;
	}

	private final Map<String, String> tokens = new HashMap<>();
	private final Map<Long, Player> players = new HashMap<>();
	/** The deviceId of each serial number bound. */
	private final Map<String, Long> bySn = new HashMap<>();
	private long nextDeviceId = 1000001;
	private HttpServer http;
	private NioSocketAcceptor acceptor;

	/** Starts both sides on loopback ports (0 = free). */
	public void start(int httpPort, int tcpPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/hopeApi/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Http.reply(ex, api(ex.getRequestURI().getPath(), JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject()).toString());
			}
		});
		http.start();
		acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TcpCodecFactory()));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				frame(session, (TcpMessage) message);
			}
		});
		acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
	}

	public void stop() {
		http.stop(0);
		acceptor.dispose();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getTcpPort() {
		return acceptor.getLocalAddress().getPort();
	}

	/** A player already bound to the user, holding these songs; returns its deviceId. */
	public synchronized long addPlayer(String userId, String... songs) {
		Player p = new Player();
		p.userId = userId;
		for (String song : songs) {
			p.songs.add(song);
		}
		players.put(nextDeviceId, p);
		return nextDeviceId++;
	}

	/** 0 paused, 1 playing. */
	public synchronized int status(long deviceId) {
		return players.get(deviceId).status;
	}

	private synchronized JsonObject api(String path, JsonObject in) {
		JsonObject out = new JsonObject();
		String user = in.has("token") ? tokens.get(in.get("token").getAsString()) : null;
		if (path.equals("/hopeApi/user/openLogin")) {
			String token = UUID.randomUUID().toString();
			tokens.put(token, in.get("userId").getAsString());
			JsonObject o = new JsonObject();
			o.addProperty("token", token);
			out.add("object", o);
		} else if (user == null) {
			out.addProperty("code", 100401);
			out.addProperty("message", "token invalid");
			return out;
		} else if (path.equals("/hopeApi/device/binding")) {
			// the player the QR code's serial number names: made at its first binding, the same one after
			String sn = in.get("deviceSN").getAsString();
			Long id = bySn.get(sn);
			if (id == null || !players.containsKey(id)) {
				id = addPlayer(user);
				bySn.put(sn, id);
			} else if (!players.get(id).userId.equals(user)) {
				out.addProperty("code", 100403);
				out.addProperty("message", "设备已被其他用户绑定");
				return out;
			}
			JsonObject o = new JsonObject();
			o.addProperty("refrenceId", id);
			out.add("object", o);
		} else if (path.equals("/hopeApi/device/unbinding")) {
			Player p = players.get(in.get("deviceId").getAsLong());
			if (p == null || !p.userId.equals(user)) {
				out.addProperty("code", 100404);
				out.addProperty("message", "no such device");
				return out;
			}
			players.remove(in.get("deviceId").getAsLong());
		} else {
			out.addProperty("code", 100404);
			return out;
		}
		out.addProperty("code", 100000);
		return out;
	}

	private synchronized void frame(IoSession session, TcpMessage m) {
		JsonObject in = JsonParser.parseString(HexCodec.Companion.decode(m.getLabel())).getAsJsonObject();
		if (m.getCode() == 1) {
			String user = in.has("token") ? tokens.get(in.get("token").getAsString()) : null;
			if (user == null) {
				session.closeNow();
			} else {
				session.setAttribute("user", user);
			}
			return;
		}
		String user = (String) session.getAttribute("user");
		if (user == null || !in.has("deviceId")) {
			return;
		}
		long id = in.get("deviceId").getAsLong();
		Player p = players.get(id);
		JsonObject out = new JsonObject();
		if (p == null || !p.userId.equals(user)) {
			out.addProperty("result", 50019);
			out.addProperty("desc", "设备不在线");
		} else if (m.getCode() == 5) {
			command(p, in);
			return;
		} else if (m.getCode() == 517) {
			JsonObject profile = new JsonObject();
			profile.addProperty("status", p.status);
			profile.addProperty("setvol", p.vol);
			out.add("profile", profile);
			if (!p.songs.isEmpty()) {
				JsonObject music = new JsonObject();
				music.addProperty("disName", p.songs.get(p.index));
				out.add("music", music);
			}
		} else {
			return;
		}
		session.write(FrameCodec.Companion.createMessage(m.getCode(), id, MessageType.DEVICE_MSG, HexCodec.Companion.encode(out.toString())));
	}

	private static void command(Player p, JsonObject in) {
		int n = Math.max(p.songs.size(), 1);
		switch (in.get("cmd").getAsString()) {
		case "play":
			p.status = p.songs.isEmpty() ? 0 : 1;
			break;
		case "pause":
			p.status = 0;
			break;
		case "next":
			p.index = (p.index + 1) % n;
			p.status = p.songs.isEmpty() ? 0 : 1;
			break;
		case "prev":
			p.index = (p.index + n - 1) % n;
			p.status = p.songs.isEmpty() ? 0 : 1;
			break;
		case "volUp":
			p.vol = Math.min(100, p.vol + 10);
			break;
		case "volDown":
			p.vol = Math.max(0, p.vol - 10);
			break;
		case "setVol":
			p.vol = Math.max(0, Math.min(100, in.get("vol").getAsInt()));
			break;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toString("UTF-8");
	}
}
