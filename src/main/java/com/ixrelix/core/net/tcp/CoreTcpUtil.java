/*
 * Static holder for one Netty client connection. init builds a new event loop group and bootstrap.
 * connectAddress runs init and a blocking connect on a new thread and reports progress to a
 * listener through a main-thread Handler. sendMsg writes asynchronously, and when no channel is
 * active it reconnects and then resends. Static state (channel, group, address, the read listener
 * list that CoreTcpHandler reads, and the timestamps that throttle reconnects) is shared by all
 * callers. getInstance sets the context that init passes to each new CoreTcpInitializer, so it
 * should be called first.
 */
package com.ixrelix.core.net.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrelix.core.CoreConfig;
import com.ixrelix.core.app.CoreApplication;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.LsUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.ConnectTimeoutException;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.TimeoutException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoreTcpUtil {

	/**
	 * Replaced on every init; the previous group is shut down first.
	 */
	private static NioEventLoopGroup group;
	private static final Object connectLock = new Object();
	private static Bootstrap bootstrap;
	private static Channel channel;
	/**
	 * Target for reconnects in sendMsg; set by connect before connecting and by connectAddress
	 * after a successful connect.
	 */
	public static CoreServerAddress address;
	public static CoreTcpUtil coreTcpUtil;
	private static Context mContext;
	private static CoreTcpInitializer coreTcpInitializer;
	private static String TAG = "CoreTcpUtil";
	/**
	 * Set when a connect fails; connectAddress refuses new attempts within connectMaxSleep ms of
	 * it.
	 */
	public static long lastConnectFailTime = 0;
	public static long lastConnectTime = 0;
	public static int memorySize = 1024 * 1024;
	/**
	 * Guarded by synchronizing on the list itself; CoreTcpHandler copies it under the same lock
	 * before dispatching.
	 */
	public static List<CoreTcpReadListener> listReadListener = new ArrayList<CoreTcpReadListener>();
	public static final String TCP_STATUS_ACTIVE_ACTION = CoreConfig.TCP_STATUS_ACTIVE_ACTION;// Socket连接成功
																								// 广播标识
	public static final String TCP_STATUS_CLOSE_ACTION = CoreConfig.TCP_STATUS_CLOSE_ACTION;// Socket连接断开
																								// 广播标识
	public static int connectMaxSleep = 10 * 1000;// 连接休眠
	public static long curTimestamp = 0;
	public static boolean isConnecting = false;
	public static long lastSendSuccessTime = 0;

	/**
	 * lastConnectFailTime is reset so the first connect is not throttled.
	 */
	private CoreTcpUtil(Context context) {
		mContext = context;
		coreTcpUtil = this;
		lastConnectFailTime = 0;
	}

	/**
	 * The first context passed in is kept; contexts from later calls are ignored.
	 */
	public static CoreTcpUtil getInstance(Context context) {
		if (coreTcpUtil == null) {
			coreTcpUtil = new CoreTcpUtil(context);
		}
		return coreTcpUtil;
	}

	public static void init() {
		try {
			System.gc();
			// Any open channel is closed before a new bootstrap is built, so at most one channel
			// field is live.
			if (channel != null && channel.isOpen()) {
				if (channel.isActive()) {
					channel.disconnect();
				}
				channel.close();
				channel = null;
			}
			if (group != null) {
				group.shutdownGracefully();
				group = null;
			}
			group = new NioEventLoopGroup();
			bootstrap = new Bootstrap();
			bootstrap.channel(NioSocketChannel.class);
			coreTcpInitializer = new CoreTcpInitializer(mContext);
			bootstrap.handler(coreTcpInitializer);
			bootstrap.group(group);
			bootstrap.option(ChannelOption.SO_KEEPALIVE, true);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	public static synchronized void connectAddress(final CoreServerAddress address, final CoreBaseListener listener) {
		// E.g. a failure at time t and a call at t+4000: 4000 < 10000, so the call returns without
		// notifying the listener.
		if (System.currentTimeMillis() - lastConnectFailTime < connectMaxSleep) {
			LogUtils.e(TAG, "服务器重连时间间隔需要小于3秒");
			return;
		}
		lastConnectTime = System.currentTimeMillis();
		// what 0 is start, 1 success, 2 timeout, 3 error and 4 no network; only 3 records
		// lastConnectFailTime, and only when listener is non-null.
		final Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (listener != null) {
					switch (msg.what) {
					case 0:
						listener.onStart();
						break;
					case 1:
						listener.onComplete(null);
						CoreConfig.isActiveBreak = false;
						break;
					case 2:
						listener.onError("time out");
						break;
					case 3:
						listener.onError("error");
						lastConnectFailTime = System.currentTimeMillis();
						break;
					case 4:
						listener.onError("网络未连接");
						break;
					}
				}
			}
		};
		// No network is reported as what 4 and does not set a failure time, so the next call is
		// not throttled.
		if (!LsUtil.isNetworkAvailable(CoreApplication.getInstance())) {
			if (listener != null) {
				mHandler.sendEmptyMessage(4);
			}
			return;
		}
		if (address == null) {
			LogUtils.e("CoreTcpUtil", "连接地址为空");
			mHandler.sendEmptyMessage(3);
			return;
		}
		// connect().sync() blocks, so it runs on its own thread; connectAddress returns right away
		// and holds its lock only while starting the thread.
		new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(0);
				try {
					// One connect at a time: a second init() would shut down the group this one connects on.
					synchronized (connectLock) {
					init();
					// Set after init because init replaces bootstrap; 10 s is the limit on the
					// connect attempt.
					bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10 * 1000);
					channel = bootstrap.connect(address.getHost(), address.getPort()).sync().channel();
					}
					channel.config().setAutoRead(true);
					channel.config().setConnectTimeoutMillis(10 * 1000);
					mHandler.sendEmptyMessage(1);
					CoreTcpUtil.address = address;
				} catch (InterruptedException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				} catch (TimeoutException e) {
					e.printStackTrace();
					LogUtils.i("netty time out 异常 at init");
					mHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof ConnectTimeoutException) {
						LogUtils.i("netty time out 异常 at init");
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(3);
					}
				}
			};
		}.start();

	}

	/**
	 * The static address is set on the worker thread before connecting, even if the attempt is
	 * then throttled or fails.
	 */
	public static void connect(final String host, final int port, final CoreBaseListener listener) {
		new Thread() {
			public void run() {
				address = new CoreServerAddress();
				address.setHost(host);
				address.setPort(port);
				connectAddress(address, listener);
			};
		}.start();
	}

	public static void sendMsg(final byte[] msg) {
		// With no network the message is dropped silently.
		if (!LsUtil.isNetworkAvailable(CoreApplication.getInstance())) {
			return;
		}

		if (channel != null && channel.isActive() == true) {
			new Thread() {
				public void run() {
					// Checked again on the worker thread because the channel may have closed after
					// the outer check.
					if (CoreTcpUtil.channel == null || CoreTcpUtil.channel.isActive() == false) {
						return;
					}
					ChannelFuture channelFuture = CoreTcpUtil.channel.writeAndFlush(msg);
					channelFuture.addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture channelFuture) throws Exception {
							LogUtils.e(TAG, "发送消息：" + channelFuture.isSuccess() + " 端口：" + address.getPort() + " 真实："
									+ channel.remoteAddress());
							if (channelFuture.isSuccess()) {
								lastSendSuccessTime = System.currentTimeMillis();
							} else {
								LogUtils.e(TAG, "发送消息失败");
							}
						}
					});
				};

			}.start();
		} else {
			LogUtils.e(TAG, "当前已经失去socket链接了");
			// Reconnects to the last address and resends on success; while throttled,
			// connectAddress returns without calling this listener, so the message is not sent.
			connectAddress(address, new CoreBaseListener() {

				@Override
				public void onError(String err) {
					lastConnectFailTime = System.currentTimeMillis();
					LsToast.show(mContext, "连接服务器失败" + err);
				}

				@Override
				public void onComplete(String context) {
					sendMsg(msg);
				}
			});
		}
	}

	/** Writes on the calling thread and returns once the write is done (or after ms): a message that must go out before shutDown. */
	public static void sendMsgNow(byte[] msg, long ms) {
		// Does nothing when no channel is active; a write that fails or times out is not reported.
		if (isActive()) {
			channel.writeAndFlush(msg).awaitUninterruptibly(ms);
		}
	}

	public synchronized static void addReadListener(CoreTcpReadListener readListener) {
		synchronized (listReadListener) {
			// Duplicates are not filtered, so a listener added twice gets each frame twice.
			listReadListener.add(readListener);
		}
	}

	public synchronized static void removeReadListener(CoreTcpReadListener readListener) {
		synchronized (listReadListener) {
			Iterator<CoreTcpReadListener> iterator = listReadListener.iterator();

			while (iterator.hasNext()) {
				CoreTcpReadListener value = iterator.next();
				// Calls equals on readListener, so it must not be null; every equal entry is
				// removed.
				if (readListener.equals(value)) {
					iterator.remove();
				}
			}
		}
	}

	public synchronized static void clearReadListener() {
		synchronized (listReadListener) {
			listReadListener.clear();
		}
	}

	public static void shutDown() {
		// Connect success sets this flag back to false.
		CoreConfig.isActiveBreak = true;
		clearReadListener();
		try {
			// The channel field is not cleared; if init never ran, group is null and the
			// NullPointerException is caught and printed.
			group.shutdownGracefully();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isActive() {
		return channel == null ? false : channel.isActive();
	}
}
