// Part of the stand-in for the app's login server and gateway: homes (add, rename, delete or leave, move
// devices in), their shares with friends, and removing owned hardware, as HomeManagerController,
// FamilyManagerController and HardWareManagerController send them. Every change is echoed to the sender and
// the account state of each member of the home is pushed as RefreshPlayerInfoS.
package standin.server;

import Common.PBMessage;
import Operator.PBOperator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HomeHandler implements Server.Handler {
	private final Server s;

	HomeHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		Account a = c.acct;
		switch (name) {
		case "Common.AddGroupRequestCS": {
			PBMessage.AddGroupRequestCS r = PBMessage.AddGroupRequestCS.parseFrom(body);
			PBMessage.Group.Builder g = SceneHandler.addHome(s, PBMessage.Group.newBuilder().setGroupId(s.nextId++)
					.setGroupName(r.getGroupName()).setOwnerAcctid(a.acctid));
			a.groups.add(g);
			c.send(r.toBuilder().setGroupId(g.getGroupId()).build());
			return true;
		}
		case "Common.ModifyGroupRequestCS": {
			PBMessage.ModifyGroupRequestCS r = PBMessage.ModifyGroupRequestCS.parseFrom(body);
			PBMessage.Group.Builder g = group(a, r.getGroupId());
			if (g == null) {
				return true;
			}
			// the default home keeps its name
			if (g != a.groups.get(0)) {
				g.setGroupName(r.getNewGroupName());
			}
			c.send(r.toBuilder().setNewGroupName(g.getGroupName()).build());
			refresh(others(a, g.getGroupId(), a));
			return true;
		}
		case "Common.DeleteGroupRequestCS": {
			PBMessage.DeleteGroupRequestCS r = PBMessage.DeleteGroupRequestCS.parseFrom(body);
			long id = r.getGroupId();
			Account owner = a.sharedIn.remove(id);
			if (owner != null) {
				// a member leaves someone else's home
				unshare(owner, id, a.acctid);
				c.send(r);
				refresh(others(owner, id, a));
				return true;
			}
			PBMessage.Group.Builder g = group(a, id);
			if (g == null || g == a.groups.get(0)) {
				c.send(r.toBuilder().setGroupId(-1).build());
				return true;
			}
			List<Account> members = others(a, id, a);
			for (Account m : members) {
				m.sharedIn.remove(id);
				unshare(a, id, m.acctid);
			}
			a.groups.remove(g);
			// the home's devices go back to the default home
			move(a, id, a.groups.get(0).getGroupId(), null, null, null);
			c.send(r);
			members.add(a);
			refresh(members);
			return true;
		}
		case "Common.ModifyDeviceGroupRequestCS": {
			PBMessage.ModifyDeviceGroupRequestCS r = PBMessage.ModifyDeviceGroupRequestCS.parseFrom(body);
			// a move by channel (a device's room setting) is SettingsHandler's
			if (r.getDeviceChannelCount() > 0) {
				return false;
			}
			if (r.getNewGroupId() != 0 && group(a, r.getNewGroupId()) == null) {
				return true;
			}
			move(a, -1, r.getNewGroupId(), r.getDeviceMacList(), r.getInfraredIdList(), r.getSwitchIdList());
			c.send(r);
			List<Account> members = others(a, r.getNewGroupId(), a);
			members.addAll(others(a, r.getOldGroupId(), a));
			members.add(a);
			refresh(members);
			return true;
		}
		case "Common.ShardGroupRequestCS": {
			PBMessage.ShardGroupRequestCS r = PBMessage.ShardGroupRequestCS.parseFrom(body);
			Account to = s.accountById(r.getShardAcctid());
			if (group(a, r.getGroupId()) == null || to == null || to == a || to.sharedIn.containsKey(r.getGroupId())) {
				return true;
			}
			PBMessage.Share.Builder x = PBMessage.Share.newBuilder().setGroupId(r.getGroupId()).setDeviceAcctid(a.acctid)
					.setDeviceAccount(a.account).setShareAcctid(to.acctid).setShareAccount(to.account);
			a.shares.add(x);
			to.shares.add(x);
			to.sharedIn.put(r.getGroupId(), a);
			c.send(r);
			refresh(others(a, r.getGroupId(), null));
			return true;
		}
		case "Common.DeleteShareGroupRequestCS": {
			PBMessage.DeleteShareGroupRequestCS r = PBMessage.DeleteShareGroupRequestCS.parseFrom(body);
			Account to = s.accountById(r.getShardAcctid());
			if (to == null || to.sharedIn.get(r.getGroupId()) != a) {
				return true;
			}
			to.sharedIn.remove(r.getGroupId());
			unshare(a, r.getGroupId(), to.acctid);
			c.send(r);
			List<Account> members = others(a, r.getGroupId(), null);
			members.add(to);
			refresh(members);
			return true;
		}
		case "Common.GetGroupPlayerRequestC": {
			long id = PBMessage.GetGroupPlayerRequestC.parseFrom(body).getGroupId();
			Account owner = a.sharedIn.containsKey(id) ? a.sharedIn.get(id) : a;
			PBMessage.GetGroupPlayerResponseS.Builder b = PBMessage.GetGroupPlayerResponseS.newBuilder();
			if (group(owner, id) != null) {
				for (Account m : others(owner, id, null)) {
					b.addPlayerList(m.acctid);
				}
			}
			c.send(b.build());
			return true;
		}
		case "Common.DeleteBindDeviceRequestCS": {
			PBMessage.DeleteBindDeviceRequestCS r = PBMessage.DeleteBindDeviceRequestCS.parseFrom(body);
			for (PBMessage.Device.Builder d : a.devices) {
				if (d.getDeviceMac().equalsIgnoreCase(r.getDeviceMac())) {
					a.devices.remove(d);
					for (Iterator<PBMessage.Infrared.Builder> it = a.infrareds.iterator(); it.hasNext();) {
						if (it.next().getMac().equalsIgnoreCase(r.getDeviceMac())) {
							it.remove();
						}
					}
					c.send(r);
					refresh(others(a, d.getGroupId(), a));
					break;
				}
			}
			return true;
		}
		case "Operator.DeleteInfraredRequestCS": {
			PBOperator.DeleteInfraredRequestCS r = PBOperator.DeleteInfraredRequestCS.parseFrom(body);
			for (PBMessage.Infrared.Builder i : a.infrareds) {
				if (i.getControlId() == r.getInfraredId()) {
					a.infrareds.remove(i);
					c.send(r);
					refresh(others(a, i.getGroupId(), a));
					break;
				}
			}
			return true;
		}
		case "Common.DeleteTouchSwitchCS": {
			PBMessage.DeleteTouchSwitchCS r = PBMessage.DeleteTouchSwitchCS.parseFrom(body);
			for (PBMessage.TouchSwitch.Builder t : a.switches) {
				if (t.getSwitchId() == r.getSwitchId()) {
					a.switches.remove(t);
					c.send(r);
					refresh(others(a, t.getGroupId(), a));
					break;
				}
			}
			return true;
		}
		}
		return false;
	}

	private static PBMessage.Group.Builder group(Account owner, long id) {
		for (PBMessage.Group.Builder g : owner.groups) {
			if (g.getGroupId() == id) {
				return g;
			}
		}
		return null;
	}

	/** The owner and the accounts its home is shared with, less one. */
	private List<Account> others(Account owner, long id, Account less) {
		List<Account> l = new ArrayList<>();
		if (owner != less) {
			l.add(owner);
		}
		for (PBMessage.Share.Builder x : owner.shares) {
			Account m = s.accountById(x.getShareAcctid());
			if (x.getGroupId() == id && m != owner && m != less) {
				l.add(m);
			}
		}
		return l;
	}

	private void unshare(Account owner, long id, int acctid) {
		for (PBMessage.Share.Builder x : owner.shares) {
			if (x.getGroupId() == id && x.getShareAcctid() == acctid) {
				owner.shares.remove(x);
				s.accountById(acctid).shares.remove(x);
				return;
			}
		}
	}

	/** Moves the owner's devices, remotes and switches (the listed ones, or all of home from) into home to. */
	private static void move(Account a, long from, long to, List<String> macs, List<Long> irs, List<Long> sws) {
		for (PBMessage.Device.Builder d : a.devices) {
			if (macs == null ? d.getGroupId() == from : macs.contains(d.getDeviceMac())) {
				d.setGroupId(to);
			}
		}
		for (PBMessage.Infrared.Builder i : a.infrareds) {
			if (irs == null ? i.getGroupId() == from : irs.contains(i.getControlId())) {
				i.setGroupId(to);
			}
		}
		for (PBMessage.TouchSwitch.Builder t : a.switches) {
			if (sws == null ? t.getGroupId() == from : sws.contains(t.getSwitchId())) {
				t.setGroupId(to);
			}
		}
	}

	private void refresh(List<Account> l) throws IOException {
		for (Account m : l) {
			s.push(m.account, PBMessage.RefreshPlayerInfoS.parseFrom(m.snapshot().toByteArray()));
		}
	}
}
