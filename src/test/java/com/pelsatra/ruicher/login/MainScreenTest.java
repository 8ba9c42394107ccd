/*
 * Logs in a new account and drives the three-button foot bar, the sliding side menu and the back
 * key, checking after each step which fragment page(main) reports and how deep the activity's
 * fragment stack is.
 */
package com.pelsatra.ruicher.login;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.fragment.messagecenter.MsgCenterTabControl;
import com.pelsatra.ruicher.fragment.othermanager.Frag_Menu_About;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.fragment.tabfamily.FragTabFamily;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

	/** The main screen's tabs switch pages, the side menu opens a sub-page and back returns to the tab. */
	@Test
	public void tabsMenuAndSubPages() throws Exception {
		MainActivity main = loginNew();
		assertTrue(page(main) instanceof FragTabControl);
		ViewGroup foot = view(main.fragMain, com.ixrelix.core.R.id.frag_main_foot);
		// The foot bar has exactly three buttons, so index 1 is the family tab and index 2 is the
		// message tab.
		assertEquals(3, foot.getChildCount());
		click(foot.getChildAt(1));
		assertTrue(page(main) instanceof FragTabFamily);
		click(foot.getChildAt(2));
		assertTrue(page(main) instanceof MsgCenterTabControl);

		main.showMenu();
		idle(500);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// The side menu's fragment is found by its tag "Left".
		BaseFragment menu = (BaseFragment) main.getSupportFragmentManager().findFragmentByTag("Left");
		click(view(menu, R.id.ll_menu_slide6));
		assertTrue(page(main) instanceof Frag_Menu_About);
		// The About page sits one entry deep on the stack above the tab. Back pops it and shows
		// the last tab again.
		assertEquals(1, main.getStackFrag().size());
		back(main);
		idle(100);
		assertTrue(page(main) instanceof MsgCenterTabControl);
		assertTrue(main.getStackFrag().isEmpty());
	}
}
