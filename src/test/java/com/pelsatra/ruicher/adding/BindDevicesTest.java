/*
 * Sets up stock entries and a LAN pairing host that offers devices, then logs in and sends a
 * heartbeat so the host is known. The test binds devices through the add page of the control tab's
 * "+" menu, then names them on the page that follows. It checks the tiles shown and the names the
 * server stored. If a device offers a password different from the one in stock, the bind is
 * refused.
 */
package com.pelsatra.ruicher.adding;

import static org.junit.Assert.*;

import android.widget.ViewFlipper;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;

import org.junit.Test;

import standin.device.PairingHost;

/** Devices behind the host are found, bound and named from the control tab's "+". */
public class BindDevicesTest extends AddTestBase {
	/**
	 * Class 22 is a single-channel lamp; class 141 has two channels and needs two names.
	 */
	static final String LAMP = "A1B2C3D4E5F60016", DOUBLE = "A1B2C3D4E5F60141";

	/**
	 * Waits until both offered rows are listed, which shows the host's offers were heard, then
	 * taps the chosen row. It returns the same page, which now shows the naming step.
	 */
	FragAddDevice bind(String mac) throws Exception {
		plus(R.id.popu_custom_key_add_layout);
		FragAddDevice p = waitPage(FragAddDevice.class);
		waitFor(() -> addButton(p, LAMP) != null && addButton(p, DOUBLE) != null, 8000);
		click(addButton(p, mac));
		waitToast("设备绑定成功");
		return p;
	}

	@Test
	public void hostOffersTwoSwitchesBindAndNameThem() throws Exception {
		server.binds.store("mac=" + LAMP + "&clazz=22&password=123456");
		server.binds.store("mac=" + DOUBLE + "&clazz=141&password=654321");
		PairingHost host = lan.add(new PairingHost("0A0B0C0D0E0F", 0x1234));
		host.offer(22, LAMP, "123456");
		host.offer(141, DOUBLE, "654321");
		account();
		login();
		// The heartbeat makes the host known; the UDP device table gets a row once its answer
		// arrives.
		lan.heartbeat();
		waitFor(() -> ManagerFactory.getUdpDeviceManager().getListByParams(null).size() > 0, 5000);

		FragAddDevice p = bind(LAMP);
		type(view(p, R.id.frag_add_device_2_edit_name), "客厅灯");
		// The single-channel form (flipper view 2) takes one name.
		click(view(p, R.id.frag_add_device_2_btn));
		waitPage(FragTabControl.class);
		waitFor(() -> tile("客厅灯") != null, 5000);

		p = bind(DOUBLE);
		type(view(p, R.id.frag_add_device_5_edit_temper), "门灯");
		click(view(p, R.id.frag_add_device_5_btn));
		// The two-channel form refuses to save until the second name is given.
		waitToast("请输入第二路开关名称");
		type(view(p, R.id.frag_add_device_5_edit_shidu), "廊灯");
		click(view(p, R.id.frag_add_device_5_btn));
		waitPage(FragTabControl.class);
		waitFor(() -> tile("门灯") != null && tile("廊灯") != null && tile("客厅灯") != null, 5000);
		// Device index 1 is the second one bound; its first channel keeps the first name typed.
		assertEquals("门灯", server.snapshot(PHONE).getDeviceList(1).getChannelList(0).getChannelNickName());
	}

	/** A device answering with another password than the one in stock is refused, and no naming page opens. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		server.binds.store("mac=" + LAMP + "&clazz=22&password=123456");
		PairingHost host = lan.add(new PairingHost("0A0B0C0D0E0F", 0x1234));
		// The stock holds 123456 for this lamp but the host offers 999999, so the bind must fail.
		host.offer(22, LAMP, "999999");
		host.offer(141, DOUBLE, "654321");
		account();
		login();
		lan.heartbeat();
		waitFor(() -> ManagerFactory.getUdpDeviceManager().getListByParams(null).size() > 0, 5000);
		plus(R.id.popu_custom_key_add_layout);
		FragAddDevice p = waitPage(FragAddDevice.class);
		waitFor(() -> addButton(p, LAMP) != null, 8000);
		click(addButton(p, LAMP));
		waitToast("设备不存在");
		// The flipper stays on child 0, the device list, so no naming form opens.
		assertEquals(0, ((ViewFlipper) view(p, R.id.frag_add_device_flipper)).getDisplayedChild());
		assertEquals(0, server.snapshot(PHONE).getDeviceListCount());
	}
}
