package com.pelsatra.ruicher.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.fragment.login.LoginFrag;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.net.NetServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	/** With no stored user the splash opens the login page; once a user is stored it opens the main screen. */
	@Test
	public void startRoutes() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		LoginActivity a = loginPage();
		assertTrue(page(a) instanceof LoginFrag);
		login(a, PHONE, PASSWORD);
		restart();
		MainActivity main = next(MainActivity.class, 5000);
		assertTrue(main.getIntent().getBooleanExtra("isAuto", false));
		assertTrue(page(main) instanceof FragTabControl);
	}

	/** On the main screen one back shows the exit notice, a second within 3 s closes the app and its service. */
	@Test
	public void exitByDoubleBack() throws Exception {
		MainActivity main = loginNew();
		back(main);
		assertEquals(main.getString(R.string.notice_exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertEquals(NetServer.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
