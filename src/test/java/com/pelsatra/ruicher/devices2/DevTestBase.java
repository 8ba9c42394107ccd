package com.pelsatra.ruicher.devices2;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;

import org.junit.After;
import org.junit.Before;

import Common.PBMessage;
import standin.server.Http;

/** Logs in with devices on the server and opens their detail pages through the control tab's tiles. */
public abstract class DevTestBase extends AppTestBase {
	MainActivity main;
	Http http = new Http();

	/** The tiles ask zrHost which channels need the paper page first: none here. */
	@Before
	public void startHttp() throws Exception {
		http.start(0);
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		RuicherConfig.zrHost = http.url("");
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	void account() {
		server.addAccount("86", PHONE, PASSWORD);
	}

	/** A one-channel device of the account, named as its tile. */
	PBMessage.Channel.Builder device(String mac, int clas, String name) {
		return server.addDevice(PHONE, mac, clas, name).getChannelListBuilder(0);
	}

	MainActivity login() throws Exception {
		start();
		main = login(next(LoginActivity.class, 5000), PHONE, PASSWORD);
		return main;
	}

	View tile(String name) {
		try {
			GridView grid = view(page(main), R.id.frag_tab_control_gridview);
			for (int i = 0; i < grid.getChildCount(); i++) {
				TextView t = grid.getChildAt(i).findViewById(R.id.item_control_name);
				if (t != null && name.equals(t.getText().toString())) {
					return grid.getChildAt(i);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** Taps a tile's text and waits for the detail page of that class. */
	<T extends BaseFragment> T open(String name, Class<T> detail) throws Exception {
		waitFor(() -> tile(name) != null, 5000);
		click(tile(name).findViewById(R.id.item_dsc_panel));
		return waitPage(detail);
	}

	@SuppressWarnings("unchecked")
	<T extends BaseFragment> T waitPage(Class<T> cls) throws Exception {
		waitFor(() -> {
			try {
				return cls.isInstance(page(main));
			} catch (Exception e) {
				return false;
			}
		}, 5000);
		return (T) page(main);
	}

	String text(Object page, String field) throws Exception {
		return ((TextView) get(page, field)).getText().toString();
	}
}
