/*
 * Stores one house group, keyed by the server's groupId, so the table holds at most one row per
 * group; ownerAcctid is an int column while groupId is a long.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 房屋分组，groupId 为主键
 */
@DatabaseTable(tableName = "rc_app_group")
public class GroupBean extends BaseBean {
	@DatabaseField(id = true)
	private long groupId;
	@DatabaseField
	private String groupName;
	@DatabaseField
	private int ownerAcctid;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getOwnerAcctid() {
		return ownerAcctid;
	}

	public void setOwnerAcctid(int ownerAcctid) {
		this.ownerAcctid = ownerAcctid;
	}
}
