package com.pelsatra.ruicher.devices;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.entitys.HomeManagerBean;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCurtains;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailInfrared;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailLeakWater;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailNightLight;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailSwitch;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetting;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.util.Utils;
import com.scanzbar.zbar.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import standin.device.Host;
import standin.device.Node;
import standin.device.TouchRelay;

/** The control tab's jobs, from the main screen after login, with the server and LAN stand-ins. */
public class DevicesTest extends DeviceTestBase {
	static final String SOCKET = "A1B2C3D4E5F60701", SWITCH3 = "A1B2C3D4E5F60702", HUB = "A1B2C3D4E5F60703",
			LIGHT = "A1B2C3D4E5F60704", LEAK = "A1B2C3D4E5F60705", CURTAIN = "A1B2C3D4E5F60706", RELAY = "A1B2C3D4E5F6";

	/** The grid shows the current home's devices; choosing the other home in the title shows its own. */
	@Test
	public void homesAndTheirDevices() throws Exception {
		account(SOCKET, 11, names("插座"), SWITCH3, 81, names("左", "中", "右"));
		long study = server.devices.addHome(PHONE, "书房");
		server.addDevice(PHONE, LIGHT, 41, "夜灯").setGroupId(study);
		login();
		waitFor(() -> tile("插座") != null && tile("左") != null && tile("中") != null && tile("右") != null, 5000);
		assertNull(tile("夜灯"));
		FragTabControl tab = (FragTabControl) page(main);
		TextView title = (TextView) get(tab, "titleText");
		click(title);
		PopupWindow popup = (PopupWindow) get(tab, "popuwindowHome");
		assertTrue(popup.isShowing());
		@SuppressWarnings("unchecked")
		List<HomeManagerBean> homes = (List<HomeManagerBean>) get(popup, "listItems");
		int i = 0;
		while (homes.get(i).getGroupId() != study) {
			i++;
		}
		((ListView) get(popup, "listView")).performItemClick(null, i, 0);
		waitFor(() -> tile("夜灯") != null && tile("插座") == null, 5000);
		assertEquals("书房", title.getText().toString());
	}

	/** A socket switched by hand (pushed by the server) and a touch switch pressed (heard from its relay) show on their tiles. */
	@Test
	public void tilesFollowPushesAndLan() throws Exception {
		account(SOCKET, 11, names("插座"));
		server.devices.addTouchSwitch(PHONE, RELAY, 0x1234, 1, "触摸");
		login();
		waitTile("插座", false);
		server.devices.state(SOCKET, 0, 1);
		waitTile("插座", true);
		waitTile("触摸", false);
		lan.add(new TouchRelay(RELAY)).press(0x1234, 1, 1);
		waitTile("触摸", true);
	}

	/** Pinning a device in its settings puts its tile first. */
	@Test
	public void pinToTop() throws Exception {
		account(SOCKET, 11, names("A灯"), LIGHT, 11, names("B灯"), LEAK, 11, names("C灯"));
		login();
		waitFor(() -> tile("C灯") != null, 5000);
		assertEquals("A灯,B灯,C灯", tiles());
		click(view(open("C灯", FragDetailSwitch.class), R.id.frag_detail_set_btn));
		FragSetting set = waitPage(FragSetting.class);
		((android.widget.CompoundButton) view(set, R.id.frag_set_setting_top_switch)).setChecked(true);
		main.onBackPressed();
		main.onBackPressed();
		waitPage(FragTabControl.class);
		waitFor(() -> {
			try {
				return tiles().equals("C灯,A灯,B灯");
			} catch (Exception e) {
				return false;
			}
		}, 5000);
	}

	/** "+", scan, and a QR code naming a device of the list opens that device. */
	@Test
	public void scanOpensDevice() throws Exception {
		account(SOCKET, 11, names("插座"));
		login();
		waitFor(() -> tile("插座") != null, 5000);
		FragTabControl tab = (FragTabControl) page(main);
		click(view(tab, R.id.app_right));
		PopupWindow popup = (PopupWindow) get(tab, "popuwindowCustomKey");
		popup.getContentView().findViewById(R.id.popu_custom_key_scan_layout).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		BitMatrix m = new QRCodeWriter().encode("RC|SWITCH|001|" + SOCKET, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("scan", ".png");
		ImageIO.write(img, "png", f);
		CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan).putExtra("image", f.getPath())).create().get();
		shadowOf(main).receiveResult(scan, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		FragDetailSwitch d = waitPage(FragDetailSwitch.class);
		assertEquals(SOCKET, d.getControlModel().getOnlyCode().replace("_0", ""));
		f.delete();
	}

