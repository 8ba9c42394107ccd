// Part of the stand-in for the app's login server and gateway: accounts (SMS code, register, reset
// password, log in) as RegisController and LoginController send them.
package standin.server;

import Common.PBMessage;
import Network.PBNetwork;

import java.io.IOException;

class AccountHandler implements Server.Handler {
	private final Server s;

	AccountHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		switch (name) {
		case "Network.SendSmsRequestCS": {
			PBNetwork.SendSmsRequestCS r = PBNetwork.SendSmsRequestCS.parseFrom(body);
			String code = String.format("%06d", s.random.nextInt(1000000));
			s.smsCodes.put(r.getAccount(), code);
			System.out.println("server: SMS code for +" + r.getZone() + " " + r.getAccount() + ": " + code);
			c.send(r.toBuilder().setRetCode(0).build());
			return true;
		}
		case "Network.VerifySmsMessageRequestC": {
			PBNetwork.VerifySmsMessageRequestC r = PBNetwork.VerifySmsMessageRequestC.parseFrom(body);
			boolean ok = r.getSmsCode().equals(s.smsCodes.get(r.getAccountName()));
			if (ok) {
				s.verified.add(r.getAccountName());
			}
			c.send(PBNetwork.VerifySmsMessageResponseS.newBuilder().setRetCode(ok ? 0 : 468).build());
			return true;
		}
		case "Network.HaveRegisteredRequestC": {
			PBNetwork.HaveRegisteredRequestC r = PBNetwork.HaveRegisteredRequestC.parseFrom(body);
			int ret = s.accounts.containsKey(r.getAccountName()) ? 1 : 2;
			c.send(PBNetwork.HaveRegisteredResponseS.newBuilder().setRetCode(ret).build());
			return true;
		}
		case "Network.RegisterRequestC": {
			c.send(PBNetwork.RegisterResponseS.newBuilder().setRetCode(register(PBNetwork.RegisterRequestC.parseFrom(body))).build());
			return true;
		}
		case "Network.ForgetPasswordRequestC": {
			PBNetwork.ForgetPasswordRequestC r = PBNetwork.ForgetPasswordRequestC.parseFrom(body);
			Account a = s.accounts.get(r.getAccountName());
			int ret;
			if (a == null) {
				ret = 4;
			} else if (!s.verified.remove(r.getAccountName())) {
				ret = 3;
			} else {
				a.password = r.getPassword();
				ret = 1;
			}
			c.send(PBNetwork.ForgetPasswordResponseS.newBuilder().setRetCode(ret).build());
			return true;
		}
		case "Network.LoginRequestC": {
			PBNetwork.LoginRequestC r = PBNetwork.LoginRequestC.parseFrom(body);
			Account a = s.accounts.get(r.getAccountName());
			if (a == null || !a.password.equals(r.getPassword())) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(a == null ? 54 : 4).build());
				return true;
			}
			a.passport = s.random.nextLong();
			c.send(PBNetwork.LoginResponseS.newBuilder().setAcctid(a.acctid).setAcctName(a.account)
					.setPassword(a.password).setConnectPassport(a.passport).setGatewayIp(0x7F000001)
					.setGatewayPort(s.getGatewayPort()).build());
			return true;
		}
		}
		return false;
	}

	/** 1 registered, 2 already registered, 0 failed (a phone account needs its SMS code verified first). */
	int register(PBNetwork.RegisterRequestC r) {
		if (s.accounts.containsKey(r.getAccountName())) {
			return 2;
		}
		// Third-party sign-in registers with an empty password and no SMS code.
		if (!r.getPassword().isEmpty() && !s.verified.remove(r.getAccountName())) {
			return 0;
		}
		Account a = new Account();
		a.acctid = s.nextAcctid++;
		a.account = r.getAccountName();
		a.zone = r.getZone();
		a.password = r.getPassword();
		a.userType = r.getRegisterType();
		a.nickname = r.getNickName();
		a.icon = r.getIcon();
		a.sex = r.getSex();
		a.brithday = r.getBrithday();
		a.city = r.getCity();
		a.groups.add(SceneHandler.addHome(s, PBMessage.Group.newBuilder().setGroupId(s.nextId++).setGroupName("我的房屋").setOwnerAcctid(a.acctid)));
		s.accounts.put(a.account, a);
		return 1;
	}
}
