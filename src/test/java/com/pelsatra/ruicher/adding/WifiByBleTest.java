/*
 * Two BLE modules advertise while the bluetooth page scans, and only the RC-WIFI one is listed.
 * Tapping it opens the control activity, which connects. The test then types a network and sends
 * it, and the module collects the JSON and answers "OK". The activity finishes with
 * RESULT_CONFIGURED, and the main screen, given that result, returns to the add page.
 */
package com.pelsatra.ruicher.adding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragBluetooth;
import com.pelsatra.ruicher.fragment.tabcontrol.bluetooth.DeviceControlActivity;
import com.pelsatra.ruicher.util.BleUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** A BLE module found by the bluetooth page gets the Wi-Fi network; its answer closes both pages. */
public class WifiByBleTest extends AddTestBase {

	@Test
	public void moduleGetsTheNetwork() throws Exception {
		BleModule module = new BleModule("60:64:05:91:64:50", "RC-WIFI");
		// An HM-10 module, which this page must leave out of its list.
		BleModule other = new BleModule("60:64:05:91:64:51", "HM-10");
		account();
		login();
		plus(R.id.popu_custom_key_add_layout);
		click(view(waitPage(FragAddDevice.class), R.id.frag_add_device_bluetooth));
		FragBluetooth p = waitPage(FragBluetooth.class);
		ViewGroup panel = view(p, R.id.frag_blue_tooth_panel);
		waitFor(() -> {
			other.advertise();
			module.advertise();
			return panel.getChildCount() > 0;
		}, 8000);
		idle(100);
		// After a further idle there is one row, so the HM-10 module was not listed.
		assertEquals(1, panel.getChildCount());
		click(panel.getChildAt(0));
		DeviceControlActivity a = next(DeviceControlActivity.class, 5000);
		// The form is filled only once the GATT link is up.
		waitFor(() -> BleUtil.isConnected, 5000);
		// The form's children are reached by position: the Wi-Fi name at index 2, the password at
		// 3 and the send button at 4.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(2)).setText("家里WiFi");
		((EditText) root.getChildAt(3)).setText("pass1234");
		click((Button) root.getChildAt(4));
		waitFor(a::isFinishing, 5000);
		// The module has gathered the text up to its closing brace, so the whole network JSON can
		// be parsed.
		JSONObject sent = new JSONObject(module.received.toString());
		assertEquals("家里WiFi", sent.getString("ssid"));
		assertEquals("pass1234", sent.getString("password"));
		// The module's "OK" answer is shown as a toast.
		waitToast("OK");
		assertEquals(DeviceControlActivity.RESULT_CONFIGURED, shadowOf(a).getResultCode());
		settle();
		ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		// The activity's result is handed to the main screen by hand, which makes it go back to
		// the add page.
		shadowOf(main).receiveResult(r.intent, DeviceControlActivity.RESULT_CONFIGURED, null);
		waitPage(FragAddDevice.class);
	}
}
