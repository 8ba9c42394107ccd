// Part of the stand-in for the app's login server and gateway: the logged-in account's own pages (profile,
// password, bound phone), as AccountManagerController sends them.
package standin.server;

import Common.PBMessage;
import Network.PBNetwork;

import java.io.IOException;

class AccountPagesHandler implements Server.Handler {
	private final Server s;

	AccountPagesHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		Account a = c.acct;
		switch (name) {
		case "Common.ModifyPlayerInfoRequestC": {
			PBMessage.ModifyPlayerInfoRequestC r = PBMessage.ModifyPlayerInfoRequestC.parseFrom(body);
			boolean ok = a != null && a.acctid == r.getAcctid();
			if (ok) {
				a.icon = r.getIcon();
				a.nickname = r.getNickname();
				a.sex = r.getSex();
				a.brithday = r.getBrithday();
				a.city = r.getCity();
			}
			c.send(PBMessage.SendRetCodeS.newBuilder().setCode(ok ? 31 : 32).build());
			return true;
		}
		case "Common.ModifyPasswordRequestC": {
			PBMessage.ModifyPasswordRequestC r = PBMessage.ModifyPasswordRequestC.parseFrom(body);
			boolean ok = a != null && a.acctid == r.getAcctid() && a.password.equals(r.getOldPassword());
			if (ok) {
				a.password = r.getNewPassword();
			}
			c.send(PBMessage.ModifyPasswordResponseS.newBuilder().setRetcode(ok ? 1 : 2).setNewPassword(r.getNewPassword())
					.build());
			return true;
		}
		case "Network.VerifySmsMessageRequestC": {
			if (a == null) {
				// not logged in: the registration's check (AccountHandler)
				return false;
			}
			PBNetwork.VerifySmsMessageRequestC r = PBNetwork.VerifySmsMessageRequestC.parseFrom(body);
			int code;
			if (!r.getSmsCode().equals(s.smsCodes.get(r.getAccountName()))) {
				code = 34;
			} else if (s.accounts.containsKey(r.getAccountName())) {
				code = 45;
			} else {
				s.accounts.remove(a.account);
				a.account = r.getAccountName();
				a.zone = r.getZone();
				s.accounts.put(a.account, a);
				code = 33;
			}
			c.send(PBMessage.SendRetCodeS.newBuilder().setCode(code).build());
			return true;
		}
		}
		return false;
	}
}
