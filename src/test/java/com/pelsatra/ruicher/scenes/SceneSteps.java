package com.pelsatra.ruicher.scenes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Common.PBMessage;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.view.WheelView;

import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Steps on the scene pages: the scene tab, the scene editor and its dialogs. */
abstract class SceneSteps extends AppTestBase {
	static final String SOCKET_MAC = "A0B1C2D3E4F5";

	/** Registers the account on the server with a socket (class 11) in its home. */
	void account() {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, SOCKET_MAC, 11, "插座");
	}

	/** Logs in and opens the scene tab (registering the account first unless done). */
	BaseFragment scenes() throws Exception {
		if (server.snapshot(PHONE) == null) {
			account();
		}
		start();
		LoginActivity la = next(LoginActivity.class, 5000);
		main = login(la, PHONE, PASSWORD);
		ViewGroup foot = view(FragMain.getFragMain(), com.ixrelix.core.R.id.frag_main_foot);
		click(foot.getChildAt(1));
		idle(200);
		return page(main);
	}

	BaseFragment page() throws Exception {
		return page(main);
	}

	/** Clicks the view with that id on the page shown. */
	void tap(int id) throws Exception {
		click(view(page(), id));
	}

	/** Taps the view showing that text, in the dialog shown last or else on the page (its row, if the text is in one). */
	void tap(String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
		if (v == null) {
			v = find(page().getView(), text);
		}
		assertNotNull(text, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** On the scene tab: a new scene, named so. */
	void newScene(String name) throws Exception {
		tap(R.id.app_right);
		tap(R.id.rl_name);
		enter(name);
	}

	/** On the scene page: a new condition of the kind chosen. */
	void addCondition(String... kind) throws Exception {
		tap(R.id.add_condition);
		tap(R.id.frag_smart_home_choose_condition);
		choose(kind);
	}

	/** On the scene page: a new action of the kind chosen. */
	void addAction(String... kind) throws Exception {
		tap(R.id.btn_add_action);
		tap(R.id.frag_smart_home_choose_action);
		choose(kind);
	}

	/** In the choice dialog shown, checks exactly these rows and confirms. */
	void choose(String... labels) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.choose_item_panel);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			String text = ((TextView) row.findViewById(R.id.item_text)).getText().toString();
			boolean want = false;
			for (String l : labels) {
				want |= l.equals(text);
			}
			if (((CompoundButton) row.findViewById(R.id.item_check)).isChecked() != want) {
				click(row);
			}
		}
		click(d.findViewById(R.id.dialog_choose_confirm));
	}

	/** In the picker dialog shown, turns each wheel to its item and confirms. */
	void pick(String... items) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		int[] wheels = { R.id.wv_dialog1, R.id.wv_dialog2, R.id.wv_dialog3 };
		for (int i = 0; i < items.length; i++) {
			final WheelView w = (WheelView) d.findViewById(wheels[i]);
			until(() -> w.getHeight() > 0);
			ViewGroup col = (ViewGroup) w.getChildAt(0);
			int at = -1;
			for (int j = 0; j < col.getChildCount(); j++) {
				if (items[i].equals(((TextView) col.getChildAt(j)).getText().toString())) {
					at = j;
				}
			}
			assertTrue(items[i], at > 1);
			w.scrollTo(0, col.getChildAt(at).getTop() - col.getChildAt(2).getTop());
			w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			final int want = at;
			until(() -> get(w, "selectedIndex").equals(want));
			idle(100);
		}
		click(d.findViewById(R.id.btn_confirm));
	}

	/** Types the text into the edit dialog shown and confirms. */
	void enter(String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		type(root.getChildAt(1), text);
		ViewGroup buttons = (ViewGroup) root.getChildAt(2);
		click(buttons.getChildAt(1));
	}

	/** Long-presses the view and idles. */
	void longPress(View v) {
		v.performLongClick();
		idle(50);
	}

	/** The scene of that name as the server keeps it in the account's first home, or null. */
	PBMessage.SmartHomeParameter param(String name) {
		for (PBMessage.SmartHomeParameter p : server.snapshot(PHONE).getGroupList(0).getSmartHome(0).getParameterList()) {
			if (p.getParameterName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** The scene of that name as the app stored it, or null. */
	SmartHomeBean bean(String name) {
		Map<String, Object> m = new HashMap<>();
		m.put("parameterName", name);
		List<SmartHomeBean> l = ManagerFactory.getSmartHomeManager().getListByParams(m);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Waits until the condition, which may throw, holds. */
	void until(Check c) {
		waitFor(() -> {
			try {
				return c.ok();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, 5000);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** The row of the scene list showing that name, or null. */
	View row(String name) throws Exception {
		ListView list = view(page(), R.id.frag_tab_family_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (name.equals(((TextView) r.findViewById(R.id.tv_family_group)).getText().toString())) {
				return r;
			}
		}
		return null;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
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
