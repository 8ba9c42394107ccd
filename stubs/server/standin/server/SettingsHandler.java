// Part of the stand-in for the app's login server and gateway: a device's settings (name, room, icon,
// reminder, delay-off, TV binding, lock passwords), its operation log and its timers. Each request
// changes the account's state and is echoed back, as SetController, DoorController, RemoteController
// and TabControlController decode the replies; the settings and timer changes are logged as Records.
// A new delay-off time is pushed back in the account state, a TV binding as the remote.
package standin.server;

import Common.PBMessage;
import Operator.PBOperator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsHandler implements Server.Handler {
	private final Server s;

	SettingsHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		Account a = c.acct;
		switch (name) {
		case "Common.ModifyDeviceChannelRequestCS": {
			PBMessage.ModifyDeviceChannelRequestCS r = PBMessage.ModifyDeviceChannelRequestCS.parseFrom(body);
			if (r.getSwitchId() > 0) {
				sw(a, r.getSwitchId()).setName(r.getChannelName());
				log(a, "sw_" + r.getSwitchId(), 7, r.getChannelName());
			} else {
				channel(a, r.getDeviceMac(), r.getDeviceChannel()).setChannelNickName(r.getChannelName());
				log(a, r.getDeviceMac() + "_" + r.getDeviceChannel(), 7, r.getChannelName());
			}
			c.send(r);
			return true;
		}
		case "Operator.ModifyInfraredRequestCS": {
			PBOperator.ModifyInfraredRequestCS r = PBOperator.ModifyInfraredRequestCS.parseFrom(body);
			ir(a, r.getInfraredId()).setName(r.getName());
			log(a, "ir_" + r.getInfraredId(), 7, r.getName());
			c.send(r);
			return true;
		}
		case "Common.ModifyDeviceGroupRequestCS": {
			PBMessage.ModifyDeviceGroupRequestCS r = PBMessage.ModifyDeviceGroupRequestCS.parseFrom(body);
			String room = "";
			for (PBMessage.Group.Builder g : a.groups) {
				if (g.getGroupId() == r.getNewGroupId()) {
					room = g.getGroupName();
				}
			}
			// HomeHandler takes the moves without channels; a room holds whole devices: each channel's device moves
			for (int i = 0; i < r.getDeviceMacCount(); i++) {
				device(a, r.getDeviceMac(i)).setGroupId(r.getNewGroupId());
				log(a, r.getDeviceMac(i) + "_" + r.getDeviceChannel(i), 19, room);
			}
			for (long id : r.getSwitchIdList()) {
				sw(a, id).setGroupId(r.getNewGroupId());
				log(a, "sw_" + id, 19, room);
			}
			c.send(r);
			return true;
		}
		case "Common.ModifyDeviceIconRequestCS": {
			PBMessage.ModifyDeviceIconRequestCS r = PBMessage.ModifyDeviceIconRequestCS.parseFrom(body);
			String key;
			if (r.hasDeviceMac()) {
				channel(a, r.getDeviceMac(), r.getChannel()).setIconSn(r.getIconSn());
				key = r.getDeviceMac() + "_" + r.getChannel();
			} else if (r.hasInfraredId()) {
				ir(a, r.getInfraredId()).setIconSn(r.getIconSn());
				key = "ir_" + r.getInfraredId();
			} else {
				sw(a, r.getSwitchId()).setIconSn(r.getIconSn());
				key = "sw_" + r.getSwitchId();
			}
			log(a, key, 16, null);
			c.send(r);
			return true;
		}
		case "Common.SetNoticeFlagRequestCS": {
			PBMessage.SetNoticeFlagRequestCS r = PBMessage.SetNoticeFlagRequestCS.parseFrom(body);
			if (r.getType() == 1) {
				channel(a, r.getMac(), r.getChannel()).setNoticeInfo(r.getNotice());
			} else {
				ir(a, r.getInfraredId()).setNoticeInfo(r.getNotice());
			}
			c.send(r);
			return true;
		}
		case "Common.ModifyDelayPowerOffTimeCS": {
			PBMessage.ModifyDelayPowerOffTimeCS r = PBMessage.ModifyDelayPowerOffTimeCS.parseFrom(body);
			for (PBMessage.Channel.Builder ch : device(a, r.getMac()).getChannelListBuilderList()) {
				ch.setTimeStamps(r.getDelayTime());
			}
			c.send(r);
			// the app keeps the new time from the account state
			s.push(a.account, PBMessage.RefreshPlayerInfoS.parseFrom(a.snapshot().toByteArray()));
			return true;
		}
		case "Operator.ModifyInfraredBindTVCS": {
			PBOperator.ModifyInfraredBindTVCS r = PBOperator.ModifyInfraredBindTVCS.parseFrom(body);
			ir(a, r.getInfraredId()).setBindTV(r.getBindTV());
			log(a, "ir_" + r.getInfraredId(), 21, r.getBindTV() > 0 ? ir(a, r.getBindTV()).getName() : null);
			c.send(r);
			// the app keeps the binding from the remote pushed
			s.push(a.account, ir(a, r.getInfraredId()).build());
			return true;
		}
		case "Common.ModifyLockPwdRequestCS": {
			PBMessage.ModifyLockPwdRequestCS r = PBMessage.ModifyLockPwdRequestCS.parseFrom(body);
			channel(a, r.getMac(), r.getChannel()).setPassword(r.getNewPwd());
			c.send(r);
			return true;
		}
		case "Operator.SetTempPasswordCS": {
			PBOperator.SetTempPasswordCS r = PBOperator.SetTempPasswordCS.parseFrom(body);
			log(a, r.getMac() + "_" + r.getChannel(), 115, null);
			c.send(r);
			return true;
		}
		case "Operator.OperatorOpenZigbeeCS": {
			// a curtain's direction frame 55 FE FE 02 03 01 <dir> crc: kept here, echoed by DeviceHandler
			PBOperator.OperatorOpenZigbeeCS r = PBOperator.OperatorOpenZigbeeCS.parseFrom(body);
			String f = r.getProtoInf().toUpperCase();
			if (f.length() == 18 && f.startsWith("55FEFE020301")) {
				channel(a, r.getDeviceMac(), r.getChannel()).setCurtainsDir(Integer.parseInt(f.substring(12, 14), 16));
			}
			return false;
		}
		case "Common.DeviceChannelRecordC": {
			PBMessage.DeviceChannelRecordC r = PBMessage.DeviceChannelRecordC.parseFrom(body);
			String key = r.getType() == 1 ? r.getDeviceMac() + "_" + r.getDeviceChannel()
					: r.getType() == 2 ? "ir_" + r.getInfraredId() : "sw_" + r.getSwitchId();
			PBMessage.DeviceChannelRecordS.Builder b = PBMessage.DeviceChannelRecordS.newBuilder();
			if (a.records.containsKey(key)) {
				b.addAllRecordList(a.records.get(key));
			}
			c.send(b.build());
			return true;
		}
		case "Common.ModifyPlanRequestCS": {
			PBMessage.ModifyPlanRequestCS r = PBMessage.ModifyPlanRequestCS.parseFrom(body);
			PBMessage.Plan.Builder p = PBMessage.Plan.newBuilder().setDeviceAccount(r.getDeviceAccout())
					.setPlanAccount(r.getPlanAccount()).setPlanAcctid(r.getPlanAcctid())
					.setPlanName(r.getPlanName()).setType(r.getType()).setDeviceMac(r.getDeviceMac())
					.setDeviceChannel(r.getDeviceChannel()).setInfraredId(r.getInfraredId()).setSwitchId(r.getSwitchId())
					.setPlanType(r.getPlanType()).setMonday(r.getMonday()).setTuesday(r.getTuesday())
					.setWednesday(r.getWednesday()).setThursday(r.getThursday()).setFriday(r.getFriday())
					.setSaturday(r.getSaturday()).setSunday(r.getSunday()).setStartHour(r.getStartHour())
					.setStartMin(r.getStartMin()).setLastTime(r.getLastTime());
			if (r.hasArcState()) {
				p.setArcState(r.getArcState());
			}
			List<PBMessage.Plan> plans = plans(a, r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchId(), null);
			int i = find(plans, r.getPlanName());
			log(a, key(r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchId()), i < 0 ? 4 : 3, r.getPlanName());
			if (i < 0) {
				plans.add(p.build());
			} else {
				// an edit keeps the plan's enabled state
				plans.set(i, p.setPlanPass(plans.get(i).getPlanPass()).build());
			}
			plans(a, r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchId(), plans);
			c.send(r);
			return true;
		}
		case "Common.DeletePlanRequestCS": {
			PBMessage.DeletePlanRequestCS r = PBMessage.DeletePlanRequestCS.parseFrom(body);
			List<PBMessage.Plan> plans = plans(a, r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchId(), null);
			int i = find(plans, r.getPlanName());
			if (i >= 0) {
				plans.remove(i);
			}
			plans(a, r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchId(), plans);
			log(a, key(r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchId()), 6, r.getPlanName());
			c.send(r);
			return true;
		}
		case "Common.PassPlanRequestCS": {
			PBMessage.PassPlanRequestCS r = PBMessage.PassPlanRequestCS.parseFrom(body);
			List<PBMessage.Plan> plans = plans(a, r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchid(), null);
			int i = find(plans, r.getPlanName());
			if (i >= 0) {
				plans.set(i, plans.get(i).toBuilder().setPlanPass(r.getPlanPass()).build());
			}
			plans(a, r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchid(), plans);
			// planPass 1 = disabled ("ignore"), 0 = enabled ("open")
			log(a, key(r.getDeviceMac(), r.getDeviceChannel(), r.getInfraredId(), r.getSwitchid()), r.getPlanPass() == 1 ? 5 : 22, r.getPlanName());
			c.send(r);
			return true;
		}
		}
		return false;
	}

	/** Adds a remote (type 1 air conditioner .. 5 custom) of the host mac to the account's first home. */
	public static PBMessage.Infrared.Builder addInfrared(Server s, String account, String mac, int type, String name) {
		synchronized (s) {
			Account a = s.accounts.get(account);
			PBMessage.Infrared.Builder i = PBMessage.Infrared.newBuilder().setControlId(s.nextId++).setMac(mac).setName(name)
					.setState(1).setType(type).setOwner(a.acctid).setGroupId(a.groups.get(0).getGroupId());
			a.infrareds.add(i);
			return i;
		}
	}

	/** Adds a record to the log of a channel ("mac_ch"), remote ("ir_id") or touch switch ("sw_id"). */
	static void log(Account a, String key, int operation, String info) {
		if (!a.records.containsKey(key)) {
			a.records.put(key, new ArrayList<PBMessage.Record>());
		}
		PBMessage.Record.Builder b = PBMessage.Record.newBuilder().setOperation(operation).setNickname(a.nickname)
				.setTime(System.currentTimeMillis());
		if (info != null) {
			b.setInfo(info);
		}
		a.records.get(key).add(b.build());
	}

	private static String key(String mac, int ch, long irId, long switchId) {
		return mac != null && mac.length() > 0 ? mac + "_" + ch : switchId > 0 ? "sw_" + switchId : "ir_" + irId;
	}

	private static int find(List<PBMessage.Plan> plans, String planName) {
		for (int i = 0; i < plans.size(); i++) {
			if (plans.get(i).getPlanName().equals(planName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The plans of a channel (by mac), else a touch switch (id above 0), else a remote: a copy when
	 * set is null, else replaced by set.
	 */
	private static List<PBMessage.Plan> plans(Account a, String mac, int ch, long irId, long switchId, List<PBMessage.Plan> set) {
		if (mac != null && mac.length() > 0) {
			PBMessage.Channel.Builder b = channel(a, mac, ch);
			if (set != null) {
				b.clearPlanList().addAllPlanList(set);
			}
			return new ArrayList<>(b.getPlanListList());
		} else if (switchId > 0) {
			PBMessage.TouchSwitch.Builder b = sw(a, switchId);
			if (set != null) {
				b.clearPlanList().addAllPlanList(set);
			}
			return new ArrayList<>(b.getPlanListList());
		}
		PBMessage.Infrared.Builder b = ir(a, irId);
		if (set != null) {
			b.clearPlanList().addAllPlanList(set);
		}
		return new ArrayList<>(b.getPlanListList());
	}

	static PBMessage.Device.Builder device(Account a, String mac) {
		for (PBMessage.Device.Builder d : a.devices) {
			if (d.getDeviceMac().equalsIgnoreCase(mac)) {
				return d;
			}
		}
		return null;
	}

	static PBMessage.Channel.Builder channel(Account a, String mac, int ch) {
		for (PBMessage.Channel.Builder c : device(a, mac).getChannelListBuilderList()) {
			if (c.getChannelNumber() == ch) {
				return c;
			}
		}
		return null;
	}

	static PBMessage.Infrared.Builder ir(Account a, long id) {
		for (PBMessage.Infrared.Builder i : a.infrareds) {
			if (i.getControlId() == id) {
				return i;
			}
		}
		return null;
	}

	static PBMessage.TouchSwitch.Builder sw(Account a, long id) {
		for (PBMessage.TouchSwitch.Builder t : a.switches) {
			if (t.getSwitchId() == id) {
				return t;
			}
		}
		return null;
	}
}