/*
 * Stores one server version record per row, keyed by the server's own version id rather than a
 * generated one, so the table holds at most one row per server id. ORMLite reads and writes the
 * fields directly, so the getters and setters serve app code only. This class appears in both
 * account-table lists in RuicherConfig.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 开放设备离线包版本，id 为服务器版本 id，mac 为设备
 */
@DatabaseTable(tableName = "rc_app_version")
public class AppVersionBean extends BaseBean {
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private long cid;
	@DatabaseField
	private long uid;
	@DatabaseField
	private long pid;
	@DatabaseField
	private int num;
	@DatabaseField
	private String mac;
	@DatabaseField
	private String name;
	@DatabaseField
	private String dsc;
	@DatabaseField
	private String downloadurl;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long updateTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
