package com.pelsatra.ruicher.login;

import static org.junit.Assert.*;

import android.app.Dialog;

import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.SplashActivity;
import com.pelsatra.ruicher.broadcast.TcpStatusBroadcast;
import com.pelsatra.ruicher.config.RuicherConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Common.PBMessage;

public class StayLoggedInTest extends AppTestBase {

	private long heartbeats() {
		return server.received.stream().filter("Network.HeartBeatCS"::equals).count();
	}

	/**
	 * A started app with a stored user logs in by itself (NetServer, InitServer), sends heartbeats,
	 * reconnects to the gateway after a break, and goes back to the login page when the server forces it off.
	 */
	@Test
	public void stayLoggedIn() throws Exception {
		loginNew();
		restart();
		RuicherConfig.TCP_SLEEP_TIME = 2;
		MainActivity main = next(MainActivity.class, 5000);
		waitFor(() -> server.online(PHONE), 10000);
		long n = heartbeats();
		waitFor(() -> heartbeats() > n, 5000);

		// a break 10 s after the gateway was reached (and 3 s after the last one) makes the app reconnect
		RuicherConfig.appConnectGetwayTime -= 10000;
		TcpStatusBroadcast.networkBreakTime = 0;
		server.drop(PHONE);
		waitFor(() -> main.getString(R.string.fuwuqichongxinlianjiechenggong).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(server.online(PHONE));

		server.push(PHONE, PBMessage.SendRetCodeS.newBuilder().setCode(30).build());
		next(SplashActivity.class, 5000);
		LoginActivity a = next(LoginActivity.class, 5000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(texts(d.getWindow().getDecorView()).contains(a.getString(R.string.ninyibeipoxiaxian)));
	}
}
