package com.pelsatra.ruicher.adding;

import static org.junit.Assert.*;

import android.widget.PopupWindow;

import com.lib.smartlib.HopeLoginBusiness;
import com.lib.smartlib.HopeSDK;
import com.lib.smartlib.tcp.TcpConfig;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.MusicCloud;

/** A background-music player's QR code binds it in the music cloud, then in the home; the same code twice binds one player. */
public class MusicAddTest extends AddTestBase {
	MusicCloud cloud = new MusicCloud();

	@Before
	public void startCloud() throws Exception {
		cloud.start(0, 0);
		TcpConfig.Companion.setHost("127.0.0.1");
		TcpConfig.Companion.setPort(cloud.getTcpPort());
		HopeSDK.setHttpUrl("http://127.0.0.1:" + cloud.getHttpPort());
	}

	@After
	public void stopCloud() {
		HopeLoginBusiness.getInstance().logout(null);
		cloud.stop();
	}

	void scanPlayer() throws Exception {
		plus(R.id.popu_custom_key_add_layout);
		FragAddDevice p = waitPage(FragAddDevice.class);
		click(view(p, R.id.app_right));
		((PopupWindow) get(p, "popuwindowAddDevice")).getContentView().findViewById(R.id.frag_add_device_bg_music_layout).performClick();
		scanned("music", "{\"comName\":\"HOPE\",\"deviceCata\":\"A7\",\"deviceName\":\"HOPE-A7\",\"deviceSN\":\"SN0001\","
				+ "\"playerType\":\"1\",\"parentId\":0}");
	}

	/** The player's code adds it to the home; the same code again is the same player, not a second one. */
	@Test
	public void scanPlayerCodeAddsIt() throws Exception {
		account();
		login();
		scanPlayer();
		waitPage(FragTabControl.class);
		waitFor(() -> tile("HOPE-A7") != null, 5000);
		assertEquals(211, server.snapshot(PHONE).getDeviceList(0).getDeviceclas());
		scanPlayer();
		waitFor(() -> "操作失败(3)".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(1, server.snapshot(PHONE).getDeviceListCount());
	}
}
