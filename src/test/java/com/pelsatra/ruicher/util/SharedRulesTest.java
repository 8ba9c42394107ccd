/*
 * Robolectric tests that pin the behaviour of the shared utilities. They cover the TCP frame built
 * around a protobuf body and split again by readData, the TCP and UDP encryption round trips with
 * their checks, byte and hex conversions, date and duration formatting, and the password and
 * mobile-number checks. Each test stands alone and shares no state with the others.
 */
package com.pelsatra.ruicher.util;

import static org.junit.Assert.*;

import com.google.protobuf.InvalidProtocolBufferException;
import Network.PBNetwork;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

	@Test
	public void tcpFrameRoundTrip() throws Exception {
		final byte[] body = PBNetwork.LoginRequestC.newBuilder().setAccountName("13800138000").setZone("86").build().toByteArray();
		byte[] frame = ProtoUtil.getProtoPackage(PBNetwork.LoginRequestC.getDescriptor().getFullName(), body);
		// The frame's first four bytes must carry 62 more than the body length.
		assertEquals(62 + body.length, BaseController.byteToInt(Arrays.copyOf(frame, 4)));
		final Object[] got = new Object[2];
		// readData must hand the decoder the message's full protobuf name and a body that parses
		// back to the same account.
		BaseController.readData(frame, new DecodeMsg() {
			public void decodeProtoData(byte[] data, int length, String name) throws InvalidProtocolBufferException {
				got[0] = name;
				got[1] = Arrays.copyOf(data, length);
			}
		});
		assertEquals("Network.LoginRequestC", got[0]);
		assertEquals("13800138000", PBNetwork.LoginRequestC.parseFrom((byte[]) got[1]).getAccountName());
		byte[] plain = { 62, 0, 0, 0, 0, 0, 0, 0, 7 };
		Map<String, Object> map = RcTcpEncryption.decodeProto(RcTcpEncryption.encodeProto(plain));
		assertArrayEquals(plain, (byte[]) map.get("proto"));
		// Flipping one bit at offset 64 must make readData drop the frame without calling the
		// decoder.
		frame[64] ^= 1;
		got[0] = null;
		BaseController.readData(frame, new DecodeMsg() {
			public void decodeProtoData(byte[] data, int length, String name) {
				got[0] = name;
			}
		});
		assertNull(got[0]);
	}

	@Test
	public void udpPayloadRoundTrip() {
		byte[] data = { 1, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, 0, 1 };
		byte[] pri = { 42 };
		byte[] key = { 0 };
		byte[] enc = RcEncryption.encode(pri, key, data);
		assertEquals(data.length, enc.length);
		// On intact bytes, decode returns the key byte as its check value, and enc must hold the
		// original bytes again afterwards.
		assertEquals(key[0], RcEncryption.decode(pri[0], key[0], enc));
		assertArrayEquals(data, enc);
		// One flipped bit in the payload must change the check value.
		enc[3] ^= 1;
		assertNotEquals(key[0], RcEncryption.decode(pri[0], key[0], enc));
	}

	@Test
	public void byteConversions() {
		// 22000 is 0x55F0, so the padded bytes must read back as the same two-byte value.
		assertEquals(22000, StringUtil.bytesToInt2(StringUtil.buwei(StringUtil.hexStr2Bytes("55F0"), true), 0));
		byte[] t = StringUtil.intToByteArray(300);
		// 300 is 0x012C, so intToByteArray puts the low byte 0x2C (44) last and the 0x01 before
		// it.
		assertEquals(44, t[3]);
		assertEquals(1, t[2]);
		// bytesToInt reads the first byte as the lowest: 0xCA gives 202.
		assertEquals(202, StringUtil.bytesToInt(new byte[] { (byte) 0xCA, 0, 0, 0 }, 0));
		// 258 is 0x0102, so with true the low byte 2 comes first.
		assertArrayEquals(new byte[] { 2, 1, 0, 0, 0, 0, 0, 0 }, StringUtil.longToBytes(258L, true));
		assertEquals("0AFF", StringUtil.bytesToHexString(StringUtil.hexStr2Bytes("0aff")));
	}

	@Test
	public void dates() {
		long s = StringUtil.getTimestamp2Seconds("2023-11-14 22:13:20");
		assertEquals("2023-11-14 22:13:20", StringUtil.getDateStr2Second(s));
		// getDateStr2Second must give the same text for seconds and for milliseconds.
		assertEquals("2023-11-14 22:13:20", StringUtil.getDateStr2Second(s * 1000));
		assertEquals("2023-11-14 22:13", StringUtil.getDateStr2Second(s * 1000).substring(0, 16));
		assertEquals("2023-11-14", StringUtil.getDateStr2Day(s));
		assertEquals("22:13:20", StringUtil.getCalendar2HHmmss(s * 1000));
		// 90061000 ms is 90061 s, which is 86400 + 3600 + 60 + 1: one day, one hour and one
		// minute, with the last second left out of the text.
		assertEquals("1天1小时1分钟", StringUtil.daysBetween(0, 90061000L));
		// 3725 s is 3600 + 120 + 5: one hour, two minutes and five seconds.
		assertEquals("1小时2分5秒", StringUtil.getSecondDsc(3725));
		assertEquals("三", StringUtil.foematInteger1(3));
		// The current time must read as "just now".
		assertEquals("刚刚", StringUtil.friendly_time(System.currentTimeMillis()));
	}

	@Test
	public void checkMobile() {
		// The codes are 1 for empty input, 2 for five characters, 3 for a mismatch and 0 for equal
		// six-digit passwords.
		assertEquals(1, RcCheckMobile.isEqualPassword("", ""));
		assertEquals(2, RcCheckMobile.isEqualPassword("12345", "12345"));
		assertEquals(3, RcCheckMobile.isEqualPassword("123456", "123457"));
		assertEquals(0, RcCheckMobile.isEqualPassword("123456", "123456"));
		assertEquals(0, RcCheckMobile.isSixNo("123456"));
		assertNotEquals(0, RcCheckMobile.isSixNo("12345a"));
		assertTrue(StringUtil.isMobliePhoneNum("13800138000"));
		assertFalse(StringUtil.isMobliePhoneNum("2380013800"));
	}
}
