/*
 * Checks the refusals and guards of the camera pages: a camera left with a wrong password, invalid
 * password-change inputs, an add-by-UID form with empty fields or a UID owned by another account,
 * and a v2 camera that keeps rejecting its password. Each test seeds the test server with accounts
 * and devices, logs in and drives the pages. It then asserts toasts, the page on top, started
 * activities or the server's stored record.
 */
package com.pelsatra.ruicher.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragChooseCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraChangePwd;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraImage;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraInfo;
import com.pelsatra.ruicher.fragment.tabcontrol.camera2.FragDetailCamera2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the camera pages rest on: offline cameras, refused inputs, cameras bound elsewhere, wrong passwords. */
public class CameraRulesTest extends CameraTestBase {

	/** A camera whose password is wrong stays offline: no live view or settings, only a reconnect; files still open. */
	@Test
	public void offlineCameraOnlyReconnects() throws Exception {
		String uid = newCamera();
		// Binds the fresh uid to the account as class 122 named 门口, with the password nope rather
		// than the camera's admin.
		account(uid, 122, "门口", "nope");
		login();
		// The status map is polled until it holds 3 for this uid, and only then is the tile
		// checked as not online; before that the camera could still be connecting.
		waitFor(() -> Integer.valueOf(3).equals(MainActivity.cameraStatus.get(uid)), 8000);
		assertFalse(online("门口"));
		// Tapping the tile with false must only toast the reconnect message and start no activity,
		// while tapping with true opens the v1 menu page.
		tapTile("门口", false);
		assertTrue(ShadowToast.showedToast("摄像头已离线，正在尝试重新连接……"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tapTile("门口", true);
		FragDetailCamera menu = waitPage(FragDetailCamera.class);
		// Each of these five menu buttons must only toast the offline message and leave the same
		// menu page on top. The toast is reset first so a toast left by the previous button can't
		// satisfy the check.
		for (int b : new int[] { R.id.frag_camera_btn_setting, R.id.frag_camera_btn_video, R.id.frag_camera_btn_info,
				R.id.frag_camera_btn_waing, R.id.frag_camera_btn_wifi }) {
			ShadowToast.reset();
			click(view(menu, b));
			assertEquals(main.getString(R.string.shexiangtouyilixianzhengzaichongxinlianjie), ShadowToast.getTextOfLatestToast());
			assertSame(menu, page(main));
		}
		// The image page is the menu entry that still opens while offline, since it lists files
		// kept on the device.
		click(view(menu, R.id.frag_camera_btn_image));
		waitPage(FragCameraImage.class);
	}

	/** A new password is refused for a wrong old one, a mismatched repeat or a forbidden character; nothing is sent. */
	@Test
	public void passwordChangeRefusals() throws Exception {
		String uid = newCamera();
		account(uid, 122, "门口", "admin");
		login();
		waitFor(() -> online("门口"), 8000);
		tapTile("门口", true);
		click(view(waitPage(FragDetailCamera.class), R.id.frag_camera_btn_info));
		click(view(waitPage(FragCameraInfo.class), R.id.frag_detail_camera_info_changepwd));
		FragCameraChangePwd p = waitPage(FragCameraChangePwd.class);
		// Each row holds the old password, the new one and its repeat, and pairs with the toast at
		// the same index: a wrong old password, two different new ones, and a new one containing a
		// space.
		String[][] cases = { { "wrong", "door1", "door1" }, { "admin", "door1", "door2" }, { "admin", "do or", "do or" } };
		int[] toasts = { R.string.tips_old_password_is_wrong, R.string.tips_new_passwords_do_not_match,
				R.string.tips_password_wrong_contains };
		for (int i = 0; i < cases.length; i++) {
			type(view(p, R.id.frag_detail_camera_changepwd_oldpwd), cases[i][0]);
			type(view(p, R.id.frag_detail_camera_changepwd_newpwd), cases[i][1]);
			type(view(p, R.id.frag_detail_camera_changepwd_new2pwd), cases[i][2]);
			click(view(p, R.id.app_right));
			assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// A short idle gives any request time to reach the server before checking that no
		// ModifyCameraPwd request arrived.
		idle(300);
		assertFalse(server.received.contains("Common.ModifyCameraPwdRequestCS"));
		// The camera still answers with the old password admin, so none of the three attempts
		// changed it.
		assertNotNull(ask(uid, "admin", 16656, null));
	}

	/** Adding by UID asks for the UID, name and password in turn, and a camera bound by another account is refused. */
	@Test
	public void addByUidRefusals() throws Exception {
		String uid = newCamera();
		// Another account already owns the uid, so the server must refuse adding it to PHONE's
		// account.
		server.addAccount("86", "13900000000", PASSWORD);
		server.addDevice("13900000000", uid, 122, "别人的");
		server.addAccount("86", PHONE, PASSWORD);
		login();
		// Takes the same route as AddCameraTest.addPage, written out here because this class
		// doesn't have that helper.
		BaseFragment tab = page(main);
		click(view(tab, R.id.app_right));
		((PopupWindow) get(tab, "popuwindowCustomKey")).getContentView().findViewById(R.id.popu_custom_key_add_layout)
				.performClick();
		click(view(waitPage(FragAddDevice.class), R.id.frag_add_device_camera));
		click(view(waitPage(FragChooseCamera.class), R.id.frag_choose_camera_v1));
		FragCamera add = waitPage(FragCamera.class);
		int[] fields = { R.id.frag_camera_uid, R.id.frag_camera_name, R.id.frag_camera_pwd };
		String[] values = { uid, "门口", "secret1" };
		int[] toasts = { R.string.uidbunengweikong, R.string.mingchengbunengweikong, R.string.mimabunengweikong };
		// Each pass presses save while the next field is still empty, expects that field's toast,
		// then fills it: first the uid, then the name, then the password.
		for (int i = 0; i < 3; i++) {
			click(view(add, R.id.app_right));
			assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			type(view(add, fields[i]), values[i]);
		}
		click(view(add, R.id.app_right));
		// With all three fields filled, the request reaches the server, which refuses the bound
		// uid. The toast carries code 3 and the form stays on top.
		waitFor(() -> "操作失败(3)".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertSame(add, page(main));
		// PHONE's account still holds no device after the refusal.
		assertEquals(0, server.snapshot(PHONE).getDeviceListCount());
	}

	/** A v2 camera with a wrong password is tried three more times, then shown as a password error; nothing opens. */
	@Test
	public void v2WrongPasswordGivesUp() throws Exception {
		String uid = newCamera();
		// Class 123 makes the tile open the v2 detail page instead of the v1 menu.
		account(uid, 123, "客厅", "nope");
		login();
		tapTile("客厅", false);
		FragDetailCamera2 p = waitPage(FragDetailCamera2.class);
		String error = main.getString(R.string.pppp_status_pwd_error);
		waitFor(() -> error.equals(((TextView) view(p, R.id.login_textView1)).getText().toString()), 8000);
		// The page has counted three password errors by the time it shows the error status and
		// stops retrying.
		assertEquals(3, get(p, "passwordErrorCount"));
		click(view(p, R.id.play));
		// Neither play nor settings opens an activity while the camera is not online; each only
		// toasts.
		assertEquals("摄像头未在线，暂时无法查看画面", ShadowToast.getTextOfLatestToast());
		click(view(p, R.id.setting));
		assertEquals(main.getString(R.string.main_setting_prompt), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
