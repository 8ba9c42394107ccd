/*
 * Persisted record of one device heard over UDP, stored by ORMLite in table rc_udp_device with one
 * row per mac. It keeps the device's network address (ip, port), its class, pri and state codes, a
 * panid, a one-byte lastMac, and the time it was last heard from.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable(tableName = "rc_udp_device")
public class UdpDeviceBean extends BaseBean {

    /**
     * id = true makes mac the primary key. ORMLite looks up, updates and deletes rows by this
     * string, so two beans with the same mac map to one row.
     */
    @DatabaseField(id = true)
    private String mac;
    @DatabaseField
    private int deviceClass;
    @DatabaseField
    private int pri;
    @DatabaseField
    private int state;
    @DatabaseField
    private long lastReceiveTime;
    @DatabaseField
    private String ip;
    /**
     * A Java byte, so the stored value ranges from -128 to 127; a value above 127 read from the
     * network comes back negative.
     */
    @DatabaseField
    private byte lastMac;
    @DatabaseField
    private int panid;
    @DatabaseField
    private int port;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(int deviceClass) {
        this.deviceClass = deviceClass;
    }

    public int getPri() {
        return pri;
    }

    public void setPri(int pri) {
        this.pri = pri;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getLastReceiveTime() {
        return lastReceiveTime;
    }

    public void setLastReceiveTime(long lastReceiveTime) {
        this.lastReceiveTime = lastReceiveTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public byte getLastMac() {
        return lastMac;
    }

    public void setLastMac(byte lastMac) {
        this.lastMac = lastMac;
    }

    public int getPanid() {
        return panid;
    }

    public void setPanid(int panid) {
        this.panid = panid;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
