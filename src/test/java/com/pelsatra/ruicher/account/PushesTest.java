/*
 * Logs in to the main screen and sends server pushes while the tab control is shown. It checks the
 * effects the user sees: toasts, the message tab's badge and rows stored in the local database.
 * The page never changes.
 */
package com.pelsatra.ruicher.account;

import static org.junit.Assert.*;

import Common.PBMessage;

import android.view.View;
import android.view.ViewGroup;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PushesTest extends AccountTestBase {

	/** Pushes reaching the main screen on another tab: a friend request and a chat mark the message tab, a code shows its text. */
	@Test
	public void pushesOnMainScreen() throws Exception {
		MainActivity main = loginNew();
		assertTrue(page(main) instanceof FragTabControl);
		// The third foot tab (index 2) carries the message badge.
		View badge = ((ViewGroup) main.findViewById(R.id.frag_main_foot)).getChildAt(2).findViewById(R.id.bottom_msg);
		assertEquals(View.GONE, badge.getVisibility());
		server.push(PHONE, PBMessage.AskAddFriendRequestS.newBuilder().setAskAccount("13900139000").setAskAcctid(20001)
				.setNickName("Bob").setOccurTime(1700000000).build());
		// The toast shows that the friend-request push has been handled, so the badge and the
		// database can be checked right after.
		waitFor(() -> "收到好友请求".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("Bob", ManagerFactory.getAskAddFriendManager().getAskAddFriendBeanByAcctid(20001).getNickName());

		server.push(PHONE, PBMessage.FriendChatCS.newBuilder().setFriendAcctid(20001).setChat("hello").build());
		// Code 20 shows the device-missing text. The test relies on the chat, sent first, being
		// stored by the time this later toast appears.
		server.push(PHONE, PBMessage.SendRetCodeS.newBuilder().setCode(20).build());
		waitFor(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("hello", ManagerFactory.getChatManager().getDao().queryForEq("friendAccountId", 20001).get(0).getContent());
		// None of the pushes navigates away from the tab control.
		assertTrue(page(main) instanceof FragTabControl);
	}
}
