// Part of the stand-in for the app's login server and gateway: friends (search, request, answer, delete)
// and chat between logged-in accounts, as FriendManagerController and ChatManagerController send them.
package standin.server;

import Common.PBMessage;

import java.io.IOException;

class FriendHandler implements Server.Handler {
	private final Server s;

	FriendHandler(Server s) {
		this.s = s;
	}

	@Override
	public boolean handle(Conn c, String name, byte[] body) throws IOException {
		switch (name) {
		case "Common.SearchFriendRequestC": {
			PBMessage.SearchFriendRequestC r = PBMessage.SearchFriendRequestC.parseFrom(body);
			if (r.hasFriendAccount()) {
				Account a = s.accounts.get(r.getFriendAccount());
				// an unknown number is answered with an empty entry
				c.send(a == null ? PBMessage.SearchFriendResponseS.getDefaultInstance() : found(a));
			} else {
				PBMessage.MultipleFriendResponseS.Builder b = PBMessage.MultipleFriendResponseS.newBuilder();
				for (Account a : s.accounts.values()) {
					if (a.nickname != null && a.nickname.contains(r.getNickName())) {
						b.addFriendList(found(a));
					}
				}
				c.send(b.build());
			}
			return true;
		}
		case "Common.AddFriendRequestC": {
			PBMessage.AddFriendRequestC r = PBMessage.AddFriendRequestC.parseFrom(body);
			Account to = r.getFriendAcctid() > 0 ? s.accountById(r.getFriendAcctid()) : s.accounts.get(r.getFriendAccount());
			if (to == null || c.acct == null) {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(54).build());
				return true;
			}
			Account me = c.acct;
			PBMessage.AskAddFriendRequestS.Builder ask = PBMessage.AskAddFriendRequestS.newBuilder()
					.setAskAccount(me.account).setAskAcctid(me.acctid).setOccurTime(r.getOccurTime()).setIcon(me.icon)
					.setNickName(me.nickname).setCity(me.city).setSex(me.sex).setAskType(me.userType);
			removeAsk(to, me.acctid);
			to.asks.add(ask);
			c.send(PBMessage.SendRetCodeS.newBuilder().setCode(0x10).build());
			s.push(to.account, ask.build());
			return true;
		}
		case "Common.AnswerAddFriendRequestC": {
			PBMessage.AnswerAddFriendRequestC r = PBMessage.AnswerAddFriendRequestC.parseFrom(body);
			Account me = c.acct;
			Account asker = s.accountById(r.getAskAcctid());
			if (me == null || asker == null || !removeAsk(me, asker.acctid) || r.getAnswer() != 1) {
				return true;
			}
			removeFriend(me, asker.acctid);
			removeFriend(asker, me.acctid);
			me.friends.add(friend(asker));
			asker.friends.add(friend(me));
			c.send(added(asker));
			s.push(asker.account, added(me));
			return true;
		}
		case "Common.FriendChatCS": {
			PBMessage.FriendChatCS r = PBMessage.FriendChatCS.parseFrom(body);
			Account to = s.accountById(r.getFriendAcctid());
			if (c.acct != null && to != null && isFriend(to, c.acct.acctid)) {
				s.push(to.account, r.toBuilder().setFriendAcctid(c.acct.acctid).build());
			}
			return true;
		}
		case "Common.DeleteFriendRequestCS": {
			PBMessage.DeleteFriendRequestCS r = PBMessage.DeleteFriendRequestCS.parseFrom(body);
			Account other = s.accountById(r.getFriendAcctid());
			boolean ok = c.acct != null && removeFriend(c.acct, r.getFriendAcctid());
			c.send(ok ? r : r.toBuilder().setFriendAcctid(0).build());
			if (ok && other != null) {
				removeFriend(other, c.acct.acctid);
				s.push(other.account, r.toBuilder().setFriendAcctid(c.acct.acctid).build());
			}
			return true;
		}
		}
		return false;
	}

	private static PBMessage.SearchFriendResponseS found(Account a) {
		return PBMessage.SearchFriendResponseS.newBuilder().setFriendAccount(a.account).setNickName(a.nickname)
				.setIconName(a.icon).setCity(a.city).setSex(a.sex).setFriendAcctid(a.acctid).setFriendType(a.userType)
				.build();
	}

	private static PBMessage.Friend.Builder friend(Account a) {
		return PBMessage.Friend.newBuilder().setAcctid(a.acctid).setFriendAccount(a.account).setNickName(a.nickname)
				.setState(1).setIcon(a.icon).setCity(a.city).setType(a.userType).setSex(a.sex);
	}

	private static PBMessage.AddFriendResponseS added(Account a) {
		return PBMessage.AddFriendResponseS.newBuilder().setFriendAccount(a.account).setFriendAcctid(a.acctid)
				.setFriendNickName(a.nickname).setFriendIcon(a.icon).setFriendCity(a.city).setFriendType(a.userType)
				.setFriendSex(a.sex).build();
	}

	private static boolean isFriend(Account a, int acctid) {
		for (PBMessage.Friend.Builder f : a.friends) {
			if (f.getAcctid() == acctid) {
				return true;
			}
		}
		return false;
	}

	private static boolean removeFriend(Account a, int acctid) {
		for (PBMessage.Friend.Builder f : a.friends) {
			if (f.getAcctid() == acctid) {
				return a.friends.remove(f);
			}
		}
		return false;
	}

	private static boolean removeAsk(Account a, int askAcctid) {
		for (PBMessage.AskAddFriendRequestS.Builder q : a.asks) {
			if (q.getAskAcctid() == askAcctid) {
				return a.asks.remove(q);
			}
		}
		return false;
	}
}
