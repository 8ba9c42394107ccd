package com.pelsatra.ruicher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelix.core.CoreConfig;
import com.ixrelix.core.app.CoreAppManager;
import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.j256.ormlite.dao.DaoManager;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.SplashActivity;
import com.pelsatra.ruicher.broadcast.TcpStatusBroadcast;
import com.pelsatra.ruicher.cache.ChooseCache;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.db.AirCondManager;
import com.pelsatra.ruicher.database.db.RcAssetsAreaDBHelper;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.net.HeartThread;
import com.pelsatra.ruicher.util.BleUtil;
import com.hichip.control.CameraDevice;
import com.pelsatra.ruicher.net.InitServer;
import com.pelsatra.ruicher.net.NetServer;
import com.pelsatra.ruicher.net.controller.HeartController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import standin.server.Server;

/**
 * Base of the app tests. Each test gets {@link #server}, the login server and gateway stand-in on free
 * loopback ports (its test API: addAccount, addDevice, push, online, drop, snapshot, received), with
 * RuicherConfig pointing at it (UDP ports free too), and a clean app: reset() puts back the static state
 * the app's code keeps (TCP connection, activity stack, tabs, caches, user, DB) and ends its threads.
 * Netty answers on its own threads and posts to the main looper, so tests wait with waitFor/idle, which
 * run the main looper in real time. start() runs SplashActivity; next(cls, ms) opens the activity the
 * app started (and runs the services it started); settle() destroys finished activities and resumes the
 * one below; restart() starts the app again as a new process would (DB and preferences kept). loginNew()
 * registers PHONE/PASSWORD on the server and logs in through LoginActivity, returning the MainActivity;
 * page(activity) is the page shown (a FragMain tab or a sub-page); view/type/click/back work on a page's
 * views; texts(view) lists the texts shown. Areas with their own static state add it to reset().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String PHONE = "13800138000", PASSWORD = "abc123";
	protected Server server;
	private final List<ActivityController<?>> controllers = new ArrayList<>();
	private final Set<ActivityController<?>> stopped = new HashSet<>();

	@Before
	public void startServer() throws Exception {
		if (Boolean.getBoolean("applog")) {
			ShadowLog.stream = System.out;
		}
		server = new Server();
		server.start(0, 0);
		RuicherConfig.LOGIN_HOST = "127.0.0.1";
		RuicherConfig.LOGIN_PORT = server.getLoginPort();
		RuicherConfig.UDP_RECEIVE_PORT = freeUdpPort();
		RuicherConfig.UDP_SEND_PORT = freeUdpPort();
		RuicherConfig.ONE_KEY_CONFIG_PORT = freeUdpPort();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		reset();
	}

	/** Puts back the static state the app's code leaves behind, as a new process would have it. */
	@SuppressWarnings({ "deprecation", "removal" })
	protected void reset() throws Exception {
		Channel ch = (Channel) get(CoreTcpUtil.class, "channel");
		if (ch != null) {
			ch.close().awaitUninterruptibly(2000);
		}
		EventLoopGroup g = (EventLoopGroup) get(CoreTcpUtil.class, "group");
		if (g != null) {
			g.shutdownGracefully(0, 0, TimeUnit.MILLISECONDS).awaitUninterruptibly(2000);
		}
		CoreUdpUtil.shutDown();
		set(BleUtil.class, "instance", null);
		BleUtil.isConnected = false;
		CameraDevice.endPairing();
		UserManager.user = null;
		idle(100);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String n = t.getClass().getName();
			if (n.startsWith("com.pelsatra.") || n.startsWith("com.ixrelix.")) {
				t.stop(); // the app's own threads (reconnect and heartbeat loops...) end with its process
			}
		}
		set(CoreTcpUtil.class, "channel", null, "group", null, "address", null, "coreTcpUtil", null,
				"lastConnectFailTime", 0L, "isConnecting", false);
		CoreTcpUtil.clearReadListener();
		CoreConfig.isActiveBreak = false;
		DatabaseHelper db = (DatabaseHelper) get(DatabaseHelper.class, "helper");
		if (db != null) {
			db.close();
		}
		set(DatabaseHelper.class, "helper", null, RcAssetsAreaDBHelper.class, "helper", null,
				AirCondManager.class, "helper", null);
		DaoManager.clearCache();
		for (Field f : ManagerFactory.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.set(null, null);
			}
		}
		CoreAppManager.getActivityStack().clear();
		set(AppFrame.class, "appFrame", new AppFrame(), FragMain.class, "fragMain", null,
				HeartThread.class, "heartThread", null, HeartController.class, "reConnectTime", 0L);
		UserManager.userInfo = null;
		UserManager.curGroupId = 0;
		RuicherConfig.loginInfoCache = null;
		RuicherConfig.playerInfoCache = null;
		RuicherConfig.refreshPlayerInfoIng = false;
		RuicherConfig.touchSwitchMap.clear();
		RuicherConfig.smartHomeMap.clear();
		RuicherConfig.appConnectGetwayTime = 0;
		RuicherConfig.TCP_SLEEP_TIME = 30;
		MainActivity.lastConnectLoginServerTime = 0;
		MainActivity.lastConnectGetWayServerTime = 0;
		MainActivity.UdpMap.clear();
		MainActivity.ipList.clear();
		MainActivity.smartHomeTime.clear();
		MainActivity.curTimerId = 0;
		MainActivity.frag = null;
		MainActivity.hexInvitation = "";
		NetServer.lastAutoTime = 0;
		InitServer.initServer = null;
		InitServer.isAutoConnecting = false;
		TcpStatusBroadcast.networkBreakTime = 0;
		ChooseCache.setNation("86");
	}

	/** Runs the main looper in real time until the condition holds; fails after ms. */
	protected void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out after " + ms + " ms");
			}
			idle(20);
		}
	}

	/** Runs the main looper in real time for ms. */
	protected void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			long t = System.currentTimeMillis();
			try {
				Thread.sleep(Math.min(10, ms));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - t));
		} while (System.currentTimeMillis() < end);
	}

	/** Launches SplashActivity as the launcher would. */
	protected SplashActivity start() {
		return launch(SplashActivity.class, null);
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		startServices();
		return c.get();
	}

	/**
	 * Waits up to ms for the app to start an activity, stops the one shown, creates the new one from
	 * the intent and returns it (then settle()).
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected, long ms) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
		Class<?> cls = Class.forName(started[0].getComponent().getClassName());
		assertTrue("started " + cls.getSimpleName(), expected.isAssignableFrom(cls));
		if (!controllers.isEmpty() && !stopped.contains(top())) {
			stopped.add(top().pause().stop());
		}
		T a = launch((Class<T>) cls, started[0]);
		settle();
		return a;
	}

	/** As Android would: destroys the activities that finished and resumes the one then on top. */
	protected void settle() {
		for (ActivityController<?> c : new ArrayList<>(controllers)) {
			if (c.get().isFinishing()) {
				if (!stopped.remove(c)) {
					c.pause().stop();
				}
				c.destroy();
				controllers.remove(c);
			}
		}
		if (!controllers.isEmpty() && stopped.remove(top())) {
			top().restart().start().resume();
		}
		idle(50);
	}

	/** As a new process would start the app: activities gone, static state reset, DB and preferences kept. */
	protected SplashActivity restart() throws Exception {
		for (ActivityController<?> c : controllers) {
			c.get().finish();
		}
		settle();
		reset();
		RuntimeEnvironment.getApplication().onCreate();
		return start();
	}

	private ActivityController<?> top() {
		return controllers.get(controllers.size() - 1);
	}

	/** Creates and starts the services the app asked to start (NetServer, the camera bridge). */
	@SuppressWarnings("unchecked")
	protected void startServices() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create()
						.startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The main screen login() reached: tile, open and waitPage work on it. */
	protected MainActivity main;

	/** Starts the app and logs in with PHONE/PASSWORD (added to the server by the test) to the main screen. */
	protected MainActivity login() throws Exception {
		start();
		return main = login(next(LoginActivity.class, 5000), PHONE, PASSWORD);
	}

	/** The tile showing this name on the control tab, or null. */
	protected View tile(String name) {
		try {
			GridView grid = view(page(main), R.id.frag_tab_control_gridview);
			for (int i = 0; i < grid.getChildCount(); i++) {
				TextView t = grid.getChildAt(i).findViewById(R.id.item_control_name);
				if (t != null && name.equals(t.getText().toString())) {
					return grid.getChildAt(i);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** Taps a tile's text and waits for the detail page of that class. */
	protected <T extends BaseFragment> T open(String name, Class<T> detail) {
		waitFor(() -> tile(name) != null, 5000);
		click(tile(name).findViewById(R.id.item_dsc_panel));
		return waitPage(detail);
	}

	/** Waits for the main screen to show a page of that class. */
	@SuppressWarnings("unchecked")
	protected <T extends BaseFragment> T waitPage(Class<T> cls) {
		waitFor(() -> {
			try {
				return cls.isInstance(page(main));
			} catch (Exception e) {
				return false;
			}
		}, 5000);
		return (T) page(main);
	}

	/** Registers PHONE/PASSWORD on the server and logs in with it through the login page. */
	protected MainActivity loginNew() throws Exception {
		server.addAccount("86", PHONE, PASSWORD);
		return login(loginPage(), PHONE, PASSWORD);
	}

	/** Starts the app (no stored user) and returns the login page once it is connected to the server. */
	protected LoginActivity loginPage() throws Exception {
		start();
		LoginActivity a = next(LoginActivity.class, 5000);
		waitFor(() -> InitServer.getInitServer().isConnectLoginServer(), 5000);
		return a;
	}

	/** Types phone and password on the login page, taps log in and returns the main screen reached. */
	protected MainActivity login(LoginActivity a, String phone, String password) throws Exception {
		BaseFragment page = page(a);
		type(view(page, R.id.phone_number_view), phone);
		type(view(page, R.id.et_login_password), password);
		click(view(page, R.id.btn_login_login));
		MainActivity main = next(MainActivity.class, 10000);
		idle(200);
		return main;
	}

	/** The page shown: LoginActivity's page, or MainActivity's sub-page or FragMain's tab. */
	protected BaseFragment page(Activity a) {
		BaseFragment f = (BaseFragment) get(a, "currentFragment");
		return f instanceof FragMain ? ((FragMain) f).getCurrentFragment() : f;
	}

	/** The back key, as Android hands it to the activity. */
	protected void back(Activity a) {
		a.onBackPressed();
		idle(50);
	}

	@SuppressWarnings("unchecked")
	protected <V extends View> V view(Fragment page, int id) {
		V v = (V) page.getView().findViewById(id);
		assertTrue("view " + id + " on " + page.getClass().getSimpleName(), v != null);
		return v;
	}

	protected void type(View v, String text) {
		((TextView) v).setText(text);
	}

	protected void click(View v) {
		assertTrue("clickable " + v, v.isShown() && v.isEnabled());
		v.performClick();
		idle(50);
	}

	/** The texts of the TextViews shown under root, in layout order (also hints of empty fields). */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		if (root.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (root instanceof TextView) {
			TextView t = (TextView) root;
			CharSequence c = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (c != null && c.length() > 0) {
				out.add(c.toString());
			}
		} else if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}

	protected static int freeUdpPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A field's value (also private or inherited) of the object, or a static one of the class. */
	protected static Object get(Object target, String field) {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(target instanceof Class ? null : target);
			} catch (ReflectiveOperationException e) {
			}
		}
		throw new IllegalArgumentException(field);
	}

	/** Sets static fields: (class, name, value)... or (name, value)... of the class given before. */
	protected static void set(Class<?> c, Object... namesValues) throws Exception {
		for (int i = 0; i < namesValues.length; i += 2) {
			if (namesValues[i] instanceof Class) {
				c = (Class<?>) namesValues[i++];
			}
			Field f = c.getDeclaredField((String) namesValues[i]);
			f.setAccessible(true);
			f.set(null, namesValues[i + 1]);
		}
	}
}
