/*
 * Database manager for UdpHeartBean heartbeat rows that also answers whether a device is reachable
 * by UDP on the current Wi-Fi. A heartbeat counts as fresh when its time lies within
 * RuicherConfig.udpIntervalSecond seconds of now. The in-memory MainActivity.UdpMap, keyed by
 * uppercase MAC, is checked before the database. Inserts through add are throttled by the shared
 * curTime field.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.util.WifiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UdpHeartManager extends BaseManager<UdpHeartBean> {

    /**
     * Holds the time in milliseconds of the last accepted insert and is shared by every add call
     * on this instance. Starting at 0 lets the first insert through.
     */
    private long curTime=0;

    public UdpHeartManager(Context context, Class<UdpHeartBean> entityClass) {
        super(context, entityClass);
    }

    /**
     * 判断socket是否在线，在线时返回最近的心跳记录
     */
    public UdpHeartBean getUdpBeanMomentBefore(String socketCode){
        // Returns null when Wi-Fi is off. A fresh UdpMap entry is returned directly. Otherwise the
        // first database row whose mac equals socketCode is used, and a stale row gives null. For
        // example, with an interval of 10 seconds, a heartbeat 12000 ms old gives null.
        UdpHeartBean udpBean = null;

        //判断wifi是否已连接
        if(!WifiUtils.isWifiConnected()){//未连接wifi
            return null;
        }
        if(MainActivity.UdpMap != null && socketCode != null && MainActivity.UdpMap.containsKey(socketCode.toUpperCase())){//内存中存在最近连接记录
            udpBean = MainActivity.UdpMap.get(socketCode.toUpperCase());
            if(System.currentTimeMillis() - udpBean.getTime() < RuicherConfig.udpIntervalSecond * 1000){//有效判断时间内，直接返回
                return udpBean;
            }
        }
        Map<String, Object> maps = new HashMap<String, Object>();
        // The database lookup uses socketCode exactly as given, while the map lookup above
        // uppercases it.
        maps.put("mac", socketCode);
        List<UdpHeartBean> listUdpBean = getListByParams(maps);
        if (listUdpBean != null && listUdpBean.size() > 0) {
            udpBean = listUdpBean.get(0);
            if (System.currentTimeMillis() - udpBean.getTime() > RuicherConfig.udpIntervalSecond * 1000) {
                udpBean=null;
            }
        } else {
            udpBean=null;
        }
        return udpBean;
    }

    /**
     * Returns the same switch bean when any of its slash-separated MACs has a fresh UdpMap entry,
     * and null otherwise, with no database fallback. For example, "aa/bb" with only BB fresh in
     * the map returns the bean.
     */
    public TouchSwitchBean getUdpTouchSwitch(TouchSwitchBean switchBean){
        //判断wifi是否已连接
        if(!WifiUtils.isWifiConnected()){//未连接wifi
            return null;
        }
        String macList=switchBean.getMac();
        if(!StringUtil.isEmpty(macList)){
            String[] macs=macList.split("/");
            for(String mac:macs){
                if(MainActivity.UdpMap != null && mac != null && MainActivity.UdpMap.containsKey(mac.toUpperCase())){//内存中存在最近连接记录
                    UdpHeartBean udpBean = MainActivity.UdpMap.get(mac.toUpperCase());
                    if(System.currentTimeMillis() - udpBean.getTime() < RuicherConfig.udpIntervalSecond * 1000){//有效判断时间内，直接返回
                        return switchBean;
                    }
                }
            }
        }
        return null;
    }



    /**
     * 按MAC（原样、大写、小写）查询心跳记录
     */
    public UdpHeartBean getHeartBean(String socketCode){
        // Matches the MAC as given, uppercased or lowercased, and returns the first row. A null
        // socketCode throws inside the try, so like any query error it is printed and null is
        // returned.
        QueryBuilder<UdpHeartBean, Object> builder = getDao().queryBuilder();
        List<UdpHeartBean> listUdpBean=null;
        try {
            builder.where().eq("mac", socketCode).or().eq("mac", socketCode.toUpperCase()).or().eq("mac", socketCode.toLowerCase());
            listUdpBean= builder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listUdpBean != null && listUdpBean.size() > 0) {
            return listUdpBean.get(0);
        }
        return null;
    }

    /**
     * Accepts an insert only when more than 200 ms have passed since the last accepted one, and
     * then returns the result of super.add. A faster call is logged, dropped, and returns -1. For
     * example, after an insert accepted at time 0, calls at 150 and 250 ms are dropped and
     * accepted.
     */
    @Override
    public int add(UdpHeartBean udpHeartBean){
        int stat=0;
        if(System.currentTimeMillis()-curTime > 200){
            curTime=System.currentTimeMillis();
            stat=super.add(udpHeartBean);
        }else {
            LogUtils.d("UdpHeartManager", "数据插入过快，忽略插入操作！");
            stat=-1;
        }
        return stat;

    }


}
