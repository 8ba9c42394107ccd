/*
 * Stores one scheduled task: the target it drives, chosen by type, the weekdays it repeats on, its
 * start time and length, and air-conditioner mode, fan and temperature. Which target id field
 * matters depends on type, so the others can stay at their defaults. arcState has no column
 * annotation, so ORMLite neither saves nor loads it.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 定时任务。cid 为通道行 id，infraredId 为红外 controlId，switchId 为触屏开关 id。
 * type: 1 通道, 6 红外/空调, 66 自定义按键, 128 触屏开关
 */
@DatabaseTable(tableName = "rc_app_plan")
public class PlanBean extends BaseBean {
	/**
	 * Generated key; a plan that has not been saved yet holds 0 here.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int cid;
	@DatabaseField
	private long switchId;
	@DatabaseField
	private String deviceMac;
	@DatabaseField
	private int deviceChannel;
	@DatabaseField
	private long infraredId;
	@DatabaseField
	private String planName;
	/**
	 * planType and type are separate columns; the type codes in the class comment apply to type.
	 */
	@DatabaseField
	private int planType;
	@DatabaseField
	private int type;
	@DatabaseField
	private String deviceAccount;
	@DatabaseField
	private String planAccount;
	@DatabaseField
	private int planAcctid;
	/**
	 * Seven separate day columns rather than a bit mask: a plan repeating on Monday and Friday has
	 * monday and friday true and the other five false.
	 */
	@DatabaseField
	private boolean monday;
	@DatabaseField
	private boolean tuesday;
	@DatabaseField
	private boolean wednesday;
	@DatabaseField
	private boolean thursday;
	@DatabaseField
	private boolean friday;
	@DatabaseField
	private boolean saturday;
	@DatabaseField
	private boolean sunday;
	/**
	 * Start time is kept as hour and minute; for example, startHour 7, startMin 30 and lastTime 45
	 * describe a plan starting at 7:30 and lasting 45 minutes, until 8:15.
	 */
	@DatabaseField
	private int startHour;
	@DatabaseField
	private int startMin;
	@DatabaseField
	private int lastTime; // 持续分钟
	@DatabaseField
	private int planPass;
	/**
	 * mode, windCapacity and temperature are stored as plain int columns, so a plan read back
	 * still has these settings even though arcState is empty.
	 */
	@DatabaseField
	private int mode; // 空调模式
	@DatabaseField
	private int windCapacity;
	@DatabaseField
	private int temperature;
	private ArcStateBean arcState; // 编辑时使用，不入库

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public long getSwitchId() {
		return switchId;
	}

	public void setSwitchId(long switchId) {
		this.switchId = switchId;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public int getDeviceChannel() {
		return deviceChannel;
	}

	public void setDeviceChannel(int deviceChannel) {
		this.deviceChannel = deviceChannel;
	}

	public long getInfraredId() {
		return infraredId;
	}

	public void setInfraredId(long infraredId) {
		this.infraredId = infraredId;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public int getPlanType() {
		return planType;
	}

	public void setPlanType(int planType) {
		this.planType = planType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDeviceAccount() {
		return deviceAccount;
	}

	public void setDeviceAccount(String deviceAccount) {
		this.deviceAccount = deviceAccount;
	}

	public String getPlanAccount() {
		return planAccount;
	}

	public void setPlanAccount(String planAccount) {
		this.planAccount = planAccount;
	}

	public int getPlanAcctid() {
		return planAcctid;
	}

	public void setPlanAcctid(int planAcctid) {
		this.planAcctid = planAcctid;
	}

	public boolean isMonday() {
		return monday;
	}

	public void setMonday(boolean monday) {
		this.monday = monday;
	}

	public boolean isTuesday() {
		return tuesday;
	}

	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday;
	}

	public boolean isWednesday() {
		return wednesday;
	}

	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday;
	}

	public boolean isThursday() {
		return thursday;
	}

	public void setThursday(boolean thursday) {
		this.thursday = thursday;
	}

	public boolean isFriday() {
		return friday;
	}

	public void setFriday(boolean friday) {
		this.friday = friday;
	}

	public boolean isSaturday() {
		return saturday;
	}

	public void setSaturday(boolean saturday) {
		this.saturday = saturday;
	}

	public boolean isSunday() {
		return sunday;
	}

	public void setSunday(boolean sunday) {
		this.sunday = sunday;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}

	public int getLastTime() {
		return lastTime;
	}

	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}

	public int getPlanPass() {
		return planPass;
	}

	public void setPlanPass(int planPass) {
		this.planPass = planPass;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getWindCapacity() {
		return windCapacity;
	}

	public void setWindCapacity(int windCapacity) {
		this.windCapacity = windCapacity;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	/**
	 * Set only while editing; a plan loaded from the table returns null here until setArcState is
	 * called.
	 */
	public ArcStateBean getArcState() {
		return arcState;
	}

	public void setArcState(ArcStateBean arcState) {
		this.arcState = arcState;
	}
}
