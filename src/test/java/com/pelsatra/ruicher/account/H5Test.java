package com.pelsatra.ruicher.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.fragment.web.FragWebControl;
import com.pelsatra.ruicher.fragment.web.FragWebPaper;
import com.pelsatra.ruicher.net.http.HttpKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.Http;

/** The H5 pages: an open-platform device's panel (open host) and the admission quiz (zrHost). */
public class H5Test extends AccountTestBase {
	final Http http = new Http();

	@Before
	public void startHttp() throws Exception {
		http.start(0);
		RuicherConfig.zrHost = RuicherConfig.openHost = http.url("");
		RuicherConfig.openDeviceZipURL = http.url("/open/appVersion");
		RuicherConfig.H5ControllerPanleURL = http.url("/h5/panel.html");
		RuicherConfig.H5ZrControllerURL = http.url("/h5/paper.html");
		// An empty admission list by default, so no channel is gated by the quiz unless a test
		// replaces it before login.
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		// the admission list is kept for the app's life
		set(HttpKit.class, "zrList", null);
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	/** The panel's offline zip of the device's own product is fetched after login and opened; the page's command reaches the device and its answer the page. */
	@Test
	public void panelWithBridge() throws Exception {
		// the panels of user 1000's products 4 and 5 (component 7): versions 11 and 12, build 3
		StringBuilder list = new StringBuilder("{\"code\":0,\"data\":[");
		// The two products 4 and 5 give ids 11 and 12 (p + 7), so their zips are
		// /open/zip/11_3.zip and /open/zip/12_3.zip.
		for (int p = 4; p <= 5; p++) {
			int id = p + 7;
			// The comma goes only before the second entry, which keeps the JSON array valid.
			list.append(p == 4 ? "" : ",").append("{\"id\":" + id + ",\"vnum\":3,\"uid\":1000,\"appid\":" + p + ",\"cid\":7,"
					+ "\"vname\":\"panel\",\"vdsc\":\"\",\"create_time\":0,\"update_time\":0,\"downloadurl\":\"/open/zip/" + id + "_3.zip\"}");
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(zip)) {
				z.putNextEntry(new ZipEntry("1000_" + p + "_7/index.html"));
				z.write("<html><body>panel</body></html>".getBytes("UTF-8"));
			}
			http.put("/open/zip/" + id + "_3.zip", zip.toByteArray());
		}
		// The version list is registered only after both zips, so any URL it names is already
		// served.
		http.put("/open/appVersion", list.append("]}").toString().getBytes("UTF-8"));
		server.addAccount("86", PHONE, PASSWORD);
		// The device belongs to user 1000's product 5, so of the two panels only id 12 matches it.
		server.addDevice(PHONE, "A1B2C3D4E5F60709", 101, "面板").setUserId(1000).setProductId(5);
		start();
		MainActivity main = login(next(LoginActivity.class, 5000), PHONE, PASSWORD);
		// The download runs after login; a non-zero length shows the file was written as
		// open12_3.zip.
		waitFor(() -> new File(RuicherConfig.FILE_OPEN_ZIP, "open12_3.zip").length() > 0, 5000);

		click(tile(main, "面板").findViewById(R.id.item_dsc_panel));
		FragWebControl panel = (FragWebControl) page(main);
		WebView web = view(panel, R.id.webView);
		// The URL ends in the unpacked folder open12_3 followed by the zip's entry path, so the
		// page comes from the extracted files rather than from the server.
		waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/open12_3/1000_5_7/index.html"), 5000);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file://"));

		// The page-to-app bridge call; its hardware bytes 1 and 2 have to reach the device.
		panel.SendControlCommand("{\"type\":\"hardware\",\"bytes\":[1,2]}");
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:$.receiveAction("), 5000);
		// The device's answer carries the bytes back as hex, two digits each: 1 and 2 give "0102".
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"order\":\"0102\""));
	}

	/** A channel on the admission list opens the quiz page first; a failed quiz stops the switch, a passed one lets it run. */
	@Test
	public void paperGatesTile() throws Exception {
		String mac = "A1B2C3D4E5F6070A";
		// Served before login, so the list the app fetches (cleared in setup) names this MAC's
		// channel 0.
		http.put("/screen/zrList", ("{\"code\":0,\"data\":[{\"mac\":\"" + mac + "\",\"channelNum\":0}]}").getBytes("UTF-8"));
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, mac, 11, "插座");
		start();
		MainActivity main = login(next(LoginActivity.class, 5000), PHONE, PASSWORD);
		waitFor(() -> tile(main, "插座") != null, 5000);
		// Each round taps the tile again; the channel stays on the list, so the quiz opens every
		// time.
		for (String answer : new String[] { "1", "2" }) {
			click(tile(main, "插座").findViewById(R.id.item_logo_panel));
			waitFor(() -> shown(main) instanceof FragWebPaper, 5000);
			FragWebPaper paper = (FragWebPaper) page(main);
			assertEquals(http.url("/h5/paper.html") + "?clazz=11&acctid=" + UserManager.user.getAcctid() + "&mac=" + mac
					+ "&channelNum=0", shadowOf((WebView) view(paper, R.id.webView)).getLastLoadedUrl());
			paper.SendControlCommand(answer);
			idle(300);
			// Either answer closes the quiz page.
			assertFalse(page(main) instanceof FragWebPaper);
		}
		// After both rounds the failure toast is still the latest one, and the channel has been
		// switched on at the server.
		assertEquals("答题未通过！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.devices.channel(mac, 0).getChannelState() == 1, 5000);
	}
}
