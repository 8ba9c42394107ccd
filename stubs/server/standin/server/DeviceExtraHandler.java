// Part of the stand-in for the app's login server and gateway: door locks (remote unlock on request),
// shared power devices (take over, switch, electrical values), room power, BLE permission checks,
// and the fresh-air unit's HTTP API (POST /hs/common/extrequest/..., form field equipment_code).
package standin.server;

import Common.PBMessage;
import Operator.PBOperator;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DeviceExtraHandler implements Server.Handler {
	private final Server s;
	/** "MAC_channel" of a lock whose doorbell was pressed -> time (ms) until which it may be opened. */
	private final Map<String, Long> unlockUntil = new HashMap<>();
	/** "MAC_channel" of a shared power device -> account id holding it. */
	private final Map<String, Integer> holders = new HashMap<>();
	/** Fresh-air units by equipment code: the values they report. */
	private final Map<String, JsonObject> hce = new HashMap<>();
	private HttpServer http;

	DeviceExtraHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		if (c.acct == null) {
			return false;
		}
		switch (name) {
		case "Operator.ChannelOperationRequestCS": {
			PBOperator.ChannelOperationRequestCS r = PBOperator.ChannelOperationRequestCS.parseFrom(body);
			PBMessage.Device.Builder d = device(c.acct, r.getDeviceMac());
			if (r.getSwitchId() != 0 || d == null || !mine(d.getDeviceclas())) {
				return false;
			}
			PBMessage.Channel.Builder ch = channel(d, r.getDeviceChannel());
			if (ch == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(19).build());
				return true;
			}
			int clas = d.getDeviceclas();
			String key = key(d.getDeviceMac(), ch.getChannelNumber());
			Integer holder = holders.get(key);
			if (clas >= 231 && clas <= 236) {
				Long until = unlockUntil.get(key);
				boolean pwdOk = !r.hasInfo() || r.getInfo().equals(ch.getPassword());
				if (r.getState() == 1 && until != null && until >= System.currentTimeMillis() && pwdOk) {
					unlockUntil.remove(key);
					ch.setChannelState(1).setTimeStamps(0);
				}
			} else if (holder == null || holder == c.acct.acctid || clas == 221 || clas == 271) {
				ch.setChannelState(r.getState());
			}
			PBOperator.ChannelOperationRequestCS.Builder b = r.toBuilder().setState(ch.getChannelState());
			if (clas != 221 && ch.hasLastZigbeeInfo()) {
				b.setInfo(ch.getLastZigbeeInfo());
			}
			if (ch.hasBluetooth()) {
				b.setBluetooth(ch.getBluetooth());
			}
			s.push(c.acct.account, b.build());
			return true;
		}
		case "Common.DedicateDeviceRequestCS": {
			// type 1 asks who holds the device; type 2 (sent once the phone is next to it) takes it
			PBMessage.DedicateDeviceRequestCS r = PBMessage.DedicateDeviceRequestCS.parseFrom(body);
			String key = key(r.getMac(), r.getChannel());
			if (r.getType() == 2 && !holders.containsKey(key)) {
				holders.put(key, c.acct.acctid);
			}
			// the role on the device: 0 using it by a running reservation, 1 its owner, 3 anyone else
			PBMessage.DedicateDeviceRequestCS.Builder b = r.toBuilder().setRoleNo(
					s.bookings.inUse(c.acct, r.getMac(), r.getChannel(), System.currentTimeMillis() / 1000) != null ? 0
							: device(c.acct, r.getMac()) != null ? 1 : 3);
			Integer holder = holders.get(key);
			if (holder == null) {
				b.setState(1);
			} else {
				Account a = s.accountById(holder);
				b.setState(2).setDedicateId(holder).setInf(a.nickname == null || a.nickname.isEmpty() ? a.account : a.nickname);
			}
			c.send(b.build());
			return true;
		}
		case "Operator.ScanQRCodeOptRequestCS": {
			PBOperator.ScanQRCodeOptRequestCS r = PBOperator.ScanQRCodeOptRequestCS.parseFrom(body);
			PBMessage.Device.Builder d = device(c.acct, r.getMac());
			int state = d == null ? 20 : channel(d, r.getChannel()) == null ? 19 : 1;
			c.send(r.toBuilder().setState(state).build());
			return true;
		}
		case "Operator.DeviceElectricalParamC": {
			PBOperator.DeviceElectricalParamC r = PBOperator.DeviceElectricalParamC.parseFrom(body);
			PBMessage.Channel.Builder ch = channel(device(c.acct, r.getDeviceMac()), r.getChannel());
			if (ch != null) {
				ch.setLastZigbeeInfo(r.getParamStr());
			}
			return true;
		}
		case "Operator.DeviceBluetoothStateC": {
			PBOperator.DeviceBluetoothStateC r = PBOperator.DeviceBluetoothStateC.parseFrom(body);
			PBMessage.Channel.Builder ch = channel(device(c.acct, r.getDeviceMac()), r.getChannel());
			if (ch != null) {
				ch.setBluetooth(r.getState());
			}
			return true;
		}
		}
		return false;
	}

	/** The lock's doorbell: the owner may open it remotely for secs seconds; pushed as RemoteUnlockRequestS. */
	public void ringDoorbell(String account, String mac, int channel, int secs) throws IOException {
		synchronized (s) {
			unlockUntil.put(key(mac, channel), System.currentTimeMillis() + secs * 1000L);
			channel(device(s.accounts.get(account), mac), channel).setTimeStamps(secs);
			s.push(account, PBMessage.RemoteUnlockRequestS.newBuilder().setMac(mac).setChannel(channel).setTimestamp(secs).build());
		}
	}

	/** A fresh-air unit reports its values (string pairs: name, value...). */
	public synchronized void hceReport(String code, String... pairs) {
		JsonObject jo = hce.get(code);
		if (jo == null) {
			jo = new JsonObject();
			hce.put(code, jo);
		}
		for (int i = 0; i < pairs.length; i += 2) {
			jo.addProperty(pairs[i], pairs[i + 1]);
		}
	}

	/** Starts the fresh-air unit's HTTP API on a loopback port (0 = free); returns the port. */
	public int startHce(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/hs/common/extrequest/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = form(ex.getRequestBody());
				JsonObject out = new JsonObject();
				synchronized (DeviceExtraHandler.this) {
					JsonObject jo = hce.get(p.get("equipment_code"));
					String path = ex.getRequestURI().getPath();
					if (jo == null) {
						out.addProperty("return_code", "FAIL");
						out.addProperty("return_msg", "设备不存在");
					} else if (path.endsWith("/setequipstatus/access.vot")) {
						jo.addProperty(p.get("controlitem"), p.get("controlvalue"));
						out.addProperty("return_code", "SUCCESS");
					} else {
						out.addProperty("return_code", "SUCCESS");
						out.add("info", jo.deepCopy());
					}
				}
				Http.reply(ex, out.toString());
			}
		});
		http.start();
		return http.getAddress().getPort();
	}

	public void stopHce() {
		if (http != null) {
			http.stop(0);
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		Map<String, String> m = new HashMap<>();
		for (String kv : bos.toString("UTF-8").split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	/** Door locks, power devices, room power, BLE magnetic locks, laser cutter, fresh-air unit. */
	private static boolean mine(int clas) {
		return (clas >= 201 && clas <= 203) || clas == 221 || (clas >= 231 && clas <= 236) || (clas >= 241 && clas <= 243)
				|| clas == 251 || clas == 271;
	}

	private static String key(String mac, int channel) {
		return mac.toUpperCase() + "_" + channel;
	}

	private static PBMessage.Device.Builder device(Account a, String mac) {
		if (a != null && mac != null) {
			for (PBMessage.Device.Builder d : a.devices) {
				if (d.getDeviceMac().equalsIgnoreCase(mac)) {
					return d;
				}
			}
		}
		return null;
	}

	private static PBMessage.Channel.Builder channel(PBMessage.Device.Builder d, int number) {
		if (d != null) {
			for (PBMessage.Channel.Builder ch : d.getChannelListBuilderList()) {
				if (ch.getChannelNumber() == number) {
					return ch;
				}
			}
		}
		return null;
	}
}
