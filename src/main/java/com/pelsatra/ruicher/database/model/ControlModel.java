/*
 * Holds what one control tile shows (name, colour, icon, value and unit, online and on flags, plan
 * and warning flags) together with the BaseBean it stands for. compareTo ranks a model by minus
 * the milliseconds since its pin time, saved in preferences under set_top_ plus its onlyCode, and
 * ranks an unpinned model at 10000. As a result, pinned models come first, earliest pin first, and
 * models whose ranks are equal fall back to case-insensitive name order.
 */
package com.pelsatra.ruicher.database.model;

import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.database.BaseBean;

import java.io.Serializable;

public class ControlModel implements Serializable,Comparable<ControlModel>{
    private String name;
    private int bgColor;
    private int iconSn;
    private boolean isOnline;
    private String value;//显示的表现形式
    private String unit;
    private boolean isOn;
    private BaseBean bean;
    /**
     * 10000 marks an unpinned model. A pinned one gets minus the milliseconds since pinning, which
     * is below 10000 for any pin time in the past.
     */
    private long sort = 10000;
    private String sortField;

    //标识配置
    private boolean hasPlan;//是否有预约配置，
    private boolean hasWaring;//是否有警告配置

    private String onlyCode;

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconSn() {
        return iconSn;
    }

    public void setIconSn(int iconSn) {
        this.iconSn = iconSn;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public BaseBean getBean() {
        return bean;
    }

    public void setBean(BaseBean bean) {
        this.bean = bean;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isHasPlan() {
        return hasPlan;
    }

    public void setHasPlan(boolean hasPlan) {
        this.hasPlan = hasPlan;
    }

    public boolean isHasWaring() {
        return hasWaring;
    }

    public void setHasWaring(boolean hasWaring) {
        this.hasWaring = hasWaring;
    }

    public String getOnlyCode() {
        return onlyCode;
    }

    public void setOnlyCode(String onlyCode) {
        this.onlyCode = onlyCode;
    }
    /**
     * Returns name, which compareTo uses as the tie-break key; a null name on this model makes
     * compareToIgnoreCase throw NullPointerException there.
     */
    public String getSortField() {
        return getName();
    }

    @Override
    public int compareTo(ControlModel o) {
        String topKey_me = "set_top_"+getOnlyCode();
        String topKey_th = "set_top_"+o.getOnlyCode();
        // compareTo overwrites sort on both objects when pinned and resets it to 10000 otherwise,
        // so sort changes as a side effect of sorting.
        sort = 10000;
        o.sort = 10000;
        long time_me = sort;
        long time_th = o.sort;
        // One timestamp serves both elapsed times, so the order depends only on the two pin times.
        // With t at 9000 and pins at 1000 and 5000, the sort values are -8000 and -4000, which
        // puts the earlier pin first.
        long t = System.currentTimeMillis();
        if(PreferenceUtil.contains(topKey_me)){
            time_me = (t-PreferenceUtil.getLong(topKey_me));
            sort = -time_me;
        }
        if(PreferenceUtil.contains(topKey_th)){
            time_th= (t-PreferenceUtil.getLong(topKey_th));
            o.sort = -time_th;
        }
        // When the times differ, the two sorts are compared. Equal times fall back to a
        // case-insensitive name compare.
        if(time_me != time_th){
            return Long.compare(sort, o.sort);
        }else {
            return getSortField().compareToIgnoreCase(o.getSortField());
        }
    }
}
