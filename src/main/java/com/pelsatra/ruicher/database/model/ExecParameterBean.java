/*
 * Describes one action to run and is the element type of the execParameter JSON list that
 * SmartHomeBean decodes with Gson. It has no ORMLite annotations, so it never becomes a table of
 * its own. Gson matches JSON keys to these field names, so renaming a field stops already stored
 * text from filling it.
 */
package com.pelsatra.ruicher.database.model;

import com.pelsatra.ruicher.database.BaseBean;

public class ExecParameterBean extends BaseBean
{
    /**
     * 设备名称
     */
    private String name;
    
    /**
     * mac
     */
    private String deviceMac;

    /**
     * 通道号
     */
    private int channelNumber;
    
    /**
     * 红外id
     */
    private long infraredId;
    
    /**
     * 指令id
     */
    private long paramId;
    
    /**
     * 执行类型
     * 1.设备 2，红外
     */
    private int execType;
    
    /**
     * 执行字符串
     */
    private String execString;
    
    /**
     * 开关id
     */
    private long switchId;

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public long getInfraredId() {
        return infraredId;
    }

    public void setInfraredId(long infraredId) {
        this.infraredId = infraredId;
    }

    public long getParamId() {
        return paramId;
    }

    public void setParamId(long paramId) {
        this.paramId = paramId;
    }

    /**
     * Only 1 (device) and 2 (infrared) are documented. The setter accepts any int, and a JSON
     * entry without this key decodes to 0.
     */
    public int getExecType() {
        return execType;
    }

    public void setExecType(int execType) {
        this.execType = execType;
    }

    public String getExecString() {
        return execString;
    }

    public void setExecString(String execString) {
        this.execString = execString;
    }

	public long getSwitchId() {
		return switchId;
	}

	public void setSwitchId(long switchId) {
		this.switchId = switchId;
	}
	
	
}
