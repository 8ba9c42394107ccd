/*
 * Tests bookings on a lock (class 232) and a pump (class 202), each reached through the channel's
 * settings page. The test account logs in as owner, and a Peer sends requests as a friend. Helpers
 * book a span on the add page, pull a list to refresh, and refuse a row with a typed reason. The
 * tests cover requests, review, deletion, renewal, booking hours, the week chart, photo upload by
 * FTP, and approval from the message tab. Times come from DAY (tomorrow) and from monday(), which
 * gives next week's Monday.
 */
package com.pelsatra.ruicher.booking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Common.PBMessage;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.fragment.bespeak.FragAddBespeak;
import com.pelsatra.ruicher.fragment.bespeak.FragBeaspeakSetting;
import com.pelsatra.ruicher.fragment.bespeak.FragChartBespeak;
import com.pelsatra.ruicher.fragment.bespeak.FragChartBespeakPointSelect;
import com.pelsatra.ruicher.fragment.bespeak.FragBespeak;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetting;
import com.pelsatra.ruicher.home.HomeTestBase;
import com.pelsatra.ruicher.home.Peer;
import com.ixrelix.core.widget.pullview.OnListViewListener;
import com.ixrelix.core.widget.pullview.PullListView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.List;

public class BookingTest extends HomeTestBase {
	/**
	 * The lock, the pump and the friend's account.
	 */
	static final String MAC = "AABBCCDDEEFF", PUMP = "A1B2C3D4E5F6", B = "13900139000";
	/**
	 * Tomorrow's date, 86400000 ms (24 h) ahead, so that hour-only bookings always lie in the
	 * future.
	 */
	static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 86400000L);

	/** The booking page of the lock, from the booking row of its settings page (as its detail page opens it). */
	FragBespeak bookings(String mac) throws Exception {
		// The page is reached the way the lock's detail page reaches it: the settings page for
		// channel 0, then its booking row.
		FragSetting set = new FragSetting();
		set.setChannelBean(ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, 0), null);
		page(main).showFrag(set);
		idle(300);
		click(view(set, R.id.frag_set_setting_yuyue));
		return (FragBespeak) page(main);
	}

	/** Books the span on the add page; returns the toast. */
	void book(FragBespeak list, String from, String to, String note) throws Exception {
		click(view(list, R.id.app_right));
		FragAddBespeak add = (FragAddBespeak) page(main);
		// An hour such as "14:00" is 5 characters and gets DAY in front; a full "yyyy-MM-dd HH:mm"
		// text (16 characters) is used as it stands.
		type(view(add, R.id.frag_add_bespeak_start_time), from.length() > 5 ? from : DAY + " " + from);
		type(view(add, R.id.frag_add_bespeak_stop_time), to.length() > 5 ? to : DAY + " " + to);
		type(view(add, R.id.frag_add_bespeak_text), note);
		click(view(add, R.id.app_right));
	}

	/** Pulls the list to refresh and waits for the rows. */
	void pull(FragBespeak list, int id, int rows) throws Exception {
		PullListView lv = view(list, id);
		((OnListViewListener) get(lv, "listener")).onRefresh();
		// Waits until the data rows, without headers and footers, reach the expected count.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows, 5000);
	}

	/**
	 * Book 14:00-15:00 with a note (an end before the start is refused); the pending list, pulled;
	 * refuse a friend's request with a reason, which the friend then sees; delete one's own.
	 */
	@Test
	public void requestReviewDelete() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 232, "Lock");
		Peer b = new Peer(server, B);
		main = loginAs(PHONE);
		FragBespeak list = bookings(MAC);
		book(list, "15:00", "14:00", "late");
		// The add page stays open after this refusal, so the left button closes it before the next
		// booking.
		toast("结束时间必须晚于开始时间");
		click(view(page(main), R.id.app_left));
		book(list, "14:00", "15:00", "meeting");
		toast("预约已经提交！");
		// A successful booking returns to the same list page.
		assertSame(list, page(main));
		pull(list, R.id.frag_bespeak_not_check_list, 1);

		// a friend asks for the evening
		b.send(PBMessage.ReserveRequestCS.newBuilder().setMac(MAC).setChannel(0).setInf("party")
				.setStartTime((int) (stamp("18:00") / 1000)).setEndTime((int) (stamp("19:00") / 1000)).build());
		pull(list, R.id.frag_bespeak_not_check_list, 2);
		PullListView lv = view(list, R.id.frag_bespeak_not_check_list);
		// The friend's row is found by its note, because its position in the list is not fixed.
		refuse(lv, rowOf(lv, "party"), "busy");
		pull(list, R.id.frag_bespeak_has_check_list, 1);
		b.send(PBMessage.GetDeviceReserveListC.newBuilder().setMac(MAC).setChannel(0).build());
		waitFor(() -> b.last(PBMessage.RefreshDeviceReserveList.getDefaultInstance()) != null, 5000);
		// The friend's list has the refused request in state 3.
		assertEquals(3, b.last(PBMessage.RefreshDeviceReserveList.getDefaultInstance()).getInfList(0).getState());

		// The only pending row left is the owner's own; a long press offers to delete it.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.item_bespeak_panel).performLongClick();
		tapDialog("确定");
		pull(list, R.id.frag_bespeak_not_check_list, 0);
	}

	/** Set the channel's booking hours; the week chart shows them and the bookings, a picked span is booked. */
	@Test
	public void rulesAndChart() throws Exception {
		RuicherConfig.zrHost = "http://127.0.0.1:" + server.bookings.startHttp(0);
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, PUMP, 202, "Pump");
		Peer b = new Peer(server, B);
		// Next Monday at 10:00 in seconds; the friend's booking covers 10:00 to 11:00.
		int ten = (int) (monday(10) / 1000);
		b.send(PBMessage.ReserveRequestCS.newBuilder().setMac(PUMP).setChannel(0).setInf("x").setStartTime(ten)
				.setEndTime(ten + 3600).build());
		main = loginAs(PHONE);
		click(view(bookings(PUMP), R.id.frag_bespeak_chart_text));
		BaseFragment chart = page(main);
		assertTrue(chart instanceof FragChartBespeak);
		// The chart's title opens the booking-hours page.
		click(view(chart, R.id.app_title));
		BaseFragment rules = page(main);
		assertTrue(rules instanceof FragBeaspeakSetting);
		type(view(rules, R.id.frag_beaspeak_setting_3), "8");
		type(view(rules, R.id.frag_beaspeak_setting_4), "12");
		click(view(rules, R.id.frag_beaspeak_setting_save));
		// shown() wraps page() so it can be called inside this lambda.
		waitFor(() -> shown() == chart, 5000);
		assertEquals(8, server.snapshot(PHONE).getDeviceList(0).getChannelList(0).getResConfig().getStartHour());
		// hours 8 to 12
		ViewGroup left = view(chart, R.id.frag_chart_bespeak_left_panel);
		// Hours 8 to 12 inclusive give 5 rows.
		assertEquals(5, left.getChildCount());

		// monday() returns next week's Monday, so the chart moves to that week.
		click(view(chart, R.id.next_week_btn));
		ViewGroup mon = view(chart, R.id.frag_chart_bespeak_context_panel1);
		// the friend's booking is drawn over the five cells
		waitFor(() -> mon.getChildCount() == 6, 5000);
		// Cells start at 8:00, so index 3 is 11:00 and index 4 is 12:00.
		click(mon.getChildAt(3));
		click(mon.getChildAt(4));
		((View) get(get(chart, "popuwindowCustomKey"), "done_layout")).performClick();
		idle(300);
		FragAddBespeak add = (FragAddBespeak) page(main);
		click(view(add, R.id.app_right));
		toast("预约已经提交！");
		// 11:00 to 12:59 picked, as booked
		assertEquals(2, server.bookings.reserved(0, PUMP, 0, ten, ten + 3 * 3600).size());
	}

	/** A chart cell that a booking covers only in part (10:30 to 11:30, the 11:00 cell) is refused. */
	@Test
	public void chartRefusesPartlyBookedHour() throws Exception {
		RuicherConfig.zrHost = "http://127.0.0.1:" + server.bookings.startHttp(0);
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, PUMP, 202, "Pump");
		// rows from 8:00 to 12:00
		server.devices.channel(PUMP, 0).setResConfig(PBMessage.ReserveConfigInf.newBuilder().setExamine(1).setInterval(60)
				.setRowHeight(4).setStartHour(8).setEndHour(12).setAdvance(0).setDelay(0));
		// Next Monday 10:30 in seconds; the booking ends at 11:30, halfway through the 11:00 cell.
		int half = (int) (monday(10) / 1000) + 1800;
		new Peer(server, B).send(PBMessage.ReserveRequestCS.newBuilder().setMac(PUMP).setChannel(0).setInf("x")
				.setStartTime(half).setEndTime(half + 3600).build());
		main = loginAs(PHONE);
		click(view(bookings(PUMP), R.id.frag_bespeak_chart_text));
		BaseFragment chart = page(main);
		// this week's answer first, so that it can't arrive after next week's and replace it
		waitFor(() -> get(chart, "jaTimes") != null, 5000);
		click(view(chart, R.id.next_week_btn));
		ViewGroup mon = view(chart, R.id.frag_chart_bespeak_context_panel1);
		// the friend's booking is drawn over the five cells
		waitFor(() -> mon.getChildCount() == 6, 5000);
		// Index 3 is 11:00 when rows start at 8:00.
		View eleven = mon.getChildAt(3);
		click(eleven);
		toast("预约结束时间冲突，请重新选择！");
		// The tag FALSE means the cell stayed unpicked after the refusal.
		assertEquals(Boolean.FALSE, eleven.getTag(R.id.tag0));
	}

	/** On a lock's chart single hours are picked and each is booked at once, then marked. */
	@Test
	public void pointSelect() throws Exception {
		RuicherConfig.zrHost = "http://127.0.0.1:" + server.bookings.startHttp(0);
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 232, "Lock");
		// the lock's rules: approval, 40 dp rows from 8:00 to 12:00
		server.devices.channel(MAC, 0).setResConfig(PBMessage.ReserveConfigInf.newBuilder().setExamine(1).setInterval(60)
				.setRowHeight(4).setStartHour(8).setEndHour(12).setAdvance(0).setDelay(0));
		main = loginAs(PHONE);
		click(view(bookings(MAC), R.id.frag_bespeak_chart_text));
		BaseFragment chart = page(main);
		// A lock's chart is the point-select kind, unlike the pump's.
		assertTrue(chart instanceof FragChartBespeakPointSelect);
		click(view(chart, R.id.next_week_btn));
		ViewGroup mon = view(chart, R.id.frag_chart_bespeak_context_panel1);
		// 9:00 and 11:00
		click(mon.getChildAt(1));
		click(mon.getChildAt(3));
		((View) get(get(chart, "popuwindowCustomKey"), "done_layout")).performClick();
		// Once booked, each picked cell's tag turns FALSE.
		waitFor(() -> Boolean.FALSE.equals(mon.getChildAt(1).getTag(R.id.tag0)) && Boolean.FALSE.equals(mon.getChildAt(3).getTag(R.id.tag0)), 5000);
		long nine = monday(9) / 1000;
		// The range 9:00 to 12:00 holds both single-hour bookings.
		assertEquals(2, server.bookings.reserved(0, MAC, 0, nine, nine + 3 * 3600).size());
	}

	/** Renew the current use: first free, then asked (pending), then refused with its reason. */
	@Test
	public void renew() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 232, "Lock");
		main = loginAs(PHONE);
		FragBespeak list = bookings(MAC);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long now = System.currentTimeMillis();
		// Starts 5 minutes ago (300000 ms) and ends 55 minutes from now (3300000 ms), so the
		// booking is in use. Full date texts skip the DAY prefix.
		book(list, f.format(now - 300000), f.format(now + 3300000), "now");
		toast("预约已经提交！");
		pull(list, R.id.frag_bespeak_not_check_list, 1);
		PullListView lv = view(list, R.id.frag_bespeak_not_check_list);
		// The owner approves his own booking, so it moves to the checked list.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.item_bespeak_agree_btn).performClick();
		pull(list, R.id.frag_bespeak_has_check_list, 1);

		list.setReNew(true);
		click(view(list, R.id.app_right));
		// The first renewal query answers that renewing is possible and opens the renewal page.
		waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("可以预约"), 5000);
		click(view(page(main), R.id.app_right));
		toast("续约已经提交！");
		click(view(list, R.id.app_right));
		// A second attempt finds the pending renewal and shows it in a dialog.
		waitFor(() -> shows("有续约未审核 [请及时联系管理员进行审核续约] "), 5000);
		tapDialog("确定");
		click(view(page(main), R.id.app_left));
		// the owner refuses the renewal with a reason, which the next query reports
		pull(list, R.id.frag_bespeak_not_check_list, 1);
		// The renewal is the only pending row, so it is row 0.
		refuse(lv, 0, "later");
		pull(list, R.id.frag_bespeak_not_check_list, 0);
		click(view(list, R.id.app_right));
		// The next query reports the refusal together with its reason.
		waitFor(() -> shows("有预约 已拒绝 [later] "), 5000);
	}

	/** Renewing with no booking in use: the server's 130 turns the page into a new booking, whose times show to pick. */
	@Test
	public void renewWithoutUseTurnsToBooking() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 232, "Lock");
		main = loginAs(PHONE);
		FragBespeak list = bookings(MAC);
		list.setReNew(true);
		click(view(list, R.id.app_right));
		FragAddBespeak add = (FragAddBespeak) page(main);
		// The server's 130 answer turns the add page out of renewal mode.
		waitFor(() -> !add.isRenew(), 5000);
		assertTrue(view(add, R.id.frag_add_bespeak_start_time_panel).isShown());
		assertTrue(view(add, R.id.frag_add_bespeak_stop_time_panel).isShown());
		assertFalse(view(add, R.id.frag_add_bespeak_renew_time_panel).isShown());
	}

	/**
	 * True only if the latest dialog is showing and one of its views holds the text.
	 */
	boolean shows(String text) {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
	}

	/** Refuses the row for another reason, typed. */
	@SuppressWarnings("unchecked")
	void refuse(PullListView lv, int row, String reason) throws Exception {
		// The header offset turns the data-row index into an adapter position.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv).findViewById(R.id.item_bespeak_refuse_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		List<ToggleButton> reasons = (List<ToggleButton>) get(d, "listTogBtn");
		// The last toggle is the "other reason" choice, which takes typed text.
		reasons.get(reasons.size() - 1).performClick();
		type(d.findViewById(R.id.choose_item_msg), reason);
		d.findViewById(R.id.dialog_choose_confirm).performClick();
		idle(300);
	}

	/** A booking with a photo (up by FTP), then its times changed while pending. */
	@Test
	public void photoAndModify() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		new File(home, RuicherConfig.FTP_PATH_RESERVATION).mkdirs();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a port; the bound port is read after start.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		BaseUser u = new BaseUser();
		u.setName(RuicherConfig.FTP_USERNAME);
		u.setPassword(RuicherConfig.FTP_PASSWORD);
		u.setHomeDirectory(home.getPath());
		// Write permission is needed for the app's upload.
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		sf.getUserManager().save(u);
		DefaultFtpServer ftp = (DefaultFtpServer) sf.createServer();
		ftp.start();
		try {
			RuicherConfig.FTP_PORT = ftp.getListener("default").getPort();
			server.addAccount("86", PHONE, PASSWORD);
			server.addDevice(PHONE, MAC, 232, "Lock");
			main = loginAs(PHONE);
			FragBespeak list = bookings(MAC);
			click(view(list, R.id.app_right));
			FragAddBespeak add = (FragAddBespeak) page(main);
			click(view(add, R.id.frag_add_bespeak_take_photo));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogphoto_album).performClick();
			// The picked file can be anywhere; it is written inside the FTP home only for
			// convenience.
			File png = new File(home, "pick.png");
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
			Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			// The pick is answered with the file's Uri, which starts the upload.
			shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
			toast("图片已上传");
			type(view(add, R.id.frag_add_bespeak_start_time), DAY + " 14:00");
			type(view(add, R.id.frag_add_bespeak_stop_time), DAY + " 15:00");
			click(view(add, R.id.app_right));
			toast("预约已经提交！");
			String img = server.snapshot(PHONE).getAcctid() + "";
			File[] up = new File(home, RuicherConfig.FTP_PATH_RESERVATION).listFiles();
			assertEquals(1, up.length);
			// Exactly one file is uploaded, its name starting with the owner's acctid, and it is
			// not empty.
			assertTrue(up[0].getName().startsWith(img) && up[0].length() > 0);

			pull(list, R.id.frag_bespeak_not_check_list, 1);
			PullListView lv = view(list, R.id.frag_bespeak_not_check_list);
			// Tapping a pending row reopens the add page, filled in, to change the booking.
			lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.item_bespeak_panel).performClick();
			idle(300);
			add = (FragAddBespeak) page(main);
			assertEquals(DAY + " 14:00", ((TextView) view(add, R.id.frag_add_bespeak_start_time)).getText().toString());
			type(view(add, R.id.frag_add_bespeak_stop_time), DAY + " 16:00");
			click(view(add, R.id.app_right));
			toast("预约已经提交！");
			long two = stamp("14:00") / 1000;
			List<Map<String, Object>> r = server.bookings.reserved(0, MAC, 0, two, two + 3 * 3600);
			assertEquals(1, r.size());
			// The stored end time is the last second of its minute: 16:00 plus 59 s.
			assertEquals(stamp("16:00") / 1000 + 59, ((Number) r.get(0).get("endTime")).longValue());
		} finally {
			ftp.stop();
		}
	}

	/** From the message centre: a friend's request is pushed to the owner, who approves it in the message tab. */
	@Test
	public void approveFromMessages() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 232, "Lock");
		Peer b = new Peer(server, B);
		main = loginAs(PHONE);
		b.send(PBMessage.ReserveRequestCS.newBuilder().setMac(MAC).setChannel(0).setInf("party")
				.setStartTime((int) (stamp("18:00") / 1000)).setEndTime((int) (stamp("19:00") / 1000)).build());
		// A non-empty hexInvitation shows that the friend's request push has arrived.
		waitFor(() -> !MainActivity.hexInvitation.isEmpty(), 5000);
		// The third foot tab holds the message list.
		click(((ViewGroup) main.findViewById(R.id.frag_main_foot)).getChildAt(2));
		android.widget.ListView lv = view(page(main), R.id.lv_friend_friend);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 5000);
		int row = 0;
		// Rows are searched for the one whose text mentions a booking, since other messages may
		// come first.
		while (!((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.item_bespeak_msg_text)).getText().toString().contains("预约")) {
			row++;
		}
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.item_bespeak_agree_btn).performClick();
		long six = stamp("18:00") / 1000;
		// State 2 after approval; the range 18:00 to 18:01 picks out the friend's booking.
		waitFor(() -> Integer.valueOf(2).equals(server.bookings.reserved(0, MAC, 0, six, six + 60).get(0).get("state")), 5000);
	}

	/** Next week's Monday at the hour, in ms (the chart's week starts on Monday). */
	static long monday(int hour) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		// With Monday as the first day of the week, this gives Monday of the current week. From a
		// Wednesday it is two days back, so adding 7 lands five days ahead; from a Sunday it is
		// six days back, so it lands tomorrow.
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 7);
		return c.getTimeInMillis();
	}

	BaseFragment shown() {
		try {
			return page(main);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Tomorrow at the given hour in local time, in ms; callers divide by 1000 to get the server's
	 * seconds.
	 */
	static long stamp(String hm) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(DAY + " " + hm).getTime();
	}

	/**
	 * Returns the data-row index of the booking whose remark ends with the note, and fails the
	 * test naming the note when none does.
	 */
	int rowOf(PullListView lv, String note) {
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++) {
			TextView t = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv).findViewById(R.id.item_bespeak_remark_text);
			if (t.getText().toString().endsWith("附言：" + note)) {
				return i;
			}
		}
		throw new AssertionError(note);
	}
}
