/*
 * Tests the message tab's friend search, friend requests, chat and friend removal against the test
 * server. Other accounts are played by Peer objects that send protocol messages over their own
 * connections and keep what they receive. The helpers set up peers before the app logs in, make
 * Bob a friend, open his chat and find list rows by nickname. Each test checks what the app shows,
 * and also what reached the peer or the app's local tables (friends, chats, add requests) through
 * ManagerFactory.
 */
package com.pelsatra.ruicher.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Common.PBMessage;

import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.fragment.messagecenter.Frag_AddFriend_Detail;
import com.pelsatra.ruicher.fragment.messagecenter.Frag_ChatFriend_Detail;
import com.pelsatra.ruicher.fragment.messagecenter.Frag_Message_Chat;
import com.pelsatra.ruicher.fragment.messagecenter.Frag_AddFriend_ListDetail;
import com.pelsatra.ruicher.fragment.messagecenter.Frag_Add_Friend;
import com.pelsatra.ruicher.fragment.messagecenter.MsgCenterTabControl;
import com.pelsatra.ruicher.home.Peer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import org.robolectric.shadows.ShadowToast;

/** The message list's rows are tall: a tall screen shows them all. */
@Config(qualifiers = "h3000dp")
public class FriendsTest extends AppTestBase {
	/**
	 * Bob's phone number. befriend(), the search by number and the friends-table check all use it.
	 */
	static final String B = "13900139000";

	/** An unknown number gets the server's empty answer; a known one opens its card, and "add" asks it. */
	@Test
	public void findUserAndAsk() throws Exception {
		Peer b = peer(B, "Bob");
		MainActivity main = loginNew();
		click(view(tab(main, 2), R.id.app_right));
		BaseFragment add = page(main);
		assertTrue(add instanceof Frag_Add_Friend);
		type(view(add, R.id.et_add_search), "13700000000");
		click(view(add, R.id.btn_add_search));
		waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// A partial nickname opens a result list with one match. The full number below opens the
		// user's card directly.
		type(view(add, R.id.et_add_search), "Bo");
		click(view(add, R.id.btn_add_search));
		waitFor(() -> shown(main) instanceof Frag_AddFriend_ListDetail, 5000);
		ListView list = view(page(main), R.id.frag_friend_listview);
		assertEquals(1, list.getAdapter().getCount());
		click(view(page(main), R.id.app_left));
		assertSame(add, page(main));
		type(view(add, R.id.et_add_search), B);
		click(view(add, R.id.btn_add_search));
		waitFor(() -> shown(main) instanceof Frag_AddFriend_Detail, 5000);
		assertEquals("Bob", this.<TextView>view(page(main), R.id.tv_add1_name).getText().toString());
		click(view(page(main), R.id.btn_add1_send));
		// last() takes a message type's default instance and returns the last message of that type
		// the peer received, or null.
		waitFor(() -> b.last(PBMessage.AskAddFriendRequestS.getDefaultInstance()) != null, 5000);
		assertEquals(PHONE, b.last(PBMessage.AskAddFriendRequestS.getDefaultInstance()).getAskAccount());
		waitFor(() -> shown(main) instanceof MsgCenterTabControl, 5000);
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
	}

	/** The overview lists a friend with the last message received, a pending request, and filters by a search. */
	@Test
	public void overview() throws Exception {
		Peer b = befriend();
		Peer c = peer("13600136000", "Cid");
		// Cid's request reaches the server before the app logs in, so the overview's first load
		// has to show it as pending, with its accept button.
		c.send(PBMessage.AddFriendRequestC.newBuilder().setFriendAccount(PHONE).setOccurTime(1700000000).build());
		MainActivity main = loginNew();
		BaseFragment msg = tab(main, 2);
		ListView list = view(msg, R.id.lv_friend_friend);
		// Bob's line is sent after the list is shown. The wait passes only once his row's status
		// text is "hello".
		b.send(PBMessage.FriendChatCS.newBuilder().setFriendAcctid(UserManager.user.getAcctid()).setChat("hello").build());
		waitFor(() -> row(list, "Bob") != null && "hello".equals(text(row(list, "Bob"), R.id.tv_message_condition)), 5000);
		assertTrue(row(list, "Cid").findViewById(R.id.btn_meesage_accept).isShown());

		EditText search = view(msg, R.id.et_add_search);
		search.requestFocus();
		// Robolectric keeps the activity's focused view apart
		shadowOf(main).setCurrentFocus(search);
		search.setText("Ci");
		// Pressing Enter applies the filter. After "Ci", only Cid's row should stay.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle(200);
		assertNull(row(list, "Bob"));
		assertNotNull(row(list, "Cid"));
	}

