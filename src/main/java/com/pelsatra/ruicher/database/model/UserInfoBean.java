/*
 * ORMLite row for rc_app_user_info with the profile fields of one account, keyed by an int acctid
 * as in rc_app_user. Each column is named after its field, including the spelling brighday, so
 * renaming a field changes the table.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 帐号资料，acctid 为主键
 */
@DatabaseTable(tableName = "rc_app_user_info")
public class UserInfoBean extends BaseBean {
	@DatabaseField(id = true)
	private int acctid;
	/**
	 * userid is a long while acctid is an int; they are separate columns, and nothing here keeps
	 * them in step.
	 */
	@DatabaseField
	private long userid;
	@DatabaseField
	private String account;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String icon;
	@DatabaseField
	private int sex;
	@DatabaseField
	private String city;
	/**
	 * Held as text, not a date type, so its format is whatever the writer stored.
	 */
	@DatabaseField
	private String brighday;
	@DatabaseField
	private int userType;

	public int getAcctid() {
		return acctid;
	}

	public void setAcctid(int acctid) {
		this.acctid = acctid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBrighday() {
		return brighday;
	}

	public void setBrighday(String brighday) {
		this.brighday = brighday;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
