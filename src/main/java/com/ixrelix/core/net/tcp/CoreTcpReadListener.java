/*
 * Callback kept in CoreTcpUtil's listener list; CoreTcpHandler passes it each finished frame as a
 * byte[].
 */
package com.ixrelix.core.net.tcp;

public interface CoreTcpReadListener {
	/**
	 * @param message
	 *            返回读取到的信息
	 */
	public void readMsg(Object message);
}
