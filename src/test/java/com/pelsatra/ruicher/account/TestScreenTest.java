/*
 * Drives the test activity's config and stop buttons. It counts the cameras on the network to see
 * how many pairings happen and checks the Wi-Fi name each new camera receives.
 */
package com.pelsatra.ruicher.account;

import static org.junit.Assert.*;

import com.hichip.control.CameraDevice;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.TestActivity;

import org.junit.Test;

public class TestScreenTest extends AppTestBase {

	/** "config" hands the fixed Wi-Fi to a camera in pairing mode; after "stop" another config pairs a new camera. */
	@Test
	public void provisionCamera() throws Exception {
		TestActivity a = launch(TestActivity.class, null);
		// Counts are taken relative to the starting size, so cameras already on the list do not
		// affect the test.
		int before = CameraDevice.onNetwork().size();
		click(a.findViewById(R.id.button_config));
		assertEquals(before + 1, CameraDevice.onNetwork().size());
		CameraDevice cam = CameraDevice.onNetwork().get(before);
		assertEquals("example-ssid", get(cam, "ssid"));
		click(a.findViewById(R.id.button_config));
		// A second config while one is still running adds no camera.
		assertEquals(before + 1, CameraDevice.onNetwork().size());
		click(a.findViewById(R.id.button_stop));
		click(a.findViewById(R.id.button_config));
		// After stop, config pairs a new camera again.
		assertEquals(before + 2, CameraDevice.onNetwork().size());
	}
}
