/*
 * Plain holder for one row of unassigned devices, with no checks; values read 0, null or false
 * until set.
 */
package com.pelsatra.ruicher.entitys;

/** One row of the list of devices not yet in a home. */
public class NoAddHardBean {

    /**
     * clas, iconSn and iv_icon are ints with no range check.
     */
    private int clas;
    private int iconSn;
    private long infraredId;
    /** true for a row that is not a plain MAC device (remote or touch switch) */
    private boolean isInfraredId;
    private int iv_icon;
    private int iv_select;
    /**
     * switchId and infraredId are longs that read 0 until set.
     */
    private long switchId;
    private String tv_code;
    private String tv_name;

    public int getClas() {
        return clas;
    }

    public void setClas(int clas) {
        this.clas = clas;
    }

    public int getIconSn() {
        return iconSn;
    }

    public void setIconSn(int iconSn) {
        this.iconSn = iconSn;
    }

    public long getInfraredId() {
        return infraredId;
    }

    public void setInfraredId(long infraredId) {
        this.infraredId = infraredId;
    }

    public int getIv_icon() {
        return iv_icon;
    }

    public void setIv_icon(int iv_icon) {
        this.iv_icon = iv_icon;
    }

    public int getIv_select() {
        return iv_select;
    }

    public void setIv_select(int iv_select) {
        this.iv_select = iv_select;
    }

    public long getSwitchId() {
        return switchId;
    }

    public void setSwitchId(long switchId) {
        this.switchId = switchId;
    }

    public String getTv_code() {
        return tv_code;
    }

    public void setTv_code(String tv_code) {
        this.tv_code = tv_code;
    }

    public void setTv_name(String tv_name) {
        this.tv_name = tv_name;
    }

    /**
     * isInfraredId() and setInfraredId(boolean) read and write the flag, while getInfraredId() and
     * setInfraredId(long) handle the id. The two setters differ only by parameter type, so passing
     * a long or a boolean picks the field.
     */
    public boolean isInfraredId() {
        return isInfraredId;
    }

    public void setInfraredId(boolean isInfraredId) {
        this.isInfraredId = isInfraredId;
    }
}
