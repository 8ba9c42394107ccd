/*
 * Plain holder for one device row: setters store values as given and getters return them, with no
 * checks.
 */
package com.pelsatra.ruicher.entitys;

import com.pelsatra.ruicher.database.model.ChannelBean;
import java.util.List;

/** One row of the hardware list. */
public class HardWareManagerBean {

    private List<ChannelBean> channels;
    private String deviceMac;
    /**
     * groupId, remoteId and switchId are longs that read 0 until set.
     */
    private long groupId;
    /**
     * isGone is an int, not a boolean, so any value can be stored.
     */
    private int isGone;
    private String nickName;
    private long remoteId;
    private long switchId;
    /**
     * tv_deviceType and tv_pd are text; type is a separate int, and nothing here keeps the text
     * and the int in step.
     */
    private String tv_deviceType;
    private String tv_pd;
    private int type;

    public List<ChannelBean> getChannels() {
        return channels;
    }

    /**
     * Keeps the caller's list object, not a copy, so later changes to that list show through
     * getChannels.
     */
    public void setChannels(List<ChannelBean> channels) {
        this.channels = channels;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getIsGone() {
        return isGone;
    }

    public void setIsGone(int isGone) {
        this.isGone = isGone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public long getSwitchId() {
        return switchId;
    }

    public void setSwitchId(long switchId) {
        this.switchId = switchId;
    }

    public String getTv_deviceType() {
        return tv_deviceType;
    }

    public void setTv_deviceType(String tv_deviceType) {
        this.tv_deviceType = tv_deviceType;
    }

    public String getTv_pd() {
        return tv_pd;
    }

    public void setTv_pd(String tv_pd) {
        this.tv_pd = tv_pd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
