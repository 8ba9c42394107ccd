package com.pelsatra.ruicher.adding;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDeviceBle;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;

import org.junit.Test;

/** A BLE smoke alarm's QR code, scanned from the control tab, adds it once it is in stock. */
public class BleByQrTest extends AddTestBase {
	static final String SMOKE = "A1B2C3D4E5F60261";

	@Test
	public void scanAddsTheDeviceOnceInStock() throws Exception {
		account();
		login();
		plus(R.id.popu_custom_key_scan_layout);
		scanned("other", "RC|SMOKE|001|" + SMOKE);
		FragAddDeviceBle p = waitPage(FragAddDeviceBle.class);
		waitToast("设备不存在");
		server.binds.store("mac=" + SMOKE + "&clazz=261");
		click(view(p, R.id.frag_add_device_2_btn));
		waitToast("设备绑定成功");
		waitPage(FragTabControl.class);
		waitFor(() -> tile("0261") != null, 5000);
	}
}
