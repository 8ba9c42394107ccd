/*
 * Plain holder for three integer version numbers and a note. It does not compare them, so deciding
 * whether an update is needed or forced is left to callers.
 */
package com.pelsatra.ruicher.entitys;

/** Version numbers and notes of an app update. */
public class UpdateItemBean {

    private String info;
    private int lastestVersion;
    /**
     * All three versions read 0 until set.
     */
    private int minVersion;
    private int serverVersion;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getLastestVersion() {
        return lastestVersion;
    }

    public void setLastestVersion(int lastestVersion) {
        this.lastestVersion = lastestVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
    }
}
