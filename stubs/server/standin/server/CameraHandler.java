// Part of the stand-in for the app's login server and gateway: cameras. A camera is bound to a home by its
// uid (type 1: camera v1, class 122; type 2: camera v2, class 123) with one channel keeping its name, login
// and password; its owner may operate it, change the password kept here and name its recording folders.
package standin.server;

import Common.PBMessage;

import java.io.IOException;
import java.util.Iterator;

public class CameraHandler implements Server.Handler {
	private final Server s;

	CameraHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		Account a = c.acct;
		switch (name) {
		case "Common.BindCamraRequestCS": {
			PBMessage.BindCamraRequestCS r = PBMessage.BindCamraRequestCS.parseFrom(body);
			if (owner(r.getUuid()) != null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).build());
				return true;
			}
			a.devices.add(PBMessage.Device.newBuilder().setDeviceMac(r.getUuid()).setDeviceclas(r.getType() == 2 ? 123 : 122)
					.setState(1).setAcctid(a.acctid).setGroupId(r.getGroupId()).addChannelList(PBMessage.Channel.newBuilder()
							.setChannelNumber(0).setChannelState(0).setChannelNickName(r.getName())
							.setAccount(r.getAccount()).setPassword(r.getPassword())));
			c.send(r);
			s.push(a.account, PBMessage.RefreshPlayerInfoS.parseFrom(a.snapshot().toByteArray()));
			return true;
		}
		case "Common.QueryCamraBindCS": {
			PBMessage.QueryCamraBindCS r = PBMessage.QueryCamraBindCS.parseFrom(body);
			c.send(r.toBuilder().setState(owner(r.getUuid()) != null ? 1 : 0).build());
			return true;
		}
		case "Common.QueryPermissionsByMacCS": {
			PBMessage.QueryPermissionsByMacCS r = PBMessage.QueryPermissionsByMacCS.parseFrom(body);
			c.send(r.toBuilder().setCode(owner(r.getMac()) == a ? 1 : 0).build());
			return true;
		}
		case "Common.ModifyCameraPwdRequestCS": {
			PBMessage.ModifyCameraPwdRequestCS r = PBMessage.ModifyCameraPwdRequestCS.parseFrom(body);
			PBMessage.Channel.Builder ch = owner(r.getUid()) == a ? SettingsHandler.channel(a, r.getUid(), 0) : null;
			if (ch == null || !ch.getPassword().equals(r.getOldPwd())) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(ch == null ? 19 : 3).build());
				return true;
			}
			ch.setPassword(r.getNewPwd());
			c.send(r);
			return true;
		}
		case "Common.ModifyCameraDirRequestCS":
		case "Common.DeleteCameraDirRequestCS": {
			boolean modify = name.equals("Common.ModifyCameraDirRequestCS");
			PBMessage.ModifyCameraDirRequestCS r = PBMessage.ModifyCameraDirRequestCS.parseFrom(body);
			PBMessage.Channel.Builder ch = owner(r.getUid()) == a ? SettingsHandler.channel(a, r.getUid(), 0) : null;
			if (ch == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(19).build());
				return true;
			}
			Iterator<PBMessage.CameraDir.Builder> it = ch.getCameraDirBuilderList().iterator();
			for (int i = 0; it.hasNext(); i++) {
				if (it.next().getIndex() == r.getIndex()) {
					ch.removeCameraDir(i);
					break;
				}
			}
			if (modify) {
				ch.addCameraDir(PBMessage.CameraDir.newBuilder().setIndex(r.getIndex()).setName(r.getName()));
			}
			c.send(modify ? r : PBMessage.DeleteCameraDirRequestCS.parseFrom(body));
			return true;
		}
		}
		return false;
	}

	/** The account that has bound the camera, or null. */
	private Account owner(String uid) {
		for (Account o : s.accounts.values()) {
			if (SettingsHandler.device(o, uid) != null) {
				return o;
			}
		}
		return null;
	}
}
