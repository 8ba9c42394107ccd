package com.pelsatra.ruicher.camera;

import static org.junit.Assert.*;

import android.widget.PopupWindow;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.VoiceActivity;
import com.pelsatra.ruicher.fragment.tabcontrol.FragAddDevice;
import com.pelsatra.ruicher.fragment.tabcontrol.camera2.FragAddCamera2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import voice.CRC;
import voice.decoder.VoiceRecognition;

/** The sound-wave page hears a code played to the microphone; the decoding rules it rests on. */
public class VoiceTest extends CameraTestBase {

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	/** The symbols of a code as a sender plays them: header 0, value+1 (17 repeats the last value), CRC, tail 18. */
	static int[] symbols(int[] values) {
		int[] all = new int[values.length + 4];
		System.arraycopy(values, 0, all, 0, values.length);
		int crc = CRC.calc_crc16(values, values.length);
		for (int i = 0; i < 4; i++) {
			all[values.length + i] = (crc >> (12 - 4 * i)) & 0xF;
		}
		int[] s = new int[all.length + 2];
		for (int i = 0; i < all.length; i++) {
			s[i + 1] = i > 0 && all[i] == all[i - 1] && s[i] != 17 ? 17 : all[i] + 1;
		}
		s[s.length - 1] = 18;
		return s;
	}

	/** The microphone hears these symbols as tones (1500 + 200 * symbol Hz, 44.1 kHz), then silence. */
	static void play(int... symbols) {
		final ByteBuffer pcm = ByteBuffer.allocate(2 * 4096 * (symbols.length + 1)).order(ByteOrder.LITTLE_ENDIAN);
		pcm.position(2 * 2048);
		for (int s : symbols) {
			for (int i = 0; i < 4096; i++) {
				pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * (1500 + 200 * s) * i / 44100.0)));
			}
		}
		pcm.flip();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size * 1000L / 88200); // a microphone gives its samples in real time
				} catch (InterruptedException e) {
				}
				synchronized (pcm) {
					int n = Math.min(size, pcm.remaining());
					pcm.get(data, offset, n);
					java.util.Arrays.fill(data, offset + n, offset + size, (byte) 0);
				}
				return size;
			}
		});
	}

	/** The sound-wave page as the v2 camera's add page opens it. */
	VoiceActivity open() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		login();
		BaseFragment tab = page(main);
		click(view(tab, R.id.app_right));
		((PopupWindow) get(tab, "popuwindowCustomKey")).getContentView().findViewById(R.id.popu_custom_key_add_layout)
				.performClick();
		click(view(waitPage(FragAddDevice.class), R.id.frag_add_device_bg_camera_layout2));
		click(view(waitPage(FragAddCamera2.class), R.id.frag_add_camera2_one_key_wifi));
		return next(VoiceActivity.class, 5000);
	}

	void waitText(VoiceActivity a, String text) {
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(text), 10000);
	}

	@Test
	public void hearsCodePlayedToMicrophone() throws Exception {
		play(symbols(new int[] { 3, 3, 1, 0xa }));
		VoiceActivity a = open();
		waitText(a, "331a");
		a.finish();
		settle();
	}

	/** A signal that ends without the tail, or whose CRC fails, is reported as that failure. */
	@Test
	public void signalWithoutTailOrWithBadCrcFails() throws Exception {
		int[] noTail = symbols(new int[] { 5, 9 });
		noTail[noTail.length - 1] = 16;
		int[] badCrc = symbols(new int[] { 5, 9 });
		badCrc[1] = 3;
		int[][] signals = { noTail, badCrc };
		int[] status = { VoiceRecognition.Status_NotHeaderOrTail, VoiceRecognition.Status_ECCError };
		for (int i = 0; i < 2; i++) {
			play(signals[i]);
			VoiceActivity a = launch(VoiceActivity.class, null);
			waitText(a, "识别失败：" + status[i]);
			a.finish();
			settle();
		}
	}

	@Test
	public void decodeRules() {
		int[] s = symbols(new int[] { 1, 1, 4 });
		assertEquals(17, s[2]);
		assertEquals("114", VoiceRecognition.decode2String(s, s.length, "0123456789abcdef"));
		s[3] = 6;
		assertNull("bad CRC", VoiceRecognition.decode2String(s, s.length, "0123456789abcdef"));
		assertNull("no room for the CRC", VoiceRecognition.decode2String(new int[] { 0, 2, 3, 18 }, 4, "0123456789abcdef"));
	}
}
