package com.pelsatra.ruicher.devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.device.Lan;
import standin.server.Http;

/** The control tab after login, with the server, its admission list (zrHost: no channel needs a quiz) and the LAN. */
public abstract class DeviceTestBase extends AppTestBase {
	final Http http = new Http();
	final Lan lan = new Lan();

	@Before
	public void startStandIns() throws Exception {
		http.start(0);
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		RuicherConfig.zrHost = http.url("");
		lan.start();
	}

	@After
	public void stopStandIns() {
		http.stop();
		lan.stop();
	}

	/** A new account with the given devices (mac, class, channel names) in its first home. */
	void account(Object... devices) {
		server.addAccount("86", PHONE, PASSWORD);
		for (int i = 0; i < devices.length; i += 3) {
			server.addDevice(PHONE, (String) devices[i], (Integer) devices[i + 1], (String[]) devices[i + 2]);
		}
	}

	/** The phone is on Wi-Fi, so commands also go to LAN devices heard lately. */
	void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setBackgroundDataSetting(true);
	}

	static String[] names(String... n) {
		return n;
	}

	/** The names on the tiles, in grid order. */
	String tiles() throws Exception {
		GridView grid = view(page(main), R.id.frag_tab_control_gridview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.item_control_name);
			sb.append(sb.length() > 0 ? "," : "").append(t.getText());
		}
		return sb.toString();
	}

	/** A tile is drawn in its colour when on, in the "closed" colour when off. */
	boolean on(String name) {
		View t = tile(name);
		return t != null && ((ColorDrawable) t.getBackground()).getColor() != main.getResources().getColor(R.color.bg_item_close);
	}

	void waitTile(String name, boolean on) {
		waitFor(() -> tile(name) != null && on(name) == on, 5000);
	}

	/** Taps a tile's icon (the quick action). */
	void tap(String name) {
		waitFor(() -> tile(name) != null, 5000);
		click(tile(name).findViewById(R.id.item_logo_panel));
	}

}
