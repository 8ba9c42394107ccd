package com.pelsatra.ruicher.devices2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailAurora;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailDoorLockHaoLiShiBLE;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailMagneticLock;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailPowerDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailPowerDeviceBLE;
import com.pelsatra.ruicher.home.Peer;
import com.pelsatra.ruicher.util.BleUtil;
import com.scanzbar.zbar.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

import Common.PBMessage;

/** BLE devices: the page scans the device's QR code, the server allows it, the phone links and commands it. */
public class BleTest extends DevTestBase {
	/** Electrical values: 220.00 V, 1.50 A, 330 W, 10 kWh (x3200), pf 0.95, 1 kg CO2, -, 50.00 Hz. */
	static final String VALUES = "55F00096014A00007D0003B6000003E800001388";

	/** BleUtil is a process-wide singleton: each test starts and ends without a link. */
	@Before
	@After
	public void dropLink() throws Exception {
		BleUtil.disWork();
		set(BleUtil.class, "instance", null, "isConnected", false);
	}

	/** Answers the scanner the page started with the QR code's text. */
	void scanned(String text) {
		ShadowActivity sa = shadowOf(main);
		ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
		sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("result", text).putExtra("type", "other"));
		idle(50);
	}

	/** Taps the title's "more" and the popup's scan row. */
	void popupScan(BaseFragment p) throws Exception {
		click(view(p, R.id.app_right));
		((PopupWindow) get(p, "popuwindowCustomKey")).getContentView().findViewById(R.id.popu_custom_key_scan_layout).performClick();
	}

	/** The BLE door lock opens next to the phone after the server allowed it. */
	@Test
	public void bleDoorLock() throws Exception {
		BleDevice.Lock lock = new BleDevice.Lock("60:64:05:91:64:3B", new byte[] { 2, 3, (byte) 0x80, (byte) 0x90, 0x36, 0x0D });
		account();
		device("A1B2C3D4E5F60236", 236, "蓝牙锁");
		login();
		FragDetailDoorLockHaoLiShiBLE p = open("蓝牙锁", FragDetailDoorLockHaoLiShiBLE.class);
		lock.advertise();
		popupScan(p);
		scanned("RC|LOCK|002|A1B2C3D4E5F60236|60640591643B");
		waitFor(() -> ShadowToast.showedToast("开锁成功！"), 8000);
		assertTrue(lock.open);
	}

	/** The BLE magnetic lock of the channel opens. */
	@Test
	public void bleMagneticLock() throws Exception {
		BleDevice.MagneticLock lock = new BleDevice.MagneticLock("60:64:05:91:64:3C", "A1B2C3D4E5F60241");
		account();
		device("A1B2C3D4E5F60241", 241, "磁力锁");
		login();
		FragDetailMagneticLock p = open("磁力锁", FragDetailMagneticLock.class);
		lock.advertise();
		popupScan(p);
		scanned("RC|CLS|001|A1B2C3D4E5F60241|60640591643C");
		waitFor(() -> ShadowToast.showedToast("开锁成功！"), 8000);
		assertTrue(lock.open);
	}

	/** Next to the shared power device the user takes it over and switches it on through the server. */
	@Test
	public void sharedPowerDevice() throws Exception {
		new BleDevice("60:64:05:91:64:3D");
		account();
		device("A1B2C3D4E5F60201", 201, "共享电源").setLastZigbeeInfo(VALUES);
		login();
		FragDetailPowerDevice p = open("共享电源", FragDetailPowerDevice.class);
		click(view(p, R.id.frag_detail_power_device_btn_scan));
		scanned("RC|DPM|001|A1B2C3D4E5F60201|60640591643D");
		View sw = view(p, R.id.frag_detail_power_device_btn_switch);
		waitFor(sw::isShown, 8000);
		click(sw);
		@SuppressWarnings("unchecked")
		List<TextView> values = (List<TextView>) get(p, "listValueText");
		waitFor(() -> DetailPagesTest.res(DetailPagesTest.get2(p, "imageViewSwitch")) == R.mipmap.icon_on, 5000);
		assertTrue(values.get(0).getText().toString().startsWith("220"));
	}

	/** The laser cutter is taken over the same way; its main switch and its left plug are switched. */
	@Test
	public void laserCutter() throws Exception {
		new BleDevice("60:64:05:91:64:3F");
		account();
		PBMessage.Device.Builder d = server.addDevice(PHONE, "A1B2C3D4E5F60251", 251, "激光切割", "左插座", "右插座");
		d.getChannelListBuilder(0).setLastZigbeeInfo(VALUES);
		login();
		FragDetailAurora p = open("激光切割", FragDetailAurora.class);
		click(view(p, R.id.frag_detail_power_device_btn_scan));
		scanned("RC|JGQGJ|001|A1B2C3D4E5F60251|60640591643F");
		View sw = view(p, R.id.frag_detail_power_device_btn_switch);
		waitFor(sw::isShown, 8000);
		click(sw);
		waitFor(() -> DetailPagesTest.res(DetailPagesTest.get2(p, "imageViewSwitch")) == R.mipmap.icon_on, 5000);
		click(view(p, R.id.frag_detail_power_device_btn_switch_left));
		waitFor(() -> d.getChannelList(1).getChannelState() == 1, 5000);
	}

	/**
	 * The BLE-only power device is switched on over BLE; its report reaches the page and the server, and
	 * a reservation's time left pushed by the server is handed on to the device.
	 */
	@Test
	public void blePowerDevice() throws Exception {
		BleDevice.PowerDevice dev = new BleDevice.PowerDevice("60:64:05:91:64:3E", VALUES);
		account();
		PBMessage.Channel.Builder ch = device("A1B2C3D4E5F60202", 202, "蓝牙电源");
		login();
		FragDetailPowerDeviceBLE p = open("蓝牙电源", FragDetailPowerDeviceBLE.class);
		click(view(p, R.id.frag_detail_power_device_btn_scan));
		scanned("RC|DPM|002|A1B2C3D4E5F60202|60640591643E");
		View sw = view(p, R.id.frag_detail_power_device_btn_switch);
		waitFor(sw::isShown, 8000);
		click(sw);
		click((View) get(ShadowDialog.getLatestDialog(), "cancelButton"));
		waitFor(() -> DetailPagesTest.res(DetailPagesTest.get2(p, "imageViewSwitch")) == R.mipmap.icon_on, 5000);
		assertEquals(1, dev.state);
		waitFor(() -> ch.getChannelState() == 1 && VALUES.equalsIgnoreCase(ch.getLastZigbeeInfo()), 5000);
		server.push(PHONE, PBMessage.RefreshReserveTimeS.newBuilder().setTimeLeft(1800).build());
		waitFor(() -> dev.secs == 1800, 8000);
	}

	/** The owner using the BLE power device by a running reservation renews it from the device's page. */
	@Test
	public void renewFromPowerDevice() throws Exception {
		Peer me = new Peer(server, PHONE);
		device("A1B2C3D4E5F60202", 202, "蓝牙电源");
		long end = System.currentTimeMillis() / 1000 + 3300;
		me.send(PBMessage.ReserveRequestCS.newBuilder().setMac("A1B2C3D4E5F60202").setInf("now")
				.setStartTime((int) end - 3600).setEndTime((int) end).build());
		waitFor(() -> me.last(PBMessage.ReserveRequestCS.getDefaultInstance()) != null, 5000);
		me.send(PBMessage.ReviewReserveCS.newBuilder().setReserveId(me.last(PBMessage.ReserveRequestCS.getDefaultInstance())
				.getReserveId()).setState(2).build());
		waitFor(() -> me.last(PBMessage.ReviewReserveCS.getDefaultInstance()) != null, 5000);
		login();
		FragDetailPowerDeviceBLE p = open("蓝牙电源", FragDetailPowerDeviceBLE.class);
		click(view(p, R.id.frag_detail_power_device_btn_scan));
		scanned("RC|DPM|002|A1B2C3D4E5F60202|60640591643E");
		TextView renew = view(p, R.id.app_right);
		waitFor(() -> renew.getText().toString().equals("续约"), 5000);
		click(renew);
		String until = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(end * 1000);
		waitFor(() -> ShadowToast.showedToast("可以预约 [使用至 " + until + "] "), 5000);
	}
}
