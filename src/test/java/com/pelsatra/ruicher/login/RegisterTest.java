package com.pelsatra.ruicher.login;

import static org.junit.Assert.*;

import android.widget.ViewFlipper;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.cache.ChooseCache;
import com.pelsatra.ruicher.fragment.login.ForgetFrag;
import com.pelsatra.ruicher.fragment.login.LoginFrag;
import com.pelsatra.ruicher.fragment.login.RegisFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import Common.PBMessage;

public class RegisterTest extends AppTestBase {

	/** Runs a register/forget page from the phone number to the password page with the SMS code the server issued. */
	private BaseFragment toPasswordPage(LoginActivity a, int button, int flipper) throws Exception {
		return toPasswordPage(a, button, flipper, PHONE);
	}

	private BaseFragment toPasswordPage(LoginActivity a, int button, int flipper, String phone) throws Exception {
		click(view(page(a), button));
		BaseFragment f = page(a);
		ViewFlipper pages = view(f, flipper);
		type(view(f, R.id.phone_number_view), phone);
		click(view(f, R.id.btn_reg1_nextstep));
		waitFor(() -> pages.getDisplayedChild() == 1, 5000);
		String code = server.lastSmsCode(phone);
		type(view(f, R.id.et_reg2_code), code + "9");
		click(view(f, R.id.btn_reg2_confirm));
		waitFor(() -> a.getString(R.string.yanzhengmacuowu).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(1, pages.getDisplayedChild());
		type(view(f, R.id.et_reg2_code), code);
		click(view(f, R.id.btn_reg2_confirm));
		waitFor(() -> pages.getDisplayedChild() == 2, 5000);
		type(view(f, R.id.et_reg3_inputpassword), PASSWORD);
		type(view(f, R.id.et_reg3_confirmpassword), PASSWORD);
		click(view(f, R.id.btn_reg3_cofirm));
		return f;
	}

	/** A new phone number registers with the SMS code the server issued (a wrong code is refused) and reaches the main screen. */
	@Test
	public void registerWithSmsCode() throws Exception {
		LoginActivity a = loginPage();
		BaseFragment reg = toPasswordPage(a, R.id.btn_login_reg, R.id.frag_login_regis_flipper);
		assertTrue(reg instanceof RegisFrag);
		click(view(reg, R.id.btn_reg4_confirm));
		next(MainActivity.class, 10000);
		assertTrue(server.online(PHONE));
		assertEquals(PHONE, server.snapshot(PHONE).getNickname());
	}

	/** The profile page of the registration sends the nickname and sex picked on its sub-pages. */
	@Test
	public void fillProfileWhileRegistering() throws Exception {
		LoginActivity a = loginPage();
		BaseFragment reg = toPasswordPage(a, R.id.btn_login_reg, R.id.frag_login_regis_flipper);
		click(view(reg, R.id.rl_reg4_nick));
		type(view(page(a), R.id.et_reg4nick_nick), "Lily");
		click(view(page(a), R.id.btn_reg4nick_complete));
		assertSame(reg, page(a));
		click(view(reg, R.id.rl_reg4_sex));
		click(view(page(a), R.id.rl_reg4sex_woman));
		click(view(page(a), R.id.app_right));
		assertEquals(a.getString(R.string.tv_woman), ((android.widget.TextView) view(reg, R.id.tv_reg4_man)).getText().toString());
		click(view(reg, R.id.btn_reg4_confirm));
		next(MainActivity.class, 10000);
		PBMessage.LoginPlayerRequestS s = server.snapshot(PHONE);
		assertEquals("Lily", s.getNickname());
		assertEquals(2, s.getSex());
	}

	/** A forgotten password is reset with the SMS code; the new one logs in. */
	@Test
	public void resetForgottenPassword() throws Exception {
		server.addAccount("86", PHONE, "old123");
		LoginActivity a = loginPage();
		BaseFragment f = toPasswordPage(a, R.id.btn_login_forgetpassword, R.id.frag_login_find_flipper);
		assertTrue(f instanceof ForgetFrag);
		waitFor(() -> page(a) instanceof LoginFrag, 5000);
		login(a, PHONE, PASSWORD);
	}

	/** With a Hong Kong number (+852): it is not held to the mainland format, so the reset goes through. */
	@Test
	public void resetForgottenPasswordAbroad() throws Exception {
		ChooseCache.setNation("852");
		server.addAccount("852", "91234567", "old123");
		LoginActivity a = loginPage();
		toPasswordPage(a, R.id.btn_login_forgetpassword, R.id.frag_login_find_flipper, "91234567");
		waitFor(() -> page(a) instanceof LoginFrag, 5000);
		login(a, "91234567", PASSWORD);
	}
}
