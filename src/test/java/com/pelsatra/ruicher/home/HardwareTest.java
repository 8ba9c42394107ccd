package com.pelsatra.ruicher.home;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.fragment.hardwaremanage.Frag_Menu_HardwareManage;

import org.junit.Test;

import Common.PBMessage;

import com.lib.smartlib.HopeLoginBusiness;
import com.lib.smartlib.HopeSDK;
import com.lib.smartlib.tcp.TcpConfig;

import standin.server.InfraredHandler;
import standin.server.MusicCloud;

public class HardwareTest extends HomeTestBase {

	/** List owned hardware and open a row's details; delete a remote, a touch switch, unbind the device. */
	@Test
	public void listAndDelete() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		// A plain device, an infrared remote on a hub and a touch switch on the same hub give the
		// three rows asserted below: Lamp, TV1 and Hall.
		server.addDevice(PHONE, "AABBCCDDEEFF", 11, "Lamp");
		InfraredHandler.add(server, PHONE, "A1B2C3D4E5F6", "TV1", 2, 1);
		server.devices.addTouchSwitch(PHONE, "A1B2C3D4E5F6", 0x1234, 1, "Hall");
		MainActivity main = loginAs(PHONE);
		BaseFragment hw = menu(main, R.id.ll_menu_slide3);
		assertTrue(hw instanceof Frag_Menu_HardwareManage);
		ListView lv = view(hw, R.id.lv_hardwaremanage_hardware);
		assertEquals(3, lv.getAdapter().getCount());
		// Tapping the row expands its details in place; the row is then built twice, the second
		// time reusing the first view, and its device panel must still be visible.
		tapRow(lv, "Lamp");
		// the list redraws its rows with the views it has
		View v = lv.getAdapter().getView(row(lv, "Lamp"), null, lv);
		v = lv.getAdapter().getView(row(lv, "Lamp"), v, lv);
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_hardwaremanage_dev).getVisibility());

		// Each deletion is a long press, a confirm and a success toast, followed by a check that
		// the local table for that kind is empty.
		longRow(lv, "TV1");
		tapDialog("确定");
		toast("成功");
		assertTrue(ManagerFactory.getRemotePanelManager().getDao().queryForAll().isEmpty());
		longRow(lv, "Hall");
		tapDialog("确定");
		toast("成功");
		assertTrue(ManagerFactory.getBaseManager(TouchSwitchBean.class).getDao().queryForAll().isEmpty());
		longRow(lv, "Lamp");
		tapDialog("确定");
		toast("成功");
		assertTrue(ManagerFactory.getDeviceManager().getDao().queryForAll().isEmpty());
		// After the last deletion the list is empty, and the server holds no device, remote or
		// switch for the account.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, server.snapshot(PHONE).getDeviceListCount() + server.snapshot(PHONE).getInfraredListCount()
				+ server.snapshot(PHONE).getSwitchListCount());
	}

	/** For a background-music player: it is unbound from the music cloud first, then from the account. */
	@Test
	public void unbindMusic() throws Exception {
		// The cloud runs inside try, so the SDK is logged out and the cloud stopped even when an
		// assertion fails.
		MusicCloud cloud = new MusicCloud();
		cloud.start(0, 0);
		try {
			TcpConfig.Companion.setHost("127.0.0.1");
			TcpConfig.Companion.setPort(cloud.getTcpPort());
			HopeSDK.setHttpUrl("http://127.0.0.1:" + cloud.getHttpPort());
			server.addAccount("86", PHONE, PASSWORD);
			// Mac 0 is replaced just below by the player's id, the same link the music page uses.
			PBMessage.Device.Builder d = server.addDevice(PHONE, "0", 211, "Music");
			long id = cloud.addPlayer("" + d.getAcctid());
			d.setDeviceMac("" + id);
			MainActivity main = loginAs(PHONE);
			ListView lv = view(menu(main, R.id.ll_menu_slide3), R.id.lv_hardwaremanage_hardware);
			longRow(lv, "Music");
			tapDialog("确定");
			toast("成功");
			// The cloud no longer holds the player, so its status lookup throws
			// NullPointerException, which shows the cloud unbind ran.
			assertThrows(NullPointerException.class, () -> cloud.status(id));
			assertEquals(0, server.snapshot(PHONE).getDeviceListCount());
		} finally {
			HopeLoginBusiness.getInstance().logout(null);
			cloud.stop();
		}
	}

	/** For a background-music player while the music cloud can't be reached: it is still unbound from the account. */
	@Test
	public void unbindMusicCloudDown() throws Exception {
		// Binding a port and closing it gives a loopback port with nothing listening, so every
		// call to the cloud fails.
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		HopeSDK.setHttpUrl("http://127.0.0.1:" + closed.getLocalPort());
		server.addAccount("86", PHONE, PASSWORD);
		// No cloud is started and no player exists; the device must still be removed from the
		// account.
		server.addDevice(PHONE, "12345", 211, "Music");
		MainActivity main = loginAs(PHONE);
		ListView lv = view(menu(main, R.id.ll_menu_slide3), R.id.lv_hardwaremanage_hardware);
		longRow(lv, "Music");
		tapDialog("确定");
		toast("成功");
		assertEquals(0, server.snapshot(PHONE).getDeviceListCount());
	}
}
