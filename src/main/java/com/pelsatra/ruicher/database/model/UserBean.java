/*
 * ORMLite row for rc_app_user holding an account and its gateway IP and port, keyed by acctid.
 * Columns without a columnName take the field's name, so renaming a field renames its column.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 登录帐号，acctid 为主键
 */
@DatabaseTable(tableName = "rc_app_user")
public class UserBean extends BaseBean {
	/**
	 * This is the primary key, so the table holds at most one row per acctid.
	 */
	@DatabaseField(id = true)
	private int acctid;
	@DatabaseField
	private String acctName;
	@DatabaseField
	private String password;
	@DatabaseField
	private String nation;
	/**
	 * A long column, so values beyond the int range survive a round trip through the table.
	 */
	@DatabaseField
	private long connectPassport;
	@DatabaseField
	private String gatewayIp;
	/**
	 * The port is a plain int with no range check, so any int set here is stored.
	 */
	@DatabaseField
	private int gatewayPort;

	public int getAcctid() {
		return acctid;
	}

	public void setAcctid(int acctid) {
		this.acctid = acctid;
	}

	public String getAcctName() {
		return acctName;
	}

	public void setAcctName(String acctName) {
		this.acctName = acctName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public long getConnectPassport() {
		return connectPassport;
	}

	public void setConnectPassport(long connectPassport) {
		this.connectPassport = connectPassport;
	}

	public String getGatewayIp() {
		return gatewayIp;
	}

	public void setGatewayIp(String gatewayIp) {
		this.gatewayIp = gatewayIp;
	}

	public int getGatewayPort() {
		return gatewayPort;
	}

	public void setGatewayPort(int gatewayPort) {
		this.gatewayPort = gatewayPort;
	}
}
