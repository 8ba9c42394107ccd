/*
 * connect binds a fresh socket on a new thread, stores it in the volatile field and reports the
 * bound address to its listener. It then receives into one 4096-byte buffer until the socket
 * closes. Listeners added with addReadListener get a copy of each datagram's bytes. shutDown
 * closes the socket, which ends that loop, and clears the listeners.
 */
package com.ixrelix.core.net.udp;

import android.os.Handler;
import android.os.Looper;

import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One UDP socket for the app: bound by connect, used by sendMsg, read by a background thread that
 * hands each datagram and its sender to the listeners on the main thread.
 */
public class CoreUdpUtil {
	private static final String TAG = "CoreUdpUtil";
	/**
	 * Volatile so that sendMsg, on any thread, sees the socket stored by the reader thread.
	 */
	private static volatile DatagramSocket socket;
	private static final List<CoreUdpReadListener> listReadListener = new ArrayList<CoreUdpReadListener>();

	public static void connect(final InetSocketAddress local, final CoreBaseListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final DatagramSocket s;
				try {
					// Created unbound (null address) so that reuse and broadcast can be set before
					// bind.
					s = new DatagramSocket(null);
					try {
						s.setReuseAddress(true);
						s.setBroadcast(true);
						s.bind(local);
					} catch (IOException e) {
						// On a failed bind the socket is closed before the exception goes to
						// onError.
						s.close();
						throw e;
					}
					socket = s;
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onError(e.getMessage());
						}
					});
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onComplete(String.valueOf(s.getLocalSocketAddress()));
					}
				});
				byte[] buffer = new byte[4096];
				// receive throws once shutDown closes the socket, and that break ends the thread.
				while (!s.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						s.receive(packet);
					} catch (IOException e) {
						break;
					}
					// Copied because the buffer is reused. A 10-byte datagram yields a 10-byte
					// array that the next receive can't overwrite.
					final byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(),
							packet.getOffset() + packet.getLength());
					final InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
					handler.post(new Runnable() {
						@Override
						public void run() {
							List<CoreUdpReadListener> listeners;
							synchronized (listReadListener) {
								// Copied so a listener may add or remove listeners while it is
								// being called.
								listeners = new ArrayList<CoreUdpReadListener>(listReadListener);
							}
							for (CoreUdpReadListener l : listeners) {
								l.readMsg(data, from);
							}
						}
					});
				}
			}
		}.start();
	}

	public static void sendMsg(byte[] msg, InetSocketAddress address) {
		DatagramSocket s = socket;
		// Before connect has bound a socket, or after shutDown, the message is only logged and
		// then dropped.
		if (s == null || s.isClosed()) {
			LogUtils.e(TAG, "UDP未监听，无法发送");
			return;
		}
		try {
			s.send(new DatagramPacket(msg, msg.length, address));
		} catch (IOException e) {
			LogUtils.e(TAG, "UDP发送失败：" + e.getMessage());
		}
	}

	public static void addReadListener(CoreUdpReadListener listener) {
		synchronized (listReadListener) {
			listReadListener.add(listener);
		}
	}

	public static void removeReadListener(CoreUdpReadListener listener) {
		synchronized (listReadListener) {
			listReadListener.remove(listener);
		}
	}

	/** Closes the socket and drops the listeners. */
	public static void shutDown() {
		DatagramSocket s = socket;
		socket = null;
		if (s != null) {
			s.close();
		}
		synchronized (listReadListener) {
			listReadListener.clear();
		}
	}
}
