/*
 * A plain holder that Gson converts to and from JSON; of its three fields, only bytes can be read
 * back through a getter.
 */
package com.pelsatra.ruicher.database.model;


/**
 * 网页控制面板与设备之间透传的指令（Gson）
 */
public class Action {
	private String type;
	private String order;
	private byte[] bytes;

	public void setType(String type) {
		this.type = type;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
