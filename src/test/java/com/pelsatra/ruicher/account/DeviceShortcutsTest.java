package com.pelsatra.ruicher.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.ShortcutActivity;
import com.pelsatra.ruicher.activity.SplashActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailSwitch;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetting;
import com.pelsatra.ruicher.widget.WidgetControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.Http;

/** The launcher shortcut and the home-screen widget that a device's settings page makes. */
public class DeviceShortcutsTest extends AccountTestBase {
	/**
	 * Used both to register the device and to build the shortcut extra expected from it.
	 */
	static final String MAC = "A1B2C3D4E5F60708";
	final Http http = new Http();

	@Before
	public void startHttp() throws Exception {
		http.start(0);
		// An empty list with code 0 answers this path.
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		RuicherConfig.zrHost = http.url("");
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	/** The settings page pins a shortcut; opening it brings the running app to that device's page. */
	@Test
	@SuppressWarnings("unchecked")
	public void shortcutOpensDevice() throws Exception {
		FragSetting set = settings();
		click(view(set, R.id.frag_set_setting_shortcut));
		click((View) get(ShadowDialog.getLatestDialog(), "confirmButton"));
		ShortcutManager sm = main.getSystemService(ShortcutManager.class);
		Intent shortcut = sm.getPinnedShortcuts().get(0).getIntent();
		// The extra joins the fixed prefix, the MAC and "_0".
		assertEquals("RC|SHORTCUT|001|" + MAC + "_0", shortcut.getStringExtra("fragShortCut"));
		// Two backs leave the settings and detail pages, so reaching the device page later is the
		// shortcut's doing.
		click(view(set, R.id.app_left));
		click(view(page(main), R.id.app_left));

		// ShortcutActivity finishes at once, and the splash screen it leads to finishes too.
		assertTrue(launch(ShortcutActivity.class, shortcut).isFinishing());
		assertTrue(next(SplashActivity.class, 5000).isFinishing());
		// Reads the base class's controllers by reflection and pauses and resumes only the main
		// activity, after which its device page is expected.
		for (ActivityController<?> c : (List<ActivityController<?>>) get(this, "controllers")) {
			if (c.get() == main) {
				c.pause().resume();
			}
		}
		idle(300);
		assertTrue(page(main) instanceof FragDetailSwitch);
	}

	/** Robolectric leaves out the update by provider that the widget's service uses: it goes to the provider's ids. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Turns the provider into its widget ids and uses the id-based update.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** The settings page makes the device the widget's; the placed widget shows it, a tap on its logo recolours it. */
	@Test
	@Config(shadows = ShadowWidgets.class)
	public void widget() throws Exception {
		click(view(settings(), R.id.frag_set_setting_desktop));
		ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// Places a widget, which shows the device made the widget's just before.
		int id = awm.createWidget(WidgetControl.class, R.layout.widget_control);
		TextView name = awm.getViewFor(id).findViewById(R.id.item_control_name);
		assertEquals("插座", name.getText().toString());
		awm.getViewFor(id).findViewById(R.id.item_logo_panel).performClick();
		idle(100);
		startServices();
		// The text colour of a closed device; the tap is expected to switch the name to it.
		int closed = main.getResources().getColor(R.color.bg_item_close_text);
		waitFor(() -> ((TextView) awm.getViewFor(id).findViewById(R.id.item_control_name)).getCurrentTextColor() == closed, 3000);
	}

	/** Logs in with a socket and opens its settings page from its tile. */
	FragSetting settings() throws Exception {
		// Registers the account and one device of type 11 named as the tile below.
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, MAC, 11, "插座");
		start();
		// Stored in the base class's main field, which the tests use afterwards.
		main = login(next(LoginActivity.class, 5000), PHONE, PASSWORD);
		// The tile appears only once the device list has reached the control tab.
		waitFor(() -> tile(main, "插座") != null, 5000);
		click(tile(main, "插座").findViewById(R.id.item_dsc_panel));
		waitFor(() -> shown(main) instanceof FragDetailSwitch, 5000);
		click(view(page(main), R.id.frag_detail_set_btn));
		waitFor(() -> shown(main) instanceof FragSetting, 5000);
		return (FragSetting) page(main);
	}
}
