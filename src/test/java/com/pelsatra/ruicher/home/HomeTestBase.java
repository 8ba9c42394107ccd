package com.pelsatra.ruicher.home;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Side-menu pages: log in, open a menu row, tap rows and dialog buttons. */
public abstract class HomeTestBase extends AppTestBase {

	/** Logs in with an account made before (server.addAccount) and waits for the home data to be saved. */
	protected MainActivity loginAs(String phone) throws Exception {
		start();
		MainActivity main = login(next(LoginActivity.class, 5000), phone, PASSWORD);
		settle();
		return main;
	}

	/** Waits until the app has saved what the server sent. */
	protected void settle() {
		idle(300);
		waitFor(() -> !com.pelsatra.ruicher.config.RuicherConfig.refreshPlayerInfoIng, 5000);
		idle(100);
	}

	/** Waits for the toast, then forgets it. */
	protected void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
		ShadowToast.reset();
	}

	/** Taps a row of the side menu and returns the page it opens. */
	protected BaseFragment menu(MainActivity main, int row) throws Exception {
		BaseFragment left = (BaseFragment) main.getSupportFragmentManager().findFragmentByTag("Left");
		main.showMenu();
		idle(100);
		left.getView().findViewById(row).performClick();
		// the menu closes after the page is shown, and refreshes the page when it has
		waitFor(() -> !main.getSlidingMenu().isMenuShowing(), 3000);
		idle(300);
		return page(main);
	}

	protected void tapRow(ListView lv, String text) {
		lv.performItemClick(null, row(lv, text), 0);
		idle(300);
	}

	protected void longRow(ListView lv, String text) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(lv, text), 0);
		idle(100);
	}

	/** The position of the first row whose views show the text. */
	protected int row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (find(lv.getAdapter().getView(i, null, lv), text) != null) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the button of the dialog shown last. */
	protected void tapDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View b = find(d.getWindow().getDecorView(), text);
		assertTrue("button " + text, b != null);
		b.performClick();
		idle(300);
	}

	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
