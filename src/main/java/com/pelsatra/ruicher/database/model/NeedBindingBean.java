/*
 * Stores one device found on the local network that is not yet bound: its address, password, pan
 * id, class and ids. mac is a plain column, not the key; the key is a generated id. uid and pid
 * are strings here, unlike the long uid and pid of AppVersionBean. The class appears in both
 * account-table lists in RuicherConfig.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 局域网中发现的待绑定设备
 */
@DatabaseTable(tableName = "rc_need_binding")
public class NeedBindingBean extends BaseBean {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String mac;
	@DatabaseField
	private String ip;
	@DatabaseField
	private String password;
	@DatabaseField
	private int panId;
	@DatabaseField
	private long updateTime;
	@DatabaseField
	private int diviceClass;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String pid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPanId() {
		return panId;
	}

	public void setPanId(int panId) {
		this.panId = panId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getDiviceClass() {
		return diviceClass;
	}

	public void setDiviceClass(int diviceClass) {
		this.diviceClass = diviceClass;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
