package com.pelsatra.ruicher.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.Http;

/** A24: an open-platform device gets the panel of its own product from the platform's version list. */
public class PanelProductTest extends AccountTestBase {
	final Http http = new Http();

	@Before
	public void startHttp() throws Exception {
		http.start(0);
		RuicherConfig.zrHost = RuicherConfig.openHost = http.url("");
		RuicherConfig.openDeviceZipURL = http.url("/open/appVersion");
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	/** User 1000's products 5 (version 12) and 6 (version 13) are listed; the product 6 panel opens its own. */
	@Test
	public void panelOfItsProduct() throws Exception {
		StringBuilder list = new StringBuilder("{\"code\":0,\"data\":[");
		for (int p = 5; p <= 6; p++) {
			int id = p + 7;
			list.append(p == 5 ? "" : ",").append("{\"id\":" + id + ",\"vnum\":1,\"uid\":1000,\"appid\":" + p + ",\"cid\":7,"
					+ "\"vname\":\"panel\",\"vdsc\":\"\",\"create_time\":0,\"update_time\":0,\"downloadurl\":\"/open/zip/" + id + ".zip\"}");
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(zip)) {
				z.putNextEntry(new ZipEntry("1000_" + p + "_7/index.html"));
				z.write("<html><body>panel</body></html>".getBytes("UTF-8"));
			}
			http.put("/open/zip/" + id + ".zip", zip.toByteArray());
		}
		http.put("/open/appVersion", list.append("]}").toString().getBytes("UTF-8"));
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, "A1B2C3D4E5F60709", 101, "面板").setUserId(1000).setProductId(6);
		start();
		MainActivity main = login(next(LoginActivity.class, 5000), PHONE, PASSWORD);
		waitFor(() -> new File(RuicherConfig.FILE_OPEN_ZIP, "open13_1.zip").length() > 0, 5000);
		idle(300);
		click(tile(main, "面板").findViewById(R.id.item_dsc_panel));
		WebView web = view(page(main), R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/open13_1/1000_6_7/index.html"));
	}
}
