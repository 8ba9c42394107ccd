/*
 * Holds one infrared control entry of the rc_app_infrared table, keyed by controlId, with the
 * device mac, name, code, state, type, owner, brand, groupId, noticeInfo, icon fields and bindTV
 * stored as columns. arcStateBean has no DatabaseField annotation, so ORMLite never stores or
 * loads it, and it stays null on a loaded bean until set. All members are plain accessors with no
 * validation.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * controlId is the id column, so it must be set before storing, and it names at most one row.
 */
@DatabaseTable(tableName = "rc_app_infrared")
public class InfraredBean extends BaseBean
{
	/***
	 * 红外编码
	 */
	@DatabaseField(id = true)
	private long controlId;
	/**
	 * 设备mac
	 */
	@DatabaseField(canBeNull = true)
	private String mac;
	/**
	 * 通道名称
	 */
	@DatabaseField(canBeNull = true)
	private String name;
	/**
	 * 执行字段
	 */
	@DatabaseField(canBeNull = true)
	private int code;
	/**
	 * 状态
	 */
	@DatabaseField(canBeNull = true)
	private int state;
	/**
	 * 类型
	 */
	@DatabaseField(canBeNull = true)
	private int type;
	
	/**
	 * owner and noticeInfo are stored as plain ints and hold 0 when never set.
	 */
	@DatabaseField(canBeNull = true)
	private int owner;
	
	/**
	 * 品牌
	 */
	@DatabaseField(canBeNull = true)
	private int brand;
	/**
	 * 组别
	 */
	@DatabaseField(canBeNull = true)
	private long groupId;
	
	@DatabaseField(canBeNull = true)
	private int noticeInfo;
	
	
	/**
	 * 图标序号
	 * 0默认
	 */
	@DatabaseField(canBeNull = true)
	private int iconSn;
	
	/**
	 * 图标名字
	 * 第iconSn个
	 */
	@DatabaseField(canBeNull = true)
	private String iconName;
	
	/**
	 * 绑定电视id
	 */
	@DatabaseField(canBeNull = true)
	private long bindTV;
	
	private ArcStateBean arcStateBean;

	public long getControlId() {
		return controlId;
	}

	public void setControlId(long controlId) {
		this.controlId = controlId;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public int getBrand() {
		return brand;
	}

	public void setBrand(int brand) {
		this.brand = brand;
	}

	public int getNoticeInfo() {
		return noticeInfo;
	}

	public void setNoticeInfo(int noticeInfo) {
		this.noticeInfo = noticeInfo;
	}
	
	/**
	 * iconSn and iconName are set independently. Nothing here keeps the name in step with the
	 * index, and iconSn 0 is the documented default.
	 */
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
	
	public long getBindTV() {
		return bindTV;
	}

	public void setBindTV(long bindTV) {
		this.bindTV = bindTV;
	}

	public ArcStateBean getArcStateBean() {
		return arcStateBean;
	}

	public void setArcStateBean(ArcStateBean arcStateBean) {
		this.arcStateBean = arcStateBean;
	}


	
	
	
}
