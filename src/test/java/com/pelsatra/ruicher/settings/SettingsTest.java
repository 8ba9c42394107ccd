/*
 * Drives the settings and timer pages end to end under Robolectric. Each test registers an account
 * and devices on the inherited test server, logs in to MainActivity and opens a device tile. It
 * then taps through the detail, settings and timer pages, and checks both the shown texts and what
 * the server stored. A local Http server is started before each test and stopped after it; it
 * answers /screen/zrList with an empty list, and RuicherConfig.zrHost points at it. Helpers open
 * pages, return to the control tab and fill edit dialogs whose fields are reached by reflection
 * through get.
 */
package com.pelsatra.ruicher.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.view.MotionEvent;

import com.alanapi.switchbutton.SwitchButton;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailSwitch;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddTime;
import com.pelsatra.ruicher.fragment.tabcontrol.FragChangeIcon;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCurtains;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailDoorLock;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailIPTV;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailNightLight;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailPowerDeviceBLE;
import com.pelsatra.ruicher.fragment.tabcontrol.FragRemind;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetLog;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetPassword;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetRoom;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetTime;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetting;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.WheelView;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;

import java.io.File;
import java.util.List;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Common.PBMessage;
import standin.server.Http;
import standin.server.SettingsHandler;

/** The jobs of a device's settings page and its timers, from the main screen's tiles. */
public class SettingsTest extends AppTestBase {
	/**
	 * Device mac used by every test; server.devices.channel(MAC, 0) reads back its first channel.
	 */
	static final String MAC = "A1B2C3D4E5F60708";
	Http http = new Http();

