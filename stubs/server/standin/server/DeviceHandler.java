// Part of the stand-in for the app's login server and gateway: device control and device reports
// (channel switching, touch switches, curtain frames, alarm flags, channel history, sensor readings).
// Every change is kept in the owner's account and pushed to the owner's gateway connections.
package standin.server;

import Common.PBMessage;
import Operator.PBOperator;

import com.google.protobuf.Message;
import com.pelsatra.ruicher.util.Utils;

import java.io.IOException;

public class DeviceHandler implements Server.Handler {
	private final Server s;

	DeviceHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		switch (name) {
		case "Operator.ChannelOperationRequestCS": {
			PBOperator.ChannelOperationRequestCS r = PBOperator.ChannelOperationRequestCS.parseFrom(body);
			if (r.getSwitchId() != 0) {
				Account a = switchOwner(r.getSwitchId());
				if (a != null) {
					switchById(a, r.getSwitchId()).setState(r.getState());
					SettingsHandler.log(a, "sw_" + r.getSwitchId(), r.getState(), null);
					send(a, c, r);
				}
				return true;
			}
			Account a = owner(r.getDeviceMac());
			PBMessage.Channel.Builder ch = channel(r.getDeviceMac(), r.getDeviceChannel());
			if (ch != null) {
				ch.setChannelState(r.getState());
				SettingsHandler.log(a, r.getDeviceMac() + "_" + r.getDeviceChannel(), r.getState(), null);
				send(a, c, r);
			}
			return true;
		}
		case "Operator.OperatorOpenZigbeeCS": {
			PBOperator.OperatorOpenZigbeeCS r = PBOperator.OperatorOpenZigbeeCS.parseFrom(body);
			PBMessage.Channel.Builder ch = channel(r.getDeviceMac(), r.getChannel());
			if (ch == null) {
				return true;
			}
			Account a = owner(r.getDeviceMac());
			// a curtain's new position or direction (kept by SettingsHandler) first, then the frame's echo
			if (device(r.getDeviceMac()).getDeviceclas() == 181
					&& (curtain(ch, r.getProtoInf()) || r.getProtoInf().toUpperCase().startsWith("55FEFE020301"))) {
				send(a, c, PBOperator.ChannelOperationRequestCS.newBuilder().setDeviceMac(r.getDeviceMac())
						.setDeviceChannel(r.getChannel()).setState(ch.getCurtainsDir() << 8 | ch.getCurtainsPos()).build());
			}
			send(a, c, r);
			return true;
		}
		case "Common.ManualAlarmRequestCS": {
			PBMessage.ManualAlarmRequestCS r = PBMessage.ManualAlarmRequestCS.parseFrom(body);
			PBMessage.Channel.Builder ch = channel(r.getMac(), r.getChannel());
			if (ch != null) {
				ch.setManualAlarm(r.getState());
				send(owner(r.getMac()), c, r);
			}
			return true;
		}
		}
		return false;
	}

	/**
	 * Applies a curtain frame 55 FE FE 03 cmd [percent] crc16: 01 open, 02 close, 03 stop, 04 go to
	 * percent. False when the frame or its CRC is wrong.
	 */
	private static boolean curtain(PBMessage.Channel.Builder ch, String hex) {
		byte[] b = Utils.hexString2Bytes(hex);
		if (b == null || b.length < 7 || !hex.toUpperCase().startsWith("55FEFE03")) {
			return false;
		}
		char[] cs = new char[b.length - 2];
		for (int i = 0; i < cs.length; i++) {
			cs[i] = (char) (b[i] & 0xFF);
		}
		if (!Utils.qioucrc(cs).equalsIgnoreCase(hex)) {
			return false;
		}
		int cmd = b[4];
		if (cmd == 1) {
			ch.setCurtainsPos(100);
		} else if (cmd == 2) {
			ch.setCurtainsPos(0);
		} else if (cmd == 4 && b.length == 8 && b[5] >= 0 && b[5] <= 100) {
			ch.setCurtainsPos(b[5]);
		} else if (cmd != 3) {
			return false;
		}
		if (hex.length() == 14) {
			ch.setLastZigbeeInfo(hex.toUpperCase());
		}
		return true;
	}

	/** Adds a home to the account; returns its group id. */
	public long addHome(String account, String name) {
		synchronized (s) {
			Account a = s.accounts.get(account);
			long id = s.nextId++;
			a.groups.add(SceneHandler.addHome(s, PBMessage.Group.newBuilder().setGroupId(id).setGroupName(name).setOwnerAcctid(a.acctid)));
			return id;
		}
	}

	/** Adds an online touch switch (relay MACs split by "/") to the account's first home. */
	public PBMessage.TouchSwitch.Builder addTouchSwitch(String account, String macs, int addr, int channel, String name) {
		synchronized (s) {
			Account a = s.accounts.get(account);
			PBMessage.TouchSwitch.Builder t = PBMessage.TouchSwitch.newBuilder().setSwitchId(s.nextId++).setClas(191)
					.setAddr(addr).setChannel(channel).setMac(macs).setOwner(a.acctid).setName(name).setOnlineState(1)
					.setState(0).setGroupId(a.groups.get(0).getGroupId());
			a.switches.add(t);
			return t;
		}
	}

	/** A device was switched by hand: its new channel state is kept and pushed to the owner. */
	public void state(String mac, int channel, int state) throws IOException {
		synchronized (s) {
			channel(mac, channel).setChannelState(state);
			SettingsHandler.log(owner(mac), mac + "_" + channel, state, null);
			s.push(owner(mac).account, PBOperator.ChannelOperationRequestCS.newBuilder().setDeviceMac(mac)
					.setDeviceChannel(channel).setState(state).build());
		}
	}

	/**
	 * A device reports an event on a channel (operation 0x19 = triggered / alarm, 0x1c = normal): it is
	 * kept in the history; an alarm sensor also sets its state and alarm flag and the owner is told.
	 */
	public void report(String mac, int channel, int operation) throws IOException {
		synchronized (s) {
			PBMessage.Channel.Builder ch = channel(mac, channel);
			SettingsHandler.log(owner(mac), mac + "_" + channel, operation, null);
			int clas = device(mac).getDeviceclas();
			if (clas == 61 || clas == 62 || clas == 63 || clas == 171 || clas == 261) {
				int on = operation == 0x19 ? 1 : 0;
				ch.setChannelState(on);
				PBMessage.DeviceAlarmResponseS m = PBMessage.DeviceAlarmResponseS.newBuilder().setMac(mac).setOperation(on)
						.setOctime(System.currentTimeMillis()).build();
				s.push(owner(mac).account, m);
				if (on == 1) {
					ch.setManualAlarm(1);
					s.push(owner(mac).account, PBMessage.ManualAlarmRequestCS.newBuilder().setMac(mac).setChannel(channel).setState(1).build());
				}
			}
		}
	}

	/** An IR hub's sensor reading (channel 0 temperature, 1 humidity, 2 light), pushed to the owner. */
	public void sensor(String mac, int channel, int value) throws IOException {
		synchronized (s) {
			PBMessage.Channel.Builder ch = channel(mac, channel);
			if (channel == 0) {
				ch.setTemperature(value);
			} else if (channel == 1) {
				ch.setHimudity(value);
			} else {
				ch.setIllumination(value);
			}
			s.push(owner(mac).account, PBOperator.InfraredRefreshInfS.newBuilder().setMac(mac).setChannel(channel).setData(value).build());
		}
	}

	/** The stored channel, or null. */
	public PBMessage.Channel.Builder channel(String mac, int number) {
		synchronized (s) {
			PBMessage.Device.Builder d = device(mac);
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

	private PBMessage.Device.Builder device(String mac) {
		for (Account a : s.accounts.values()) {
			for (PBMessage.Device.Builder d : a.devices) {
				if (d.getDeviceMac().equalsIgnoreCase(mac)) {
					return d;
				}
			}
		}
		return null;
	}

	private Account owner(String mac) {
		PBMessage.Device.Builder d = device(mac);
		return d == null ? null : s.accountById(d.getAcctid());
	}

	private Account switchOwner(long id) {
		for (Account a : s.accounts.values()) {
			if (switchById(a, id) != null) {
				return a;
			}
		}
		return null;
	}

	private static PBMessage.TouchSwitch.Builder switchById(Account a, long id) {
		for (PBMessage.TouchSwitch.Builder t : a.switches) {
			if (t.getSwitchId() == id) {
				return t;
			}
		}
		return null;
	}

	/** To the owner's gateway connections, and to the sender when it is someone else. */
	private void send(Account owner, Conn c, Message m) throws IOException {
		if (owner == null || s.push(owner.account, m) == 0 || c.acct != owner) {
			c.send(m);
		}
	}
}
