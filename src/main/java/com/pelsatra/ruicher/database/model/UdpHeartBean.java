/*
 * ORMLite row for rc_udp_heart that keeps the IP address and port last seen for a device. It is
 * keyed by the device's MAC, so the table holds at most one row per MAC.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 局域网设备最近一次心跳，mac 为主键，time 为毫秒
 */
@DatabaseTable(tableName = "rc_udp_heart")
public class UdpHeartBean extends BaseBean {
	@DatabaseField(id = true)
	private String mac;
	@DatabaseField
	private String ip;
	@DatabaseField
	private int port;
	/**
	 * Kept as a long because millisecond timestamps overflow an int.
	 */
	@DatabaseField
	private long time;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
