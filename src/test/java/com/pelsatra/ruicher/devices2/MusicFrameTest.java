package com.pelsatra.ruicher.devices2;

import static org.junit.Assert.*;

import com.lib.smartlib.tcp.model.MessageType;
import com.lib.smartlib.tcp.model.TcpMessage;
import com.lib.smartlib.tcp.utils.FrameCodec;
import com.lib.smartlib.tcp.utils.HexCodec;
import com.lib.smartlib.tcp.utils.MessageParser;

import org.junit.Test;

/** The music cloud's 0x7E frames: escaping of the marker bytes and the check byte. */
public class MusicFrameTest {

	/** Marker bytes inside the frame (here in the timestamp and the text) are escaped and come back whole; the length counts the text's bytes. */
	@Test
	public void markersInsideAFrameSurviveTheRoundTrip() {
		String text = "{\"disName\":\"~}~\"}";
		TcpMessage m = FrameCodec.Companion.createMessage(517, 0x7E7D7EL, MessageType.DEVICE_MSG, HexCodec.Companion.encode(text));
		byte[] f = FrameCodec.Companion.encodeMessage(m);
		assertEquals(0x7E, f[0]);
		assertEquals(0x7E, f[f.length - 1]);
		for (int i = 1; i < f.length - 1; i++) {
			assertNotEquals("marker inside at " + i, 0x7E, f[i]);
		}
		TcpMessage back = MessageParser.INSTANCE.parse(f);
		assertEquals(517, (int) back.getCode());
		assertEquals(0x7E7D7EL, (long) back.getTimestamp());
		assertEquals("01", back.getText());
		assertEquals(m.getLevel(), back.getLevel());
		assertEquals(text, HexCodec.Companion.decode(back.getLabel()));
		assertEquals(text.length(), (int) back.getLength());
	}

	/** A frame changed after it was built no longer matches its check byte and is refused. */
	@Test(expected = IllegalStateException.class)
	public void changedFrameIsRefused() {
		TcpMessage m = FrameCodec.Companion.createMessage(5, 1L, MessageType.DEVICE_MSG, HexCodec.Companion.encode("{\"cmd\":\"play\"}"));
		m.setLabel(HexCodec.Companion.encode("{\"cmd\":\"next\"}"));
		FrameCodec.Companion.encodeMessage(m);
	}
}
