/*
 * Stores one scene rule in the rc_app_smart_home table, keeping its trigger conditions and actions
 * as JSON text in the startParameter and execParameter columns. The two list getters decode that
 * text with Gson into StartParameterBean and ExecParameterBean lists. The list fields have no
 * DatabaseField annotation and the getters never read them, so changing what is stored means
 * writing new JSON through setStartParameter or setExecParameter. All other members are plain
 * columns with no validation.
 */
package com.pelsatra.ruicher.database.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * id is generated by the database. homeId, parameterId and groupId are ordinary columns with no
 * unique flag, so several rows may share them.
 */
@DatabaseTable(tableName = "rc_app_smart_home")
public class SmartHomeBean extends BaseBean
{
    /**
     * id
     */
    @DatabaseField(generatedId = true)
    private int id;
    
    /**
     * 开关id
     */
    @DatabaseField
    private long homeId;
    
    /**
     * 情景模式名字
     */
    @DatabaseField
    private String parameterName;

    /**
     * 情景模式id
     */
    @DatabaseField
    private long parameterId;
    
    /**
     * 触发条件
     */
    @DatabaseField
    private String startParameter;
    /**
     * 触发条件列表
     */
    private List<StartParameterBean> startParameterBeanList;
    
    /**
     * 执行指令
     */
    @DatabaseField
    private String execParameter;
    /**
     * 开关闭合
     * 1.合上
     * 2.断开
     */
    @DatabaseField
    private int isClose;
    
    /**
     * 执行指令列表
     */
    private List<ExecParameterBean> execParameterBeanList;
    
    /**
     * 执行时间
     */
    @DatabaseField
    private long execTime;
    
    @DatabaseField
    private long groupId;
    
    @DatabaseField
    private int paramAcctid;
    
    @DatabaseField
    private int countdownTime;
    
    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public long getParameterId() {
        return parameterId;
    }

    public void setParameterId(long parameterId) {
        this.parameterId = parameterId;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public int getParamAcctid() {
		return paramAcctid;
	}

	public void setParamAcctid(int paramAcctid) {
		this.paramAcctid = paramAcctid;
	}

	/**
	 * isClose is documented as 1 for closed and 2 for open. A bean that never had it set holds 0,
	 * which is neither.
	 */
	public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getStartParameter() {
        return startParameter;
    }

    public void setStartParameter(String startParameter) {
        this.startParameter = startParameter;
    }

    public String getExecParameter() {
        return execParameter;
    }

    public void setExecParameter(String execParameter) {
        this.execParameter = execParameter;
    }

    // parsed from the stored JSON on each call; the field is not updated
    public List<StartParameterBean> getStartParameterBeanList() {
        List<StartParameterBean> list;
        // Text that StringUtil reports as empty yields a new empty ArrayList and is never passed
        // to Gson.
        if (StringUtil.isEmpty(startParameter)) {
            list = new ArrayList<StartParameterBean>();
        } else {
            // A new Gson and a new anonymous TypeToken are built on every call. The TypeToken
            // subclass carries the generic List<StartParameterBean> type, without which Gson would
            // decode each element as a map instead of a bean.
            Gson gson = new Gson();
            // Gson throws JsonSyntaxException on malformed text, and nothing here catches it. For
            // example, [{"deviceMac":"x","channelNumber":2}] gives one bean with channelNumber 2
            // and its other fields null or 0.
            list = gson.fromJson(startParameter, new TypeToken<List<StartParameterBean>>(){}.getType());
        }
        return list;
    }

    /**
     * Stores the list in memory only. The getter keeps decoding startParameter, so it does not
     * return a list set here.
     */
    public void setStartParameterBeanList(
            List<StartParameterBean> startParameterBeanList) {
        this.startParameterBeanList = startParameterBeanList;
    }

    // parsed from the stored JSON on each call; the field is not updated
    public List<ExecParameterBean> getExecParameterBeanList() {
        List<ExecParameterBean> list;
        if (StringUtil.isEmpty(execParameter)) {
            list = new ArrayList<ExecParameterBean>();
        } else {
            Gson gson = new Gson();
            // Decodes the same way as the start list. For example, [{"execType":2,"infraredId":5}]
            // gives one ExecParameterBean with execType 2, infraredId 5 and every other field null
            // or 0.
            list = gson.fromJson(execParameter, new TypeToken<List<ExecParameterBean>>(){}.getType());
        }
        return list;
    }

    /**
     * Stores the list in memory only. getExecParameterBeanList decodes execParameter instead, so
     * persisting a change means writing new JSON to that column.
     */
    public void setExecParameterBeanList(
            List<ExecParameterBean> execParameterBeanList) {
        this.execParameterBeanList = execParameterBeanList;
    }

    public long getExecTime() {
        return execTime;
    }

    public void setExecTime(long execTime) {
        this.execTime = execTime;
    }

	public int getCountdownTime() {
		return countdownTime;
	}

	public void setCountdownTime(int countdownTime) {
		this.countdownTime = countdownTime;
	}

}
