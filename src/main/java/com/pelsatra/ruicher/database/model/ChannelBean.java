/*
 * Maps one device channel, identified by deviceMac and channelNumber, to the ORMLite table
 * rc_app_channel. It holds the channel's name, state, icon, sensor readings, curtain and music
 * settings and other per-channel values. Every field except reserveConfigInf is a database column;
 * that protobuf config lives in preferences as seven comma-separated integers, under a key built
 * from the mac and channel number. initReserveConfig reads and parses that string,
 * setReserveConfigStr builds the config from already-split strings, and getReserveConfigData with
 * saveConfig writes it back in the same order, so a saved config reads back as the same seven
 * numbers.
 */
package com.pelsatra.ruicher.database.model;

import Common.PBMessage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable(tableName = "rc_app_channel")
public class ChannelBean extends BaseBean{
	/**
	 * The database assigns this when the row is created; a new bean holds 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private long groupId;
	@DatabaseField
	private int channelNumber;
	@DatabaseField
	private String deviceMac;
	@DatabaseField
	private String channelNickName;
	@DatabaseField
	private int channelState;
	@DatabaseField
	private int state;
	@DatabaseField
	private String iconName;
	@DatabaseField
	private int iconSn;
	@DatabaseField
	private int manualAlarm;
	@DatabaseField
	private int noticeInfo;
	@DatabaseField
	private int temperature;
	@DatabaseField
	private int himudity;
	@DatabaseField
	private int illumination;
	@DatabaseField(canBeNull = true)
	private int deviceclas;
	@DatabaseField
	private String lastZigbeeInfo;
	@DatabaseField(canBeNull = true)
	private int pri;
	@DatabaseField
	private int sort;
	@DatabaseField
	private String account;
	@DatabaseField
	private String password;
	@DatabaseField
	private int curtainsDir; // 窗帘方向
	@DatabaseField
	private int curtainsPos; // 窗帘位置

	@DatabaseField
	private int musicHopeId; // 音乐旋转id
	@DatabaseField
	private String musicAccount;// 音乐账号
	@DatabaseField
	private String musicUuid;// 播放器id
	@DatabaseField
	private int stateTime; // 发送状态时间，用户界面显示暂时时间
	@DatabaseField
	private String info;

	@DatabaseField
	private int bluetooth; // 蓝牙

	/**
	 * Not a database column, so a bean reloaded from the table has no config until
	 * initReserveConfig or setReserveConfigStr fills it.
	 */
	private PBMessage.ReserveConfigInf reserveConfigInf; //预约灌溉的配置信息


	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getChannelNickName() {
		return channelNickName;
	}

	public void setChannelNickName(String channelNickName) {
		this.channelNickName = channelNickName;
	}

	public int getChannelState() {
		return channelState;
	}

	public void setChannelState(int channelState) {
		this.channelState = channelState;
	}

	public int getNoticeInfo() {
		return noticeInfo;
	}

