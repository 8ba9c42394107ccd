// Stand-in for the app's login server and gateway: a plain loopback program that lets the app's code run.
// Two TCP ports (login server, gateway) speaking the app's frame (ProtoUtil + RcTcpEncryption, protobuf body);
// accounts and what they own are kept in memory. Runs in-process for tests or as its own process (main).
package standin.server;

import Common.PBMessage;
import Network.PBNetwork;

import com.google.protobuf.Message;
import com.ixrelix.core.utils.MD5Encript;
import com.ixrelix.core.utils.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Server {

	/** Answers the messages of one area; true when the name was its own. Runs under the server lock. */
	interface Handler {
		boolean handle(Conn c, String name, byte[] body) throws IOException;
	}

	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Set<String> verified = new HashSet<>();
	final List<Handler> handlers = new ArrayList<>();
	final List<Conn> conns = new CopyOnWriteArrayList<>();
	/** Names of the messages received, in order (for tests). */
	public final List<String> received = new CopyOnWriteArrayList<>();
	final Random random = new Random();
	int nextAcctid = 10001;
	long nextId = 1;
	private ServerSocket loginSocket, gatewaySocket;
	public final DeviceHandler devices = new DeviceHandler(this);
	public final DeviceExtraHandler extra = new DeviceExtraHandler(this);
	public final BindHandler binds = new BindHandler(this);
	public final BookingHandler bookings = new BookingHandler(this);

	public Server() {
		handlers.add(new AccountHandler(this));
		handlers.add(new GatewayHandler(this));
		handlers.add(new HomeHandler(this));
		handlers.add(new SettingsHandler(this));
		handlers.add(new SceneHandler(this));
		handlers.add(new FriendHandler(this));
		handlers.add(new InfraredHandler(this));
		handlers.add(extra);
		handlers.add(devices);
		handlers.add(binds);
		handlers.add(bookings);
		handlers.add(new CameraHandler(this));
		handlers.add(0, new AccountPagesHandler(this));
	}

	/** Port 0 picks a free port; the gateway port must differ from the login port. */
	public void start(int loginPort, int gatewayPort) throws IOException {
		loginSocket = new ServerSocket(loginPort, 50, InetAddress.getLoopbackAddress());
		gatewaySocket = new ServerSocket(gatewayPort, 50, InetAddress.getLoopbackAddress());
		listen(loginSocket, false);
		listen(gatewaySocket, true);
	}

	public void stop() {
		try {
			loginSocket.close();
			gatewaySocket.close();
		} catch (IOException e) {
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	public int getLoginPort() {
		return loginSocket.getLocalPort();
	}

	public int getGatewayPort() {
		return gatewaySocket.getLocalPort();
	}

	/** The last SMS code issued for this phone number, or null. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/**
	 * Registers a phone account as a RegisterRequestC after its SMS check would (nickname = phone,
	 * the defaults RegisFrag sends); the password is the plain one, kept as MD5 as the client sends it.
	 */
	public synchronized void addAccount(String zone, String phone, String password) {
		verified.add(phone);
		new AccountHandler(this).register(PBNetwork.RegisterRequestC.newBuilder().setZone(zone).setAccountName(phone)
				.setPassword(MD5Encript.getMD5(password)).setNickName(phone).setSex(1).setBrithday("2000-01-01")
				.setCity("610100").build());
	}

	/**
	 * Adds an online device to the account's own first home, channels numbered from 0 with the given names.
	 * Returns the device as kept in the state.
	 */
	public synchronized PBMessage.Device.Builder addDevice(String account, String mac, int deviceclas, String... channelNames) {
		Account a = accounts.get(account);
		PBMessage.Device.Builder d = PBMessage.Device.newBuilder().setDeviceMac(mac).setDeviceclas(deviceclas)
				.setState(1).setAcctid(a.acctid).setGroupId(a.groups.get(0).getGroupId());
		for (int i = 0; i < channelNames.length; i++) {
			d.addChannelList(PBMessage.Channel.newBuilder().setChannelNumber(i).setChannelNickName(channelNames[i])
					.setChannelState(0));
		}
		a.devices.add(d);
		return d;
	}

	/** The account's snapshot as the gateway hands it out (profile, homes, devices...), or null. */
	public synchronized PBMessage.LoginPlayerRequestS snapshot(String account) {
		Account a = accounts.get(account);
		return a == null ? null : a.snapshot();
	}

	/** Whether a gateway connection is logged in as the account. */
	public synchronized boolean online(String account) {
		for (Conn c : conns) {
			if (c.gateway && c.acct != null && c.acct.account.equals(account)) {
				return true;
			}
		}
		return false;
	}

	/** Closes the account's gateway connections, as a network break would. */
	public synchronized void drop(String account) {
		for (Conn c : conns) {
			if (c.gateway && c.acct != null && c.acct.account.equals(account)) {
				c.close();
			}
		}
	}

	/** Sends the message to every gateway connection logged in as the account; returns how many. */
	public synchronized int push(String account, Message msg) throws IOException {
		int n = 0;
		for (Conn c : conns) {
			if (c.gateway && c.acct != null && c.acct.account.equals(account)) {
				c.send(msg);
				n++;
			}
		}
		return n;
	}

	synchronized void dispatch(Conn c, String name, byte[] body) {
		received.add(name);
		try {
			for (Handler h : handlers) {
				if (h.handle(c, name, body)) {
					return;
				}
			}
			System.out.println("server: no handler for " + name);
		} catch (IOException e) {
			System.out.println("server: " + name + ": " + e);
		} catch (RuntimeException e) {
			// a request it can't use: the error code a server answers with ("操作失败(3)"), the connection stays
			System.out.println("server: " + name + ": " + e);
			try {
				c.send(PBMessage.SendRetCodeS.newBuilder().setCode(3).build());
			} catch (IOException e2) {
			}
		}
	}

	Account accountById(int acctid) {
		for (Account a : accounts.values()) {
			if (a.acctid == acctid) {
				return a;
			}
		}
		return null;
	}

	private void listen(final ServerSocket ss, final boolean gateway) {
		Thread t = new Thread("server-" + ss.getLocalPort()) {
			@Override
			public void run() {
				try {
					while (true) {
						Conn c = new Conn(Server.this, ss.accept(), gateway);
						conns.add(c);
						c.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Arguments: [loginPort [gatewayPort]], default 18601 18602. */
	public static void main(String[] args) throws Exception {
		// android.util.Log has no native side outside Robolectric, so ProtoUtil's log line is switched off.
		LogUtils.isDebug = false;
		Server s = new Server();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18601, args.length > 1 ? Integer.parseInt(args[1]) : 18602);
		System.out.println("server: login 127.0.0.1:" + s.getLoginPort() + ", gateway 127.0.0.1:" + s.getGatewayPort());
		Thread.currentThread().join();
	}
}
