/*
 * Maps one chat message to an ORMLite table with the default name. A row holds a
 * database-generated id, the friend's account id, the text, which side sent it, a read flag and a
 * long chatData value.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable
public class ChatBean extends BaseBean {
	@DatabaseField(canBeNull = false,generatedId = true)
	int id;
	@DatabaseField(canBeNull = false)
	int friendAccountId;
	@DatabaseField(canBeNull = false)
	String content;//内容
	@DatabaseField(canBeNull = true)
	boolean isMeSaid;//哪方发来的
	@DatabaseField(canBeNull = true,defaultValue = "true")
	boolean isReaded;
	@DatabaseField(canBeNull = true)
	long chatData;
	
	/**
	 * ORMLite uses this no-argument constructor when building rows from query results.
	 */
	public ChatBean() {
	}
	/**
	 * Sets every field except id, which the database assigns on create, and isReaded.
	 */
	public ChatBean(int friendAccountId, String content,long chatData, boolean isMeSaid) {
		this.setFriendAccountId(friendAccountId);
		this.setContent(content);
		this.setChatData(chatData);
		this.setMeSaid(isMeSaid);
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFriendAccountId() {
		return friendAccountId;
	}
	public void setFriendAccountId(int friendAccountId) {
		this.friendAccountId = friendAccountId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isMeSaid() {
		return isMeSaid;
	}
	public void setMeSaid(boolean isMeSaid) {
		this.isMeSaid = isMeSaid;
	}
	public boolean isReaded() {
		return isReaded;
	}
	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}
	public long getChatData() {
		return chatData;
	}
	public void setChatData(long chatData) {
		this.chatData = chatData;
	}
	
	
}