	/** The tiles ask zrHost which channels need the paper page first: none here. */
	@Before
	public void startHttp() throws Exception {
		// Port 0 lets the system pick a free port. http.url("") then gives the base address, which
		// zrHost must hold before login because the tiles query it.
		http.start(0);
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		RuicherConfig.zrHost = http.url("");
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	/** A new account with the given devices (mac, class, channel name) logged in on the main screen. */
	MainActivity loginWith(Object... devices) throws Exception {
		// devices is read in triples of mac, class and channel name, so its length must be a
		// multiple of three; otherwise devices[i + 1] or devices[i + 2] runs past the end. All
		// devices are added before login, so the account's list already holds them.
		server.addAccount("86", PHONE, PASSWORD);
		for (int i = 0; i < devices.length; i += 3) {
			server.addDevice(PHONE, (String) devices[i], (Integer) devices[i + 1], (String) devices[i + 2]);
		}
		return login();
	}

	/** A switch/socket's settings page, opened through its tile and detail page. */
	FragSetting settingsOf(String name) throws Exception {
		// The switch detail page's settings button leads to FragSetting, which waitPage waits for
		// and returns.
		click(view(open(name, FragDetailSwitch.class), R.id.frag_detail_set_btn));
		return waitPage(FragSetting.class);
	}

	/** None of these texts is shown on the page. */
	void assertNone(BaseFragment page, String... others) {
		// Compares whole texts, so a shown text that only contains one of these strings does not
		// count as shown.
		List<String> shown = texts(page.getView());
		for (String other : others) {
			assertFalse(other, shown.contains(other));
		}
	}

	/** Back to the control tab, then the device's detail page again. */
	<T extends BaseFragment> T reopen(String name, Class<T> detail) throws Exception {
		// Backs out one page at a time until the control tab is on top, so the detail page is
		// opened again from its tile.
		while (!(page(main) instanceof FragTabControl)) {
			back(main);
		}
		return open(name, detail);
	}

	/** Types the text into the latest edit dialog and taps its confirm button. */
	void confirmEdit(String text) throws Exception {
		// The dialog's fields are read by reflection under the names editText and confirmButton,
		// so renaming those fields breaks every test that uses this helper.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) get(d, "editText")).setText(text);
		click((View) get(d, "confirmButton"));
	}

	/** A socket's settings page shows none of the rows other devices use; renaming it shows the new name on its settings page and, back home, on its tile. */
	@Test
	public void renameSocket() throws Exception {
		loginWith(MAC, 11, "插座");
		FragSetting set = settingsOf("插座");
		// Rows that other device kinds use must be absent for this channel.
		assertNone(set, "设备信息", "定时", "遥控器", "密码", "临时密码", "窗帘方向", "预约", "自定义按键");
		click(view(set, R.id.frag_set_setting_rename));
		// An empty name is refused on the client: the toast shows and no
		// ModifyDeviceChannelRequestCS reaches the server.
		confirmEdit("");
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		assertFalse(server.received.contains("Common.ModifyDeviceChannelRequestCS"));
		confirmEdit("台灯");
		TextView label = view(set, R.id.frag_set_time_name);
		// The label changes asynchronously, so the test polls for up to five seconds.
		waitFor(() -> label.getText().toString().equals("设备名称：台灯"), 5000);
		// Two back presses leave the settings page and the detail page, which reaches the control
		// tab, where the tile must also carry the new name.
		main.onBackPressed();
		main.onBackPressed();
		waitPage(FragTabControl.class);
		waitFor(() -> tile("台灯") != null, 5000);
	}

	/** The only row of the timer list. */
	View timerRow(BaseFragment times) {
		// Fails unless the list holds exactly one row, so every caller relies on a single timer.
		LinearLayout panel = view(times, R.id.frag_set_time_panel);
		assertEquals(1, panel.getChildCount());
		return panel.getChildAt(0);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A socket's new timer shows none of the other devices' rows; a new weekday timer is picked through the dialogs, saved on the server and listed; then edited. */
	@Test
	public void addAndEditTimer() throws Exception {
		loginWith(MAC, 11, "插座");
		click(view(open("插座", FragDetailSwitch.class), R.id.frag_detail_time_btn));
		FragSetTime times = waitPage(FragSetTime.class);
		click(view(times, R.id.frag_set_time_add));
		FragAddTime add = waitPage(FragAddTime.class);
		// The default name is the channel name followed by 定时 and a count, 1 for the first timer.
		assertEquals("插座定时1", ((TextView) view(add, R.id.frag_add_time_name_text)).getText().toString());
		assertNone(add, "模式", "风量", "温度", "结束时间", "开合比例");
		// Saving without a start time is refused with a toast.
		click(view(add, R.id.app_right));
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		click(view(add, R.id.frag_add_time_start_time));
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView hours = d.findViewById(R.id.wv_dialog1);
		// Scrolling by seven item heights selects the eighth hour entry, 07. The ACTION_UP event
		// lets the wheel settle, and idle gives it time before the confirm. The minute wheel is
		// left untouched, and the expected text shows it as 01.
		hours.scrollTo(0, 7 * (Integer) get(hours, "itemHeight"));
		hours.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(300);
		click(d.findViewById(R.id.btn_confirm));
		assertEquals("07:01", ((TextView) view(add, R.id.frag_add_time_start_time_text)).getText().toString());
		click(view(add, R.id.frag_add_time_cycle));
		LinearLayout days = ShadowDialog.getLatestDialog().findViewById(R.id.choose_item_panel);
		// Tapping children 5 and 6 toggles them, leaving the five weekdays that the next assert
		// expects.
		click(days.getChildAt(5));
		click(days.getChildAt(6));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_confirm));
		assertEquals("周一 周二 周三 周四 周五", ((TextView) view(add, R.id.frag_add_time_cycle_text)).getText().toString());
		click(view(add, R.id.app_right));
		times = waitPage(FragSetTime.class);
		View row = timerRow(times);
		// A timer with no end time shows its start followed by a bare dash, and the default action
		// shows as 关.
		assertEquals("07:01-", text(row, R.id.frag_set_time_item_text));
		assertEquals("插座定时1", text(row, R.id.frag_set_time_item_text2));
		assertEquals("关,", text(row, R.id.frag_set_time_item_dsc));
		assertEquals("周一周二周三周四周五", text(row, R.id.frag_set_time_item_dsc2));
		// The stored plan has Friday set and Saturday not, start hour 7 and type 1.
		PBMessage.Plan p = server.devices.channel(MAC, 0).getPlanList(0);
		assertTrue(p.getFriday() && !p.getSaturday() && p.getStartHour() == 7 && p.getType() == 1);
		// edit: the action becomes "open"
		click(row);
		add = waitPage(FragAddTime.class);
		click(view(add, R.id.frag_add_time_action));
		// The first choice in the action dialog turns the action to 开; after saving, the row shows
		// 开 and the server stores planType 2.
		click(((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.choose_item_panel)).getChildAt(0));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_confirm));
		click(view(add, R.id.app_right));
		times = waitPage(FragSetTime.class);
		assertEquals("开,", text(timerRow(times), R.id.frag_set_time_item_dsc));
		assertEquals(2, server.devices.channel(MAC, 0).getPlanList(0).getPlanType());
	}

	/** A timer kept on the server is listed, disabled, its deletion cancelled, then deleted. */
	@Test
	public void disableAndDeleteTimer() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		// The plan is written into the server's channel before login, so the client receives it
		// with the device list. All seven days are set and planPass is 0.
		server.addDevice(PHONE, MAC, 11, "插座").getChannelListBuilder(0).addPlanList(PBMessage.Plan.newBuilder()
				.setPlanName("早安").setType(1).setDeviceMac(MAC).setDeviceChannel(0).setPlanType(2).setStartHour(6)
				.setStartMin(30).setMonday(true).setTuesday(true).setWednesday(true).setThursday(true).setFriday(true)
				.setSaturday(true).setSunday(true).setPlanPass(0));
		login();
		click(view(open("插座", FragDetailSwitch.class), R.id.frag_detail_time_btn));
		FragSetTime times = waitPage(FragSetTime.class);
		View row = timerRow(times);
		assertEquals("06:30-", text(row, R.id.frag_set_time_item_text));
		// Seven set days are shown as 每天 instead of the day names.
		assertEquals("每天", text(row, R.id.frag_set_time_item_dsc2));
		SwitchButton on = row.findViewById(R.id.frag_set_time_item_switch);
		// planPass 0 shows as switched on; the click sends a change that the server stores as
		// planPass 1.
		assertTrue(on.isChecked());
		on.performClick();
		waitFor(() -> server.devices.channel(MAC, 0).getPlanList(0).getPlanPass() == 1, 5000);
		idle(300);
		// timerRow is called again rather than reusing row, so the check reads whatever row the
		// panel holds after the update.
		assertFalse(((SwitchButton) timerRow(times).findViewById(R.id.frag_set_time_item_switch)).isChecked());
		timerRow(times).performLongClick();
		Button cancel = (Button) get(ShadowDialog.getLatestDialog(), "cancelButton");
		assertEquals("取消", cancel.getText().toString());
		// Cancelling the delete dialog must leave the server's plan in place.
		click(cancel);
		idle(300);
		assertEquals(1, server.devices.channel(MAC, 0).getPlanListCount());
		timerRow(times).performLongClick();
		click((View) get(ShadowDialog.getLatestDialog(), "confirmButton"));
		LinearLayout panel = view(times, R.id.frag_set_time_panel);
		waitFor(() -> panel.getChildCount() == 0, 5000);
		assertEquals(0, server.devices.channel(MAC, 0).getPlanListCount());
	}

	/** The socket moves to another room of the owner; the server keeps the device there. */
	@Test
	public void moveToRoom() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 11, "插座");
		// addHome returns the new room's id, which the last assert compares with the device's
		// group id on the server.
		long bedroom = server.devices.addHome(PHONE, "卧室");
		login();
		click(view(settingsOf("插座"), R.id.frag_set_setting_room));
		FragSetRoom room = waitPage(FragSetRoom.class);
		ListView list = view(room, R.id.frag_set_room_list_view);
		idle(200);
		// Rows are matched by room name, not by position; performItemClick passes the row's
		// position and id 0.
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			TextView t = item.findViewById(R.id.tv_homemanage_homename);
			if (t != null && t.getText().toString().equals("卧室")) {
				list.performItemClick(item, i, 0);
			}
		}
		click(view(room, R.id.app_right));
		waitPage(FragSetting.class);
		assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
		assertEquals(bedroom, server.snapshot(PHONE).getDeviceList(0).getGroupId());
	}

	/** A new icon picked from the pager is kept by the server and shown on the settings page. */
	@Test
	public void changeIcon() throws Exception {
		loginWith(MAC, 11, "插座");
		FragSetting set = settingsOf("插座");
		click(view(set, R.id.frag_set_setting_icon));
		FragChangeIcon page = waitPage(FragChangeIcon.class);
		ViewPager pager = view(page, R.id.vp_set1_icon);
		// The pager fills its pages asynchronously, so the test waits for a first page before it
		// reads that page's grid.
		waitFor(() -> pager.getChildCount() > 0, 3000);
		idle(200);
		GridView icons = (GridView) pager.getChildAt(0);
		// Picks the icon at position 5. The server then stores iconSn 6, and the settings page
		// shows the drawable that Utils.getIconSet(6) gives.
		icons.performItemClick(icons.getChildAt(5), 5, 5);
		click(view(page, R.id.btn_addhard_add));
		waitPage(FragSetting.class);
		assertEquals(6, server.devices.channel(MAC, 0).getIconSn());
		ImageView icon = view(set, R.id.frag_set_time_icon);
		assertEquals(Utils.getIconSet(6), shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Switching the socket on is logged; the log page shows it and exports it to a file. */
	@Test
	public void viewAndExportLog() throws Exception {
		loginWith(MAC, 11, "插座");
		waitFor(() -> tile("插座") != null, 5000);
		// Tapping the tile's logo switches the socket on; channelState 1 on the server confirms it
		// before the log page is opened.
		click(tile("插座").findViewById(R.id.item_logo_panel));
		waitFor(() -> server.devices.channel(MAC, 0).getChannelState() == 1, 5000);
		click(view(settingsOf("插座"), R.id.frag_set_setting_log));
		FragSetLog log = waitPage(FragSetLog.class);
		ListView list = view(log, R.id.frag_set_log_list_view);
		// Waits for more than one entry, then keeps the last list_item_setlog_3 text found among
		// the shown children.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000);
		idle(200);
		String row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.list_item_setlog_3);
			if (t != null) {
				row = t.getText().toString();
			}
		}
		assertEquals(" [" + PHONE + "] 打开 [插座] ", row);
		click(view(log, R.id.app_right));
		// The export writes the file FILE_ROOT/<channel name>_<mac>.txt, and each entry ends with
		// CRLF.
		File f = new File(RuicherConfig.FILE_ROOT, "插座_" + MAC + ".txt");
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").endsWith(" [" + PHONE + "] 打开 [插座] \r\n"));
	}

	/** A night light's message reminders are switched on. */
	@Test
	public void remindOn() throws Exception {
		loginWith(MAC, 41, "小夜灯");
		click(view(open("小夜灯", FragDetailNightLight.class), R.id.frag_detail_set_btn));
		click(view(waitPage(FragSetting.class), R.id.frag_set_setting_info));
		SwitchButton sw = view(waitPage(FragRemind.class), R.id.frag_set_remind_switch);
		// Reminders start off; after the click, both the toast and a noticeInfo of 1 on the
		// channel confirm the change.
		assertFalse(sw.isChecked());
		sw.performClick();
		waitFor(() -> "信息提醒设置已开启".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(1, server.devices.channel(MAC, 0).getNoticeInfo());
	}

	/** The lock's password is changed (the old one checked first; new ones that differ only show their message, no spinner left), then a temporary one is set. */
	@Test
	public void lockPasswords() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		// The lock channel is given the stored password 123456, which the page checks the old
		// entry against.
		server.addDevice(PHONE, MAC, 231, "门锁").getChannelListBuilder(0).setPassword("123456");
		login();
		click(view(open("门锁", FragDetailDoorLock.class), R.id.frag_detail_set_btn));
		FragSetting set = waitPage(FragSetting.class);
		click(view(set, R.id.frag_set_setting_password));
		FragSetPassword pwd = waitPage(FragSetPassword.class);
		type(view(pwd, R.id.frag_set_password_old), "111111");
		type(view(pwd, R.id.frag_set_password_new), "654321");
		type(view(pwd, R.id.frag_set_password_new2), "654321");
		click(view(pwd, R.id.frag_set_password_btn));
		// A wrong old password is refused first, even though the two new entries match.
		assertEquals("原始密码不正确！", ShadowToast.getTextOfLatestToast());
		type(view(pwd, R.id.frag_set_password_old), "123456");
		type(view(pwd, R.id.frag_set_password_new2), "654322");
		click(view(pwd, R.id.frag_set_password_btn));
		assertEquals("两次密码输入不相同！", ShadowToast.getTextOfLatestToast());
		// progressDialogs is read from the activity by reflection, and none of its dialogs may
		// still be showing after a refused attempt.
		for (Object d : ((java.util.Map<?, ?>) get(main, "progressDialogs")).values()) {
			assertFalse(((Dialog) d).isShowing());
		}
		type(view(pwd, R.id.frag_set_password_new2), "654321");
		click(view(pwd, R.id.frag_set_password_btn));
		waitPage(FragSetting.class);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", server.devices.channel(MAC, 0).getPassword());
		// The temporary password page is filled with only the two new fields; no old password is
		// entered.
		click(view(set, R.id.frag_set_setting_temporary_password));
		pwd = waitPage(FragSetPassword.class);
		type(view(pwd, R.id.frag_set_password_new), "8888");
		type(view(pwd, R.id.frag_set_password_new2), "8888");
		click(view(pwd, R.id.frag_set_password_btn));
		waitPage(FragSetting.class);
		assertEquals("临时密码设置成功！", ShadowToast.getTextOfLatestToast());
	}

	/** The BLE power device's delay-off accepts 0..255 seconds only; opened again, the page shows the new one. */
	@Test
	public void delayOff() throws Exception {
		loginWith(MAC, 202, "电源");
		click(view(open("电源", FragDetailPowerDeviceBLE.class), R.id.app_right));
		FragSetting set = waitPage(FragSetting.class);
		click(view(set, R.id.frag_set_setting_time));
		// 256 is above the range 0..255 and is refused with a toast. 30 is accepted, stored as
		// timeStamps 30 and shown as 30秒.
		confirmEdit("256");
		assertEquals("请输入合理时间（0~255），0断开蓝牙立即关闭，255断开蓝牙不关闭", ShadowToast.getTextOfLatestToast());
		confirmEdit("30");
		TextView label = view(set, R.id.frag_set_setting_time_name);
		waitFor(() -> server.devices.channel(MAC, 0).getTimeStamps() == 30, 5000);
		waitFor(() -> label.getText().toString().equals("30秒"), 5000);
		idle(300);
		// After reopening from the tile, the settings field delayTimeEdit, read by reflection,
		// must show the value the server kept.
		click(view(reopen("电源", FragDetailPowerDeviceBLE.class), R.id.app_right));
		assertEquals("30秒", ((TextView) get(waitPage(FragSetting.class), "delayTimeEdit")).getText().toString());
	}

	/** An IPTV box remote is bound to the account's TV remote; opened again, it offers to unbind it. */
	@Test
	public void bindTv() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 1, "主机");
		// Two infrared remotes are added under the host, with types 3 and 2. The box's builder is
		// kept so its bindTV can be read after the bind.
		PBMessage.Infrared.Builder box = SettingsHandler.addInfrared(server, PHONE, MAC, 3, "机顶盒");
		long tv = SettingsHandler.addInfrared(server, PHONE, MAC, 2, "电视").getControlId();
		login();
		click(view(open("机顶盒", FragDetailIPTV.class), R.id.frag_detail_iptv_btn_set));
		click(view(waitPage(FragSetting.class), R.id.frag_set_setting_tv));
		Dialog choose = ShadowDialog.getLatestDialog();
		LinearLayout items = choose.findViewById(R.id.choose_item_panel);
		// The choose dialog offers a single item; choosing it sets the box's bindTV to the TV
		// remote's control id.
		assertEquals(1, items.getChildCount());
		click(items.getChildAt(0));
		click(choose.findViewById(R.id.dialog_choose_confirm));
		waitFor(() -> !choose.isShowing(), 5000);
		assertEquals(tv, box.getBindTV());
		idle(300);
		click(view(reopen("机顶盒", FragDetailIPTV.class), R.id.frag_detail_iptv_btn_set));
		click(view(waitPage(FragSetting.class), R.id.frag_set_setting_tv));
		items = ShadowDialog.getLatestDialog().findViewById(R.id.choose_item_panel);
		assertEquals("解绑遥控器", text(items.getChildAt(0), R.id.item_text));
	}

	/** Turning the curtain's direction switch off sends the reverse-direction frame; after a move it stays off. */
	@Test
	public void reverseCurtain() throws Exception {
		loginWith(MAC, 181, "窗帘");
		click(view(open("窗帘", FragDetailCurtains.class), R.id.frag_detail_set_btn));
		SwitchButton dir = view(waitPage(FragSetting.class), R.id.frag_set_setting_switch);
		// The switch starts checked, and turning it off stores curtainsDir 1 on the server.
		assertTrue(dir.isChecked());
		dir.performClick();
		waitFor(() -> server.devices.channel(MAC, 0).getCurtainsDir() == 1, 5000);
		back(main);
		// Opening the curtain moves it to position 100, and the switch must still read off
		// afterwards, so a move leaves the direction as it was.
		click(view(waitPage(FragDetailCurtains.class), R.id.frag_detail_curtains_open_btn));
		waitFor(() -> server.devices.channel(MAC, 0).getCurtainsPos() == 100, 5000);
		idle(300);
		click(view(reopen("窗帘", FragDetailCurtains.class), R.id.frag_detail_set_btn));
		assertFalse(((SwitchButton) view(waitPage(FragSetting.class), R.id.frag_set_setting_switch)).isChecked());
	}

	/** Timer rows: end time past midnight, six days listed, seven days as "every day", curtain percent. */
	@Test
	public void timerStrings() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		PBMessage.Channel.Builder ch = server.addDevice(PHONE, MAC, 181, "窗帘").getChannelListBuilder(0);
		// A start of 23:30 with lastTime 45 ends at 00:15: 23×60+30+45 = 1455 minutes, and 1455 −
		// 1440 = 15, so the end wraps past midnight.
		ch.addPlanList(PBMessage.Plan.newBuilder().setPlanName("晚").setType(1).setDeviceMac(MAC).setPlanType(1)
				.setStartHour(23).setStartMin(30).setLastTime(45).setMonday(true).setTuesday(true).setWednesday(true)
				.setThursday(true).setFriday(true).setSaturday(true));
		// planType 30 is shown as an opening percent, 开合度30%, and its row has no end part.
		ch.addPlanList(PBMessage.Plan.newBuilder().setPlanName("半开").setType(1).setDeviceMac(MAC).setPlanType(30)
				.setStartHour(8).setStartMin(5).setMonday(true).setTuesday(true).setWednesday(true).setThursday(true)
				.setFriday(true).setSaturday(true).setSunday(true));
		login();
		click(view(open("窗帘", FragDetailCurtains.class), R.id.frag_detail_time_btn));
		LinearLayout panel = view(waitPage(FragSetTime.class), R.id.frag_set_time_panel);
		assertEquals(2, panel.getChildCount());
		View late = panel.getChildAt(0), half = panel.getChildAt(1);
		// The row order is not assumed: the two rows are swapped when the first one is not 晚.
		if (!text(late, R.id.frag_set_time_item_text2).equals("晚")) {
			late = panel.getChildAt(1);
			half = panel.getChildAt(0);
		}
		assertEquals("23:30-00:15", text(late, R.id.frag_set_time_item_text));
		assertEquals("关,", text(late, R.id.frag_set_time_item_dsc));
		assertEquals("周一周二周三周四周五周六", text(late, R.id.frag_set_time_item_dsc2));
		assertEquals("08:05", text(half, R.id.frag_set_time_item_text));
		assertEquals("开合度30%,", text(half, R.id.frag_set_time_item_dsc));
		assertEquals("每天", text(half, R.id.frag_set_time_item_dsc2));
		// the edit page of the percent timer
		click(half);
		FragAddTime edit = waitPage(FragAddTime.class);
		assertEquals("08:05", ((TextView) view(edit, R.id.frag_add_time_start_time_text)).getText().toString());
		assertEquals("开合度", ((TextView) view(edit, R.id.frag_add_time_action_text)).getText().toString());
		assertEquals("30%", ((TextView) view(edit, R.id.frag_add_percent_action_text)).getText().toString());
		// The edit page of the percent timer hides the end-time row.
		assertEquals(View.GONE, view(edit, R.id.frag_add_time_end_time).getVisibility());
	}

	/** An edited curtain timer keeps its end time; an end time picked then is saved as the minutes after the start. */
	@Test
	public void editKeepsEndTime() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 181, "窗帘").getChannelListBuilder(0).addPlanList(PBMessage.Plan.newBuilder()
				.setPlanName("晚").setType(1).setDeviceMac(MAC).setPlanType(1).setStartHour(23).setStartMin(30)
				.setLastTime(45).setMonday(true));
		login();
		click(view(open("窗帘", FragDetailCurtains.class), R.id.frag_detail_time_btn));
		click(timerRow(waitPage(FragSetTime.class)));
		// Saving without changes keeps lastTime 45 on the server.
		click(view(waitPage(FragAddTime.class), R.id.app_right));
		FragSetTime times = waitPage(FragSetTime.class);
		assertEquals("23:30-00:15", text(timerRow(times), R.id.frag_set_time_item_text));
		assertEquals(45, server.devices.channel(MAC, 0).getPlanList(0).getLastTime());
		click(timerRow(times));
		FragAddTime edit = waitPage(FragAddTime.class);
		click(view(edit, R.id.frag_add_time_end_time));
		// Confirming the end dialog without scrolling gives 01:01 on the next day: (1440+61) −
		// (23×60+30) = 1501 − 1410 = 91 minutes, which is the lastTime stored.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
		click(view(edit, R.id.app_right));
		assertEquals("23:30-01:01", text(timerRow(waitPage(FragSetTime.class)), R.id.frag_set_time_item_text));
		assertEquals(91, server.devices.channel(MAC, 0).getPlanList(0).getLastTime());
	}
}
