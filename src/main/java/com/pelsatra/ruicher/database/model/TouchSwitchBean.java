/*
 * Holds one touch switch channel in the rc_touch_switch table, keyed by switchId, with mac,
 * address, channel, clas, channelState, owner, name, icon fields, groupId and state stored as
 * columns. data, isBing, lastTimeUdp and ip have no DatabaseField annotation, so they live only on
 * the in-memory object and are lost when a bean is reloaded. getKey joins address and channel into
 * a text key, and every other member is a plain accessor.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable(tableName = "rc_touch_switch")
public class TouchSwitchBean extends BaseBean {

	/**
	 * switchId is the id column, so it must be set before storing, and each id names at most one
	 * row.
	 */
	@DatabaseField(id = true)
	private long switchId;

	@DatabaseField
	private String mac;

	@DatabaseField
	private int address;

	@DatabaseField
	private int channel;

	@DatabaseField
	private int clas;

	@DatabaseField
	private int channelState;

	@DatabaseField
	private int owner;

	@DatabaseField
	private String name;

	@DatabaseField
	private int iconSn;

	@DatabaseField
	private String iconName;

	@DatabaseField
	private long groupId;

	@DatabaseField
	private int state;

	/**
	 * Not a column: a bean read from the table has null or 0 in this field and the three below it.
	 */
	private String data;

	private int isBing;

	private long lastTimeUdp;

	private String ip;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getClas() {
		return clas;
	}

	public void setClas(int clas) {
		this.clas = clas;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getChannelState() {
		return channelState;
	}

	public void setChannelState(int channelState) {
		this.channelState = channelState;
	}

	public long getSwitchId() {
		return switchId;
	}

	public void setSwitchId(long switchId) {
		this.switchId = switchId;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconSn() {
		return iconSn;
	}

	public void setIconSn(int iconSn) {
		this.iconSn = iconSn;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	// address in upper-case hex, then the channel number
	public String getKey() {
		// For address 26 and channel 3 this gives 1A-3, and a negative address gives eight hex
		// digits, so -1 gives FFFFFFFF-3. The key leaves out mac, so switches on different macs
		// with the same address and channel get equal keys.
		return Integer.toHexString(address).toUpperCase() + "-" + channel;
	}

	public int getIsBing() {
		return isBing;
	}

	public void setIsBing(int isBing) {
		this.isBing = isBing;
	}

	public long getLastTimeUdp() {
		return lastTimeUdp;
	}

	public void setLastTimeUdp(long lastTimeUdp) {
		this.lastTimeUdp = lastTimeUdp;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
