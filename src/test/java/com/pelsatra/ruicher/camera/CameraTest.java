/*
 * Runs a logged-in account's camera through its pages against the simulated camera and the test
 * server. The tests cover local snapshot and recording lists, password change and SD format, alarm
 * switches, moving the camera to another Wi-Fi, the v2 connect page, and a fresh login replacing
 * the old camera session. Most tests start from v1Online and open pages through the detail menu.
 * They then read the camera's stored settings back with ask to confirm that a change arrived,
 * rather than relying on the page's toast alone. The scan helper builds Wi-Fi scan results for the
 * shadow WifiManager.
 */
package com.pelsatra.ruicher.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.hichip.content.HiChipDefines;
import com.hichip.tools.Packet;
import com.ipcamera.demo.PlayActivity;
import com.ipcamera.demo.SettingActivity;
import com.pelsatra.ruicher.R;
import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.SplashActivity;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.net.InitServer;
import com.pelsatra.ruicher.fragment.slidemenu.FragUserInfo;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCamera;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraChangePwd;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraImage;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraInfo;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraSdkSet;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraSetting;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraVideo;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraWarning;
import com.pelsatra.ruicher.fragment.tabcontrol.camera.FragCameraWifi;
import com.pelsatra.ruicher.fragment.tabcontrol.camera2.FragDetailCamera2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** A camera of the account on the control tab, its pages and settings, as the camera answers them. */
public class CameraTest extends CameraTestBase {
	/** Snapshots and recordings kept for the camera, its settings rows. */
	@Test
	public void v1MenuShowsFilesAndSettings() throws Exception {
		v1Online();
		// One file goes into each of the per-uid photo and video folders the pages read, so each
		// list should show exactly one entry.
		File photo = new File(RuicherConfig.FILE_CAMERA_PHOTO + "/" + uid + "/1.jpg");
		File video = new File(RuicherConfig.FILE_CAMERA_VIDEO + "/" + uid + "/1.mp4");
		photo.getParentFile().mkdirs();
		video.getParentFile().mkdirs();
		// A single byte is enough for each file to exist and be counted.
		Files.write(photo.toPath(), new byte[] { 1 });
		Files.write(video.toPath(), new byte[] { 1 });

		menu(R.id.frag_camera_btn_image);
		GridView photos = view(waitPage(FragCameraImage.class), R.id.frag_camera_image_gridview);
		assertEquals(1, photos.getAdapter().getCount());
		back(main);
		click(view(waitPage(FragDetailCamera.class), R.id.frag_camera_btn_file));
		ListView videos = view(waitPage(FragCameraVideo.class), R.id.frag_camera_video_list);
		// A short idle lets the ListView lay out its rows before find and getChildAt look them up.
		idle(100);
		assertEquals("1.mp4", ((TextView) find(videos, "1.mp4")).getText().toString());
		click(videos.getChildAt(0).findViewById(R.id.frag_camera_video_item_panel));
		// Tapping the recording hands it on through an ACTION_VIEW intent rather than opening a
		// page of the app.
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		back(main);

		click(view(waitPage(FragDetailCamera.class), R.id.frag_camera_btn_setting));
		FragCameraSetting settings = waitPage(FragCameraSetting.class);
		// The settings rows are matched by their text, here the mimaxiugai string, to reach the
		// password page.
		click(find(settings.getView(), main.getString(R.string.mimaxiugai)));
		waitPage(FragCameraChangePwd.class);
	}

	/** The password changes on the camera and the server, and the camera comes online again with it; SD card formatted. */
	@Test
	public void v1ChangePasswordAndFormatSd() throws Exception {
		v1Online();
		menu(R.id.frag_camera_btn_info);
		click(view(waitPage(FragCameraInfo.class), R.id.frag_detail_camera_info_changepwd));
		FragCameraChangePwd p = waitPage(FragCameraChangePwd.class);
		type(view(p, R.id.frag_detail_camera_changepwd_oldpwd), "admin");
		type(view(p, R.id.frag_detail_camera_changepwd_newpwd), "door2024");
		type(view(p, R.id.frag_detail_camera_changepwd_new2pwd), "door2024");
		click(view(p, R.id.app_right));
		waitToast(R.string.tips_modify_security_code_ok);
		// The camera now accepts door2024, so a request made with the new password gets an answer.
		assertNotNull(ask(uid, "door2024", 16656, null));
		// The server's copy of the channel password is updated separately, so the test waits for
		// it too.
		waitFor(() -> "door2024".equals(server.snapshot(PHONE).getDeviceList(0).getChannelList(0).getPassword()), 5000);
		// The session reconnects after the change, so the idle and the wait cover that gap before
		// the password page is left.
		idle(1200);
		waitFor(() -> MainActivity.cameraMap.get(uid).mIsConnect, 5000);

		click(view(waitPage(FragCameraInfo.class), R.id.frag_detail_camera_info_sdkset));
		FragCameraSdkSet sd = waitPage(FragCameraSdkSet.class);
		// The SD page shows 0 MB until the camera's card information arrives, so formatting is
		// only tried after that.
		waitFor(() -> !"0 MB".equals(((TextView) view(sd, R.id.frag_detail_camera_sdk_has_size)).getText().toString()), 5000);
		click(view(sd, R.id.frag_detail_camera_sdk_btn));
		tapInDialog(main.getString(R.string.sure));
		waitToast(R.string.tips_format_sd_card_success);
	}

