/*
 * Describes one trigger condition and is the element type of the startParameter JSON list that
 * SmartHomeBean decodes with Gson. It has no ORMLite annotations. Gson matches JSON keys to these
 * field names, so renaming a field stops already stored text from filling it. Its fields are plain
 * values with no checks.
 */
package com.pelsatra.ruicher.database.model;

import com.pelsatra.ruicher.database.BaseBean;

public class StartParameterBean extends BaseBean
{
    /**
     * mac
     */
    private String deviceMac;

    /**
     * 通道号
     */
    private int channelNumber;
    
    /**
     * 开关id
     */
    private long switchId;
    
    /**
     * 指令id
     */
    private long paramId;
    
    /**
     * 执行类型
     * 1.设备 2，红外
     */
    private int startType;
    
    /**
     * 执行字符串
     */
    private String startString;
    
    private String name;
    
    private int deviceClass;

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

    public long getParamId() {
        return paramId;
    }

    public void setParamId(long paramId) {
        this.paramId = paramId;
    }

    /**
     * startType is documented as 1 for a device and 2 for infrared. An entry whose JSON lacks the
     * key decodes to 0.
     */
    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public String getStartString() {
        return startString;
    }

    public void setStartString(String startString) {
        this.startString = startString;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDeviceClass() {
		return deviceClass;
	}

	public void setDeviceClass(int deviceClass) {
		this.deviceClass = deviceClass;
	}

	public long getSwitchId() {
		return switchId;
	}

	public void setSwitchId(long switchId) {
		this.switchId = switchId;
	}

	

}
