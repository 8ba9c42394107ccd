package com.pelsatra.ruicher.account;

import com.pelsatra.ruicher.net.InitServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.SplashActivity;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.Area;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Menu_AccChangeBind;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Menu_AccChangeInfo;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Menu_AccPass;
import com.pelsatra.ruicher.fragment.slidemenu.FragUserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AccountTest extends AccountTestBase {

	/** The account page shows the nickname, account and the city's name from the area list. */
	@Test
	public void accountInfo() throws Exception {
		BaseFragment info = userInfo(loginNew());
		assertEquals(PHONE, text(info, R.id.tv_accmanage_account));
		assertEquals(PHONE, text(info, R.id.tv_accmanage_accname));
		// Only containment is checked, so the row may hold other text around the city name.
		assertTrue(text(info, R.id.tv_accmanage_city).contains("西安"));
	}

	/** On a Chinese-language phone (the city row shows), nickname, sex, birthday and city (from the area list) go to the server; after its reply the pages show them. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void changeProfile() throws Exception {
		MainActivity main = loginNew();
		click(view(userInfo(main), R.id.rl_accmanage_info));
		// The edit page is kept so the test can return to it; each sub-page (nickname, sex)
		// replaces it as the shown page, so those are fetched again with page(main).
		BaseFragment edit = page(main);
		assertTrue(edit instanceof Frag_Menu_AccChangeInfo);
		click(view(edit, R.id.rl_reg4_nick));
		type(view(page(main), R.id.et_reg4nick_nick), "Neo");
		click(view(page(main), R.id.btn_reg4nick_complete));
		click(view(edit, R.id.rl_reg4_sex));
		click(view(page(main), R.id.rl_reg4sex_woman));
		// The sex page is confirmed with its title bar's right button, which returns to the edit
		// page.
		click(view(page(main), R.id.app_right));
		click(view(edit, R.id.rl_reg4_age));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 here is May, which is why the birthday is
		// expected as "1990-05-03" further down.
		d.updateDate(1990, 4, 3);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		click(view(edit, R.id.rl_reg4_city));
		pick(main, R.id.lv_reg43_city1, "陕西省");
		pick(main, R.id.lv_reg43_city2, "宝鸡市");
		// Picking the second-level city closes the picker and brings back the very same edit page
		// instance.
		assertSame(edit, page(main));
		assertEquals("陕西省-宝鸡市", text(edit, R.id.tv_reg4_inputcity));
		click(view(edit, R.id.btn_reg4_confirm));
		waitFor(() -> shown(main) instanceof FragUserInfo, 5000);
		assertEquals("Neo", text(page(main), R.id.tv_accmanage_accname));
		assertTrue(text(page(main), R.id.tv_accmanage_city).contains("宝鸡"));
		UserInfoBean u = UserManager.getUserInfoBean();
		// The woman row picked above is stored as sex 2.
		assertEquals(2, u.getSex());
		assertEquals("1990-05-03", u.getBrighday());
		assertEquals("Neo", text(menu(main), R.id.tv_menu_nick));
	}

	/** The phone's address lookup: the place set here, wherever asked. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static so the test can set it before the app asks; while the shadow is installed, every
		 * Geocoder returns it.
		 */
		static Address at;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// The coordinates and max are ignored: the answer is always the one address set in at.
			return Collections.singletonList(at);
		}
	}

	/** The city page offers the place the phone is at (location stand-in, area list) and takes it. */
	@Test
	@Config(qualifiers = "zh-rCN", shadows = Places.class)
	public void locatedCity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's location request runs against these grants, the enabled network provider and
		// the fix simulated below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location at = new Location(LocationManager.NETWORK_PROVIDER);
		at.setLatitude(22.54);
		at.setLongitude(114.06);
		at.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(at);
		// Set before login, so the address is ready whenever the city page looks it up.
		Places.at = new Address(Locale.CHINA);
		Places.at.setAdminArea("广东省");
		Places.at.setLocality("深圳市");
		MainActivity main = loginNew();
		click(view(userInfo(main), R.id.rl_accmanage_info));
		BaseFragment edit = page(main);
		click(view(edit, R.id.rl_reg4_city));
		// The located row joins the address's admin area and locality with a hyphen, for example
		// "广东省" and "深圳市" give "广东省-深圳市".
		waitFor(() -> "广东省-深圳市".equals(text(shown(main), R.id.tv_reg43_all)), 5000);
		// Tapping the located row takes it and returns to the edit page.
		click(view(page(main), R.id.rl_regcity));
		assertSame(edit, page(main));
		assertEquals("广东省-深圳市", text(edit, R.id.tv_reg4_inputcity));
		// get reads the page's cityCode field, the code it took from the area list for the located
		// city.
		assertEquals("440300", get(edit, "cityCode"));
	}

	/** 杭州 picked in the city picker (浙江省 among every province) reaches the server with its code. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void hangzhouPickedWithItsCode() throws Exception {
		MainActivity main = loginNew();
		click(view(userInfo(main), R.id.rl_accmanage_info));
		BaseFragment edit = page(main);
		click(view(edit, R.id.rl_reg4_city));
		// The province list fills asynchronously; waiting for all 34 rows keeps pick() from
		// calling fail() on a row that is not loaded yet.
		waitFor(() -> this.<ListView>view(page(main), R.id.lv_reg43_city1).getAdapter().getCount() == 34, 5000);
		pick(main, R.id.lv_reg43_city1, "浙江省");
		pick(main, R.id.lv_reg43_city2, "杭州市");
		assertEquals("浙江省-杭州市", text(edit, R.id.tv_reg4_inputcity));
		click(view(edit, R.id.btn_reg4_confirm));
		// The server's snapshot of the account proves the code, not just the name, was sent.
		waitFor(() -> "330100".equals(server.snapshot(PHONE).getCity()), 5000);
	}

	/** Taps the row of the area list showing that name. */
	void pick(MainActivity main, int list, String name) throws Exception {
		// The list is looked up on whatever page is shown now, so each level is found after the
		// previous click.
		ListView l = view(page(main), list);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (name.equals(((Area) l.getAdapter().getItem(i)).getAreaname())) {
				// The row's child view and its position (also passed as the id) go to the click,
				// as a real tap would.
				l.performItemClick(l.getChildAt(i), i, i);
				// Lets the click's page change run before the next lookup.
				idle(100);
				return;
			}
		}
		// No row matched the name.
		fail(name);
	}

	/** A wrong old password is refused; the right one changes it; log out, log in with the new one. */
	@Test
	public void changePasswordLogOutAndIn() throws Exception {
		MainActivity main = loginNew();
		BaseFragment info = userInfo(main);
		click(view(info, R.id.rl_accmanage_password));
		BaseFragment p = page(main);
		assertTrue(p instanceof Frag_Menu_AccPass);
		// New and confirm match, so only the old password can be the reason for the refusal.
		type(view(p, R.id.et_accpass_oldpass), "wrong1");
		type(view(p, R.id.et_accpass_newpass), "xyz789");
		type(view(p, R.id.et_accpass_confirmpass), "xyz789");
		click(view(p, R.id.btn_accpass_confirm));
		waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Only the old password is retyped; the new and confirm fields still hold "xyz789".
		type(view(p, R.id.et_accpass_oldpass), PASSWORD);
		click(view(p, R.id.btn_accpass_confirm));
		// Success returns to the same account page instance kept before.
		waitFor(() -> shown(main) == info, 5000);

		click(view(info, R.id.frag_user_info_logout));
		next(SplashActivity.class, 5000);
		LoginActivity login = next(LoginActivity.class, 5000);
		MainActivity.lastConnectLoginServerTime = 0; // as if the login throttles (3-4 s) had passed
		MainActivity.lastConnectGetWayServerTime = 0;
		// Logging in needs the connection to the login server, which the zeroed timestamps let the
		// app open again at once.
		waitFor(() -> InitServer.getInitServer().isConnectLoginServer(), 5000);
		login(login, PHONE, "xyz789");
	}

	/** The bound phone changes with the SMS code the server sent; a wrong code is refused. */
	@Test
	public void changeBoundPhone() throws Exception {
		MainActivity main = loginNew();
		click(view(userInfo(main), R.id.rl_accmanage_phonebind));
		BaseFragment p = page(main);
		assertTrue(p instanceof Frag_Menu_AccChangeBind);
		type(view(p, R.id.phone_number_view), "13700137000");
		click(view(p, R.id.btn_menu_sendmessage));
		waitFor(() -> server.lastSmsCode("13700137000") != null, 5000);
		// Guarantees a wrong code: if the server sent "000000", "111111" is typed, otherwise
		// "000000".
		type(view(p, R.id.et_menu_sms), "000000".equals(server.lastSmsCode("13700137000")) ? "111111" : "000000");
		click(view(p, R.id.btn_menu_confirm));
		waitFor(() -> main.getString(R.string.genggaishoujibangdingshibai).equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The code the server actually sent.
		type(view(p, R.id.et_menu_sms), server.lastSmsCode("13700137000"));
		click(view(p, R.id.btn_menu_confirm));
		waitFor(() -> shown(main) instanceof FragUserInfo, 5000);
		// The account name now follows the newly bound number.
		assertEquals("13700137000", UserManager.user.getAcctName());
	}
}
