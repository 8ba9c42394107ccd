// Part of the stand-in for the app's login server and gateway: one account and what it owns, in memory.
package standin.server;

import Common.PBMessage;

import java.util.ArrayList;
import java.util.List;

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

	PBMessage.LoginPlayerRequestS snapshot() {
		PBMessage.LoginPlayerRequestS.Builder b = PBMessage.LoginPlayerRequestS.newBuilder().setAcctid(acctid)
				.setAccount(account).setBrithday(brithday).setCity(city).setIcon(icon).setSex(sex).setNickname(nickname)
				.setUserid(acctid).setUserType(userType);
		for (PBMessage.Friend.Builder f : friends) {
			b.addFriendList(f);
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
		return b.build();
	}
}
