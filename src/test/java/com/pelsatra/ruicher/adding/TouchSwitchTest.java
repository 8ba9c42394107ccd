/*
 * Adds touch switches that a LAN relay reports on the touch-switch add page. The account already
 * holds one switch before login. The relay then reports that switch and a new one, the new one is
 * added, and after going back the control tab shows a tile for each.
 */
package com.pelsatra.ruicher.adding;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.fragment.tabcontrol.touchswitch.FragAddTouchSwitch;

import org.junit.Test;

import standin.device.TouchRelay;

/** Touch switches heard through a relay on the LAN are listed, the new one added, the known one shown as added. */
public class TouchSwitchTest extends AddTestBase {

	/** The row of the switch at this address and channel, or null. */
	View row(FragAddTouchSwitch p, int address, int channel) {
		// Rows are matched on both the address and the channel text, since one address can have
		// several channels.
		ViewGroup list = view(p, R.id.frag_add_device_touch_switch_list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			TextView a = r.findViewById(R.id.item_add_touch_switch_address);
			TextView c = r.findViewById(R.id.item_add_touch_switch_channel);
			if (a != null && a.getText().toString().equals("地址：" + address)
					&& c.getText().toString().equals("通道：" + channel)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void addTheNewSwitchHeardOnTheLan() throws Exception {
		account();
		// This switch (address 0x5678, channel 0) is already on the account before login.
		server.devices.addTouchSwitch(PHONE, "", 0x5678, 0, "门口开关");
		login();
		plus(R.id.popu_custom_key_add_layout);
		click(view(waitPage(FragAddDevice.class), R.id.frag_add_device_touch_switch));
		FragAddTouchSwitch p = waitPage(FragAddTouchSwitch.class);
		TouchRelay relay = lan.add(new TouchRelay("0A0B0C0D0E10"));
		relay.press(0x1234, 1, 1);
		relay.press(0x5678, 0, 1);
		waitFor(() -> row(p, 0x1234, 1) != null && row(p, 0x5678, 0) != null, 8000);
		// The already-added switch shows its marker without being tapped.
		assertTrue(row(p, 0x5678, 0).findViewById(R.id.item_add_touch_switch_btn_has).isShown());
		click(row(p, 0x1234, 1).findViewById(R.id.item_add_touch_switch_btn_add));
		waitFor(() -> row(p, 0x1234, 1).findViewById(R.id.item_add_touch_switch_btn_has).isShown(), 5000);
		back(main);
		back(main);
		waitPage(FragTabControl.class);
		// The new tile's default name is the address in decimal and the channel plus one: 0x1234
		// is 4660 and channel 1 gives "-2".
		waitFor(() -> tile("触摸开关4660-2") != null && tile("门口开关") != null, 5000);
	}
}
