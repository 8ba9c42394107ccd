package com.pelsatra.ruicher.ir;

import static org.junit.Assert.*;

import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtil;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilBox;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilIpTv;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilProjector;
import com.pelsatra.ruicher.fragment.tabcontrol.matching.MatchData;
import com.pelsatra.ruicher.fragment.tabcontrol.matching.MatchDataProjector;
import com.pelsatra.ruicher.fragment.tabcontrol.matching.MatchDataTV;
import com.pelsatra.ruicher.net.udp.RcUdpUtil;
import com.pelsatra.ruicher.util.RemoteUtils;

import org.junit.Test;

import java.net.InetSocketAddress;

/** The rules the remotes rest on: key offsets to code bytes, matching a learned key, the AC state bytes. */
public class IrRulesTest extends AppTestBase {

	/** A key's offset picks two entries of the code group; TV groups come from the library, the others from the built-in tables. */
	@Test
	public void keyOffsetsToCodeBytes() {
		// rccode 101: entries 11 and 12 are 0x4F, 0xB0; the int is their bytes low first
		assertArrayEquals(new byte[] { 0x4F, (byte) 0xB0 }, CodeLibiraryUtil.getCodeBytes(CodeLibiraryUtil.power, 101));
		assertEquals(0xB04F, CodeLibiraryUtil.getOperateTVCode(CodeLibiraryUtil.power, 101));
		assertEquals(0x41, CodeLibiraryUtil.getHeardCode(101));
		assertArrayEquals(new byte[] { 0x41, (byte) 0xBE, 0, 0 }, CodeLibiraryUtil.getLast4Code(101));
		// a group the library lacks gives no code
		assertEquals(0, CodeLibiraryUtil.getOperateTVCode(CodeLibiraryUtil.power, 999));
		assertArrayEquals(new byte[2], CodeLibiraryUtil.getCodeBytes(CodeLibiraryUtil.power, 999));
		assertNull(CodeLibiraryUtil.getLast4Code(999));
		assertEquals(0x857A, CodeLibiraryUtilBox.getOperateIPTVCode(CodeLibiraryUtilBox.volAdd, 2));
		assertArrayEquals(new byte[] { 0x48, (byte) 0xB7 }, CodeLibiraryUtilIpTv.getCodeBytes(CodeLibiraryUtilIpTv.ok, 1));
		assertEquals(0xE31C, CodeLibiraryUtilProjector.getOperateIPTVCode(CodeLibiraryUtilProjector.powerOpen, 0));
	}

	/** An AC key matches the group whose timing is within 15 % and whose data bytes agree; TV and projector keys match by their markers within the brand. */
	@Test
	public void matchLearnedKey() {
		// group 12's signature with every timing byte a little off, as a learned key comes
		assertEquals(12, MatchData.matchingCode(pad("0072c500356d17d020e0441fff4c51565b60656a6ff0")));
		// same timing as group 1, data bytes of group 21
		assertEquals(21, MatchData.matchingCode(pad("0072c500346b16e31fda411eff656a6f74797e0308f0")));
		// a key of another kind matches no group
		assertEquals(0, MatchData.matchingCode(pad("01010101010101010101010101010101010101010101")));
		assertEquals(104, MatchDataTV.matchingCode(pad("264f565df06b727900f00e151c23f031383f46f0545b6269"), "三星(SAMSUNG)", 2));
		// another brand asked later is matched among its own rows
		assertEquals(102, MatchDataTV.matchingCode(pad("2635f0434a5158f0666d747bf00910171ef02c333a41f04f"), "索尼(SONY)", 2));
		assertEquals(303, MatchDataTV.matchingCode(pad("266a71f07f060d14f022293037f0454c535af0686f767df0"), "烽火(FiberHome)", 4));
		assertEquals(602, MatchDataProjector.matchingCode(pad("2619f0272e353cf04a51585ff06d747b02f010171e25f033"), "爱普生(EPSON)", 6));
		assertEquals(603, MatchDataProjector.matchingCode(pad("26262df03b424950f05e656c73f001080f16f0242b3239f0"), "明基(BenQ)", 6));
	}

	/** The AC command carries the code group and the whole state; the hub's state report is stored by control id. */
	@Test
	public void airCondStateBytes() throws Exception {
		ArcStateBean s = new ArcStateBean();
		s.setTemperature(27);
		s.setWindCapacity(3);
		s.setManualWind(2);
		s.setAutoWind(1);
		s.setSwitchData(1);
		s.setModel(4);
		assertArrayEquals(new byte[] { 0x2C, 0x01, 27, 3, 2, 1, 1, 6, 4 }, RemoteUtils.getAirCondOperateData(300, s, 6));

		// [04][MAC 8][control id 8, low first][01][temp][wind][manual][auto][switch][button][model]
		byte[] p = { 4, 1, 2, 3, 4, 5, 6, 7, 8, 0x39, 0x30, 0, 0, 0, 0, 0, 0, 1, 22, 4, 4, 0, 1, 7, 5 };
		byte k = 9;
		for (byte b : p) {
			k ^= b;
		}
		byte[] f = new byte[8 + p.length];
		f[0] = 0x1F;
		f[4] = (byte) f.length;
		f[6] = 9;
		f[7] = k;
		System.arraycopy(p, 0, f, 8, p.length);
		RcUdpUtil.deCodeMsg(f, new InetSocketAddress("127.0.0.1", 9), null);
		waitFor(() -> ManagerFactory.getArcStateManager().getObjectById(12345L) != null, 3000);
		ArcStateBean got = (ArcStateBean) ManagerFactory.getArcStateManager().getObjectById(12345L);
		assertEquals(22, got.getTemperature());
		assertEquals(4, got.getWindCapacity());
		assertEquals(1, got.getSwitchData());
		assertEquals(5, got.getModel());
	}

	/** A learned key as the hub reports it: the recorded bytes, then zeros to the hub's 230-byte length. */
	static String pad(String hex) {
		StringBuilder sb = new StringBuilder(hex);
		while (sb.length() < 460) {
			sb.append('0');
		}
		return sb.toString();
	}
}
