package com.pelsatra.ruicher.ir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.fragment.tabcontrol.learnkey.FragLearnKey;
import com.pelsatra.ruicher.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import Common.PBMessage;
import standin.device.IrLearning;
import standin.device.Lan;
import standin.server.Http;
import standin.server.InfraredHandler;

/** An account whose home has an IR hub on the LAN (phone on Wi-Fi), logged in on the control tab. */
public abstract class IrTestBase extends AppTestBase {
	static final String HUB = "00124B0001A2B3C4";
	IrLearning hub;
	final Http http = new Http();
	final Lan lan = new Lan();

	@Before
	public void startStandIns() throws Exception {
		http.start(0);
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		RuicherConfig.zrHost = http.url("");
		lan.start();
		hub = lan.add(new IrLearning(HUB));
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, HUB, 31, "温度", "湿度", "光照");
	}

	@After
	public void stopStandIns() {
		http.stop();
		lan.stop();
	}

	/** A remote on the hub, known to the server before the login. */
	PBMessage.Infrared.Builder remote(String name, int type, int code) {
		return InfraredHandler.add(server, PHONE, HUB, name, type, code);
	}

	/** Logs in; the phone is on Wi-Fi and has heard the hub. */
	@Override
	protected MainActivity login() throws Exception {
		main = login(loginPage(), PHONE, PASSWORD);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setBackgroundDataSetting(true);
		lan.heartbeat();
		waitFor(() -> MainActivity.UdpMap.containsKey(HUB), 5000);
		return main;
	}

	/** Taps a tile's text and waits for its page. */
	@Override
	protected <T extends BaseFragment> T open(String name, Class<T> page) {
		waitFor(() -> find(main.getWindow().getDecorView(), name) != null, 5000);
		View tile = find(main.getWindow().getDecorView(), name);
		while (tile.getId() != R.id.item_dsc_panel) {
			tile = (View) tile.getParent();
		}
		click(tile);
		return waitPage(page);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends BaseFragment> T waitPage(Class<T> cls) {
		waitFor(() -> {
			try {
				BaseFragment p = page(main);
				return cls.isInstance(p) && p.getView() != null && p.getView().isShown();
			} catch (Exception e) {
				return false;
			}
		}, 5000);
		return (T) page(main);
	}

	/** The shown view whose text is this (in a list also a row not laid out yet), or null. */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && (v.isShown() || !v.isAttachedToWindow())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		if (v instanceof AbsListView && v.isShown()) {
			AbsListView l = (AbsListView) v;
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				View r = find(l.getAdapter().getView(i, null, l), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Taps the clickable view around the text shown on the page. */
	void tapText(View root, String text) {
		View v = find(root, text);
		assertTrue("shown: " + text, v != null);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle(50);
	}

	/** Types into the shown dialog's text field and taps its button with this text. */
	void dialog(String input, String button) {
		Dialog d = ShadowDialog.getLatestDialog();
		EditText e = edit(d.getWindow().getDecorView());
		if (input != null) {
			e.setText(input);
		}
		tapText(d.getWindow().getDecorView(), button);
	}

	static EditText edit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = edit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/** Waits for the hub to send IR; returns "controlId:code hex" of what it sent last. */
	String irSent(int count) {
		waitFor(() -> hub.sent.size() >= count, 5000);
		byte[] s = hub.sent.get(count - 1);
		byte[] id = Arrays.copyOf(s, 8);
		long cid = 0;
		for (int i = 7; i >= 0; i--) {
			cid = cid << 8 | (id[i] & 0xFF);
		}
		return cid + ":" + StringUtil.bytesToHexString(Arrays.copyOfRange(s, 8, s.length));
	}

	/** "Add" tile, a name, then the hub learns the key while the learning dialog is up. */
	void learnKey(FragLearnKey learn, String name, String code) {
		tapText(learn.getView(), main.getString(R.string.tianjia));
		dialog(name, main.getString(R.string.sure));
		waitFor(() -> hub.isLearning(), 5000);
		hub.learn(StringUtil.hexStr2Bytes(code));
		waitFor(() -> find(learn.getView(), name) != null && !hub.isLearning(), 5000);
	}

	/** Long press on a key and confirm its deletion. */
	void longTap(BaseFragment page, String name) {
		View v = find(page.getView(), name);
		while (!v.isLongClickable()) {
			v = (View) v.getParent();
		}
		v.performLongClick();
		dialog(null, main.getString(R.string.sure));
	}
}