	/** A socket's icon switches it through the server; a three-way switch heard on the LAN also gets the command by UDP. */
	@Test
	public void switchSocketAndThreeWay() throws Exception {
		wifi();
		account(SOCKET, 11, names("插座"), SWITCH3, 81, names("左", "中", "右"));
		login();
		waitTile("插座", false);
		tap("插座");
		waitTile("插座", true);
		assertEquals(1, server.devices.channel(SOCKET, 0).getChannelState());
		Node node = lan.add(new Host("0A0B0C0D0E0F", 0x1234)).node(0x51, SWITCH3, 3);
		lan.heartbeat();
		waitFor(() -> MainActivity.UdpMap.containsKey(SWITCH3), 5000);
		tap("中");
		waitTile("中", true);
		waitFor(() -> node.state(1) == 1, 5000);
		assertEquals(0, node.state(0));
		assertEquals(1, server.devices.channel(SWITCH3, 1).getChannelState());
	}

	/** A touch switch's icon switches it through the server and, the relay being on the LAN, by UDP. */
	@Test
	public void switchTouchSwitch() throws Exception {
		wifi();
		account();
		server.devices.addTouchSwitch(PHONE, RELAY, 0x1234, 1, "触摸");
		login();
		TouchRelay relay = lan.add(new TouchRelay(RELAY));
		lan.heartbeat();
		relay.press(0x1234, 1, 0);
		waitFor(() -> !RuicherConfig.touchSwitchMap.isEmpty(), 5000);
		waitTile("触摸", false);
		tap("触摸");
		waitTile("触摸", true);
		waitFor(() -> relay.state(0x1234, 1) == 1, 5000);
	}

	/** An IR hub's readings come to its tiles and its detail page. */
	@Test
	public void irHubReadings() throws Exception {
		account(HUB, 31, names("温度", "湿度", "光照"));
		login();
		server.devices.sensor(HUB, 0, 26);
		waitFor(() -> tile("温度") != null && "26".equals(((TextView) tile("温度").findViewById(R.id.item_control_value)).getText().toString()), 5000);
		FragDetailInfrared d = open("温度", FragDetailInfrared.class);
		server.devices.sensor(HUB, 0, 27);
		ImageView ones = (ImageView) get(d, "num1Image");
		waitFor(() -> shadowOf(ones.getDrawable()).getCreatedFromResId() == Utils.getNumIcon(7), 5000);
	}

	/** A night light's history lists the times someone passed. */
	@Test
	public void nightLightHistory() throws Exception {
		account(LIGHT, 41, names("夜灯"));
		login();
		server.devices.report(LIGHT, 0, 0x19);
		FragDetailNightLight d = open("夜灯", FragDetailNightLight.class);
		TextView log = view(d, R.id.frag_detail_nightlight_log_text);
		waitFor(() -> log.getText().toString().contains("检测到有人经过"), 5000);
	}

	/** A leak alarm marks its tile; its page shows the history and clears the alarm flag. */
	@Test
	public void alarmShownAndCleared() throws Exception {
		account(LEAK, 61, names("漏水"));
		login();
		server.devices.report(LEAK, 0, 0x19);
		waitFor(() -> tile("漏水") != null && tile("漏水").findViewById(R.id.item_icon_waring).getVisibility() == View.VISIBLE, 5000);
		FragDetailLeakWater d = open("漏水", FragDetailLeakWater.class);
		TextView log = view(d, R.id.frag_detail_nightlight_log_text);
		waitFor(() -> log.getText().toString().contains("报警触发"), 5000);
		waitFor(() -> server.devices.channel(LEAK, 0).getManualAlarm() == 0, 5000);
		main.onBackPressed();
		waitPage(FragTabControl.class);
		waitFor(() -> tile("漏水").findViewById(R.id.item_icon_waring).getVisibility() != View.VISIBLE, 5000);
	}

	/** A curtain set to 40% on its page moves there on the server and the app; "open" opens it fully. */
	@Test
	public void curtainPosition() throws Exception {
		account(CURTAIN, 181, names("窗帘"));
		login();
		FragDetailCurtains d = open("窗帘", FragDetailCurtains.class);
		SeekBar bar = view(d, R.id.frag_detail_curtains_seekBar);
		bar.setProgress(40);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> server.devices.channel(CURTAIN, 0).getCurtainsPos() == 40, 5000);
		waitFor(() -> ManagerFactory.getChannelManager().getChannelBeanByMacNum(CURTAIN, 0).getCurtainsPos() == 40, 5000);
		idle(200);
		click(view(d, R.id.frag_detail_curtains_open_btn));
		waitFor(() -> bar.getProgress() == 100, 5000);
		assertEquals(100, server.devices.channel(CURTAIN, 0).getCurtainsPos());
	}
}
