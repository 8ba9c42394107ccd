package com.pelsatra.ruicher.net.udp;

/**
 * What RcUdpUtil found in a device's UDP packet; each listener overrides the events it wants.
 */
public abstract class UdpMsgListener {

	/** A host announced itself (heartbeat). */
	public void deviceHostHeartMsg() {
	}

	/** An open-platform device's heartbeat: "<pri>,<hex of its data>". */
	public void deviceOpenHeartMsg(String mac, String customData) {
	}

	/** A device behind a host is waiting to be bound. */
	public void needBindingMsg() {
	}

	/** The text a device sent on the one-key configuration port. */
	public void oneKeyConfig(String msg) {
	}

	/** An IR hub entered (true) or left (false) learning mode. */
	public void receiveLearningStatus(String mac, boolean intoLearning) {
	}

	/** The code an IR hub learned. */
	public void LearningContext(String mac, byte[] context) {
	}

	/** A touch switch changed state. */
	public void touchSwitch() {
	}
}
