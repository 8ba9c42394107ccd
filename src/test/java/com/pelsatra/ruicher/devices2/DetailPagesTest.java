package com.pelsatra.ruicher.devices2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailDoorLock;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailHce;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailPowerHouse;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailVoice;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import Common.PBMessage;

/** Detail pages that talk to the server only: voice panel, door lock, room power, fresh-air unit. */
public class DetailPagesTest extends DevTestBase {

	static int res(Object imageView) {
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	/** The voice-series panel shows the channel's level as two digits. */
	@Test
	public void voicePanelShowsLevel() throws Exception {
		account();
		device("A1B2C3D4E5F60151", 151, "拾音器").setChannelState(42);
		login();
		FragDetailVoice p = open("拾音器", FragDetailVoice.class);
		assertEquals(R.mipmap.num4, res(get(p, "num0Image")));
		assertEquals(R.mipmap.num2, res(get(p, "num1Image")));
	}

	/** The lock opens remotely only after its doorbell asked for it. */
	@Test
	public void doorOpensOnRequest() throws Exception {
		String mac = "A1B2C3D4E5F60234";
		account();
		device(mac, 234, "门锁");
		login();
		FragDetailDoorLock p = open("门锁", FragDetailDoorLock.class);
		click(view(p, R.id.frag_detail_switch_btn));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		server.extra.ringDoorbell(PHONE, mac, 0, 30);
		TextView wait = (TextView) get(p, "receiveText");
		waitFor(() -> wait.isShown() && wait.getText().toString().startsWith("请求开门"), 5000);
		click(view(p, R.id.frag_detail_switch_btn));
		waitFor(() -> res(get2(p, "switchIcon")) == R.mipmap.doorlock_open, 5000);
	}

	/** A password lock (231) asks for the password: a wrong one leaves the door shut, the right one opens it. */
	@Test
	public void passwordLock() throws Exception {
		String mac = "A1B2C3D4E5F60231";
		account();
		PBMessage.Channel.Builder ch = device(mac, 231, "密码锁").setPassword("123456");
		login();
		FragDetailDoorLock p = open("密码锁", FragDetailDoorLock.class);
		server.extra.ringDoorbell(PHONE, mac, 0, 30);
		waitFor(() -> ((TextView) get2(p, "receiveText")).isShown(), 5000);
		typePassword(p, "000000");
		idle(500);
		assertEquals(R.mipmap.doorlock_close, res(get(p, "switchIcon")));
		typePassword(p, "123456");
		waitFor(() -> res(get2(p, "switchIcon")) == R.mipmap.doorlock_open, 5000);
		assertEquals(1, ch.getChannelState());
	}

	void typePassword(FragDetailDoorLock p, String pwd) throws Exception {
		waitFor(() -> ((View) get2(p, "switchBtn")).isShown(), 8000);
		click(view(p, R.id.frag_detail_switch_btn));
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dialog_change_name_text)).setText(pwd);
		click(d.findViewById(R.id.dialog_change_name_confirm));
	}

	/** Room power shows each phase's values and switches the room on. */
	@Test
	public void roomPowerPerPhase() throws Exception {
		String phase = "05DC014A00001F4003B6000003E80000";
		account();
		device("A1B2C3D4E5F60221", 221, "房间电源")
				.setLastZigbeeInfo("55F0" + phase + "5686" + phase + "558C" + phase + "00005DC01388");
		login();
		FragDetailPowerHouse p = open("房间电源", FragDetailPowerHouse.class);
		@SuppressWarnings("unchecked")
		List<TextView> values = (List<TextView>) get(p, "listValueText");
		assertTrue(values.get(0).getText().toString().startsWith("220"));
		assertTrue(text(p, "textAll").contains("30"));
		click(view(p, R.id.frag_detail_power_house_btn_b));
		assertTrue(values.get(0).getText().toString().startsWith("221.5"));
		click(view(p, R.id.frag_detail_power_house_btn_switch));
		waitFor(() -> res(get2(p, "logImage")) == R.mipmap.icon_on, 5000);
	}

	/** The fresh-air unit's readings come from its HTTP API, each in its own row, and the switch turns it on there. */
	@Test
	public void freshAirUnit() throws Exception {
		String mac = "A1B2C3D4E5F60271";
		RuicherConfig.hceHost = "http://127.0.0.1:" + server.extra.startHce(0);
		try {
			server.extra.hceReport(mac, "freename", "新风机", "online", "1", "onoff", "0", "temperature", "24", "co2", "600",
					"controlmode", "2", "wind", "3", "voc", "1", "pm25", "12", "humidity", "45", "runningmode", "0",
					"wifi", "在线", "uvlamp", "1");
			account();
			device(mac, 271, "新风");
			login();
			FragDetailHce p = open("新风", FragDetailHce.class);
			@SuppressWarnings("unchecked")
			List<TextView> left = (List<TextView>) get(p, "listValueTextLeft");
			waitFor(() -> left.get(0).getText().toString().equals("24℃"), 5000);
			assertEquals("智能", left.get(2).getText().toString());
			assertEquals(R.mipmap.icon_off, res(get(p, "imageViewSwitch")));
			// a reading left empty keeps its own row: the control mode stays beside its label
			server.extra.hceReport(mac, "co2", "");
			click(view(p, R.id.frag_detail_power_device_btn_switch));
			waitFor(() -> res(get2(p, "imageViewSwitch")) == R.mipmap.icon_on, 8000);
			assertEquals("600", left.get(1).getText().toString());
			assertEquals("智能", left.get(2).getText().toString());
		} finally {
			server.extra.stopHce();
		}
	}

	/** The switch's spinner closes when the unit's API refuses the request and when it can't be reached. */
	@Test
	public void freshAirSwitchFailuresCloseSpinner() throws Exception {
		RuicherConfig.hceHost = "http://127.0.0.1:" + server.extra.startHce(0);
		try {
			account();
			device("A1B2C3D4E5F60273", 271, "新风");
			login();
			FragDetailHce p = open("新风", FragDetailHce.class);
			idle(500);
			ShadowDialog.reset();
			click(view(p, R.id.frag_detail_power_device_btn_switch));
			Dialog refused = ShadowDialog.getLatestDialog();
			waitFor(() -> !refused.isShowing(), 5000);
			server.extra.stopHce();
			ShadowDialog.reset();
			click(view(p, R.id.frag_detail_power_device_btn_switch));
			Dialog unreached = ShadowDialog.getLatestDialog();
			waitFor(() -> !unreached.isShowing(), 5000);
		} finally {
			server.extra.stopHce();
		}
	}

	static Object get2(Object o, String f) {
		try {
			return get(o, f);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
