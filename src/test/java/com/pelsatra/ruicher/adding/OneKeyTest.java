package com.pelsatra.ruicher.adding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.dialog.OneKeyConfigDialog;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.onekey.FragOneKey;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.device.OneKeyModule;

/** The Wi-Fi network goes to a waiting module by one-key configuration; its MAC comes back. */
public class OneKeyTest extends AddTestBase {

	@Test
	public void moduleTakesTheNetworkAndAnswersItsMac() throws Exception {
		OneKeyModule module = new OneKeyModule("A1B2C3D4E5F6");
		module.start();
		try {
			// the phone's Wi-Fi: loopback, so that its broadcast address reaches the module
			DhcpInfo dhcp = new DhcpInfo();
			// Little-endian bytes 7F 00 00 01 give 127.0.0.1.
			dhcp.ipAddress = 0x0100007F;
			// With an all-ones netmask, the broadcast address (ip | ~mask) equals the address
			// itself.
			dhcp.netmask = 0xFFFFFFFF;
			WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			shadowOf(wm).setDhcpInfo(dhcp);
			account();
			login();
			plus(R.id.popu_custom_key_add_layout);
			click(view(waitPage(FragAddDevice.class), R.id.frag_add_device_one_key_config));
			FragOneKey p = waitPage(FragOneKey.class);
			// A single space counts as no Wi-Fi name and is refused with a toast.
			type((TextView) get(p, "ssidEdit"), " ");
			click((TextView) get(p, "startBtn"));
			waitToast("请输入WiFi名称");
			type((TextView) get(p, "ssidEdit"), "家里WiFi");
			type((TextView) get(p, "pwdEdit"), "pass1234");
			click((TextView) get(p, "startBtn"));
			OneKeyConfigDialog d = (OneKeyConfigDialog) get(p, "dialog");
			ViewFlipper f = (ViewFlipper) get(d, "layoutFlipper");
			// The dialog's flipper switches to its OK child once the module has answered.
			waitFor(() -> f.getDisplayedChild() == OneKeyConfigDialog.OK, 5000);
			assertEquals("A1B2C3D4E5F6", ((TextView) get(d, "macText")).getText().toString());
			assertEquals("家里WiFi", module.ssid);
			assertEquals("pass1234", module.password);
			d.findViewById(R.id.dialog_one_key_config_ok_confirm).performClick();
			// Confirming closes the dialog and returns to the add page.
			waitPage(FragAddDevice.class);
		} finally {
			module.stop();
		}
	}
}
