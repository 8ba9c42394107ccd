/*
 * Builds the list of ControlModel tiles for one group from the login response held in
 * RuicherConfig.loginInfoCache, and looks up group and channel names in that same cache.
 * getControlList reads the current group id from preferences and concatenates the results of four
 * builders: sensors, switch-type devices, touch switches and infrared controls. Each builder keeps
 * only entries whose group id equals the given id, and maps each protocol message to a
 * ControlModel whose bean is a ChannelBean, TouchSwitchBean or InfraredBean. Device channels are
 * copied through getChannelBean. The infrared builder also writes each control's ArcState into the
 * store returned by ManagerFactory.getArcStateManager(), so building the list has that side
 * effect.
 */
package com.pelsatra.ruicher.cache;

import Common.PBMessage;

import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过缓存起来的登陆缓存获取 各个分组的数据
 */
public class TabControlManagerLogin {

    /**
     * Log tag passed to LogUtils by getDeviceName.
     */
    public static String TAG = "TabControlManagerLogin";

    /**
     * Returns an empty list when no login cache is held. Otherwise the four builders run in a
     * fixed order, so sensor tiles always come first and infrared tiles last, and tile positions
     * follow that order. No duplicate check is made across builders.
     */
    public static List<ControlModel> getControlList() {
        List<ControlModel> controlModelList = new ArrayList<>();
        // This null check covers only this method. Each builder also accepts a null cache and then
        // returns an empty list.
        if (RuicherConfig.loginInfoCache != null) {
            // The group id is read from the preference key "curGroupId" on every call, so the
            // result follows whatever group was last stored there. An entry is kept only when its
            // group id equals this value exactly.
            long groupId = PreferenceUtil.getLong("curGroupId");
            // addAll at index size() appends to the end, which is the same as a plain addAll. Each
            // builder receives the same group id and the same cache reference.
            controlModelList.addAll(controlModelList.size(), getSensorList(groupId, RuicherConfig.loginInfoCache));
            controlModelList.addAll(controlModelList.size(), getSwitchList(groupId, RuicherConfig.loginInfoCache));
            controlModelList.addAll(controlModelList.size(), getTouchSwitchList(groupId, RuicherConfig.loginInfoCache));
            controlModelList.addAll(controlModelList.size(), getInfraredList(groupId, RuicherConfig.loginInfoCache));
        }
        return controlModelList;
    }

