// Part of the stand-in for the app's login server and gateway: adding devices. The factory registers each
// device in stock (HTTP /store/add: mac, clazz, password); a device in stock is bound to the home that asks
// with its password (BindDeviceRequestCS) or by its MAC (BindDeviceByMacRequestCS), with the channels of its
// class. Touch switches and music players are added as asked, and new channel names are kept. Each change is
// echoed, and the account state is pushed again as RefreshPlayerInfoS (that is how the app stores them).
package standin.server;

import Common.PBMessage;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BindHandler implements Server.Handler {
	private final Server s;
	/** MAC to {class, password} as registered in stock. */
	private final Map<String, String[]> stock = new HashMap<>();

	BindHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		Account a = c.acct;
		switch (name) {
		case "Common.BindDeviceRequestCS": {
			PBMessage.BindDeviceRequestCS r = PBMessage.BindDeviceRequestCS.parseFrom(body);
			String[] d = stock.get(r.getDeviceMac());
			if (d == null || !d[1].equals(r.getPassword())) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(20).build());
			} else if (bound(r.getDeviceMac())) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).build());
			} else {
				add(a, r.getDeviceMac(), Integer.parseInt(d[0]), r.getGroupId(), r.hasName() ? r.getName() : null);
				c.send(r);
				refresh(a);
			}
			return true;
		}
		case "Common.BindDeviceByMacRequestCS": {
			PBMessage.BindDeviceByMacRequestCS r = PBMessage.BindDeviceByMacRequestCS.parseFrom(body);
			String[] d = stock.get(r.getDeviceMac());
			if (r.getType() == 0 && d == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(20).build());
			} else if (bound(r.getDeviceMac())) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).build());
			} else {
				add(a, r.getDeviceMac(), r.getType() != 0 ? r.getType() : Integer.parseInt(d[0]), r.getGroupId(), null);
				c.send(r);
				refresh(a);
			}
			return true;
		}
		case "Common.ModifyMultiDeviceRequestCS": {
			PBMessage.ModifyMultiDeviceRequestCS r = PBMessage.ModifyMultiDeviceRequestCS.parseFrom(body);
			for (PBMessage.ModifyDeviceChannelRequestCS m : r.getModifyListList()) {
				PBMessage.Channel.Builder ch = SettingsHandler.device(a, m.getDeviceMac()) == null ? null
						: SettingsHandler.channel(a, m.getDeviceMac(), m.getDeviceChannel());
				if (ch == null) {
					c.send(PBMessage.SendRetCodeS.newBuilder().setCode(19).build());
					return true;
				}
				ch.setChannelNickName(m.getChannelName());
				SettingsHandler.log(a, m.getDeviceMac() + "_" + m.getDeviceChannel(), 7, m.getChannelName());
			}
			c.send(r);
			return true;
		}
		case "Common.QueryTouchSwitchBindCS": {
			PBMessage.QueryTouchSwitchBindCS r = PBMessage.QueryTouchSwitchBindCS.parseFrom(body);
			c.send(r.toBuilder().setState(touchSwitch(r.getAddr(), r.getChannel()) ? 1 : 0).build());
			return true;
		}
		case "Common.AddTouchSwitchCS": {
			PBMessage.AddTouchSwitchCS r = PBMessage.AddTouchSwitchCS.parseFrom(body);
			if (touchSwitch(r.getAddr(), r.getChannel())) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).build());
				return true;
			}
			a.switches.add(PBMessage.TouchSwitch.newBuilder().setSwitchId(s.nextId++).setClas(r.getClas())
					.setAddr(r.getAddr()).setChannel(r.getChannel()).setMac("").setOwner(a.acctid).setOnlineState(1)
					.setName("触摸开关" + r.getAddr() + "-" + (r.getChannel() + 1)).setState(0).setGroupId(r.getGroupId()));
			c.send(r);
			refresh(a);
			return true;
		}
		case "Common.BindMusicDeviceCS": {
			PBMessage.BindMusicDeviceCS r = PBMessage.BindMusicDeviceCS.parseFrom(body);
			if (bound(r.getUuid())) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).build());
				return true;
			}
			add(a, r.getUuid(), 211, r.getGroupId(), r.getName()).getChannelListBuilder(0).setBackgroudMusic(
					PBMessage.BackgroudMusic.newBuilder().setHopeId(Integer.parseInt(r.getUuid())).setAccount(r.getAccount()));
			c.send(r);
			refresh(a);
			return true;
		}
		}
		return false;
	}

	/**
	 * /store/add, a form {mac, clazz[, password]}: code 0 registered, 500 already in stock as that class,
	 * 1 (with msg) when the MAC is in stock as another class.
	 */
	public String store(String form) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String kv : form.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		synchronized (s) {
			String[] d = stock.get(p.get("mac"));
			if (d == null) {
				stock.put(p.get("mac"), new String[] { p.get("clazz"), p.containsKey("password") ? p.get("password") : "" });
				return "{\"code\":0}";
			}
			return d[0].equals(p.get("clazz")) ? "{\"code\":500,\"msg\":\"已入库\"}"
					: "{\"code\":1,\"msg\":\"该设备已作为其他类型入库\"}";
		}
	}

	/** The stock's class of the MAC, or 0. */
	public int stockClass(String mac) {
		synchronized (s) {
			String[] d = stock.get(mac);
			return d == null ? 0 : Integer.parseInt(d[0]);
		}
	}

	private boolean bound(String mac) {
		for (Account o : s.accounts.values()) {
			if (SettingsHandler.device(o, mac) != null) {
				return true;
			}
		}
		return false;
	}

	private boolean touchSwitch(int addr, int channel) {
		for (Account o : s.accounts.values()) {
			for (PBMessage.TouchSwitch.Builder t : o.switches) {
				if (t.getAddr() == addr && t.getChannel() == channel) {
					return true;
				}
			}
		}
		return false;
	}

	/** An online device in the home, with the channels of its class named after the name or the MAC's end. */
	private PBMessage.Device.Builder add(Account a, String mac, int clas, long groupId, String name) {
		int n = clas == 91 ? 4 : clas == 31 || clas == 81 ? 3 : clas == 141 ? 2 : 1;
		String base = name != null ? name : mac.substring(Math.max(0, mac.length() - 4));
		PBMessage.Device.Builder d = PBMessage.Device.newBuilder().setDeviceMac(mac).setDeviceclas(clas).setState(1)
				.setAcctid(a.acctid).setGroupId(groupId);
		for (int i = 0; i < n; i++) {
			d.addChannelList(PBMessage.Channel.newBuilder().setChannelNumber(i).setChannelState(0)
					.setChannelNickName(n > 1 ? base + "-" + (i + 1) : base));
		}
		a.devices.add(d);
		return d;
	}

	/** The account and those its homes are shared with get their account state again. */
	private void refresh(Account owner) throws IOException {
		for (Account m : s.accounts.values()) {
			boolean member = m == owner;
			for (PBMessage.Group.Builder g : owner.groups) {
				member |= m.sharedIn.containsKey(g.getGroupId());
			}
			if (member) {
				s.push(m.account, PBMessage.RefreshPlayerInfoS.parseFrom(m.snapshot().toByteArray()));
			}
		}
	}
}
