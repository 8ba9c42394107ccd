// Part of the stand-in for the app's login server and gateway: one account and what it owns, in memory.
package standin.server;

import Common.PBMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Account {
	int acctid;
	String account;
	String zone;
	/** As the client sends it (MD5 hex, or empty for third-party sign-in). */
	String password;
	int userType;
	String nickname, icon, brithday, city;
	int sex;
	/** Handed out by the last login, checked by the gateway. */
	long passport;
	final List<PBMessage.Group.Builder> groups = new ArrayList<>();
	final List<PBMessage.Device.Builder> devices = new ArrayList<>();
	final List<PBMessage.Infrared.Builder> infrareds = new ArrayList<>();
	final List<PBMessage.TouchSwitch.Builder> switches = new ArrayList<>();
	final List<PBMessage.Friend.Builder> friends = new ArrayList<>();
	/** Operation logs: key "mac_channel", "ir_<controlId>" or "sw_<switchId>" (SettingsHandler.log). */
	final Map<String, List<PBMessage.Record>> records = new java.util.HashMap<>();
	final List<PBMessage.AskAddFriendRequestS.Builder> asks = new ArrayList<>();
	/** Home shares this account gives or gets (the same objects in both accounts). */
	final List<PBMessage.Share.Builder> shares = new ArrayList<>();
	/** Homes shared with this account: group id to owner. */
	final Map<Long, Account> sharedIn = new LinkedHashMap<>();

	PBMessage.LoginPlayerRequestS snapshot() {
		PBMessage.LoginPlayerRequestS.Builder b = PBMessage.LoginPlayerRequestS.newBuilder().setAcctid(acctid)
				.setAccount(account).setBrithday(brithday).setCity(city).setIcon(icon).setSex(sex).setNickname(nickname)
				.setUserid(acctid).setUserType(userType);
		for (PBMessage.Friend.Builder f : friends) {
			PBMessage.Friend.Builder g = f.clone().clearShareToFriend().clearFriendShareToMe();
			for (PBMessage.Share.Builder x : shares) {
				if (x.getShareAcctid() == f.getAcctid()) {
					g.addShareToFriend(x);
				} else if (x.getDeviceAcctid() == f.getAcctid()) {
					g.addFriendShareToMe(x);
				}
			}
			b.addFriendList(g);
		}
		for (PBMessage.AskAddFriendRequestS.Builder q : asks) {
			b.addAskFriend(q);
		}
		for (PBMessage.Group.Builder g : groups) {
			b.addGroupList(g);
		}
		for (PBMessage.Infrared.Builder i : infrareds) {
			b.addInfraredList(i);
		}
		for (PBMessage.Device.Builder d : devices) {
			b.addDeviceList(d);
		}
		for (PBMessage.TouchSwitch.Builder s : switches) {
			b.addSwitchList(s);
		}
		for (Map.Entry<Long, Account> e : sharedIn.entrySet()) {
			Account o = e.getValue();
			long id = e.getKey();
			for (PBMessage.Group.Builder g : o.groups) {
				if (g.getGroupId() == id) {
					b.addGroupList(g);
				}
			}
			for (PBMessage.Device.Builder d : o.devices) {
				if (d.getGroupId() == id) {
					b.addDeviceList(d);
				}
			}
			for (PBMessage.Infrared.Builder i : o.infrareds) {
				if (i.getGroupId() == id) {
					b.addInfraredList(i);
				}
			}
			for (PBMessage.TouchSwitch.Builder t : o.switches) {
				if (t.getGroupId() == id) {
					b.addSwitchList(t);
				}
			}
		}
		return b.build();
	}
}
