package com.pelsatra.ruicher.net.tcp;

import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.tcp.CoreTcpUtil;

/**
 * The app's side of the one shared TCP connection of CoreTcpUtil.
 */
public class RcTcpUtil {

	/** Sends one packed frame (ProtoUtil.getProtoPackage). */
	public static void sendMsg(byte[] msg) {
		CoreTcpUtil.sendMsg(msg);
	}

	/** Drops the current connection and connects to host:port (login server or gateway). */
	public static void switchAddress(String host, int port, CoreBaseListener listener) {
		CoreTcpUtil.connect(host, port, listener);
	}

	public static void addReadListener(RcTcpReadListener listener) {
		CoreTcpUtil.addReadListener(listener);
	}

	public static void removeReadListener(RcTcpReadListener listener) {
		CoreTcpUtil.removeReadListener(listener);
	}
}
