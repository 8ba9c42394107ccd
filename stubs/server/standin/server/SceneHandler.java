// Part of the stand-in for the app's login server and gateway: each home's scenes (the SmartHome list of
// a Group) as SmartHomeController sends them; after every change the home's scenes go to its users as a
// SmartHome push. Scene actions are not carried out here.
package standin.server;

import Common.PBMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class SceneHandler implements Server.Handler {
	/** The scene every new home starts with; the client keeps it on top and never deletes or edits it. */
	static final String GUARD = "家庭保镖";
	private final Server s;
	/** When a scene with a countdown condition (start type 30) was switched on, by parameterId. */
	private final Map<Long, Long> started = new HashMap<>();

	SceneHandler(Server s) {
		this.s = s;
	}

	/** Gives a new home its scene list, holding the home guard scene (off); returns the home. */
	static PBMessage.Group.Builder addHome(Server s, PBMessage.Group.Builder g) {
		return g.addSmartHome(PBMessage.SmartHome.newBuilder().setHomeId(s.nextId++).addParameter(PBMessage.SmartHomeParameter
				.newBuilder().setParameterId(s.nextId++).setParameterName(GUARD).setParamAcctid(g.getOwnerAcctid()).setIsClose(1)));
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		switch (name) {
		case "Common.ModifySmartHomeParameterCS": {
			PBMessage.ModifySmartHomeParameterCS r = PBMessage.ModifySmartHomeParameterCS.parseFrom(body);
			PBMessage.SmartHome.Builder h = home(r.getHomeId());
			if (h == null || c.acct == null) {
				return true;
			}
			PBMessage.SmartHomeParameter.Builder p = r.getParamId() == 0 ? null : param(h, r.getParamId());
			if (p == null) {
				p = h.addParameterBuilder().setParameterId(s.nextId++).setParamAcctid(c.acct.acctid).setIsClose(1);
			}
			p.setParameterName(r.getParamName()).clearStartParameter().addAllStartParameter(r.getStartParamList())
					.clearExecParameter().addAllExecParameter(r.getExecParamList());
			c.send(r.toBuilder().setParamId(p.getParameterId()).build());
			push(h);
			return true;
		}
		case "Common.DeleteSmartHomeParameterCS": {
			PBMessage.DeleteSmartHomeParameterCS r = PBMessage.DeleteSmartHomeParameterCS.parseFrom(body);
			PBMessage.SmartHome.Builder h = home(r.getHomeId());
			if (h == null) {
				return true;
			}
			for (int i = 0; i < h.getParameterCount(); i++) {
				if (h.getParameter(i).getParameterId() == r.getParamId()) {
					h.removeParameter(i);
					started.remove(r.getParamId());
					c.send(r);
					push(h);
					break;
				}
			}
			return true;
		}
		case "Common.OperationSmartHomeCS": {
			PBMessage.OperationSmartHomeCS r = PBMessage.OperationSmartHomeCS.parseFrom(body);
			PBMessage.SmartHome.Builder h = home(r.getHomeId());
			PBMessage.SmartHomeParameter.Builder p = h == null ? null : param(h, r.getParamId());
			if (p == null) {
				return true;
			}
			p.setIsClose(r.getState());
			started.remove(p.getParameterId());
			if (r.getState() == 2 && countdown(p) >= 0) {
				started.put(p.getParameterId(), System.currentTimeMillis());
			}
			c.send(r);
			push(h);
			return true;
		}
		}
		return false;
	}

	/** The seconds of the scene's countdown condition, or -1 when it has none. */
	private static int countdown(PBMessage.SmartHomeParameterOrBuilder p) {
		for (PBMessage.StartParameter sp : p.getStartParameterList()) {
			if (sp.getStartType() == 30) {
				return Integer.parseInt(sp.getStartString());
			}
		}
		return -1;
	}

	private PBMessage.SmartHome.Builder home(long homeId) {
		PBMessage.Group.Builder g = group(homeId);
		return g == null ? null : g.getSmartHomeBuilder(0);
	}

	/** The home (group) whose scene list has that id. */
	private PBMessage.Group.Builder group(long homeId) {
		for (Account a : s.accounts.values()) {
			for (PBMessage.Group.Builder g : a.groups) {
				if (g.getSmartHomeCount() > 0 && g.getSmartHome(0).getHomeId() == homeId) {
					return g;
				}
			}
		}
		return null;
	}

	private static PBMessage.SmartHomeParameter.Builder param(PBMessage.SmartHome.Builder h, long paramId) {
		for (PBMessage.SmartHomeParameter.Builder p : h.getParameterBuilderList()) {
			if (p.getParameterId() == paramId) {
				return p;
			}
		}
		return null;
	}

	/** Sends the home's scenes, with the countdowns still running, to every account that has the home. */
	private void push(PBMessage.SmartHome.Builder h) throws IOException {
		PBMessage.SmartHome.Builder m = h.clone();
		for (PBMessage.SmartHomeParameter.Builder p : m.getParameterBuilderList()) {
			Long t = started.get(p.getParameterId());
			if (t != null) {
				p.setCountdownTime((int) Math.max(0, countdown(p) - (System.currentTimeMillis() - t) / 1000));
			}
		}
		PBMessage.SmartHome msg = m.build();
		PBMessage.Group.Builder g = group(h.getHomeId());
		for (Account a : s.accounts.values()) {
			if (a.groups.contains(g) || a.sharedIn.containsKey(g.getGroupId())) {
				s.push(a.account, msg);
			}
		}
	}
}
