/*
 * Registers factory stock from the side menu's test rows, which appear only while the intranet
 * flag is off. Each test clears that flag, and an @After method sets it back. The ZigBee test
 * registers a device found through a LAN host and is refused for one already stocked under another
 * class. The BLE tests list only advertisers named HM-10, register one as class 202, and keep its
 * mark when another device is found later.
 */
package com.pelsatra.ruicher.adding;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.fragment.tabcontrol.storehardware.FragBluetoothStore;
import com.pelsatra.ruicher.fragment.tabcontrol.storehardware.FragZigBeeStore;

import org.junit.After;
import org.junit.Test;

import standin.device.PairingHost;

/** The factory's stock registration from the side menu's test rows (shown when not on the intranet). */
public class StockTest extends AddTestBase {

	@After
	public void intranet() {
		// The config flag is static, so it is restored here to keep the next test's menu as usual.
		RuicherConfig.isIntnet = true;
	}

	/**
	 * Opens the sliding menu, taps the row, waits, and returns the page that the row opened.
	 */
	BaseFragment menu(int row) {
		BaseFragment left = (BaseFragment) main.getSupportFragmentManager().findFragmentByTag("Left");
		main.showMenu();
		idle(100);
		left.getView().findViewById(row).performClick();
		idle(300);
		return page(main);
	}

	/** A ZigBee device found on the LAN is registered; one registered before as another class is refused. */
	@Test
	public void zigbeeDevicesRegisteredOrRefused() throws Exception {
		RuicherConfig.isIntnet = false;
		String valve = "A1B2C3D4E5F60161", socket = "A1B2C3D4E5F6000B";
		// The socket is stocked as class 22 while the host offers it as class 11, which is the
		// conflict this test expects.
		server.binds.store("mac=" + socket + "&clazz=22&password=111111");
		PairingHost host = lan.add(new PairingHost("0A0B0C0D0E0F", 0x1234));
		host.offer(161, valve, "222222");
		host.offer(11, socket, "111111");
		account();
		login();
		lan.heartbeat();
		waitFor(() -> ManagerFactory.getUdpDeviceManager().getListByParams(null).size() > 0, 5000);
		// The menu row with this id opens the ZigBee stock page, as the next line asserts.
		BaseFragment p = menu(R.id.ll_menu_slide_test_music);
		assertTrue(p instanceof FragZigBeeStore);
		waitFor(() -> addButton(p, valve) != null && addButton(p, socket) != null, 8000);
		click(addButton(p, socket));
		waitToast("该设备已作为其他类型入库");
		click(addButton(p, valve));
		waitToast("录入成功");
		assertEquals("已入库", addButton(p, valve).getText().toString());
		// A registered row changes its button text and disables the button.
		assertFalse(addButton(p, valve).isEnabled());
		assertEquals(161, server.binds.stockClass(valve));
		assertEquals(22, server.binds.stockClass(socket));
	}

	/** BLE devices named "HM" are registered as class 202; one registered before as another class is refused. */
	@Test
	public void bleDevicesRegisteredOrRefused() throws Exception {
		RuicherConfig.isIntnet = false;
		BleModule fresh = new BleModule("60:64:05:91:64:60", "HM-10");
		BleModule known = new BleModule("60:64:05:91:64:61", "HM-10");
		BleModule other = new BleModule("60:64:05:91:64:62", "RC-WIFI");
		server.binds.store("mac=60:64:05:91:64:61&clazz=22");
		account();
		login();
		BaseFragment p = menu(R.id.ll_menu_slide_test);
		assertTrue(p instanceof FragBluetoothStore);
		ViewGroup panel = view(p, R.id.frag_blue_tooth_panel);
		// Advertising is repeated on every poll because the scan may start later than the first
		// advertisement.
		waitFor(() -> {
			other.advertise();
			fresh.advertise();
			known.advertise();
			return panel.getChildCount() == 2;
		}, 8000);
		idle(100);
		// After a further idle there are still exactly two rows, so the RC-WIFI module is never
		// listed.
		assertEquals(2, panel.getChildCount());
		// Each row is named name-address.
		View row = row(panel, "HM-10-60:64:05:91:64:60");
		click(row);
		waitToast("录入成功");
		assertTrue(row.findViewById(R.id.frag_blue_tooth_item_icon).isShown());
		click(row(panel, "HM-10-60:64:05:91:64:61"));
		waitToast("该设备已作为其他类型入库");
		// Only the fresh module is checked; the known one keeps its earlier class.
		assertEquals(202, server.binds.stockClass("60:64:05:91:64:60"));
	}

	/** A device found after one was registered adds its row; the registered one keeps its mark. */
	@Test
	public void bleMarkStaysWhenAnotherDeviceIsFound() throws Exception {
		RuicherConfig.isIntnet = false;
		BleModule first = new BleModule("60:64:05:91:64:70", "HM-10");
		BleModule later = new BleModule("60:64:05:91:64:71", "HM-10");
		account();
		login();
		BaseFragment p = menu(R.id.ll_menu_slide_test);
		ViewGroup panel = view(p, R.id.frag_blue_tooth_panel);
		waitFor(() -> {
			first.advertise();
			return panel.getChildCount() == 1;
		}, 8000);
		View row = row(panel, "HM-10-60:64:05:91:64:70");
		click(row);
		waitToast("录入成功");
		waitFor(() -> {
			later.advertise();
			return panel.getChildCount() == 2;
		}, 8000);
		idle(100);
		assertTrue(row(panel, "HM-10-60:64:05:91:64:70").findViewById(R.id.frag_blue_tooth_item_icon).isShown());
		// The new row has no mark, and the earlier row keeps its mark after the list redraws.
		assertFalse(row(panel, "HM-10-60:64:05:91:64:71").findViewById(R.id.frag_blue_tooth_item_icon).isShown());
	}

	/**
	 * Returns the first row whose name view matches, or null when none does.
	 */
	View row(ViewGroup panel, String name) {
		for (int i = 0; i < panel.getChildCount(); i++) {
			TextView t = panel.getChildAt(i).findViewById(R.id.frag_blue_tooth_item_name);
			if (name.equals(t.getText().toString())) {
				return panel.getChildAt(i);
			}
		}
		return null;
	}
}
