package com.pelsatra.ruicher.adding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.util.BleUtil;
import com.scanzbar.zbar.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.device.Lan;
import standin.server.Http;

/**
 * The control tab after login, with the server, its HTTP side (admission list, stock) and the LAN. A tall
 * screen, so that the add page's list has room for its rows under the page's buttons.
 */
@Config(qualifiers = "h1200dp")
public abstract class AddTestBase extends AppTestBase {
	final Http http = new Http();
	final Lan lan = new Lan();

	@Before
	public void startStandIns() throws Exception {
		http.start(0);
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		http.api("/store/add", server.binds::store);
		RuicherConfig.zrHost = http.url("");
		RuicherConfig.hostStore = http.url("");
		lan.start();
		ShadowToast.reset();
		// a BLE link or scan left by an earlier test would stop this one's scan from starting
		set(BleUtil.class, "instance", null, "isConnected", false);
	}

	@After
	public void stopStandIns() throws Exception {
		http.stop();
		lan.stop();
		BleUtil.disWork();
	}

	void account() {
		server.addAccount("86", PHONE, PASSWORD);
	}

	/** Taps the control tab's "+" and a row of its popup. */
	void plus(int row) throws Exception {
		BaseFragment tab = page(main);
		click(view(tab, R.id.app_right));
		((PopupWindow) get(tab, "popuwindowCustomKey")).getContentView().findViewById(row).performClick();
		idle(100);
	}

	/** Answers the scanner the app started with the QR code's text, read in the scan mode of that type. */
	void scanned(String type, String text) {
		ShadowActivity sa = shadowOf(main);
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (r[0] = sa.getNextStartedActivityForResult()) != null
				&& r[0].intent.getComponent().getClassName().equals(CaptureActivity.class.getName()), 5000);
		sa.receiveResult(r[0].intent, Activity.RESULT_OK, new Intent().putExtra("type", type).putExtra("result", text));
		idle(50);
	}

	/** The add (register) button of the found device's row on the add-device page, or null. */
	TextView addButton(BaseFragment p, String mac) {
		ViewGroup list = view(p, R.id.frag_add_device_list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView num = list.getChildAt(i).findViewById(R.id.item_need_add_device_num);
			if (num != null && mac.equals(num.getText().toString())) {
				return list.getChildAt(i).findViewById(R.id.item_need_add_device_add_btn);
			}
		}
		return null;
	}

	void waitToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text), 5000);
	}
}
