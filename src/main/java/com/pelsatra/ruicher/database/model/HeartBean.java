/*
 * Stores the time of the last TCP heartbeat, keyed by process id, so each process id has at most
 * one row; it is in neither account-table list in RuicherConfig.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * TCP 心跳发送时间，id 为进程号
 */
@DatabaseTable(tableName = "rc_app_heart")
public class HeartBean extends BaseBean {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private long lastTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