	/** Requests pushed while on the overview; accepting one makes both sides friends, ignoring drops the other. */
	@Test
	public void acceptOrIgnore() throws Exception {
		Peer b = peer(B, "Bob");
		Peer c = peer("13600136000", "Cid");
		MainActivity main = loginNew();
		ListView list = view(tab(main, 2), R.id.lv_friend_friend);
		b.send(PBMessage.AddFriendRequestC.newBuilder().setFriendAccount(PHONE).setOccurTime(1700000000).build());
		// Both requests are pushed while the overview is open, with distinct occur times.
		c.send(PBMessage.AddFriendRequestC.newBuilder().setFriendAccount(PHONE).setOccurTime(1700000001).build());
		waitFor(() -> row(list, "Bob") != null && row(list, "Cid") != null, 5000);
		click(row(list, "Bob").findViewById(R.id.btn_meesage_accept));
		waitFor(() -> b.last(PBMessage.AddFriendResponseS.getDefaultInstance()) != null, 5000);
		assertEquals(PHONE, b.last(PBMessage.AddFriendResponseS.getDefaultInstance()).getFriendAccount());
		// Accepting answers Bob through the server and stores him as the only row in the local
		// friends table.
		waitFor(() -> friends().size() == 1, 5000);
		assertEquals(B, friends().get(0).getFriendAccount());

		click(row(list, "Cid").findViewById(R.id.btn_message_ignore));
		idle(300);
		assertNull(row(list, "Cid"));
		// Ignoring clears the stored add requests without answering Cid. Bob's accepted request is
		// gone by now as well, so the count is zero.
		assertEquals(0, ManagerFactory.getAskAddFriendManager().getDao().countOf());
		assertNull(c.last(PBMessage.AddFriendResponseS.getDefaultInstance()));
		assertEquals(1, friends().size());
	}

	/** Chat with a friend: a sent line reaches the friend, the friend's answer shows in the open chat. */
	@Test
	public void chat() throws Exception {
		Peer b = befriend();
		MainActivity main = loginNew();
		BaseFragment chat = openChat(main);
		type(view(chat, R.id.et_chat_chatcontent), "hello");
		click(view(chat, R.id.btn_chat_send));
		waitFor(() -> b.last(PBMessage.FriendChatCS.getDefaultInstance()) != null, 5000);
		assertEquals("hello", b.last(PBMessage.FriendChatCS.getDefaultInstance()).getChat());
		// As Bob receives it, friendAcctid holds the app user's acctid. Bob's answer below carries
		// that same acctid.
		assertEquals(UserManager.user.getAcctid(), b.last(PBMessage.FriendChatCS.getDefaultInstance()).getFriendAcctid());
		b.send(PBMessage.FriendChatCS.newBuilder().setFriendAcctid(UserManager.user.getAcctid()).setChat("hi").build());
		ListView lines = view(chat, R.id.lv_chat_chat);
		// Two lines: the sent "hello" and the received "hi". The stored rows for Bob are expected
		// in that order, so index 1 is the answer.
		waitFor(() -> lines.getAdapter().getCount() == 2, 5000);
		List<ChatBean> kept = ManagerFactory.getChatManager().getDao().queryForEq("friendAccountId", b.acctid);
		assertEquals("hi", kept.get(1).getContent());
	}

	/** The chat's title button opens the friend's profile. */
	@Test
	public void friendProfile() throws Exception {
		befriend();
		MainActivity main = loginNew();
		click(view(openChat(main), R.id.app_right));
		BaseFragment p = page(main);
		assertTrue(p instanceof Frag_ChatFriend_Detail);
		assertEquals("Bob", text(p.getView(), R.id.tv_add1_name));
		assertEquals(B, text(p.getView(), R.id.tv_add1_acc));
	}

