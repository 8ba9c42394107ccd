/*
 * Maps one row of the ORMLite table rc_app_arc: a control id plus seven integer state values. Each
 * value has a plain getter and setter with no checks or conversion, so any int a caller sets is
 * stored as is.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rc_app_arc")
public class ArcStateBean {
    /**
     * ORMLite does not generate this primary key. The caller must set it before saving, and beans
     * with the same controlId refer to the same row.
     */
    @DatabaseField(id = true)
    private long controlId;

    @DatabaseField
    private int temperature;
    @DatabaseField
    private int windCapacity;
    @DatabaseField
    private int manualWind;//手动风速
    @DatabaseField
    private int autoWind;//自动风速
    /**
     * 开关
     */
    @DatabaseField
    private int switchData;

    /**
     * 按键
     */
    @DatabaseField
    private int button;

    /**
     * 模式
     */
    @DatabaseField
    private int model;

    public long getControlId() {
        return controlId;
    }

    public void setControlId(long controlId) {
        this.controlId = controlId;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getWindCapacity() {
        return windCapacity;
    }

    public void setWindCapacity(int windCapacity) {
        this.windCapacity = windCapacity;
    }

    public int getManualWind() {
        return manualWind;
    }

    public void setManualWind(int manualWind) {
        this.manualWind = manualWind;
    }

    public int getAutoWind() {
        return autoWind;
    }

    public void setAutoWind(int autoWind) {
        this.autoWind = autoWind;
    }

    public int getSwitchData() {
        return switchData;
    }

    public void setSwitchData(int switchData) {
        this.switchData = switchData;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }
}
