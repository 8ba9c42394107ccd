/*
 * Stores one friend as an ORMLite row keyed by acctid, built either from a friend request
 * (AskAddFriendBean) or from a Friend protobuf message. Both constructors copy the shared fields,
 * reduce the account type bits to a single value and turn the numeric sex code into a string, so
 * both paths store the same shape. Neither constructor sets lastChatTime, so it starts at 0.
 */
package com.pelsatra.ruicher.database.model;

import Common.PBMessage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable
public class FriendBean extends BaseBean {

	
	@DatabaseField(id = true)
	int acctid;
	
	@DatabaseField(canBeNull = true)
	String nickName;
	
	@DatabaseField(canBeNull = true)
	String friendAccount;
	
	@DatabaseField(canBeNull = true)
	String remarkName;
	
	@DatabaseField(canBeNull = true)
	int state;
	
	@DatabaseField(canBeNull = true)
	String sex;
	
	@DatabaseField(canBeNull = true)
	String city;
	
	@DatabaseField(canBeNull = true)
	String icon;
	
	/**
	 * 账户类型
	 * 4体验账户 8企业账户 16普通账户
	 */
	@DatabaseField(canBeNull = true)
	int type;
	
	@DatabaseField(canBeNull = true)
	long lastChatTime;
	
	/**
	 * No-arg constructor that ORMLite needs to build beans from query results.
	 */
	public FriendBean() {
		
	}
	
	/**
	 * The remark name is filled from the requester's nickname. State is not copied, so it stays 0.
	 */
	public FriendBean(AskAddFriendBean askBean) {
		setAcctid(askBean.getAskAcctid());
		setFriendAccount(askBean.getAskAccount());
		setNickName(askBean.getNickName());
		setRemarkName(askBean.getNickName());
		setIcon(askBean.getIcon());
		setCity(askBean.getCity());
		// The type bits are reduced in priority order 4, then 8, then 16. For example, 12 (bits 4
		// and 8) stores 4, 24 stores 8, and a value with none of these bits, such as 2, is stored
		// unchanged.
		if ((askBean.getType()&4)>0) {
			setType(4);
		} else if((askBean.getType()&8)>0) {
			setType(8);
		} else if((askBean.getType()&16)>0) {
			setType(16);
		} else {
			setType(askBean.getType());
		}	
		// Any sex code other than 1, including 0, is stored as female.
		if (askBean.getSex() == 1) {
			setSex("man");
		} else {
			setSex("female");
		}
	}
	
	/**
	 * Unlike the request path, this path copies the remark name and state from the message itself.
	 */
	public FriendBean(PBMessage.Friend f) {
		setAcctid(f.getAcctid());
		setFriendAccount(f.getFriendAccount());
		setNickName(f.getNickName());
		setRemarkName(f.getRemarkName());
		setState(f.getState());
		setIcon(f.getIcon());
		setCity(f.getCity());
		// Uses the same priority reduction of the type bits as the request constructor, so change
		// both together.
		if ((f.getType()&4)>0) {
			setType(4);
		} else if((f.getType()&8)>0) {
			setType(8);
		} else if((f.getType()&16)>0) {
			setType(16);
		} else {
			setType(f.getType());
		}	
		if (f.getSex() == 1) {
			setSex("man");
		} else {
			setSex("female");
		}
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAcctid() {
		return acctid;
	}

	public void setAcctid(int acctid) {
		this.acctid = acctid;
	}

	
	public String getFriendAccount() {
		return friendAccount;
	}

	public void setFriendAccount(String friendAccount) {
		this.friendAccount = friendAccount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getLastChatTime() {
		return lastChatTime;
	}

	public void setLastChatTime(long lastChatTime) {
		this.lastChatTime = lastChatTime;
	}
	
}
