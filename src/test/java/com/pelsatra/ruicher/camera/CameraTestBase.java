package com.pelsatra.ruicher.camera;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.control.CameraDevice;
import com.hichip.control.HiCamera;
import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.AppTestBase;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.camera.bean.HiDataValue;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.fragment.tabcontrol.FragDetailCamera;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.Http;

/** The control tab after login, with the server, its admission list (no quiz) and cameras on this machine. */
public abstract class CameraTestBase extends AppTestBase {
	String uid;
	final Http http = new Http();

	@Before
	public void startHttp() throws Exception {
		http.start(0);
		http.put("/screen/zrList", "{\"code\":0,\"data\":[]}".getBytes("UTF-8"));
		RuicherConfig.zrHost = http.url("");
		ShadowToast.reset();
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	@Override
	protected void reset() throws Exception {
		super.reset();
		for (MyCamera c : HiDataValue.CameraList) {
			c.stopLiveShow();
		}
		MainActivity.cameraMap.clear();
		MainActivity.cameraStatus.clear();
		HiDataValue.CameraList.clear();
		HiDataValue.XGToken = null;
	}

	/** A new camera in pairing mode that joins the Wi-Fi "home"; its uid (login admin/admin). */
	static String newCamera() {
		CameraDevice.pair("home", "12345678");
		CameraDevice.endPairing();
		List<CameraDevice> l = CameraDevice.onNetwork();
		return l.get(l.size() - 1).uid;
	}

	/** A new account owning a camera of the class (122 or 123) named name, with its login, in its first home. */
	void account(String uid, int clas, String name, String password) {
		server.addAccount("86", PHONE, PASSWORD);
		server.addDevice(PHONE, uid, clas, name).getChannelListBuilder(0).setAccount("admin").setPassword(password);
	}

	/** An account with a v1 camera "门口" (login admin/admin), logged in, the camera online on its tile. */
	void v1Online() throws Exception {
		uid = newCamera();
		account(uid, 122, "门口", "admin");
		login();
		waitFor(() -> online("门口"), 10000);
	}

	/** The camera's menu (tile icon), then one of its buttons. */
	void menu(int button) {
		tapTile("门口", true);
		click(view(waitPage(FragDetailCamera.class), button));
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether the tile shows its camera online (no offline mark). */
	boolean online(String name) {
		View t = tile(name);
		return t != null && t.findViewById(R.id.item_control_logo_offline).getVisibility() != View.VISIBLE;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends BaseFragment> T waitPage(Class<T> cls) {
		waitFor(() -> {
			try {
				return cls.isInstance(page(main)) && page(main).getView() != null;
			} catch (Exception e) {
				return false;
			}
		}, 8000);
		return (T) page(main);
	}

	/** Taps a tile's icon (quick action) or text (item) once it is there. */
	void tapTile(String name, boolean icon) {
		waitFor(() -> tile(name) != null, 5000);
		click(tile(name).findViewById(icon ? R.id.item_logo_panel : R.id.item_dsc_panel));
	}

	void waitToast(int res) {
		String text = main.getString(res);
		waitFor(() -> ShadowToast.showedToast(text), 8000);
	}

	/** Taps the view showing that text in the dialog shown last. */
	void tapInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = find(d.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		click(v);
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

	/** Asks the camera itself, in a session of its own, for an IO control's reply (null when refused). */
	static byte[] ask(String uid, String password, int cmd, byte[] data) throws Exception {
		final BlockingQueue<byte[]> q = new ArrayBlockingQueue<>(4);
		HiCamera c = new HiCamera(uid, "admin", password);
		c.registerIOSessionListener(new ICameraIOSessionCallback() {
			@Override
			public void receiveIOCtrlData(HiCamera camera, int type, byte[] reply, int result) {
				if (type == cmd) {
					q.add(result == 0 ? reply : new byte[] { -1 });
				}
			}

			@Override
			public void receiveSessionState(HiCamera camera, int state) {
			}
		});
		c.connect();
		c.sendIOCtrl(cmd, data);
		byte[] r = q.poll(5, TimeUnit.SECONDS);
		c.disconnect();
		return r.length == 1 && r[0] == -1 ? null : r;
	}
}