	/** Motion alarm, SD recording and alarm e-mail turned on reach the camera. */
	@Test
	public void v1MotionAlarmAndRecordingOn() throws Exception {
		v1Online();
		menu(R.id.frag_camera_btn_waing);
		FragCameraWarning w = waitPage(FragCameraWarning.class);
		// Both parameter sets reach the page asynchronously, and the switches are pressed only
		// once the page holds them.
		waitFor(() -> get(w, "md_param") != null && get(w, "param") != null, 5000);
		click(view(w, R.id.frag_camera_warning_move_btn));
		waitToast(R.string.tips_alarm_setting_success);
		// Reading back motion settings needs an area in the request, here area 1 with everything
		// else zero; the reply must show that area enabled.
		byte[] area1 = new HiChipDefines.HI_P2P_S_MD_PARAM(0, new HiChipDefines.HI_P2P_S_MD_AREA(1, 0, 0, 0, 0, 0, 0)).parseContent();
		assertEquals(1, new HiChipDefines.HI_P2P_S_MD_PARAM(ask(uid, "admin", 20737, area1)).struArea.u32Enable);
		click(view(w, R.id.frag_camera_warning_record_btn));
		// No toast is awaited for the recording switch, so the camera's alarm parameters are
		// polled instead, and a read that throws counts as not yet changed.
		waitFor(() -> {
			try {
				return new HiChipDefines.HI_P2P_S_ALARM_PARAM(ask(uid, "admin", 20743, null)).u32SDRec == 1;
			} catch (Exception e) {
				return false;
			}
		}, 5000);
		click(view(w, R.id.frag_camera_warning_email_btn));
		((SweetAlertEditDialog) ShadowDialog.getLatestDialog()).setContentText("cam@example.com");
		tapInDialog(main.getString(R.string.sure));
		waitToast(R.string.mailbox_setting_save_success);
		// strTo[0] is the first recipient address as the camera stores it.
		assertEquals("cam@example.com", Packet.getString(new HiChipDefines.HI_P2P_S_EMAIL_PARAM(ask(uid, "admin", 28931, null)).strTo[0]));
	}