	public void setNoticeInfo(int noticeInfo) {
		this.noticeInfo = noticeInfo;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getHimudity() {
		return himudity;
	}

	public void setHimudity(int himudity) {
		this.himudity = himudity;
	}

	public int getIllumination() {
		return illumination;
	}

	public void setIllumination(int illumination) {
		this.illumination = illumination;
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

	public String getLastZigbeeInfo() {
		return lastZigbeeInfo;
	}

	public void setLastZigbeeInfo(String lastZigbeeInfo) {
		this.lastZigbeeInfo = lastZigbeeInfo;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDeviceclas() {
		return deviceclas;
	}

	public void setDeviceclas(int deviceclas) {
		this.deviceclas = deviceclas;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPri() {
		return pri;
	}

	public void setPri(int pri) {
		this.pri = pri;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getManualAlarm() {
		return manualAlarm;
	}

	public void setManualAlarm(int manualAlarm) {
		this.manualAlarm = manualAlarm;
	}

	public int getCurtainsPos() {
		return curtainsPos;
	}

	public void setCurtainsPos(int curtainsPos) {
		this.curtainsPos = curtainsPos;
	}

	public int getCurtainsDir() {
		return curtainsDir;
	}

	public void setCurtainsDir(int curtainsDir) {
		this.curtainsDir = curtainsDir;
	}

	public int getMusicHopeId() {
		return musicHopeId;
	}

	public void setMusicHopeId(int musicHopeId) {
		this.musicHopeId = musicHopeId;
	}

	public String getMusicAccount() {
		return musicAccount;
	}

	public void setMusicAccount(String musicAccount) {
		this.musicAccount = musicAccount;
	}

	public String getMusicUuid() {
		return musicUuid;
	}

	public void setMusicUuid(String musicUuid) {
		this.musicUuid = musicUuid;
	}

	public int getStateTime() {
		return stateTime;
	}

	public void setStateTime(int stateTime) {
		this.stateTime = stateTime;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(int bluetooth) {
		this.bluetooth = bluetooth;
	}

	public PBMessage.ReserveConfigInf getReserveConfigInf() {
		return reserveConfigInf;
	}

	public void setReserveConfigInf(PBMessage.ReserveConfigInf reserveConfigInf) {
		this.reserveConfigInf = reserveConfigInf;
	}

	/**
	 * 角色：全局配置检查周期-云端执行间隔-播放仪湿度行高-播放仪每天间隔开始时间-播放仪每天间隔结束时间-播放仪正常显示时间-播放仪气泡显示时间
	 */
	public PBMessage.ReserveConfigInf initReserveConfig() {
		try {
			String confgStr = PreferenceUtil.getString(getReserveConfigKey());
			// Expects at least seven values in the order examine, interval, row height, start
			// hour, end hour, advance, delay. For example, "1,30,2,6,18,5,10" gives examine 1 and
			// delay 10; values past the seventh are ignored.
			String[] dataStr = confgStr.split(",");
			PBMessage.ReserveConfigInf.Builder builder = PBMessage.ReserveConfigInf.newBuilder();
			builder.setExamine(Integer.parseInt(dataStr[0]));
			builder.setInterval(Integer.parseInt(dataStr[1]));
			builder.setRowHeight(Integer.parseInt(dataStr[2]));
			builder.setStartHour(Integer.parseInt(dataStr[3]));
			builder.setEndHour(Integer.parseInt(dataStr[4]));
			builder.setAdvance(Integer.parseInt(dataStr[5]));
			builder.setDelay(Integer.parseInt(dataStr[6]));

			PBMessage.ReserveConfigInf configInf = builder.build();
			// Caches the parsed config on the bean as well as returning it.
			setReserveConfigInf(configInf);
			return  configInf;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;

	}

	/**
	 *
	 * 设置配置
	 */
	public void setReserveConfigStr(String[] dataStr ){
		// Uses the same seven-position order as initReserveConfig but has no catch, so fewer than
		// seven entries or a non-number throws to the caller. It updates only the bean; saveConfig
		// must follow to persist it.
		PBMessage.ReserveConfigInf.Builder builder = PBMessage.ReserveConfigInf.newBuilder();
		builder.setExamine(Integer.parseInt(dataStr[0]));
		builder.setInterval(Integer.parseInt(dataStr[1]));
		builder.setRowHeight(Integer.parseInt(dataStr[2]));
		builder.setStartHour(Integer.parseInt(dataStr[3]));
		builder.setEndHour(Integer.parseInt(dataStr[4]));
		builder.setAdvance(Integer.parseInt(dataStr[5]));
		builder.setDelay(Integer.parseInt(dataStr[6]));

		PBMessage.ReserveConfigInf configInf = builder.build();
		setReserveConfigInf(configInf);
	}

	/**
	 * Builds a key of the form mac_channel: deviceMac "001122" with channel 2 gives "001122_2".
	 * Changing either value after saving points the key at a different entry.
	 */
	public String getReserveConfigKey() {
		return getDeviceMac()+"_"+getChannelNumber();
	}

	public String getReserveConfigData(){
		// reserveConfigInf must be set first, or the first read throws NullPointerException. The
		// seven values are written comma-separated in the order the parsers read them, for example
		// "1,30,2,6,18,5,10".
		String configData="";
		configData += reserveConfigInf.getExamine();
		configData += ",";
		configData += reserveConfigInf.getInterval();
		configData += ",";
		configData += reserveConfigInf.getRowHeight();
		configData += ",";
		configData += reserveConfigInf.getStartHour();
		configData += ",";
		configData += reserveConfigInf.getEndHour();
		configData += ",";
		configData += reserveConfigInf.getAdvance();
		configData += ",";
		configData += reserveConfigInf.getDelay();
		return configData;
	}

	/**
	 * Overwrites the stored string for this mac and channel; like getReserveConfigData, it needs a
	 * config already set on the bean.
	 */
	public void saveConfig(){
		PreferenceUtil.putString(getReserveConfigKey(),getReserveConfigData());
	}


}