    /**
     * 获取所有的传感器
     */
    public static List<ControlModel> getSensorList(long groupId, PBMessage.LoginPlayerRequestS temporaryInfoCache) {
        List<ControlModel> controlModelList = new ArrayList<>();
        if (temporaryInfoCache != null) {
            for (PBMessage.Device dev : temporaryInfoCache.getDeviceListList()) {
                // The group check sits inside the channel loop. For a class 31 device in another
                // group, every channel is visited and skipped, which gives the same result as
                // checking the device first.
                if (dev.getDeviceclas() == 31) {
                    for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                        if (dev.getGroupId() == groupId) {
                            ControlModel controlModel = new ControlModel();
                            // The unique code joins the device mac and the channel number with an
                            // underscore. For example, mac "m" with channel 0 gives "m_0". The
                            // switch builder uses the same pattern.
                            controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setName(channelBean.getChannelNickName());
                            controlModel.setOnline(dev.getState() == 1);
                            controlModel.setOn(true);
                            // Unlike the switch builder, this picks the background color by
                            // channel number rather than by device class, so each reading type
                            // gets its own color.
                            controlModel.setBgColor(Utils.getBgColor(channelBean.getChannelNumber()));
                            // Channels numbered other than 0, 1 and 2 still produce a tile, but
                            // this switch sets no value, unit or icon on them.
                            switch (channelBean.getChannelNumber()) {
                                case 0: {
                                    // The temperature becomes text through string concatenation,
                                    // so the value shown is the number from the message exactly as
                                    // the number prints, with unit "℃".
                                    controlModel.setValue(channelBean.getTemperature() + "");
                                    controlModel.setUnit("℃");
                                    // An icon number of 0 selects a fixed default resource, and
                                    // any other number is mapped through Utils.getIcon. Every
                                    // builder below follows the same rule, differing only in the
                                    // default it falls back to.
                                    int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__05 : Utils.getIcon(channelBean.getIconSn());
                                    controlModel.setIconSn(path);
                                }
                                break;
                                case 1: {
                                    controlModel.setValue(channelBean.getHimudity() + "");
                                    controlModel.setUnit("%");
                                    int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__03 : Utils.getIcon(channelBean.getIconSn());
                                    controlModel.setIconSn(path);

                                }
                                break;
                                case 2: {
                                    // The illumination reading is not shown raw. The text is
                                    // whatever Utils.getSunDsc returns for it, and the unit is
                                    // left empty.
                                    controlModel.setValue(Utils.getSunDsc(channelBean.getIllumination()) + "");
                                    controlModel.setUnit("");
                                    int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__21 : Utils.getIcon(channelBean.getIconSn());
                                    controlModel.setIconSn(path);
                                }
                                break;
                            }
                            // The plan flag is true when the channel carries at least one plan
                            // entry. Zero entries leaves it false.
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            controlModelList.add(controlModel);
                        }
                    }
                }
            }
        }
        return controlModelList;
    }

    /**
     * 获取开关类设备
     */
    public static List<ControlModel> getSwitchList(long groupId, PBMessage.LoginPlayerRequestS temporaryInfoCache) {
        List<ControlModel> controlModelList = new ArrayList<>();
        if (temporaryInfoCache != null) {
            for (PBMessage.Device dev : temporaryInfoCache.getDeviceListList()) {
                if (dev.getGroupId() == groupId) {
                    // For classes 22, 141 and 91, the on flag follows channel state 1, and the
                    // default icon is icon__04.
                    if (dev.getDeviceclas() == 22 || dev.getDeviceclas() == 141 || dev.getDeviceclas() == 91) {
                        for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                            ControlModel controlModel = new ControlModel();
                            controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                            controlModel.setName(channelBean.getChannelNickName());
                            controlModel.setOnline(dev.getState() == 1);
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                            int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__04 : Utils.getIcon(channelBean.getIconSn());
                            controlModel.setIconSn(path);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            // The warning flag is copied only when the channel carries a manual
                            // alarm field, and is true only for value 1. Otherwise the model keeps
                            // its own default.
                            if (channelBean.hasManualAlarm()){
                                controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                            }
                            controlModelList.add(controlModel);
                        }
                    } else if (dev.getDeviceclas() == 101 || dev.getDeviceclas() == 102 || dev.getDeviceclas() == 131) {
                        for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                            ControlModel controlModel = new ControlModel();
                            controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setName(channelBean.getChannelNickName());
                            controlModel.setOnline(dev.getState() == 1);
                            controlModel.setOn(false);
                            controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                            int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__54 : Utils.getIcon(channelBean.getIconSn());
                            controlModel.setIconSn(path);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()){
                                controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                            }
                            controlModelList.add(controlModel);
                        }
                    } else {
                        // From here the class is compared branch by branch, and the first match
                        // decides the default icon and the rule for the on flag.
                        if (dev.getDeviceclas() == 11) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                // The literal 11 gives the same color as passing the device class,
                                // since this branch only runs for class 11.
                                controlModel.setBgColor(Utils.getBgColor(11));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__01 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 81) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(81));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__04 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 41) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(41));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__06 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 151) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(151));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__57 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(true);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 161) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__45 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 71 || dev.getDeviceclas() == 72) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(71));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__13 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 61 || dev.getDeviceclas() == 62 || dev.getDeviceclas() == 63) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__15 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 261) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__35 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 171) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__38 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 122 || dev.getDeviceclas() == 123) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__02 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(true);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 181) {
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__22 : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                // For class 181, the raw channel state is kept as the value text,
                                // while the on flag is true only for state 1. For example, state 2
                                // gives value "2" and off, and state 0 gives value "0" and off.
                                boolean isOn;
                                if (channelBean.getChannelState() == 1) {
                                    isOn = true;
                                } else if (channelBean.getChannelState() == 0) {
                                    isOn = false;
                                } else {
                                    isOn = false;
                                }
                                controlModel.setValue(channelBean.getChannelState() + "");
                                controlModel.setOn(isOn);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 211) {
                            // Class 211 tiles are always marked online and never report plans,
                            // whatever the device state or plan list.
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(true);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int path = channelBean.getIconSn() == 0 ? R.mipmap.icon__59 :Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                boolean isOn;
                                if (channelBean.getChannelState() == 1) {
                                    isOn = true;
                                } else if (channelBean.getChannelState() == 0) {
                                    isOn = false;
                                } else {
                                    isOn = false;
                                }
                                controlModel.setOn(isOn);
                                controlModel.setHasPlan(false);
                                if (channelBean.hasManualAlarm()){
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                // 只有带背景音乐信息时才设置唯一标识
                                if (channelBean.hasBackgroudMusic()){
                                    PBMessage.BackgroudMusic music = channelBean.getBackgroudMusic();
                                    controlModel.setOnlyCode("211_" + music.getHopeId() + "_" + music.getAccount());
                                }
                                controlModelList.add(controlModel);
                            }
                        } else if (dev.getDeviceclas() == 231 || dev.getDeviceclas() == 232 || dev.getDeviceclas() == 236 || dev.getDeviceclas() == 235|| dev.getDeviceclas() == 233){
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int path = channelBean.getIconSn() == 0 ? Utils.getDeviceIcon(dev.getDeviceclas()) : Utils.getIcon(channelBean.getIconSn());
                                controlModel.setIconSn(path);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(false);
                                controlModelList.add(controlModel);
                            }
                        }else if (dev.getDeviceclas() == 221 || dev.getDeviceclas() == 201|| dev.getDeviceclas() == 203|| dev.getDeviceclas() == 202|| dev.getDeviceclas() == 241|| dev.getDeviceclas() == 242|| dev.getDeviceclas() == 243) {
                            // The try wraps the whole channel loop. An exception on one channel
                            // skips the remaining channels of that device but keeps the tiles
                            // already added. After the stack trace is printed, the outer loop
                            // carries on with the next device.
                            try {
                                for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                    ControlModel controlModel = new ControlModel();
                                    controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                    controlModel.setName(channelBean.getChannelNickName());
                                    controlModel.setOnline(dev.getState() == 1);
                                    controlModel.setBean(getChannelBean(dev, channelBean));
                                    controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                    // The default icon comes from the device class through
                                    // Utils.getDeviceIcon, so each of these seven classes can have
                                    // its own default.
                                    int path =channelBean.getIconSn() == 0 ? Utils.getDeviceIcon(dev.getDeviceclas()) :Utils.getIcon(channelBean.getIconSn());
                                    controlModel.setIconSn(path);
                                    controlModel.setOn(channelBean.getChannelState() == 1);
                                    controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                    if (channelBean.hasManualAlarm()){
                                        controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                    }
                                    controlModelList.add(controlModel);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // Fallback for any class not named above. The default icon comes from
                            // Utils.getDeviceIcon by class, and neither the plan flag nor the
                            // warning flag is set, so the model keeps its defaults for both.
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int icon = 0;
                                if (channelBean.getIconSn() == 0) {
                                    icon = Utils.getDeviceIcon(dev.getDeviceclas());
                                } else {
                                    icon = Utils.getIcon(channelBean.getIconSn());
                                }
                                controlModel.setIconSn(icon);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModelList.add(controlModel);
                            }
                        }
                    }
                }
            }
        }

        // Empty when the cache is null or when no device has this group id.
        return controlModelList;
    }

    /**
     * 获取所有的触控开关
     */
    public static List<ControlModel> getTouchSwitchList(long groupId, PBMessage.LoginPlayerRequestS temporaryInfoCache) {
        List<ControlModel> controlModelList = new ArrayList<>();
        if (temporaryInfoCache != null) {
            for (PBMessage.TouchSwitch touchSwitch : temporaryInfoCache.getSwitchListList()) {
                if (touchSwitch.getGroupId() == groupId) {
                    TouchSwitchBean bean = new TouchSwitchBean();
                    bean.setSwitchId(touchSwitch.getSwitchId());
                    bean.setClas(touchSwitch.getClas());
                    bean.setAddress(touchSwitch.getAddr());
                    bean.setChannel(touchSwitch.getChannel());
                    bean.setMac(touchSwitch.getMac());
                    bean.setOwner(touchSwitch.getOwner());
                    bean.setName(touchSwitch.getName());
                    bean.setState(touchSwitch.getOnlineState());
                    // The icon number and icon name are copied only when the message carries them.
                    // Absent fields leave the bean's own values in place.
                    if (touchSwitch.hasIconSn()) {
                        bean.setIconSn(touchSwitch.getIconSn());
                    }
                    if (touchSwitch.hasIconName()) {
                        bean.setIconName(touchSwitch.getIconName());
                    }
                    // The switch's state goes into the bean's channel state, and the on flag below
                    // reads it back from there.
                    bean.setChannelState(touchSwitch.getState());
                    bean.setGroupId(touchSwitch.getGroupId());
                    ControlModel controlModel = new ControlModel();
                    controlModel.setOnlyCode(bean.getSwitchId() + "");
                    controlModel.setBean(bean);
                    controlModel.setBgColor(Utils.getBgColor(191));
                    controlModel.setName(bean.getName());
                    int icon = 0;
                    // The icon is read back from the bean, so it follows whatever icon number the
                    // bean holds. Zero selects the device icon for class 191, and anything else
                    // goes through Utils.getIcon.
                    if (bean.getIconSn() == 0) {
                        icon = Utils.getDeviceIcon(191);
                    } else {
                        icon = Utils.getIcon(bean.getIconSn());
                    }
                    controlModel.setIconSn(icon);
                    controlModel.setOnline(touchSwitch.getOnlineState() == 1);
                    controlModel.setOn(bean.getChannelState() == 1);
                    // The value and unit are set to empty strings, so a touch switch tile shows no
                    // reading.
                    controlModel.setValue("");
                    controlModel.setUnit("");
                    // The plan flag comes from the switch message's own plan list, not from the
                    // bean.
                    controlModel.setHasPlan(touchSwitch.getPlanListCount() > 0);
                    controlModelList.add(controlModel);
                }
            }
        }

        return controlModelList;
    }

    /**
     * Builds one tile per infrared control in the group, keyed by the control id as text: for
     * example, id 57 gives "57". Each tile carries an InfraredBean. As a side effect, each matched
     * control's ArcState is copied into an ArcStateBean and passed to addOrUpdate on the ArcState
     * manager. So every call, including through getControlList, writes that store for every
     * infrared control in the group.
     */
    public static List<ControlModel> getInfraredList(long groupId, PBMessage.LoginPlayerRequestS temporaryInfoCache) {
        List<ControlModel> controlModelList = new ArrayList<>();
        //红外控制类
        if (temporaryInfoCache != null) {
            for (PBMessage.Infrared infrared : temporaryInfoCache.getInfraredListList()) {
                if (infrared.getGroupId() == groupId) {
                    ControlModel controlModel = new ControlModel();
                    controlModel.setOnlyCode(infrared.getControlId() + "");
                    InfraredBean bean = new InfraredBean();
                    bean.setMac(infrared.getMac());
                    bean.setControlId(infrared.getControlId());
                    bean.setName(infrared.getName());
                    bean.setState(infrared.getState());
                    bean.setType(infrared.getType());
                    bean.setCode(infrared.getCode());
                    bean.setOwner(infrared.getOwner());
                    bean.setGroupId(infrared.getGroupId());
                    bean.setBrand(infrared.getBrand());
                    bean.setNoticeInfo(infrared.getNoticeInfo());
                    // ArcState is read with no presence check, so a record is written for every
                    // matched control. The record is keyed by the same control id used for the
                    // tile code.
                    PBMessage.ArcState arcState = infrared.getArcState();
                    ArcStateBean arcStateBean = new ArcStateBean();
                    arcStateBean.setControlId(infrared.getControlId());
                    arcStateBean.setTemperature(arcState.getTemperature());
                    arcStateBean.setWindCapacity(arcState.getWindCapacity());
                    arcStateBean.setManualWind(arcState.getManualWind());
                    arcStateBean.setAutoWind(arcState.getAutoWind());
                    arcStateBean.setSwitchData(arcState.getSwitchData());
                    arcStateBean.setButton(arcState.getButton());
                    arcStateBean.setModel(arcState.getModel());
                    // The write happens while the tile is being built, before the model is added
                    // to the list.
                    ManagerFactory.getArcStateManager().addOrUpdate(arcStateBean);
                    // Icon number, icon name and bound TV value are copied only when present, so
                    // the bean keeps its own values for absent fields.
                    if (infrared.hasIconSn()) {
                        bean.setIconSn(infrared.getIconSn());
                    }
                    if (infrared.hasIconName()) {
                        bean.setIconName(infrared.getIconName());
                    }
                    if (infrared.hasBindTV()) {
                        bean.setBindTV(infrared.getBindTV());
                    }
                    controlModel.setBean(bean);
                    // All infrared tiles share the color looked up for the fixed value 2001.
                    controlModel.setBgColor(Utils.getBgColor(2001));
                    controlModel.setName(infrared.getName());
                    int icon = 0;
                    // The check reads the icon number from the message, not from the bean. When it
                    // is 0, the default depends on the infrared type: type 1 gives icon__12, types
                    // 2 to 4 give icon__07, and any other type, including 0, gives icon__52.
                    if (infrared.getIconSn() == 0) {
                        switch (infrared.getType()) {
                            case 1:
                                icon = R.mipmap.icon__12;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                icon = R.mipmap.icon__07;
                                break;
                            default: {
                                //其他的
                                icon = R.mipmap.icon__52;
                            }
                        }
                    } else {
                        icon = Utils.getIcon(infrared.getIconSn());
                    }
                    controlModel.setIconSn(icon);
                    // Online needs state 1. The on flag is always true for infrared tiles, and no
                    // value or unit is shown.
                    controlModel.setOnline(infrared.getState() == 1);
                    controlModel.setOn(true);
                    controlModel.setValue("");
                    controlModel.setUnit("");
                    controlModel.setHasPlan(infrared.getPlanListCount() > 0);
                    controlModelList.add(controlModel);
                }
            }
        }
        return controlModelList;
    }

    /**
     * 复制设备和通道的属性
     */
    public static ChannelBean getChannelBean(PBMessage.Device device, PBMessage.Channel channel) {
        ChannelBean channelBean = new ChannelBean();
        if (channel != null) {
            channelBean.setDeviceMac(device.getDeviceMac());
            channelBean.setGroupId(device.getGroupId());
            channelBean.setDeviceclas(device.getDeviceclas());
            channelBean.setState(device.getState());
            channelBean.setChannelNumber(channel.getChannelNumber());
            channelBean.setChannelNickName(channel.getChannelNickName());
            // The manual alarm is copied only when present, matching the warning-flag rule used on
            // the tiles.
            if (channel.hasManualAlarm()){
                channelBean.setManualAlarm(channel.getManualAlarm());
            }
            channelBean.setChannelState(channel.getChannelState());
            channelBean.setNoticeInfo(channel.getNoticeInfo());
            channelBean.setTemperature(channel.getTemperature());
            channelBean.setHimudity(channel.getHimudity());
            channelBean.setIconSn(channel.getIconSn());
            channelBean.setIllumination(channel.getIllumination());
            channelBean.setIconName(channel.getIconName());
            // Each optional field below is guarded by its own presence check, so a channel without
            // curtain or timestamp data leaves those bean fields untouched.
            if (channel.hasLastZigbeeInfo()) {
                channelBean.setLastZigbeeInfo(channel.getLastZigbeeInfo());
            }
            if (channel.hasAccount()) {
                channelBean.setAccount(channel.getAccount());
            }
            if (channel.hasPassword()) {
                channelBean.setPassword(channel.getPassword());
            }
            if (channel.hasCurtainsPos()) {
                channelBean.setCurtainsPos(channel.getCurtainsPos());
            }
            if (channel.hasCurtainsDir()) {
                channelBean.setCurtainsDir(channel.getCurtainsDir());
            }
            if (channel.hasTimeStamps()) {
                channelBean.setStateTime(channel.getTimeStamps());
            }
            // The hope id and account come from the music entry, while the music uuid is filled
            // with the device mac, not with a field of the music entry.
            if (channel.hasBackgroudMusic()){
                PBMessage.BackgroudMusic music = channel.getBackgroudMusic();
                if (music != null){
                    channelBean.setMusicHopeId(music.getHopeId());
                    channelBean.setMusicAccount(music.getAccount());
                    channelBean.setMusicUuid(device.getDeviceMac());
                }
            }
            // When Bluetooth data is present, the channel state is written again with the same
            // value as above. The info field is then filled from the last Zigbee info, whether or
            // not the presence check above matched.
            if (channel.hasBluetooth()){
                channelBean.setChannelState(channel.getChannelState());
                channelBean.setBluetooth(channel.getBluetooth());
                channelBean.setInfo(channel.getLastZigbeeInfo());
            }
        }
        return channelBean;
    }


    /**
     * 获取分组名称
     */
    public static String getGroupName(long groupId) {
        String groupName = "";
        try {
            if (RuicherConfig.loginInfoCache != null) {
                for (PBMessage.Group group : RuicherConfig.loginInfoCache.getGroupListList()) {
                    if (group.getGroupId() == groupId) {
                        groupName = group.getGroupName();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupName;
    }

    /**
     * 获取设备名称
     */
    public static String getDeviceName(String mac, int channelNum) {
        String deviceName = "";
        try {
            if (RuicherConfig.loginInfoCache != null) {
                for (PBMessage.Device device : RuicherConfig.loginInfoCache.getDeviceListList()) {
                    if (device.getDeviceMac().equalsIgnoreCase(mac)) {
                        for (PBMessage.Channel channel : device.getChannelListList()) {
                            if (channel.getChannelNumber() == channelNum) {
                                deviceName = channel.getChannelNickName();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs on every call, including misses, so an unmatched lookup shows up as an empty name
        // between the brackets along with the mac and channel number that were asked for.
        LogUtils.e(TAG,"deviceName = [" + deviceName + "] mac = [" + mac + "] channelNum = [" + channelNum + "]");
        return deviceName;
    }
}
