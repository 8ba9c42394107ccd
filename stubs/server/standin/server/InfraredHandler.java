// Part of the stand-in for the app's login server and gateway: infrared remotes. Adds remotes (from the code
// library or learned keys), keeps the air conditioner's state and the learned keys, takes key presses;
// each change is echoed as RemoteController and OperateController decode it, and the owner's account state
// is pushed again as RefreshPlayerInfoS (that is how the app stores new remotes and keys).
package standin.server;

import Common.PBMessage;
import Operator.PBOperator;

import java.io.IOException;

public class InfraredHandler implements Server.Handler {
	private final Server s;

	InfraredHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		switch (name) {
		case "Operator.AddInfraredRequestCS": {
			PBOperator.AddInfraredRequestCS r = PBOperator.AddInfraredRequestCS.parseFrom(body);
			PBMessage.Infrared.Builder i = add(s, c.acct, r.getMac(), r.getName(), r.getGroupId(), r.getInfraredType(),
					r.getBrandSn(), r.getCodeSn());
			for (PBOperator.DefineInfraredButton b : r.getButtonListList()) {
				// the learned keys all come with the same index; the server numbers them
				i.addButtonList(PBMessage.InfraredButton.newBuilder().setIndex(i.getButtonListCount() + 1)
						.setName(b.getName()).setCode(b.getCode()));
			}
			c.send(r.toBuilder().setInfraredId(i.getControlId()).build());
			refresh(c.acct, i);
			return true;
		}
		case "Operator.OperationAirconditonRequestCS": {
			PBOperator.OperationAirconditonRequestCS r = PBOperator.OperationAirconditonRequestCS.parseFrom(body);
			Account a = owner(r.getInfraredId());
			if (a == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(20).build());
				return true;
			}
			SettingsHandler.ir(a, r.getInfraredId()).setArcState(PBMessage.ArcState.newBuilder().setTemperature(r.getTemperature())
					.setWindCapacity(r.getWindCapacity()).setManualWind(r.getManualWind()).setAutoWind(r.getAutoWind())
					.setSwitchData(r.getSwitchData()).setButton(r.getButtonData()).setModel(r.getModel()));
			c.send(r);
			return true;
		}
		case "Operator.OperatorInfraredCS":
		case "Operator.OperatorDefInfraredCS":
			// a key press goes on to the hub; the app expects no answer
			return true;
		case "Operator.ModifyDefButtonRequestCS": {
			PBOperator.ModifyDefButtonRequestCS r = PBOperator.ModifyDefButtonRequestCS.parseFrom(body);
			Account a = owner(r.getInfraredId());
			if (a == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(20).build());
				return true;
			}
			PBMessage.Infrared.Builder i = SettingsHandler.ir(a, r.getInfraredId());
			PBMessage.InfraredButton.Builder key = null;
			int last = 0;
			for (PBMessage.InfraredButton.Builder b : i.getButtonListBuilderList()) {
				last = Math.max(last, b.getIndex());
				if (b.getIndex() == r.getIndex()) {
					key = b;
				}
			}
			// index 0 is a new key
			if (key == null) {
				key = i.addButtonListBuilder().setIndex(last + 1);
			}
			key.setName(r.getName()).setCode(r.getCode());
			c.send(r.toBuilder().setIndex(key.getIndex()).build());
			refresh(a, i);
			return true;
		}
		case "Operator.DeleteDefButtonRequestCS": {
			PBOperator.DeleteDefButtonRequestCS r = PBOperator.DeleteDefButtonRequestCS.parseFrom(body);
			Account a = owner(r.getInfraredId());
			if (a == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(20).build());
				return true;
			}
			PBMessage.Infrared.Builder i = SettingsHandler.ir(a, r.getInfraredId());
			for (int k = 0; k < i.getButtonListCount(); k++) {
				if (i.getButtonList(k).getIndex() == r.getIndex()) {
					i.removeButtonList(k);
					break;
				}
			}
			c.send(r);
			refresh(a, i);
			return true;
		}
		}
		return false;
	}

	/**
	 * Adds a remote of the type (1 AC, 2 TV, 3 set-top box, 4 IPTV, 5 learned, 6 projector) with its
	 * library code group on the IR hub mac, in the account's first home. Returns it as kept.
	 */
	public static PBMessage.Infrared.Builder add(Server s, String account, String mac, String name, int type, int code) {
		synchronized (s) {
			Account a = s.accounts.get(account);
			return add(s, a, mac, name, a.groups.get(0).getGroupId(), type, 0, code);
		}
	}

	private static PBMessage.Infrared.Builder add(Server s, Account a, String mac, String name, long groupId, int type,
			int brand, int code) {
		PBMessage.Infrared.Builder i = PBMessage.Infrared.newBuilder().setControlId(s.nextId++).setMac(mac).setName(name)
				.setState(1).setType(type).setCode(code).setBrand(brand).setOwner(a.acctid).setGroupId(groupId);
		if (type == 1) {
			// a new air conditioner starts off, cooling at 26 degrees, automatic fan
			i.setArcState(PBMessage.ArcState.newBuilder().setTemperature(26).setWindCapacity(1).setManualWind(1)
					.setAutoWind(1).setSwitchData(0).setButton(0).setModel(2));
		}
		a.infrareds.add(i);
		return i;
	}

	private Account owner(long id) {
		for (Account a : s.accounts.values()) {
			if (SettingsHandler.ir(a, id) != null) {
				return a;
			}
		}
		return null;
	}

	/** The owner and those the remote's home is shared with get their account state again. */
	private void refresh(Account owner, PBMessage.Infrared.Builder i) throws IOException {
		for (Account m : s.accounts.values()) {
			if (m == owner || m.sharedIn.containsKey(i.getGroupId())) {
				s.push(m.account, PBMessage.RefreshPlayerInfoS.parseFrom(m.snapshot().toByteArray()));
			}
		}
	}
}
