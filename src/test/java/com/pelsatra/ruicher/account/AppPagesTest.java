package com.pelsatra.ruicher.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Network.PBNetwork;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.fragment.homemanager.Frag_HomeManage;
import com.pelsatra.ruicher.fragment.othermanager.FragWebView;
import com.pelsatra.ruicher.fragment.othermanager.Frag_Menu_About;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.server.Http;

public class AppPagesTest extends AccountTestBase {
	final Http http = new Http();

	@Before
	public void startHttp() throws Exception {
		// Port 0 takes any free port; url() then builds addresses on the port actually bound.
		http.start(0);
		RuicherConfig.updateUrl = http.url("/downloads");
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	/** The side menu's rows open their pages; FAQ and terms load the bundled pages. */
	@Test
	public void sideMenu() throws Exception {
		MainActivity main = loginNew();
		assertEquals(PHONE, text(menu(main), R.id.tv_menu_account));
		click(view(menu(main), R.id.ll_menu_slide2));
		assertTrue(page(main) instanceof Frag_HomeManage);
		// Each page is left with its back button before the next menu row is opened.
		click(view(page(main), R.id.app_left));
		click(view(menu(main), R.id.ll_menu_slide6));
		assertTrue(page(main) instanceof Frag_Menu_About);
		click(view(page(main), R.id.app_left));
		// Both rows lead to the web page fragment with the same web view id.
		for (int row : new int[] { R.id.ll_menu_slide4, R.id.ll_menu_slide5 }) {
			click(view(menu(main), row));
			BaseFragment p = page(main);
			assertTrue(p instanceof FragWebView);
			String url = shadowOf((WebView) view(p, R.id.wv_term)).getLastLoadedUrl();
			// Stripping the asset prefix leaves the asset path; reading one byte proves the
			// bundled page exists and is not empty.
			try (InputStream in = main.getAssets().open(url.substring("file:///android_asset/".length()))) {
				assertTrue(in.read() >= 0);
			}
			click(view(p, R.id.app_left));
		}
	}

	/** The about page shows the version; its update button answers "latest" until the server offers a newer one. */
	@Test
	public void aboutAndManualCheck() throws Exception {
		MainActivity main = loginNew();
		click(view(menu(main), R.id.ll_menu_slide6));
		BaseFragment about = page(main);
		assertEquals("V1.0", text(about, R.id.tv_about_version));
		click(view(about, R.id.tv_about_update_btn));
		idle(100);
		// No newer version is known yet, so the check answers with this toast.
		assertEquals("已经是最新版本了！", ShadowToast.getTextOfLatestToast());

		http.offerVersion(2);
		// The version reply makes 2 the latest with 1 as the minimum; idling lets the app take it
		// before the next tap.
		server.push(PHONE, PBNetwork.VersionResponseS.newBuilder().setLastestVersion(2).setMinVersion(1).build());
		idle(300);
		click(view(about, R.id.tv_about_update_btn));
		// With a newer version offered, the same button now enqueues exactly one download.
		waitFor(() -> shadowDm().getRequestCount() == 1, 5000);
		assertEquals(http.url("/apk/ruicher-2.apk"), shadowOf(shadowDm().getRequest(0)).getUri().toString());
	}

	/** A newer version from the server prompts after the main screen shows; the APK is fetched and installed. */
	@Test
	public void updatePromptDownloadInstall() throws Exception {
		// Offered before login so the APK is ready when the prompt's download starts.
		http.offerVersion(2);
		MainActivity main = loginNew();
		server.push(PHONE, PBNetwork.VersionResponseS.newBuilder().setLastestVersion(2).setMinVersion(1)
				.setInfo("修复;优化").build());
		// The longer wait covers the prompt coming only after the main screen shows.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog, 8000);
		// get reads the dialog's confirmButton field.
		Button confirm = (Button) get(ShadowDialog.getLatestDialog(), "confirmButton");
		click(confirm);
		waitFor(() -> shadowDm().getRequestCount() == 1, 5000);

		// the system's download service: fetch to the destination, report it done
		DownloadManager.Request r = shadowDm().getRequest(0);
		ShadowDownloadManager.ShadowRequest sr = shadowOf(r);
		// The app chose the destination; its folder may not exist yet, hence mkdirs.
		File apk = new File(sr.getDestination().getPath());
		apk.getParentFile().mkdirs();
		try (InputStream in = new URL(sr.getUri().toString()).openStream()) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Status first, then the completion broadcast, so the app reads a finished download when
		// it reacts.
		sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idle(100);
		// The app answers completion by starting a view intent on the downloaded file as an APK.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	/**
	 * The shadow of the application's DownloadManager, shared by every call in a test.
	 */
	static ShadowDownloadManager shadowDm() {
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}
}
