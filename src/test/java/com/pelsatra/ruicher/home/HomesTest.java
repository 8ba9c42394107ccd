/*
 * Tests home management from the side menu: creating a home, moving a device with no home into it,
 * switching to it, renaming it and deleting it, along with the refusals for a duplicate name and
 * for the default home. Results are checked in the local group and device tables, in the
 * current-home preference and in the control tab's list. A second test leaves the
 * unassigned-devices page during its refresh and checks that no uncaught exception reaches the
 * default handler and that the latest dialog is no longer showing.
 */
package com.pelsatra.ruicher.home;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.fragment.homemanager.Frag_AddNewHome;
import com.pelsatra.ruicher.fragment.homemanager.Frag_HomeManage;
import com.pelsatra.ruicher.fragment.homemanager.Frag_Menu_HomeNoAdd;
import com.pelsatra.ruicher.fragment.homemanager.Frag_Menu_HomeNoAddMove;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HomesTest extends HomeTestBase {
	static final String MAC = "AABBCCDDEEFF";

	/**
	 * Create "Office", move the unassigned socket into it, switch to it and see the socket;
	 * then rename and delete with their refusals.
	 */
	@Test
	public void homes() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		// Group id 0 leaves the socket in no home, so it appears on the unassigned-devices page.
		server.addDevice(PHONE, MAC, 11, "Lamp").setGroupId(0);
		MainActivity main = loginAs(PHONE);
		BaseFragment homes = menu(main, R.id.ll_menu_slide2);
		assertTrue(homes instanceof Frag_HomeManage);
		((View) get(homes, "lv_view")).performClick();
		idle(300);
		BaseFragment add = page(main);
		assertTrue(add instanceof Frag_AddNewHome);
		type(view(add, R.id.et_addnewhome_name), "Office");
		click(view(add, R.id.app_right));
		// After the toast the add page has closed, and home management is on top again.
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		idle(300);
		assertSame(homes, page(main));
		ListView lv = view(homes, R.id.frag_homemanange_listview);
		tapRow(lv, "未添加的设备");
		BaseFragment noHome = page(main);
		assertTrue(noHome instanceof Frag_Menu_HomeNoAdd);
		// Rows on the unassigned page are found by the device's mac.
		tapRow(view(noHome, R.id.lv_homenoadd_hardlist), MAC);
		click(view(noHome, R.id.app_right));
		BaseFragment move = page(main);
		assertTrue(move instanceof Frag_Menu_HomeNoAddMove);
		// Picking Office moves the selected socket there; after the toast and settle, the local
		// device row holds Office's group id.
		tapRow(view(move, R.id.frag_homemanange_listview), "Office");
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		settle();
		long office = ManagerFactory.getGroupManager().getDao().queryForEq("groupName", "Office").get(0).getGroupId();
		assertEquals(office, ManagerFactory.getDeviceManager().getDao().queryForEq("deviceMac", MAC).get(0).getGroupId());

		click(view(page(main), R.id.app_left));
		assertSame(homes, page(main));
		// Tapping a home stores its id as curGroupId and shows the control tab, whose listData
		// must then include Lamp.
		tapRow(view(homes, R.id.frag_homemanange_listview), "Office");
		assertEquals(office, PreferenceUtil.getLong("curGroupId"));
		BaseFragment tab = page(main);
		assertTrue(tab instanceof FragTabControl);
		tab.refreshView();
		idle(500);
		boolean seen = false;
		for (ControlModel m : (List<ControlModel>) get(tab, "listData")) {
			seen |= "Lamp".equals(m.getName());
		}
		assertTrue(seen);

		// Rename it
		homes = menu(main, R.id.ll_menu_slide2);
		lv = view(homes, R.id.frag_homemanange_listview);
		longRow(lv, "Office");
		tapDialog("编辑");
		// The edit dialog's text field is found by its current text, Office, and retyped as
		// Studio.
		type(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Office"), "Studio");
		tapDialog("确定");
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Studio", ManagerFactory.getGroupManager().getObjectById(office).getGroupName());
		// a second home of that name is refused before anything is sent
		((View) get(homes, "lv_view")).performClick();
		idle(300);
		add = page(main);
		type(view(add, R.id.et_addnewhome_name), "Studio");
		click(view(add, R.id.app_right));
		assertEquals("已经有相同名字的分组名", ShadowToast.getTextOfLatestToast());
		click(view(add, R.id.app_left));
		// The default home can't be deleted; deleting Studio moves its socket back home
		longRow(lv, "我的房屋");
		tapDialog("删除");
		assertEquals("我的房屋不能删除", ShadowToast.getTextOfLatestToast());
		// Deleting Studio needs a second confirm; after it the group is gone locally, and the
		// socket sits in the current home, 我的房屋.
		longRow(lv, "Studio");
		tapDialog("删除");
		tapDialog("确定");
		waitFor(() -> "成功删除分组".equals(ShadowToast.getTextOfLatestToast()), 5000);
		settle();
		assertNull(ManagerFactory.getGroupManager().getObjectById(office));
		long home = ManagerFactory.getGroupManager().getCurGroup().getGroupId();
		assertEquals("我的房屋", ManagerFactory.getGroupManager().getObjectById(home).getGroupName());
		assertEquals(home, ManagerFactory.getDeviceManager().getDao().queryForEq("deviceMac", MAC).get(0).getGroupId());
	}


	/** Left during the wait of its refresh, the unassigned-devices page rebuilds nothing and nothing fails. */
	@Test
	public void noHomeLeftWhileRefreshing() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 11, "Lamp").setGroupId(0);
		MainActivity main = loginAs(PHONE);
		tapRow(view(menu(main, R.id.ll_menu_slide2), R.id.frag_homemanange_listview), "未添加的设备");
		BaseFragment noHome = page(main);
		List<Throwable> failures = new ArrayList<>();
		// Failures on any thread are collected through the default uncaught-exception handler, and
		// the previous handler is restored in finally so later tests keep it.
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
		try {
			// refreshView starts the refresh and the back click leaves the page before it ends;
			// idling for 1.5 seconds lets the refresh run out.
			noHome.refreshView();
			click(view(noHome, R.id.app_left));
			idle(1500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		// Comparing the list's text with "[]" puts any caught exception into the failure message.
		assertEquals("[]", failures.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
