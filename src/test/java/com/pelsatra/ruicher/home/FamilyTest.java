package com.pelsatra.ruicher.home;

import static org.junit.Assert.*;

import Common.PBMessage;

import android.widget.ListView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.fragment.familymanager.Frag_Menu_Family;
import com.pelsatra.ruicher.fragment.familymanager.Frag_Menu_FamilyAdd;

import org.junit.Test;

public class FamilyTest extends HomeTestBase {
	static final String B = "13900139000";

	/** True when the account's last pushed state holds the home. */
	static boolean has(Peer p, long groupId) {
		// Only the latest RefreshPlayerInfoS counts; before any has arrived the group list is
		// taken as empty and the answer is false.
		PBMessage.RefreshPlayerInfoS r = p.last(PBMessage.RefreshPlayerInfoS.getDefaultInstance());
		for (PBMessage.Group g : r == null ? java.util.Collections.<PBMessage.Group>emptyList() : r.getGroupListList()) {
			if (g.getGroupId() == groupId) {
				return true;
			}
		}
		return false;
	}

	/** Find a user and ask it as a friend; share the home with it; see it as a member; remove it. */
	@Test
	public void shareWithFriend() throws Exception {
		// Building the Peer also registers B on the server and logs it in, so B exists before the
		// app searches for it.
		Peer b = new Peer(server, B);
		server.addAccount("86", PHONE, PASSWORD);
		MainActivity main = loginAs(PHONE);
		// The first group in PHONE's server snapshot is its own home, whose id is used below to
		// check the share.
		long home = server.snapshot(PHONE).getGroupList(0).getGroupId();
		BaseFragment family = menu(main, R.id.ll_menu_slide7);
		assertTrue(family instanceof Frag_Menu_Family);
		click(view(family, R.id.app_right));
		BaseFragment add = page(main);
		assertTrue(add instanceof Frag_Menu_FamilyAdd);
		type(view(add, R.id.et_adddev_name), B);
		click(view(add, R.id.btn_add_search));
		ListView lv = view(add, R.id.lv_familyadd_friend);
		waitFor(() -> lv.getAdapter().getCount() == 1, 5000);
		// Taps the add icon on the row showing B, which sends a friend request that B receives as
		// AskAddFriendRequestS.
		lv.getAdapter().getView(row(lv, B), null, lv).findViewById(R.id.iv_menufamily_add).performClick();
		waitFor(() -> b.last(PBMessage.AskAddFriendRequestS.getDefaultInstance()) != null, 5000);
		// B answers 1, naming the app's account id; the app's friend table must then hold exactly
		// one row.
		b.send(PBMessage.AnswerAddFriendRequestC.newBuilder().setAskAcctid(server.snapshot(PHONE).getAcctid()).setAnswer(1).build());
		waitFor(() -> ManagerFactory.getFriendManager().getListByParams(new java.util.HashMap<String, Object>()).size() == 1, 5000);

		// The add page is left and opened again, so that its friend list is rebuilt and shows B.
		click(view(add, R.id.app_left));
		click(view(family, R.id.app_right));
		add = page(main);
		ListView friends = view(add, R.id.lv_familyadd_friend);
		tapRow(friends, B);
		click(view(add, R.id.app_right));
		toast("成功");
		// The share is confirmed from B's side: its latest pushed state lists the home.
		waitFor(() -> has(b, home), 5000);
		settle();
		// After settling, the family page is on top again; refreshView reloads it until the member
		// list has two rows.
		assertSame(family, page(main));
		family.refreshView();
		ListView members = view(family, R.id.lv_menufamily_family);
		waitFor(() -> members.getAdapter().getCount() == 2, 5000);

		longRow(members, B);
		tapDialog("确定");
		toast("成功解除分享");
		// The removal is seen once B has a pushed state and that state no longer holds the home.
		waitFor(() -> b.last(PBMessage.RefreshPlayerInfoS.getDefaultInstance()) != null && !has(b, home), 5000);
		assertEquals(1, members.getAdapter().getCount());
	}

	/** Leave a home a friend shared, after seeing its members; back in one's own home. */
	@Test
	public void leaveSharedHome() throws Exception {
		// Here B owns the home; both accounts go through Peers so the friendship and the share are
		// set up before the app logs in.
		Peer o = new Peer(server, B);
		Peer a = new Peer(server, PHONE);
		o.send(PBMessage.AddFriendRequestC.newBuilder().setFriendAccount(PHONE).setOccurTime(1700000000).build());
		waitFor(() -> a.last(PBMessage.AskAddFriendRequestS.getDefaultInstance()) != null, 5000);
		a.send(PBMessage.AnswerAddFriendRequestC.newBuilder().setAskAcctid(o.acctid).setAnswer(1).build());
		waitFor(() -> o.last(PBMessage.AddFriendResponseS.getDefaultInstance()) != null, 5000);
		long theirs = server.snapshot(B).getGroupList(0).getGroupId();
		o.send(PBMessage.ShardGroupRequestCS.newBuilder().setShardAcctid(a.acctid).setGroupId(theirs).build());
		waitFor(() -> has(a, theirs), 5000);
		// PHONE's raw socket is closed before the app logs in as the same account.
		a.close();
		start();
		MainActivity main = login(next(LoginActivity.class, 5000), PHONE, PASSWORD);
		settle();
		long mine = server.snapshot(PHONE).getGroupList(0).getGroupId();
		// The shared home is listed as B's phone joined to the home's name; tapping it makes it
		// the current home.
		tapRow(view(menu(main, R.id.ll_menu_slide2), R.id.frag_homemanange_listview), B + "-我的房屋");
		assertEquals(theirs, PreferenceUtil.getLong("curGroupId"));

		BaseFragment family = menu(main, R.id.ll_menu_slide7);
		ListView members = view(family, R.id.lv_menufamily_family);
		waitFor(() -> members.getAdapter().getCount() == 2, 5000);
		// row throws when no row shows B, so this call asserts that B is listed as a member.
		row(members, B);
		assertEquals("退出", ((android.widget.TextView) view(family, R.id.app_right)).getText().toString());
		click(view(family, R.id.app_right));
		tapDialog("确定");
		toast("成功退出家庭成员");
		// Leaving switches the current home back to PHONE's own, and the server then lists one
		// home for PHONE.
		assertEquals(mine, PreferenceUtil.getLong("curGroupId"));
		assertEquals(1, server.snapshot(PHONE).getGroupListCount());
	}
}
