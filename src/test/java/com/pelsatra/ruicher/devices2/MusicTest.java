package com.pelsatra.ruicher.devices2;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.smartlib.HopeLoginBusiness;
import com.lib.smartlib.HopeSDK;
import com.lib.smartlib.tcp.TcpConfig;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailMusic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import Common.PBMessage;
import standin.server.MusicCloud;

/** Background music through the music cloud's 0x7E frames. */
public class MusicTest extends DevTestBase {
	MusicCloud cloud = new MusicCloud();

	@Before
	public void startCloud() throws Exception {
		// Port 0 for both listeners lets the system choose free ports, which are read back just
		// below and handed to the SDK before any test logs in.
		cloud.start(0, 0);
		TcpConfig.Companion.setHost("127.0.0.1");
		TcpConfig.Companion.setPort(cloud.getTcpPort());
		HopeSDK.setHttpUrl("http://127.0.0.1:" + cloud.getHttpPort());
	}

	@After
	public void stopCloud() {
		// The SDK is logged out while the cloud is still running, so no session is left over for
		// the next test's settings.
		HopeLoginBusiness.getInstance().logout(null);
		cloud.stop();
	}

	/** Play, skip and louder on the page change the player, and its status comes back on the page. */
	@Test
	public void playSkipVolume() throws Exception {
		account();
		PBMessage.Device.Builder d = server.addDevice(PHONE, "0", 211, "背景音乐");
		// The cloud holds the player under the device's account id, with two songs queued; the
		// device's mac is then set to the player's id.
		long id = cloud.addPlayer("" + d.getAcctid(), "晴天", "稻香");
		// The channel's background-music record carries the same id, cast to int, with the account
		// phone.
		d.setDeviceMac("" + id).getChannelListBuilder(0)
				.setBackgroudMusic(PBMessage.BackgroudMusic.newBuilder().setHopeId((int) id).setAccount(PHONE));
		login();
		FragDetailMusic p = open("背景音乐", FragDetailMusic.class);
		TextView name = (TextView) get(p, "musicNameText");
		View play = view(p, R.id.frag_detail_music_play_btn);
		// The first song's name and a shown play button tell that the page has the player's
		// status; the test waits up to 8 seconds.
		waitFor(() -> name.getText().toString().equals("晴天") && play.isShown(), 8000);
		click(play);
		click(view(p, R.id.frag_detail_music_next_btn));
		click(view(p, R.id.frag_detail_music_voice_add));
		SeekBar vol = (SeekBar) get(p, "voiceSeekBar");
		// After play, next and volume up, the page shows the second song, volume 60 and the pause
		// button.
		waitFor(() -> name.getText().toString().equals("稻香") && vol.getProgress() == 60
				&& view(p, R.id.frag_detail_music_pause_btn).isShown(), 8000);
		// 1 is the status the cloud holds for the player after these commands.
		assertEquals(1, cloud.status(id));
	}

	/** A player id that is not a number is refused on the tile; one the cloud doesn't know shows the cloud's answer. */
	@Test
	public void playersTheCloudCannotServe() throws Exception {
		account();
		// The mac OLDMUSIC01 is not a number, so tapping this tile gives a toast and opens no
		// page.
		server.addDevice(PHONE, "OLDMUSIC01", 211, "旧音乐").getChannelListBuilder(0)
				.setBackgroudMusic(PBMessage.BackgroudMusic.newBuilder().setHopeId(1).setAccount(PHONE));
		// Mac 999 is a number, but no player was added for it, so the page shows the cloud's
		// answer in the song-name field.
		server.addDevice(PHONE, "999", 211, "音乐").getChannelListBuilder(0)
				.setBackgroudMusic(PBMessage.BackgroudMusic.newBuilder().setHopeId(999).setAccount(PHONE));
		login();
		waitFor(() -> tile("旧音乐") != null, 5000);
		click(tile("旧音乐").findViewById(R.id.item_dsc_panel));
		waitFor(() -> "请使用新版背景音乐".equals(ShadowToast.getTextOfLatestToast()), 5000);
		FragDetailMusic p = open("音乐", FragDetailMusic.class);
		TextView name = (TextView) get(p, "musicNameText");
		waitFor(() -> name.getText().toString().equals("设备不在线"), 8000);
	}
}
