package com.pelsatra.ruicher.account;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.fragment.slidemenu.FragUserInfo;

/** The account pages' tests: the side menu and page helpers. */
abstract class AccountTestBase extends AppTestBase {

	/** Opens the side menu (as the title's avatar does) and returns its page. */
	Fragment menu(MainActivity main) {
		main.showMenu();
		idle(500);
		return main.getSupportFragmentManager().findFragmentByTag("Left");
	}

	BaseFragment shown(MainActivity main) {
		try {
			return page(main);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The control tab's tile showing this name, or null. */
	View tile(MainActivity main, String name) {
		GridView grid = view(shown(main), R.id.frag_tab_control_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.item_control_name);
			if (t != null && name.equals(t.getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	String text(Fragment f, int id) {
		return this.<TextView>view(f, id).getText().toString();
	}

	/** Opens the side menu and its account row: the account page. */
	BaseFragment userInfo(MainActivity main) throws Exception {
		click(view(menu(main), R.id.ll_menu_slide0));
		assertTrue(page(main) instanceof FragUserInfo);
		return page(main);
	}
}
