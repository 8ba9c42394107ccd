package com.ixrelix.core.net.udp;

import java.net.InetSocketAddress;

/**
 * Called on the main thread with each datagram (a byte[]) and its sender.
 */
public interface CoreUdpReadListener {
	public void readMsg(Object msg, InetSocketAddress from);
}
