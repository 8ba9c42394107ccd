/*
 * Stores one share record as an ORMLite row with a database-generated id. Each record links a
 * groupId to a device account and to the account it is shared with, each given by name and numeric
 * id. The Share protobuf constructor copies those five fields and leaves id at 0 for the database
 * to assign. The no-arg constructor is the one ORMLite uses when reading rows.
 */
package com.pelsatra.ruicher.database.model;

import Common.PBMessage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable
public class ShareBean extends BaseBean {

	@DatabaseField(canBeNull = false, generatedId = true)
	int id;

	@DatabaseField(canBeNull = true)
	long groupId;

	@DatabaseField(canBeNull = true)
	String deviceAccount;

	@DatabaseField(canBeNull = true)
	int deviceAcctId;

	@DatabaseField(canBeNull = true)
	String shareAccount;

	@DatabaseField(canBeNull = true)
	int shareAcctId;

	public ShareBean() {

	}

	/**
	 * Copies only these five fields. A field later added to the bean stays at its Java default
	 * unless a line is added here.
	 */
	public ShareBean(PBMessage.Share share) {
		setGroupId(share.getGroupId());
		setDeviceAccount(share.getDeviceAccount());
		setDeviceAcctId(share.getDeviceAcctid());
		setShareAccount(share.getShareAccount());
		setShareAcctId(share.getShareAcctid());
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public int getDeviceAcctId() {
		return deviceAcctId;
	}

	public void setDeviceAcctId(int deviceAcctId) {
		this.deviceAcctId = deviceAcctId;
	}

	public String getDeviceAccount() {
		return deviceAccount;
	}

	public void setDeviceAccount(String deviceAccount) {
		this.deviceAccount = deviceAccount;
	}

	public int getShareAcctId() {
		return shareAcctId;
	}

	public void setShareAcctId(int shareAcctId) {
		this.shareAcctId = shareAcctId;
	}

	public String getShareAccount() {
		return shareAccount;
	}

	public void setShareAccount(String shareAccount) {
		this.shareAccount = shareAccount;
	}

}
