/*
 * Keeps channel rows, one per device MAC and channel number, and stamps each one with a sort
 * weight before it is written. add, update and addOrUpdate all pass the bean through sortBean.
 * addOrUpdate first copies the id of an existing row for the same MAC and channel onto the
 * incoming bean, so that id is carried into the save. updateValue and updateValue2 apply an
 * incoming reading only when Utils.isNeedUpdateByPri accepts its priority. The two updateStatu
 * methods set online and power flags on every channel of a MAC, and getAccid reads the owning
 * account through DeviceManager.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通道管理
 *
 */
public class ChannelManager extends BaseManager<ChannelBean> {

    public ChannelManager(Context context, Class<ChannelBean> beanClass) {
        super(context, beanClass);
    }

    @Override
    public int addOrUpdate(ChannelBean model) {
        // Looks up a row by the incoming bean's MAC and channel number. When one is found its id
        // is copied over; otherwise the model's own id is left as given.
        ChannelBean channelBean = getChannelBeanByMacNum(model.getDeviceMac(), model.getChannelNumber());
        if (channelBean != null) {
            model.setId(channelBean.getId());
        }
        return super.addOrUpdate(sortBean(model));
    }


    @Override
    public int update(ChannelBean model) {


        return super.update(sortBean(model));
    }


    @Override
    public int add(ChannelBean model) {
        return super.add(sortBean(model));
    }

    /**
     * Changes and returns the same bean, and the sort value depends only on getDeviceclas: class 1
     * gets 900, class 31 gets 800, and every other class, listed or not, gets 100. For example, a
     * class 31 channel saved through add is stored with sort 800.
     */
    private ChannelBean sortBean(ChannelBean channelBean) {
        switch (channelBean.getDeviceclas()) {
            case 22:
                channelBean.setSort(100);
                break;
            case 1:
                channelBean.setSort(900);
                break;
            case 121:
                channelBean.setSort(100);
                break;
            case 31:
                channelBean.setSort(800);
                break;
            case 101:
            case 102:
                channelBean.setSort(100);
                break;
            default:
                channelBean.setSort(100);
                break;
        }
        return channelBean;
    }


    /**
     * Returns true only when a row for deviceMac and channelNum exists and the priority check
     * passes. In that case pri is stored and the value is written before update. For deviceClas
     * 31, channel 0 sets temperature, 1 sets humidity and 2 sets illumination, while any other
     * channel stores only the new pri. Every other class puts value into channelState.
     */
    public boolean updateValue(int deviceClas, String deviceMac, int channelNum,
                               int value, int pri) {
        boolean isRefresh = false;
        ChannelBean bean = getChannelBeanByMacNum(deviceMac, channelNum);
        if (bean != null) {
            int beanpri = bean.getPri();
            // Compares the incoming pri with the stored one; Utils.isNeedUpdateByPri makes the
            // decision.
            isRefresh = Utils.isNeedUpdateByPri(pri, beanpri);
            if (isRefresh) {
                bean.setPri(pri);
                if (deviceClas == 31) {
                    switch (channelNum) {
                        case 0:
                            bean.setTemperature(value);
                            break;
                        case 1:
                            bean.setHimudity(value);
                            break;
                        case 2:
                            bean.setIllumination(value);
                            break;

                        default:
                            break;
                    }
                } else if (deviceClas == 22 || deviceClas == 11) {
                    bean.setChannelState(value);
                } else {
                    bean.setChannelState(value);
                }
                // Goes through the overridden update, so sortBean recomputes the sort weight on
                // every value change.
                update(bean);
            }
        }
        return isRefresh;
    }

    /**
     * Follows the same flow as updateValue, and also stores lastZigInfo on the row whenever the
     * priority check passes.
     */
    public boolean updateValue2(int deviceClas, String deviceMac, int channelNum,
                                int value, int pri, String lastZigInfo) {
        boolean isRefresh = false;
        ChannelBean bean = getChannelBeanByMacNum(deviceMac, channelNum);
        if (bean != null) {
            int beanpri = bean.getPri();
            isRefresh = Utils.isNeedUpdateByPri(pri, beanpri);
            if (isRefresh) {
                bean.setPri(pri);
                bean.setLastZigbeeInfo(lastZigInfo);
                if (deviceClas == 31) {
                    switch (channelNum) {
                        case 0:
                            bean.setTemperature(value);
                            break;
                        case 1:
                            bean.setHimudity(value);
                            break;
                        case 2:
                            bean.setIllumination(value);
                            break;

                        default:
                            break;
                    }
                } else if (deviceClas == 22 || deviceClas == 11) {
                    bean.setChannelState(value);
                } else {
                    bean.setChannelState(value);
                }
                update(bean);
            }
        }
        return isRefresh;
    }

    /**
     * Matches the MAC exactly as given, without changing its case. If more than one row matches,
     * an exception is built and its stack trace printed without being thrown, and the first row is
     * returned. Null means no row matched.
     */
    public ChannelBean getChannelBeanByMacNum(String deviceMac, int channelNumber) {
        Map<String, Object> paramas = new HashMap<>();
        paramas.put("deviceMac", deviceMac);
        paramas.put("channelNumber", channelNumber);
        List<ChannelBean> list = getListByParams(paramas);
        ChannelBean channelBean = null;
        if (list != null && list.size() > 0) {
            if (list.size() != 1) {
                Exception exception = new Exception("设备通道重复bug ：deviceMac = " + deviceMac + " channelNumber = " + channelNumber);
                exception.printStackTrace();
            }
            channelBean = list.get(0);
        }
        return channelBean;
    }

    /**
     * Upper-cases the MAC before the query, then marks every matching channel as online (state 1)
     * or offline (0) and as powered (channelState 1) or off (0). Each row is saved through the
     * overriding update. Nothing changes when StringUtil.isEmpty(mac) holds.
     */
    public void updateStatu(String mac, boolean onLine, boolean isPowerOn) {
        if (!StringUtil.isEmpty(mac)) {
            Map<String, Object> params = new HashMap<>();
            params.put("deviceMac", mac.toUpperCase());
            List<ChannelBean> list = getListByParams(params);

            for (ChannelBean channelBean : list) {
                channelBean.setState(onLine ? 1 : 0);
                channelBean.setChannelState(isPowerOn ? 1 : 0);
                update(channelBean);
            }
        }
    }

    /**
     * Works like the three-argument form but changes only the online state, leaving channelState
     * as stored.
     */
    public void updateStatu(String mac, boolean isOnline) {
        if (!StringUtil.isEmpty(mac)) {
            Map<String, Object> params = new HashMap<>();
            params.put("deviceMac", mac.toUpperCase());
            List<ChannelBean> list = getListByParams(params);

            for (ChannelBean channelBean : list) {
                channelBean.setState(isOnline ? 1 : 0);
                update(channelBean);
            }
        }
    }

    public void cleanDuplicate() {
    }


    /**
     * Returns the acctid of the first DeviceBean whose deviceMac equals the upper-cased MAC.
     * Returns -1 when the MAC is empty or no device matches.
     */
    public long getAccid(String mac) {
        if (!StringUtil.isEmpty(mac)) {
            Map<String, Object> params = new HashMap<>();
            params.put("deviceMac", mac.toUpperCase());
            List<DeviceBean> deviceBeen = ManagerFactory.getDeviceManager().getListByParams(params);
            if (deviceBeen != null && deviceBeen.size() >= 1) {
                DeviceBean deviceBean = deviceBeen.get(0);
                return deviceBean.getAcctid();
            }
        }
        return -1;
    }
}
