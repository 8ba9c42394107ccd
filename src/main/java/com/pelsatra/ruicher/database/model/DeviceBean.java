/*
 * Holds one device row of the rc_app_device table through ORMLite, keyed by the deviceMac string,
 * with int columns for deviceclas, state, acctid, pri, panId and productId, plus devicePD, groupId
 * and userId. The channelList field has no DatabaseField annotation, so ORMLite neither stores nor
 * loads it. It exists only on the in-memory object and must be filled by whoever builds the bean.
 * Every other member is a plain getter or setter with no checks.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

import java.util.List;

/**
 * deviceMac is the id column, so it must be set before the bean is stored, and each MAC maps to at
 * most one row.
 */
@DatabaseTable(tableName = "rc_app_device")
public class DeviceBean extends BaseBean
{

	/**
	 * mac
	 */
	@DatabaseField(id = true)
	private String deviceMac;
	/**
	 * 设备类型
	 */
	@DatabaseField(canBeNull = true)
	private int deviceclas;
	/**
	 * 设备状态
	 */
	@DatabaseField(canBeNull = true)
	private int state;
	/**
	 * acctid
	 */
	@DatabaseField(canBeNull = true)
	private int acctid;
	/**
	 * 频道
	 */
	@DatabaseField(canBeNull = true)
	private int pri;
	/**
	 * 局域网ID
	 */
	@DatabaseField(canBeNull = true)
	private int panId;
	/**
	 * 产品ID
	 */
	@DatabaseField(canBeNull = true)
	private int productId;
	/**
	 * 产品名称
	 */
	@DatabaseField(canBeNull = true)
	private String devicePD;
	/**
	 * 通道列表
	 */
	private List<ChannelBean> channelList;
	
	/**
	 * A primitive long cannot hold null, so a bean whose groupId or userId was never set stores 0.
	 */
	@DatabaseField(canBeNull = true)
	private long groupId;
	
	@DatabaseField(canBeNull = true)
	private long userId;
	
	public int getDeviceclas() {
		return deviceclas;
	}

	public void setDeviceclas(int deviceclas) {
		this.deviceclas = deviceclas;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getAcctid() {
		return acctid;
	}

	public void setAcctid(int acctid) {
		this.acctid = acctid;
	}

	/**
	 * Returns the in-memory list only. It is not read from the table, so on a bean built by
	 * ORMLite this is null until setChannelList is called.
	 */
	public List<ChannelBean> getChannelList() {
		return channelList;
	}

	public void setChannelList(List<ChannelBean> channelList) {
		this.channelList = channelList;
	}

	public String getDevicePD() {
		return devicePD;
	}

	public void setDevicePD(String devicePD) {
		this.devicePD = devicePD;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public int getPri() {
		return pri;
	}

	public void setPri(int pri) {
		this.pri = pri;
	}

	public int getPanId() {
		return panId;
	}

	public void setPanId(int panId) {
		this.panId = panId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	
}
