package com.pelsatra.ruicher.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.country.CountryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * An empty phone is refused before anything is sent, a wrong password shows the server's error,
	 * a retry within 4 s is refused, and the right password reaches the main screen through the gateway.
	 */
	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		LoginActivity a = loginPage();
		BaseFragment f = page(a);
		type(view(f, R.id.et_login_password), "wrong1");
		click(view(f, R.id.btn_login_login));
		assertEquals(a.getString(R.string.yonghuminghuomimabunengweikong), ShadowToast.getTextOfLatestToast());
		assertFalse(server.received.contains("Network.LoginRequestC"));
		type(view(f, R.id.phone_number_view), PHONE);
		click(view(f, R.id.btn_login_login));
		waitFor(() -> a.getString(R.string.zhanghaomimacuowu).equals(ShadowToast.getTextOfLatestToast()), 5000);
		click(view(f, R.id.btn_login_login));
		assertEquals(a.getString(R.string.budepinfanfasongdenglu), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.received.stream().filter("Network.LoginRequestC"::equals).count());
		idle(4000);
		MainActivity main = login(a, PHONE, PASSWORD);
		assertTrue(server.online(PHONE));
		assertTrue(a.isDestroyed());
	}

	/** The country list sets the calling code that the login page shows when it is back. */
	@Test
	public void pickCountryCode() throws Exception {
		LoginActivity a = loginPage();
		click(view(page(a), R.id.phone_nation_view));
		CountryActivity c = next(CountryActivity.class, 2000);
		ViewGroup root = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
		type(root.getChildAt(0), "852");
		ListView list = (ListView) root.getChildAt(1);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		assertTrue(c.isFinishing());
		settle();
		assertEquals("852", ((TextView) view(page(a), R.id.phone_nation_view)).getText().toString());
	}

	/** QQ sign-in registers the QQ profile with the server on first use and reaches the main screen. */
	@Test
	public void signInWithQQ() throws Exception {
		LoginActivity a = loginPage();
		click(view(page(a), R.id.iv_login_qq));
		next(MainActivity.class, 10000);
		assertTrue(server.received.containsAll(java.util.Arrays.asList("Network.HaveRegisteredRequestC",
				"Network.RegisterRequestC", "Network.LoginPlayerRequestC")));
	}
}
