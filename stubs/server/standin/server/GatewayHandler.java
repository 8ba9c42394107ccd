// Part of the stand-in for the app's login server and gateway: the gateway's session messages (player
// login with the account snapshot, reconnect, logout, heartbeat).
package standin.server;

import Common.PBMessage;
import Network.PBNetwork;

import java.io.IOException;

class GatewayHandler implements Server.Handler {
	private final Server s;

	GatewayHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		switch (name) {
		case "Network.LoginPlayerRequestC": {
			PBNetwork.LoginPlayerRequestC r = PBNetwork.LoginPlayerRequestC.parseFrom(body);
			Account a = s.accountById(r.getAcctid());
			if (a == null || a.passport != r.getConnectPassport()) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(6).build());
			} else {
				c.acct = a;
				c.send(a.snapshot());
			}
			return true;
		}
		case "Network.RequestReConnectC": {
			PBNetwork.RequestReConnectC r = PBNetwork.RequestReConnectC.parseFrom(body);
			Account a = s.accountById(r.getId());
			if (a == null || a.passport != r.getReConnectPassport()) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(6).build());
			} else {
				c.acct = a;
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(28).build());
			}
			return true;
		}
		case "Network.LogoutRequestCS": {
			if (c.acct != null && c.acct.acctid == PBNetwork.LogoutRequestCS.parseFrom(body).getAcctid()) {
				c.acct = null;
			}
			return true;
		}
		case "Network.HeartBeatCS":
			// never echoed: the client answers a heartbeat with a heartbeat
			return true;
		}
		return false;
	}
}