	/** No password before a network is picked; the camera's Wi-Fi list shows the signal and encryption of the networks it sees; it is moved to another one. */
	@Test
	public void v1MovesToAnotherWifi() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Scan results are set before login: home at -45 dBm with WPA2, and office at -70 dBm with
		// WPA. These are the two networks the list is expected to show.
		shadowOf(wm).setScanResults(Arrays.asList(scan("home", "[WPA2-PSK-CCMP]", -45), scan("office", "[WPA-PSK-TKIP]", -70)));
		v1Online();
		menu(R.id.frag_camera_btn_wifi);
		FragCameraWifi w = waitPage(FragCameraWifi.class);
		// The connect button stays hidden until a network is picked from the list.
		assertFalse(view(w, R.id.wifi_setting_connect_wifi).isShown());
		waitFor(() -> "home".equals(((TextView) view(w, R.id.wifi_setting_wifi_name)).getText().toString()), 5000);
		click(view(w, R.id.manager_wifi_btn));
		ListView list = view(w, R.id.wifi_setting_wifi_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000);
		idle(100);
		// Picks the second row, office. The row view must already exist, hence the idle above.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(view(w, R.id.wifi_setting_connect_wifi).isShown());
		// The office entry's -70 dBm is shown as 60%, and its capability string [WPA-PSK-TKIP] is
		// shown as WPA-PSK TKIP.
		assertEquals("60%", ((TextView) view(w, R.id.wifi_setting_signal_intensity)).getText().toString());
		assertEquals("WPA-PSK TKIP", ((TextView) view(w, R.id.wifi_setting_safety)).getText().toString());
		type(view(w, R.id.wifi_setting_password_et), "office123");
		click(view(w, R.id.wifi_setting_connect_wifi));
		waitToast(R.string.tips_wifi_setting);
		// After the move, the app starts MainActivity again.
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		// The camera's stored Wi-Fi parameters now name office with the key just typed.
		HiChipDefines.HI_P2P_S_WIFI_PARAM now = new HiChipDefines.HI_P2P_S_WIFI_PARAM(ask(uid, "admin", 16643, null));
		assertEquals("office", Packet.getString(now.strSSID));
		assertEquals("office123", Packet.getString(now.strKey));
	}

	/**
	 * Builds a scan result with only the fields the Wi-Fi page is given here: the network name,
	 * the capability string and the level in dBm.
	 */
	static ScanResult scan(String ssid, String caps, int dBm) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = caps;
		r.level = dBm;
		return r;
	}

	/** A v2 camera of the owner connects on its page, which then opens its picture and settings. */
	@Test
	public void v2ConnectsAndOpensViewAndSettings() throws Exception {
		// Sets the shared uid field itself instead of calling v1Online, and uses class 123 so the
		// tile opens the v2 page.
		uid = newCamera();
		account(uid, 123, "客厅", "admin");
		login();
		tapTile("客厅", false);
		FragDetailCamera2 p = waitPage(FragDetailCamera2.class);
		String online = main.getString(R.string.pppp_status_online);
		waitFor(() -> online.equals(((TextView) view(p, R.id.login_textView1)).getText().toString()), 8000);
		click(view(p, R.id.play));
		assertEquals(PlayActivity.class.getName(), started().getComponent().getClassName());
		click(view(p, R.id.setting));
		Intent s = started();
		assertEquals(SettingActivity.class.getName(), s.getComponent().getClassName());
		// The settings activity receives the camera through the cameraid extra, which must equal
		// this uid.
		assertEquals(uid, s.getStringExtra("cameraid"));
	}

	/** After the camera refused the password, its connect button tries again and brings it online once the camera takes it. */
	@Test
	public void v2ConnectsAgainFromItsButton() throws Exception {
		uid = newCamera();
		// The account holds door1 while the camera still uses admin, so the first connect ends in
		// a password error.
		account(uid, 123, "客厅", "door1");
		login();
		tapTile("客厅", false);
		FragDetailCamera2 p = waitPage(FragDetailCamera2.class);
		TextView status = view(p, R.id.login_textView1);
		String error = main.getString(R.string.pppp_status_pwd_error);
		waitFor(() -> error.equals(status.getText().toString()), 8000);
		// A set-auth request built from an entry with door1 and one with admin is sent while the
		// camera still uses admin, after which the camera should take the account's door1.
		assertNotNull(ask(uid, "admin", 28934, HiChipDefines.HI_P2P_SET_AUTH.parseContent(
				HiChipDefines.HI_P2P_S_AUTH.parseContent(0, "admin", "door1"), HiChipDefines.HI_P2P_S_AUTH.parseContent(0, "admin", "admin"))));
		// The done button retries the connection with the account's password, which the camera now
		// takes.
		click(view(p, R.id.done));
		String online = main.getString(R.string.pppp_status_online);
		waitFor(() -> online.equals(status.getText().toString()), 8000);
	}

	/** Logged out and in again, the new control tab's camera takes the place of the old one, whose session is closed. */
	@Test
	public void v1OldSessionClosedOnNewLogin() throws Exception {
		v1Online();
		// Keeps the first session object to compare with the one created after logging in again.
		MyCamera first = MainActivity.cameraMap.get(uid);
		// The slide menu fragment is found by its Left tag, and showMenu plus a short idle make
		// its first row clickable.
		BaseFragment left = (BaseFragment) main.getSupportFragmentManager().findFragmentByTag("Left");
		main.showMenu();
		idle(100);
		click(left.getView().findViewById(R.id.ll_menu_slide0));
		click(view(waitPage(FragUserInfo.class), R.id.frag_user_info_logout));
		// Logout passes through the splash screen to the login screen.
		next(SplashActivity.class, 5000);
		LoginActivity login = next(LoginActivity.class, 5000);
		// These static last-connect times outlive the logout, so they are set back to 0 before
		// waiting for the login server connection.
		MainActivity.lastConnectLoginServerTime = 0;
		MainActivity.lastConnectGetWayServerTime = 0;
		waitFor(() -> InitServer.getInitServer().isConnectLoginServer(), 5000);
		main = login(login, PHONE, PASSWORD);
		waitFor(() -> online("门口"), 10000);
		// The map now holds a new camera object for the same uid, and the old object's state field
		// reads 0.
		assertNotSame(first, MainActivity.cameraMap.get(uid));
		assertEquals(0, (int) get(first, "state"));
	}
}