	/** "delete record" on the profile's more page clears the chat with that friend and returns to the chat. */
	@Test
	public void clearHistory() throws Exception {
		Peer b = befriend();
		MainActivity main = loginNew();
		BaseFragment chat = openChat(main);
		b.send(PBMessage.FriendChatCS.newBuilder().setFriendAcctid(UserManager.user.getAcctid()).setChat("hi").build());
		// Waiting for the received line first means the later delete has a stored row to clear.
		waitFor(() -> this.<ListView>view(chat, R.id.lv_chat_chat).getAdapter().getCount() == 1, 5000);
		// The chat's title button opens the profile. The profile's title button opens its more
		// page, where the delete-record row is.
		click(view(chat, R.id.app_right));
		click(view(page(main), R.id.app_right));
		click(view(page(main), R.id.rl_more_deleterecord));
		assertSame(chat, page(main));
		assertEquals(0, ManagerFactory.getChatManager().getDao().countOf());
	}

	/** "delete friend" removes the friend on both sides and returns to the overview. */
	@Test
	public void deleteFriend() throws Exception {
		Peer b = befriend();
		MainActivity main = loginNew();
		click(view(openChat(main), R.id.app_right));
		click(view(page(main), R.id.app_right));
		click(view(page(main), R.id.btn_more_deletefriend));
		// Deleting sends a request that reaches Bob. The app then returns to the overview, with
		// its friends table empty and no row for Bob.
		waitFor(() -> b.last(PBMessage.DeleteFriendRequestCS.getDefaultInstance()) != null, 5000);
		waitFor(() -> shown(main) instanceof MsgCenterTabControl, 5000);
		assertEquals(0, friends().size());
		assertNull(row(view(page(main), R.id.lv_friend_friend), "Bob"));
	}

	/** Another account on the server (home.Peer) with a nickname set as the app would. */
	Peer peer(String phone, String nick) throws Exception {
		Peer p = new Peer(server, phone);
		// Sets the nickname together with fixed values for the other profile fields. The wait for
		// the return code makes sure the nickname is stored before the app searches for it.
		p.send(PBMessage.ModifyPlayerInfoRequestC.newBuilder().setAcctid(p.acctid).setNickname(nick).setIcon("").setSex(2)
				.setBrithday("2000-01-01").setCity("610100").build());
		waitFor(() -> p.last(PBMessage.SendRetCodeS.getDefaultInstance()) != null, 5000);
		return p;
	}

	/** Makes B (Bob) a friend of the app's account, both answering over raw sockets; returns B. */
	Peer befriend() throws Exception {
		// The app's own account is logged in here over a socket so it can answer Bob's request
		// before the app itself logs in.
		Peer a = new Peer(server, PHONE);
		Peer b = peer(B, "Bob");
		b.send(PBMessage.AddFriendRequestC.newBuilder().setFriendAccount(PHONE).setOccurTime(1700000000).build());
		waitFor(() -> a.last(PBMessage.AskAddFriendRequestS.getDefaultInstance()) != null, 5000);
		// Answer 1 accepts the request. Bob's AddFriendResponseS confirms both sides are friends.
		a.send(PBMessage.AnswerAddFriendRequestC.newBuilder().setAskAcctid(b.acctid).setAnswer(1).build());
		waitFor(() -> b.last(PBMessage.AddFriendResponseS.getDefaultInstance()) != null, 5000);
		return b;
	}

	/** Opens the message tab and taps Bob's row: the chat page. */
	BaseFragment openChat(MainActivity main) throws Exception {
		ListView list = view(tab(main, 2), R.id.lv_friend_friend);
		waitFor(() -> row(list, "Bob") != null, 5000);
		View r = row(list, "Bob");
		// Clicking the item at the row's position goes through the list's item listener, as a tap
		// would. The idle lets the chat page become current.
		list.performItemClick(r, list.getPositionForView(r), 0);
		idle(100);
		assertTrue(page(main) instanceof Frag_Message_Chat);
		return page(main);
	}

	static List<FriendBean> friends() {
		try {
			// DAO queries throw checked exceptions. Wrapping them lets the waitFor lambdas call
			// friends().
			return ManagerFactory.getFriendManager().getDao().queryForAll();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list row showing that nickname, or null. */
	static View row(ListView list, String nick) {
		// Only laid-out children are scanned, so a row that is not laid out counts as absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_message_nick);
			if (t != null && nick.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the tab button at index and returns its page. */
	BaseFragment tab(MainActivity main, int index) throws Exception {
		// The foot's children are the tab buttons in order; index 2 is the message tab.
		ViewGroup foot = (ViewGroup) main.findViewById(R.id.frag_main_foot);
		click(foot.getChildAt(index));
		return page(main);
	}

	BaseFragment shown(MainActivity main) {
		try {
			// page() can throw a checked exception. The unchecked wrapper lets waitFor lambdas use
			// shown() instead.
			return page(main);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
