// Part of the stand-in for the app's login server and gateway: reservations of a device channel (request,
// modify, review, delete, renew current use, booking rules) as BespeakController sends them. The channel's
// owner reviews; every change of the pending ones is pushed to the owner as RefreshUnReviewReserveList.
// The same reservations are served over HTTP as zrHost /screen/appReserve (see reserved()).
package standin.server;

import Common.PBMessage;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookingHandler implements Server.Handler {
	private final Server s;
	private final List<PBMessage.Reservation.Builder> all = new ArrayList<>();
	/** Requester of each reservation. */
	private final Map<Long, Account> by = new HashMap<>();
	private final Map<Long, String> refusals = new HashMap<>();
	private final Set<Long> renewals = new HashSet<>();

	BookingHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		Account a = c.acct;
		long now = System.currentTimeMillis() / 1000;
		switch (name) {
		case "Common.GetDeviceReserveListC": {
			PBMessage.GetDeviceReserveListC r = PBMessage.GetDeviceReserveListC.parseFrom(body);
			boolean owns = owner(r.getMac()) == a;
			PBMessage.RefreshDeviceReserveList.Builder b = PBMessage.RefreshDeviceReserveList.newBuilder().setRoleNo(owns ? 1 : 3);
			for (PBMessage.Reservation.Builder x : of(r.getMac(), r.getChannel())) {
				if (owns || by.get(x.getId()) == a) {
					b.addInfList(x);
				}
			}
			c.send(b.build());
			return true;
		}
		case "Common.ReserveRequestCS": {
			PBMessage.ReserveRequestCS r = PBMessage.ReserveRequestCS.parseFrom(body);
			PBMessage.Reservation.Builder x = find(r.getReserveId());
			String err = r.getEndTime() <= r.getStartTime() ? "结束时间必须晚于开始时间"
					: r.getEndTime() <= now ? "预约时间已过"
					: x != null && (by.get(x.getId()) != a || x.getState() != 1) ? "只能修改自己未审核的预约"
					: taken(r.getMac(), r.getChannel(), r.getStartTime(), r.getEndTime(), x) ? "该时段已有预约" : null;
			if (err != null || owner(r.getMac()) == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).setInf(err == null ? "设备不存在" : err).build());
				return true;
			}
			if (x == null) {
				x = add(a, r.getMac(), r.getChannel(), r.getInf(), r.getImgName());
			}
			x.setStartTime(r.getStartTime()).setEndTime(r.getEndTime());
			c.send(r.toBuilder().setReserveId(x.getId()).build());
			pushPending(r.getMac());
			return true;
		}
		case "Common.ReviewReserveCS": {
			PBMessage.ReviewReserveCS r = PBMessage.ReviewReserveCS.parseFrom(body);
			PBMessage.Reservation.Builder x = find(r.getReserveId());
			if (x == null || owner(x.getMac()) != a || x.getState() != 1) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).setInf("该预约不能审核").build());
				return true;
			}
			x.setState(r.getState());
			refusals.put(x.getId(), r.getRefuseStr());
			c.send(r);
			pushPending(x.getMac());
			return true;
		}
		case "Common.DeleteReserveRequestCS": {
			PBMessage.DeleteReserveRequestCS r = PBMessage.DeleteReserveRequestCS.parseFrom(body);
			PBMessage.Reservation.Builder x = find(r.getReserveId());
			if (x != null && (owner(x.getMac()) == a || by.get(x.getId()) == a)) {
				all.remove(x);
				c.send(r);
				pushPending(x.getMac());
			}
			return true;
		}
		case "Common.QueryRenewalCS": {
			PBMessage.QueryRenewalCS r = PBMessage.QueryRenewalCS.parseFrom(body);
			PBMessage.Reservation.Builder cur = inUse(a, r.getMac(), r.getChannel(), now);
			if (cur == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(130).setInf("当前没有在用的预约").build());
				return true;
			}
			PBMessage.Reservation.Builder last = null;
			for (PBMessage.Reservation.Builder x : of(r.getMac(), r.getChannel())) {
				if (renewals.contains(x.getId()) && by.get(x.getId()) == a && x.getStartTime() >= cur.getStartTime()) {
					last = x;
				}
			}
			int state;
			String inf = "";
			if (last != null) {
				// 1 pending, 2 approved, 3/7/8/9 refused: other reason, too long, other plans, incomplete
				state = new int[] { 0, 3, 4, 5, 0, 0, 0, 6, 7, 8 }[last.getState()];
				inf = last.getState() == 3 ? refusals.get(last.getId()) : "";
			} else if (taken(r.getMac(), r.getChannel(), cur.getEndTime(), cur.getEndTime() + 600, cur)) {
				state = 2;
			} else {
				state = 1;
				inf = "使用至 " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(cur.getEndTime() * 1000));
			}
			c.send(r.toBuilder().setState(state).setInf(inf).setTimeLeft((int) (cur.getEndTime() - now)).build());
			return true;
		}
		case "Common.RenewalRequestCS": {
			PBMessage.RenewalRequestCS r = PBMessage.RenewalRequestCS.parseFrom(body);
			PBMessage.Reservation.Builder cur = inUse(a, r.getMac(), r.getChannel(), now);
			if (cur == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(130).setInf("当前没有在用的预约").build());
				return true;
			}
			long end = cur.getEndTime() + r.getLastTime();
			if (taken(r.getMac(), r.getChannel(), cur.getEndTime(), end, cur)) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).setInf("该时段已有预约").build());
				return true;
			}
			PBMessage.Reservation.Builder x = add(a, r.getMac(), r.getChannel(), r.getInf(), r.getImgName());
			x.setStartTime(cur.getEndTime()).setEndTime(end);
			renewals.add(x.getId());
			c.send(r.toBuilder().setReserveId(x.getId()).build());
			pushPending(r.getMac());
			return true;
		}
		case "Common.ModifyReserveConfigCS": {
			PBMessage.ModifyReserveConfigCS r = PBMessage.ModifyReserveConfigCS.parseFrom(body);
			PBMessage.Channel.Builder ch = s.devices.channel(r.getMac(), r.getChannel());
			if (ch == null || owner(r.getMac()) != a) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).setInf("只有设备主人能设置").build());
				return true;
			}
			ch.setResConfig(r.getInf());
			c.send(r);
			return true;
		}
		}
		return false;
	}

	/**
	 * Serves zrHost /screen/appReserve on a loopback port (0 picks one); returns the port. The form (acctid,
	 * mac, channelNum, startTime, endTime in ms) is answered {code:0, data:[reservations of the span]}.
	 */
	public int startHttp(int port) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		h.createContext("/screen/appReserve", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> f = new HashMap<>();
				for (String p : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
					String[] kv = p.split("=", 2);
					f.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				Map<String, Object> rj = new HashMap<>();
				rj.put("code", 0);
				rj.put("data", reserved(Integer.parseInt(f.get("acctid")), f.get("mac"), Integer.parseInt(f.get("channelNum")),
						Long.parseLong(f.get("startTime")) / 1000, Long.parseLong(f.get("endTime")) / 1000));
				Http.reply(ex, new Gson().toJson(rj));
			}
		});
		h.start();
		return h.getAddress().getPort();
	}

	/** The channel's reservations overlapping [start, end] (seconds), for the account (type 1 own, 0 others'). */
	public List<Map<String, Object>> reserved(int acctid, String mac, int channel, long start, long end) {
		synchronized (s) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (PBMessage.Reservation.Builder x : of(mac, channel)) {
				if (x.getEndTime() > start && x.getStartTime() < end) {
					Map<String, Object> m = new HashMap<>();
					m.put("startTime", x.getStartTime());
					m.put("endTime", x.getEndTime());
					m.put("NickName", x.getNickname());
					m.put("state", x.getState());
					m.put("type", by.get(x.getId()).acctid == acctid ? 1 : 0);
					l.add(m);
				}
			}
			return l;
		}
	}

	private PBMessage.Reservation.Builder add(Account a, String mac, int channel, String inf, String img) {
		PBMessage.ReserveConfigInf cfg = s.devices.channel(mac, channel).getResConfig();
		Account o = owner(mac);
		long group = 0;
		for (PBMessage.Device.Builder d : o.devices) {
			if (d.getDeviceMac().equals(mac)) {
				group = d.getGroupId();
			}
		}
		// a channel whose rules don't ask for approval takes bookings at once
		PBMessage.Reservation.Builder x = PBMessage.Reservation.newBuilder().setId(s.nextId++).setMac(mac)
				.setChannel(channel).setInf(inf).setImgName(img).setNickname(a.nickname).setGroupId(group)
				.setRequestTime(System.currentTimeMillis() / 1000).setState(cfg.hasExamine() && cfg.getExamine() == 0 ? 2 : 1);
		all.add(x);
		by.put(x.getId(), a);
		return x;
	}

	private List<PBMessage.Reservation.Builder> of(String mac, int channel) {
		List<PBMessage.Reservation.Builder> l = new ArrayList<>();
		for (PBMessage.Reservation.Builder x : all) {
			if (x.getMac().equals(mac) && x.getChannel() == channel) {
				l.add(x);
			}
		}
		return l;
	}

	private PBMessage.Reservation.Builder find(long id) {
		for (PBMessage.Reservation.Builder x : all) {
			if (x.getId() == id) {
				return x;
			}
		}
		return null;
	}

	/** Whether a pending or approved reservation other than self overlaps [start, end). */
	private boolean taken(String mac, int channel, long start, long end, PBMessage.Reservation.Builder self) {
		for (PBMessage.Reservation.Builder x : of(mac, channel)) {
			if (x != self && (x.getState() == 1 || x.getState() == 2) && x.getStartTime() < end && x.getEndTime() > start) {
				return true;
			}
		}
		return false;
	}

	/** The account's approved reservation of the channel running now. */
	PBMessage.Reservation.Builder inUse(Account a, String mac, int channel, long now) {
		for (PBMessage.Reservation.Builder x : of(mac, channel)) {
			if (by.get(x.getId()) == a && x.getState() == 2 && x.getStartTime() <= now && x.getEndTime() > now) {
				return x;
			}
		}
		return null;
	}

	private Account owner(String mac) {
		for (Account o : s.accounts.values()) {
			for (PBMessage.Device.Builder d : o.devices) {
				if (d.getDeviceMac().equals(mac)) {
					return o;
				}
			}
		}
		return null;
	}

	/** Pushes the pending reservations of all the owner's channels to the owner of the device. */
	private void pushPending(String mac) throws IOException {
		Account o = owner(mac);
		PBMessage.RefreshUnReviewReserveList.Builder b = PBMessage.RefreshUnReviewReserveList.newBuilder();
		for (PBMessage.Reservation.Builder x : all) {
			if (x.getState() == 1 && owner(x.getMac()) == o) {
				b.addInfList(x);
			}
		}
		s.push(o.account, b.build());
	}
}
