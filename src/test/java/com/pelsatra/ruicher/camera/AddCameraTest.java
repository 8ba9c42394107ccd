/*
 * Drives the app's add-camera flows end to end under Robolectric, starting from the control tab's
 * right-hand button and its popup. addPage is the shared entry both tests take after logging in
 * against the test server. The first test sets up a camera's Wi-Fi, finds it in the search list by
 * its UID, adds it, and checks both the server's stored device and the tile's online state. The
 * second test only checks which activities the v2 page launches.
 */
package com.pelsatra.ruicher.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hichip.control.CameraDevice;
import com.ixrelix.core.fragment.BaseFragment;
import com.ipcamera.demo.AddCameraActivity;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.VoiceActivity;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragChooseCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraList;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraWifiConfig;
import com.pelsatra.ruicher.fragment.tabcontrol.camera2.FragAddCamera2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Adding cameras from the control tab's "+". */
public class AddCameraTest extends CameraTestBase {

	/** "+" then "add": the add page. */
	FragAddDevice addPage() {
		// The current page of main is the control tab. After the right button is clicked, its
		// popuwindowCustomKey field is read reflectively so the add row inside the popup's content
		// view can be clicked.
		BaseFragment tab = page(main);
		click(view(tab, R.id.app_right));
		((PopupWindow) get(tab, "popuwindowCustomKey")).getContentView().findViewById(R.id.popu_custom_key_add_layout)
				.performClick();
		return waitPage(FragAddDevice.class);
	}

	/** Smart Wi-Fi puts a camera on the network, the LAN search finds it, it is added by its UID and comes online. */
	@Test
	public void smartWifiSearchAndAddByUid() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		login();
		click(view(addPage(), R.id.frag_add_device_camera));
		click(view(waitPage(FragChooseCamera.class), R.id.frag_choose_camera_v1));
		click(view(waitPage(FragCamera.class), R.id.frag_camera_config));

		FragCameraWifiConfig config = waitPage(FragCameraWifiConfig.class);
		// Counts the cameras already on the network so the one added by the Wi-Fi set-up sits at
		// index before. For example, 2 existing cameras give a size of 3 and the new one at
		// get(2).
		int before = CameraDevice.onNetwork().size();
		type(view(config, R.id.frag_camera_wifi_config_name), "home");
		type(view(config, R.id.frag_camera_wifi_config_pwd), "12345678");
		click(view(config, R.id.frag_camera_start_config));
		assertEquals(before + 1, CameraDevice.onNetwork().size());
		String uid = CameraDevice.onNetwork().get(before).uid;
		click(view(config, R.id.app_left));

		click(view(waitPage(FragCamera.class), R.id.frag_camera_search));
		FragCameraList list = waitPage(FragCameraList.class);
		ViewGroup rows = view(list, R.id.frag_camera_list_panel);
		// The search row appears asynchronously, so the test waits until a view showing the uid
		// exists in the panel and only then looks it up again.
		waitFor(() -> find(rows, uid) != null, 8000);
		android.view.View row = find(rows, uid);
		// The matched view is the text inside a row, so the loop climbs parent by parent to the
		// first ancestor with a click listener, which is the row the page reacts to. If no
		// ancestor had one, the cast would yield null and hasOnClickListeners would throw.
		while (!row.hasOnClickListeners()) {
			row = (android.view.View) row.getParent();
		}
		click(row);

		FragCamera add = waitPage(FragCamera.class);
		// Clicking the row opens a FragCamera add form with the found UID already filled in.
		assertEquals(uid, ((TextView) view(add, R.id.frag_camera_uid)).getText().toString());
		type(view(add, R.id.frag_camera_name), "门口");
		type(view(add, R.id.frag_camera_pwd), "admin");
		click(view(add, R.id.app_right));
		tapInDialog(main.getString(R.string.sure));
		waitToast(R.string.tianjiachenggong);
		// The server now stores the account's first device with class 122, the class this v1 path
		// adds.
		assertEquals(122, server.snapshot(PHONE).getDeviceList(0).getDeviceclas());

		// Two backs return through the add pages to the control tab, where the new tile must turn
		// online.
		back(main);
		back(main);
		waitPage(FragTabControl.class);
		waitFor(() -> online("门口"), 8000);
	}

	/** The v2 page opens the camera search and the sound-wave Wi-Fi set-up. */
	@Test
	public void addCameraV2OpensSearchAndSoundWave() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		login();
		click(view(addPage(), R.id.frag_add_device_bg_camera_layout2));
		FragAddCamera2 p = waitPage(FragAddCamera2.class);
		click(view(p, R.id.frag_add_camera2_search));
		// Robolectric records started activities instead of launching them, and
		// getNextStartedActivity takes the next recorded intent off the queue, so each click is
		// checked against its own intent.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddCameraActivity.class.getName(), i.getComponent().getClassName());
		click(view(p, R.id.frag_add_camera2_one_key_wifi));
		i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VoiceActivity.class.getName(), i.getComponent().getClassName());
	}
}
