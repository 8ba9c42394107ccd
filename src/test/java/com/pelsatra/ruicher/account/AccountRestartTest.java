package com.pelsatra.ruicher.account;

import static org.junit.Assert.*;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.SplashActivity;

import org.junit.Test;

/** What a password change and a logout leave for the next start. */
public class AccountRestartTest extends AccountTestBase {

	/** A changed password is stored as the server keeps it, so the next start logs in by itself. */
	@Test
	public void changedPasswordSurvivesRestart() throws Exception {
		MainActivity main = loginNew();
		click(view(userInfo(main), R.id.rl_accmanage_password));
		BaseFragment p = page(main);
		type(view(p, R.id.et_accpass_oldpass), PASSWORD);
		type(view(p, R.id.et_accpass_newpass), "xyz789");
		type(view(p, R.id.et_accpass_confirmpass), "xyz789");
		click(view(p, R.id.btn_accpass_confirm));
		waitFor(() -> shown(main) != p, 5000);
		restart();
		next(MainActivity.class, 5000);
		waitFor(() -> server.online(PHONE), 10000);
	}

	/** After an auto-login, the logout reaches the server and the login page keeps its country code. */
	@Test
	public void logoutAfterAutoLogin() throws Exception {
		loginNew();
		restart();
		MainActivity main = next(MainActivity.class, 5000);
		waitFor(() -> server.online(PHONE), 10000);
		click(view(userInfo(main), R.id.frag_user_info_logout));
		waitFor(() -> server.received.contains("Network.LogoutRequestCS"), 3000);
		next(SplashActivity.class, 5000);
		LoginActivity a = next(LoginActivity.class, 5000);
		assertEquals("86", text(page(a), R.id.phone_nation_view));
	}
}
