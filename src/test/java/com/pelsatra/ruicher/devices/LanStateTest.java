package com.pelsatra.ruicher.devices;

import com.pelsatra.ruicher.activity.MainActivity;

import org.junit.Test;

import standin.device.Host;
import standin.device.Node;

/** A state heard on the LAN redraws its tile. */
public class LanStateTest extends DeviceTestBase {

	/** A three-way switch switched by hand reports its states on the LAN; the tab redraws the channel's tile. */
	@Test
	public void lanStateRedrawsTile() throws Exception {
		wifi();
		account(DevicesTest.SWITCH3, 81, names("左", "中", "右"));
		login();
		Node node = lan.add(new Host("0A0B0C0D0E0F", 0x1234)).node(0x51, DevicesTest.SWITCH3, 3);
		lan.heartbeat();
		waitFor(() -> MainActivity.UdpMap.containsKey(DevicesTest.SWITCH3), 5000);
		waitTile("中", false);
		node.set(1, 1);
		waitTile("中", true);
	}
}
