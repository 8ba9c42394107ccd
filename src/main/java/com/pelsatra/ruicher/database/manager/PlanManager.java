/*
 * Manages timed plans stored per device channel or per infrared record. Lookups build a map of
 * column names such as deviceMac, deviceChannel, infraredId and planName and pass it to the base
 * manager's getListByParams. Most single-plan operations then act only on the first row returned.
 * Saving replaces rather than merges: every stored plan with the same name and owner key is
 * deleted before the base save runs.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanManager extends BaseManager<PlanBean> {


    public PlanManager(Context context, Class<PlanBean> clazz) {
        super(context, clazz);
    }

    /**
     * 判断是否有重复的定时任务
     *
     * @param switchId       开关Id
     * @param mac            mac地址
     * @param infraredId     红外定时
     * @param channelNum     通道数
     * @param planName       定时名称
     * @return boolean
     */
    public boolean isDuplicateName(long switchId, String mac, int channelNum, long infraredId, String planName) {
        PlanBean planBean = getPlanBean(switchId, mac, channelNum, infraredId, planName);
        // A duplicate is any plan matching all the non-empty criteria, not only one with the same
        // name.
        return planBean != null;
    }

    /**
     * 获取定时对象
     *
     * @param switchId       开关Id
     * @param mac            mac地址
     * @param infraredId     红外定时
     * @param channelNum     通道数
     * @param planName       定时名称
     * @return PlanBean
     */
    public PlanBean getPlanBean(long switchId, String mac, int channelNum, long infraredId, String planName) {
        // Zero or negative ids and channels and empty strings leave their column out, which widens
        // the match. For example, switchId 0, mac "AA", channel 2, infraredId 0 and name "wake"
        // filter on deviceMac, deviceChannel and planName only.
        Map<String, Object> params = new HashMap<>();
        if (switchId > 0) {
            params.put("switchId", switchId);
        }
        if (!StringUtil.isEmpty(mac)) {
            params.put("deviceMac", mac);
        }
        if (channelNum > 0) {
            params.put("deviceChannel", channelNum);
        }
        if (infraredId > 0) {
            params.put("infraredId", infraredId);
        }
        if (!StringUtil.isEmpty(planName)) {
            params.put("planName", planName);
        }
        List<PlanBean> planBeanList = getListByParams(params);
        if (planBeanList != null && planBeanList.size() > 0) {
            // When several plans match, only the first row is returned.
            return planBeanList.get(0);
        }
        return null;
    }

    /**
     * 删除主机下的所有定时
     *
     * @param mac 主机mac地址
     */
    public void delPanlByMac(String mac) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceMac", mac);
        List<PlanBean> planBeanList = getListByParams(params);
        // Every plan on that mac is deleted, across all channels.
        if (planBeanList != null && planBeanList.size() > 0) {
            for (PlanBean planBean : planBeanList) {
                del(planBean);
            }
        }
    }

    /**
     * 删除指定定时
     *
     * @param mac 主机mac地址
     */
    public void delPlan(String mac, int channelNum, String planName) {
        // Values are put as given, with no skipping of zero or empty values as getPlanBean does.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceMac", mac);
        params.put("deviceChannel", channelNum);
        params.put("planName", planName);
        List<PlanBean> planBeanList = getListByParams(params);
        if (planBeanList != null && planBeanList.size() > 0) {
            // Only the first match is deleted; any others with the same keys remain.
            del(planBeanList.get(0));
        }
    }

    /**
     * 删除指定红外定时
     *
     * @param infraredId 红外定时id
     */
    public void delPlan(long infraredId, String planName) {
        Map<String, Object> params = new HashMap<>();
        params.put("infraredId", infraredId);
        params.put("planName", planName);
        List<PlanBean> planBeanList = getListByParams(params);
        if (planBeanList != null && planBeanList.size() > 0) {
            del(planBeanList.get(0));
        }
    }

    /**
     * 删除指定红外定时
     *
     * @param infraredId 红外定时id
     */
    public void delPlan(long infraredId) {
        Map<String, Object> params = new HashMap<>();
        params.put("infraredId", infraredId);
        List<PlanBean> planBeanList = getListByParams(params);
        if (planBeanList != null && planBeanList.size() > 0) {
            // Only one plan per call is removed for this infrared id, even if several share it.
            del(planBeanList.get(0));
        }
    }

    /**
     * passPlan
     * 设置定时任务生效或者失效
     * @param mac
     * @param channelNum
     * @param planName
     * @param pass
     * @return
     */
    public int passPlan(String mac, int channelNum, String planName, int pass) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceMac", mac);
        params.put("deviceChannel", channelNum);
        params.put("planName", planName);
        List<PlanBean> planBeanList = getListByParams(params);
        // Returns -1 when no plan matches; otherwise the base update's result for the first match.
        if (planBeanList != null && planBeanList.size() > 0) {
            planBeanList.get(0).setPlanPass(pass);
            return update(planBeanList.get(0));
        }
        return -1;
    }

    /**
     * passPlan
     * 设置定时任务生效或者失效
     * @param infraredId
     * @param planName
     * @param pass
     * @return
     */
    public int passPlan(long infraredId, String planName, int pass) {
        Map<String, Object> params = new HashMap<>();
        params.put("infraredId", infraredId);
        params.put("planName", planName);
        List<PlanBean> planBeanList = getListByParams(params);
        if (planBeanList != null && planBeanList.size() > 0) {
            planBeanList.get(0).setPlanPass(pass);
            return update(planBeanList.get(0));
        }
        return -1;
    }

    @Override
    public int addOrUpdate(PlanBean o) {//保存的时候删除重复的定时
        Map<String, Object> params = new HashMap<>();
        // Only one owner key is used, checked in the order infraredId, cid, switchId. For example,
        // infraredId 0, cid 7 and switchId 3 filter on cid 7 plus planName. With all three at
        // zero, only planName filters, so every plan with that name is deleted.
        if (o.getInfraredId() > 0) {
            params.put("infraredId", o.getInfraredId());
        }else if(o.getCid() >0){
            params.put("cid", o.getCid());
        }else if(o.getSwitchId() >0){
            params.put("switchId", o.getSwitchId());
        }
        params.put("planName", o.getPlanName());
        List<PlanBean> listPlan = ManagerFactory.getPlanManager().getListByParams(params);
        if (listPlan != null && listPlan.size() >0) {
            for (PlanBean planBean : listPlan) {
                del(planBean);
            }
        }
        // The new record is saved only after the old ones are deleted.
        return super.addOrUpdate(o);
    }
}
