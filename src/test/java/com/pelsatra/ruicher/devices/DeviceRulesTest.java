package com.pelsatra.ruicher.devices;

import static org.junit.Assert.*;

import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.adapter.ControlPanelAdapter;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.udp.RcUdpUtil;
import com.pelsatra.ruicher.util.RcEncryption;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The rules the control tab's jobs rest on: RcUdpUtil's frames, tile order with pinned devices, curtain frames. */
public class DeviceRulesTest extends AppTestBase {
	static final String MAC = "A1B2C3D4E5F60702";
	static final InetSocketAddress FROM = new InetSocketAddress("127.0.0.1", 40000);

	/** A device frame as RcUdpUtil reads it: class, 2 spare bytes, length, pri, key, payload. */
	static byte[] frame(int clas, int len, boolean goodKey, String payloadHex) {
		byte[] p = StringUtil.hexStr2Bytes(payloadHex);
		byte[] key = new byte[1];
		byte[] enc = RcEncryption.encode(new byte[] { 7 }, key, p);
		byte[] f = new byte[8 + enc.length];
		f[0] = (byte) clas;
		f[1] = (byte) (clas >> 8);
		f[4] = (byte) len;
		f[6] = 7;
		f[7] = (byte) (goodKey ? key[0] : key[0] + 1);
		System.arraycopy(enc, 0, f, 8, enc.length);
		return f;
	}

	int state(int channel) {
		return ManagerFactory.getChannelManager().getChannelBeanByMacNum(MAC, channel).getChannelState();
	}

	/** A frame with a wrong check byte or a length under 8 is dropped; a heartbeat and an echo set a three-way switch's channels. */
	@Test
	public void udpFrames() throws Exception {
		for (int i = 0; i < 3; i++) {
			ChannelBean b = new ChannelBean();
			b.setDeviceMac(MAC);
			b.setChannelNumber(i);
			b.setDeviceclas(81);
			ManagerFactory.getChannelManager().add(b);
		}
		RcUdpUtil.deCodeMsg(frame(0x51, 20, false, "01" + MAC + "010101"), FROM, null);
		RcUdpUtil.deCodeMsg(frame(0x51, 7, true, "01" + MAC + "010101"), FROM, null);
		idle(300);
		assertFalse(MainActivity.UdpMap.containsKey(MAC));
		assertEquals(0, state(0));
		RcUdpUtil.deCodeMsg(frame(0x51, 20, true, "01" + MAC + "010001"), FROM, null);
		waitFor(() -> MainActivity.UdpMap.containsKey(MAC) && state(2) == 1, 10000);
		assertEquals(1, state(0));
		assertEquals(0, state(1));
		assertEquals(40000, MainActivity.UdpMap.get(MAC).getPort());
		RcUdpUtil.deCodeMsg(frame(0x51, 20, true, "02" + MAC + "000100"), FROM, null);
		waitFor(() -> state(1) == 1 && state(0) == 0 && state(2) == 0, 10000);
	}

	/** A later heartbeat from another port replaces the port stored for the device. */
	@Test
	public void heartbeatUpdatesStoredRecord() throws Exception {
		RcUdpUtil.deCodeMsg(frame(0x51, 20, true, "01" + MAC + "010001"), FROM, null);
		waitFor(() -> ManagerFactory.getUdpHeartManager().getHeartBean(MAC) != null, 10000);
		RcUdpUtil.deCodeMsg(frame(0x51, 20, true, "01" + MAC + "010001"), new InetSocketAddress("127.0.0.1", 40001), null);
		waitFor(() -> ManagerFactory.getUdpHeartManager().getHeartBean(MAC).getPort() == 40001, 10000);
	}

	/** Touch-switch relay frames: short press (0x80) and long press (0x83) set the switch at that address and channel; channel 3 is refused. */
	@Test
	public void touchRelayFrames() throws Exception {
		int[][] rows = { { 0x1234, 1, 0 }, { 0x1234, 3, 0 }, { 0x291f0c93, 2, 1 } };
		for (int[] r : rows) {
			TouchSwitchBean t = new TouchSwitchBean();
			t.setSwitchId(r[0] + r[1]);
			t.setAddress(r[0]);
			t.setChannel(r[1]);
			t.setChannelState(r[2]);
			ManagerFactory.getTouchSwitchManager().add(t);
		}
		String relay = "01A1B2C3D4E5F6";
		RcUdpUtil.deCodeMsg(frame(0xBF, 24, true, relay + "F50780341200002F00"), FROM, null);
		RcUdpUtil.deCodeMsg(frame(0xBF, 24, true, relay + "F5078034120000" + "8F00"), FROM, null);
		RcUdpUtil.deCodeMsg(frame(0xBF, 24, true, relay + "f5078340930c1f293d"), FROM, null);
		waitFor(() -> switchState(0x1234 + 1) == 1 && switchState(0x291f0c93 + 2) == 0, 10000);
		idle(200);
		assertEquals(0, switchState(0x1234 + 3));
		assertTrue(RuicherConfig.touchSwitchMap.containsKey("1234-1"));
		assertEquals("A1B2C3D4E5F6", RuicherConfig.touchSwitchMap.get("1234-1").getMac().toUpperCase());
	}

	int switchState(long id) {
		return ((TouchSwitchBean) ManagerFactory.getTouchSwitchManager().getObjectById(id)).getChannelState();
	}

	static ControlModel controlModel(String name) {
		ControlModel m = new ControlModel();
		m.setName(name);
		m.setOnlyCode(name + "_0");
		return m;
	}

	/** Pinned tiles come first, the one pinned earlier first, then the rest by name, whatever order they arrive in. */
	@Test
	public void pinnedTilesFirst() throws Exception {
		long now = System.currentTimeMillis();
		PreferenceUtil.putLong("set_top_d_0", now - 5000);
		PreferenceUtil.putLong("set_top_c_0", now - 1000);
		List<ControlModel> in = new ArrayList<>();
		for (String n : new String[] { "d", "c", "b", "a" }) {
			in.add(controlModel(n));
		}
		@SuppressWarnings("unchecked")
		List<ControlModel> out = (List<ControlModel>) get(new ControlPanelAdapter(RuntimeEnvironment.getApplication(), in), "list");
		StringBuilder sb = new StringBuilder();
		for (ControlModel m : out) {
			sb.append(m.getName());
		}
		assertEquals("dcab", sb.toString());
	}

	/** The curtain page's frames (CRC-16/MODBUS, low byte first) are the fixed ones the tile sends and the decoder knows. */
	@Test
	public void curtainFrames() {
		assertEquals("55FEFE0301B924", Utils.qioucrc(new char[] { 'U', '\u00fe', '\u00fe', '\u0003', '\u0001' }));
		assertEquals("55FEFE0302F925", Utils.qioucrc(new char[] { 'U', '\u00fe', '\u00fe', '\u0003', '\u0002' }));
		assertEquals("374B", Utils.qioucrc16("123456789".toCharArray()));
		assertEquals("FFFF", Utils.qioucrc16(new char[0]));
		assertTrue(Utils.qioucrc(new char[] { 'U', '\u00fe', '\u00fe', '\u0003', '\u0004', (char) 40 }).startsWith("55FEFE030428"));
	}
}
