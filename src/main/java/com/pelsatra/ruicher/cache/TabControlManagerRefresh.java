/*
 * Turns the cached player-info snapshot in RuicherConfig.playerInfoCache into a flat list of
 * ControlModel tiles for one group, and also looks up group and channel names in the same
 * snapshot. getControlList reads the current group id from preferences. It then appends four
 * lists, each built from the same snapshot and group id: sensor channels, switch-type device
 * channels, touch switches and infrared controls. Each device-channel tile carries a ChannelBean
 * from getChannelBean, while touch switches and infrared controls carry their own bean types.
 * Building the infrared list also writes each control's arc state through the arc-state manager,
 * so producing the tile list has a storage side effect. A null snapshot yields empty lists and
 * empty names rather than an error.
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
 * Has only static methods and one static log tag, so there is no instance state; all input comes
 * from the static snapshot in RuicherConfig or from parameters.
 */
public class TabControlManagerRefresh {

    /**
     * Log tag, written only by getDeviceName.
     */
    private static String TAG = "TabControlManagerRefresh";

    /**
     * Returns a new list on each call. If the snapshot is null the list is empty and the
     * preference is not read. Only items whose group id exactly equals the stored "curGroupId"
     * value are kept.
     */
    public static List<ControlModel> getControlList() {
        List<ControlModel> controlModelList = new ArrayList<>();
        // RuicherConfig.playerInfoCache is read afresh for each of the four calls below. If it is
        // replaced between them, the tiles can come from different snapshots.
        if (RuicherConfig.playerInfoCache != null) {
            long groupId = PreferenceUtil.getLong("curGroupId");
            // addAll at the current size is a plain append, so the final order is sensors, then
            // switch-type devices, then touch switches, then infrared controls.
            controlModelList.addAll(controlModelList.size(), getSensorList(groupId, RuicherConfig.playerInfoCache));
            controlModelList.addAll(controlModelList.size(), getSwitchList(groupId, RuicherConfig.playerInfoCache));
            controlModelList.addAll(controlModelList.size(), getTouchSwitchList(groupId, RuicherConfig.playerInfoCache));
            controlModelList.addAll(controlModelList.size(), getInfraredList(groupId, RuicherConfig.playerInfoCache));
        }
        return controlModelList;
    }

    /**
     * Builds one tile per channel of every class-31 device whose group id equals groupId; a null
     * snapshot gives an empty list. The channel number decides what the tile shows. Channel 0
     * shows temperature in degrees Celsius, 1 shows the himudity value with a percent sign, and 2
     * shows the Utils.getSunDsc text for illumination with no unit. Any other number gets no
     * value, unit or icon here.
     */
    public static List<ControlModel> getSensorList(long groupId, PBMessage.RefreshPlayerInfoS playerInfoCache) {
        List<ControlModel> controlModelList = new ArrayList<>();
        if (playerInfoCache != null) {
            for (PBMessage.Device dev : playerInfoCache.getDeviceListList()) {
                // Class 31 is not among the classes matched in getSwitchList, so a sensor device
                // never yields tiles from both methods.
                if (dev.getDeviceclas() == 31) { //传感器
                    for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                        // The group test depends only on the device. For a device in another group
                        // the channel loop runs without adding anything, which gives the same
                        // result as testing before the loop.
                        if (dev.getGroupId() == groupId) {
                            ControlModel controlModel = new ControlModel();
                            // The key joins device MAC and channel number with an underscore, so a
                            // device MAC X with channel 2 gives "X_2". getSwitchList uses the same
                            // scheme for all its classes except 211.
                            controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setName(channelBean.getChannelNickName());
                            // Only a device state of exactly 1 counts as online; 0 and every other
                            // value mean offline. Every tile builder in this file reads online
                            // this way except the class 211 branch.
                            controlModel.setOnline(dev.getState() == 1);
                            // Sensor tiles are always marked on, because the on flag is not taken
                            // from the sensor's channel state.
                            controlModel.setOn(true);
                            // Unlike getSwitchList, the colour here is keyed by channel number
                            // rather than device class. A temperature channel and a humidity
                            // channel of the same sensor therefore get what Utils.getBgColor
                            // returns for 0 and for 1.
                            controlModel.setBgColor(Utils.getBgColor(channelBean.getChannelNumber()));
                            switch (channelBean.getChannelNumber()) {
                                case 0:
                                    controlModel.setValue(channelBean.getTemperature() + "");
                                    controlModel.setUnit("℃");
                                    // icon is declared under case 0, but the whole switch body is
                                    // one block, so it stays in scope for cases 1 and 2. Each case
                                    // assigns it before use, so no value carries over between
                                    // channels.
                                    int icon = 0;
                                    // An icon serial of 0 falls back to a fixed drawable for this
                                    // channel kind, and any non-zero serial is resolved through
                                    // Utils.getIcon. The same pattern repeats in every tile
                                    // builder below.
                                    if (channelBean.getIconSn() == 0) {
                                        icon = R.mipmap.icon__05;
                                    } else {
                                        icon = Utils.getIcon(channelBean.getIconSn());
                                    }
                                    controlModel.setIconSn(icon);

                                    break;
                                case 1:
                                    controlModel.setValue(channelBean.getHimudity() + "");
                                    controlModel.setUnit("%");

                                    if (channelBean.getIconSn() == 0) {
                                        icon = R.mipmap.icon__03;
                                    } else {
                                        icon = Utils.getIcon(channelBean.getIconSn());
                                    }
                                    controlModel.setIconSn(icon);

                                    break;
                                case 2:
                                    controlModel.setValue(Utils.getSunDsc(channelBean.getIllumination()) + "");
                                    controlModel.setUnit("");

                                    if (channelBean.getIconSn() == 0) {
                                        icon = R.mipmap.icon__21;
                                    } else {
                                        icon = Utils.getIcon(channelBean.getIconSn());
                                    }
                                    controlModel.setIconSn(icon);

                                    break;
                                // Channels with any other number still become tiles. This method
                                // sets no value, unit or icon for them, so they keep whatever
                                // ControlModel holds by default.
                                default:
                                    break;
                            }
                            // hasPlan is true when the channel carries at least one plan entry: a
                            // plan count of 0 gives false, and a count of 2 gives true.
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
     * Builds one tile per channel for each device in groupId whose class matches one of the
     * branches below; devices of any other class, including 31, add nothing. The branches fill the
     * same kinds of fields and differ in the fallback icon, the colour key, how the on flag is
     * derived, and whether alarms and plans are read. Most branches take the on flag from channel
     * state 1, but 101, 102 and 131 are always off and 151, 122 and 123 are always on. A null
     * snapshot gives an empty list.
     */
    public static List<ControlModel> getSwitchList(long groupId, PBMessage.RefreshPlayerInfoS playerInfoCache) {
        List<ControlModel> controlModelList = new ArrayList<>();
        if (playerInfoCache != null) {

            for (PBMessage.Device dev : playerInfoCache.getDeviceListList()) {
                // The group is tested before the class, so a device outside the group is skipped
                // without looking at its channels.
                if (dev.getGroupId() == groupId) {
                    // These three classes share one branch and one fallback icon. The colour comes
                    // from each device's own class, so they can still get different colours.
                    if (dev.getDeviceclas() == 22 || dev.getDeviceclas() == 141 || dev.getDeviceclas() == 91) {
                        for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                            ControlModel controlModel = new ControlModel();
                            controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                            controlModel.setName(channelBean.getChannelNickName());
                            controlModel.setOnline(dev.getState() == 1);
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__04;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            // Only a channel state of exactly 1 means on; 0 or any other value
                            // leaves the tile off.
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            // The warning flag is written only when the channel message carries a
                            // manual alarm field, and then it is true only for value 1. Otherwise
                            // the tile keeps ControlModel's default.
                            if (channelBean.hasManualAlarm()) {
                                controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                            }
                            controlModelList.add(controlModel);

                        }
                    } else if (dev.getDeviceclas() == 101 || dev.getDeviceclas() == 102 || dev.getDeviceclas() == 131) {

                        for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                            ControlModel controlModel = new ControlModel();
                            controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                            controlModel.setName(channelBean.getChannelNickName());
                            controlModel.setOnline(dev.getState() == 1);
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__54;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            // Tiles of classes 101, 102 and 131 are always reported as off,
                            // whatever the channel state. The state is still copied into the
                            // ChannelBean by getChannelBean.
                            controlModel.setOn(false);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
                                controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                            }
                            controlModelList.add(controlModel);
                        }

                    } else if (dev.getDeviceclas() == 11) {
                        for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                            ControlModel controlModel = new ControlModel();
                            controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                            controlModel.setName(channelBean.getChannelNickName());
                            controlModel.setOnline(dev.getState() == 1);
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setBgColor(Utils.getBgColor(11));
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__01;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__04;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__06;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__57;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            // Class 151 tiles are always on, regardless of channel state.
                            controlModel.setOn(true);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__45;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            // Both 71 and 72 pass the literal 71 as colour key, so they share a
                            // colour. The 61 to 63 branch below instead passes each device's own
                            // class.
                            controlModel.setBgColor(Utils.getBgColor(71));
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__13;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            // Classes 61, 62 and 63 share a fallback icon, but each passes its own
                            // class to getBgColor.
                            controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__15;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__35;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__38;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__02;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            // Classes 122 and 123 are always on, regardless of channel state.
                            controlModel.setOn(true);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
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
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__22;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);

                            // State 1 maps to on and state 0 to off, and any other state keeps the
                            // initial false. The result therefore equals channelState == 1.
                            boolean isOn = false;
                            if (channelBean.getChannelState() == 1) {
                                isOn = true;
                            } else if(channelBean.getChannelState() == 0){
                                isOn = false;
                            }
                            // Class 181 is the only switch branch that also sets a value: the raw
                            // channel state as text. For example, state 2 gives the value "2"
                            // while the tile shows off.
                            controlModel.setValue(channelBean.getChannelState()+"");
                            controlModel.setOn(isOn);
                            controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                            if (channelBean.hasManualAlarm()) {
                                controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                            }
                            controlModelList.add(controlModel);
                        }

                    } else if (dev.getDeviceclas() == 211) {// 背景音乐

                        // Background-music tiles differ from the other branches: online is not
                        // read from the device, plans are never flagged, and the key is built only
                        // from the music data.
                        for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                            ControlModel controlModel = new ControlModel();
                            controlModel.setName(channelBean.getChannelNickName());
                            // Online is forced true without reading the device state.
                            controlModel.setOnline(true);
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                icon = R.mipmap.icon__59;
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            boolean isOn = false;
                            if (channelBean.getChannelState() == 1) {
                                isOn = true;
                            } else if (channelBean.getChannelState() == 0) {
                                isOn = false;
                            }
                            controlModel.setOn(isOn);
                            // Plans are never flagged for these tiles, even when the channel has
                            // plan entries.
                            controlModel.setHasPlan(false);
                            if (channelBean.hasManualAlarm()) {
                                controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                            }
                            // Without a background-music sub-message the key is never set, so the
                            // tile keeps ControlModel's default key. With one, the key is "211_"
                            // plus hope id, an underscore and the account. For example, hope id 7
                            // and account a give "211_7_a", which contains neither device MAC nor
                            // channel number.
                            if (channelBean.hasBackgroudMusic()) {
                                PBMessage.BackgroudMusic backgroudMusic = channelBean.getBackgroudMusic();
                                controlModel.setOnlyCode("211" + "_" + backgroudMusic.getHopeId() + "_" + backgroudMusic.getAccount());
                            }
                            controlModelList.add(controlModel);
                        }
                    } else if (dev.getDeviceclas() == 231 || dev.getDeviceclas() == 232 || dev.getDeviceclas() == 236 || dev.getDeviceclas() == 236 || dev.getDeviceclas() == 235 || dev.getDeviceclas() == 233 ) {

                        // This branch matches classes 231, 232, 233, 235 and 236, each with one
                        // tile per channel keyed by MAC and channel number.
                        for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                            ControlModel controlModel = new ControlModel();
                            controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                            controlModel.setName(channelBean.getChannelNickName());
                            controlModel.setOnline(dev.getState() == 1);
                            controlModel.setBean(getChannelBean(dev, channelBean));
                            controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                            int icon = 0;
                            if (channelBean.getIconSn() == 0) {
                                // The fallback icon comes from Utils.getDeviceIcon keyed by device
                                // class, not from a fixed drawable.
                                icon = Utils.getDeviceIcon(dev.getDeviceclas());
                            } else {
                                icon = Utils.getIcon(channelBean.getIconSn());
                            }
                            controlModel.setIconSn(icon);
                            controlModel.setOn(channelBean.getChannelState() == 1);
                            // Plans are never flagged here, and the manual alarm field is not
                            // read, so the warning flag keeps ControlModel's default.
                            controlModel.setHasPlan(false);
                            controlModelList.add(controlModel);
                        }
                    } else if (dev.getDeviceclas() == 221 || dev.getDeviceclas() == 201 || dev.getDeviceclas() == 203 || dev.getDeviceclas() == 202 || dev.getDeviceclas() == 241 || dev.getDeviceclas() == 242 || dev.getDeviceclas() == 243) {
                        // If building any channel of such a device throws, the exception is caught
                        // and printed. Tiles already added for that device stay in the list, its
                        // remaining channels are skipped, and the outer loop goes on to the next
                        // device.
                        try{
                            for (PBMessage.Channel channelBean : dev.getChannelListList()) {
                                ControlModel controlModel = new ControlModel();
                                controlModel.setOnlyCode(dev.getDeviceMac() + "_" + channelBean.getChannelNumber());
                                controlModel.setName(channelBean.getChannelNickName());
                                controlModel.setOnline(dev.getState() == 1);
                                controlModel.setBean(getChannelBean(dev, channelBean));
                                controlModel.setBgColor(Utils.getBgColor(dev.getDeviceclas()));
                                int icon = 0;
                                if (channelBean.getIconSn() == 0) {
                                    // As in the branch above, the fallback icon is looked up by
                                    // device class. Unlike that branch, plans and the manual alarm
                                    // are read here.
                                    icon = Utils.getDeviceIcon(dev.getDeviceclas());
                                } else {
                                    icon = Utils.getIcon(channelBean.getIconSn());
                                }
                                controlModel.setIconSn(icon);
                                controlModel.setOn(channelBean.getChannelState() == 1);
                                controlModel.setHasPlan(channelBean.getPlanListCount() > 0);
                                if (channelBean.hasManualAlarm()) {
                                    controlModel.setHasWaring(channelBean.getManualAlarm() == 1);
                                }
                                controlModelList.add(controlModel);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }

            }

        }
        return controlModelList;
    }

    /**
     * Builds one tile per entry in the snapshot's touch-switch list whose group id equals groupId.
     * Each tile wraps a TouchSwitchBean copied field by field from the message. There is no
     * per-channel expansion: one message gives one tile, keyed by its switch id as text, so switch
     * id 42 gives "42". A null snapshot gives an empty list.
     */
    public static List<ControlModel> getTouchSwitchList(long groupId, PBMessage.RefreshPlayerInfoS playerInfoCache) {
        List<ControlModel> controlModelList = new ArrayList<>();
        if (playerInfoCache != null) {
            for (PBMessage.TouchSwitch touchSwitch : playerInfoCache.getSwitchListList()) {
                if (touchSwitch.getGroupId() == groupId) {
                    TouchSwitchBean touchSwitchBean = new TouchSwitchBean();
                    touchSwitchBean.setSwitchId(touchSwitch.getSwitchId());
                    touchSwitchBean.setClas(touchSwitch.getClas());
                    touchSwitchBean.setAddress(touchSwitch.getAddr());
                    touchSwitchBean.setChannel(touchSwitch.getChannel());
                    touchSwitchBean.setMac(touchSwitch.getMac());
                    touchSwitchBean.setOwner(touchSwitch.getOwner());
                    touchSwitchBean.setName(touchSwitch.getName());
                    // The bean's state takes the online state, and its channel state, set further
                    // down, takes the switch's on/off state. The tile reads online from the
                    // message's online state and on from the bean's channel state.
                    touchSwitchBean.setState(touchSwitch.getOnlineState());
                    // Icon serial and icon name are copied only when the message carries them;
                    // otherwise the bean keeps its own defaults.
                    if (touchSwitch.hasIconSn()) {
                        touchSwitchBean.setIconSn(touchSwitch.getIconSn());
                    }
                    if (touchSwitch.hasIconName()) {
                        touchSwitchBean.setIconName(touchSwitch.getIconName());
                    }
                    touchSwitchBean.setChannelState(touchSwitch.getState());
                    touchSwitchBean.setGroupId(touchSwitch.getGroupId());

                    ControlModel controlModel = new ControlModel();
                    controlModel.setOnlyCode(touchSwitchBean.getSwitchId() + "");
                    controlModel.setBean(touchSwitchBean);
                    // The constant 191 is passed as the class for both the colour and the fallback
                    // icon from Utils.getDeviceIcon, because a touch-switch message carries no
                    // device class here.
                    controlModel.setBgColor(Utils.getBgColor(191));
                    controlModel.setName(touchSwitchBean.getName());
                    int icon = 0;
                    // The fallback test reads the bean, not the message. A message without an icon
                    // serial takes the fallback only if the bean's default serial is 0.
                    if (touchSwitchBean.getIconSn() == 0) {
                        icon = Utils.getDeviceIcon(191);
                    } else {
                        icon = Utils.getIcon(touchSwitchBean.getIconSn());
                    }
                    controlModel.setIconSn(icon);
                    controlModel.setOnline(touchSwitch.getOnlineState() == 1 ? true : false);
                    controlModel.setOn(touchSwitchBean.getChannelState() == 1 ? true : false);
                    // Value and unit are set to empty strings, so a touch-switch tile carries no
                    // reading.
                    controlModel.setValue("");
                    controlModel.setUnit("");
                    controlModel.setHasPlan(touchSwitch.getPlanListCount() > 0);
                    controlModelList.add(controlModel);
                }
            }
        }
        return controlModelList;
    }

    /**
     * Builds one tile per infrared control in groupId, wrapping an InfraredBean copied from the
     * message and keyed by the control id as text. For each matching control it also copies the
     * arc state into an ArcStateBean and passes it to the arc-state manager's addOrUpdate. Every
     * call therefore writes one record per matching control. A null snapshot gives an empty list
     * and writes nothing.
     */
    public static List<ControlModel> getInfraredList(long groupId, PBMessage.RefreshPlayerInfoS playerInfoCache) {
        List<ControlModel> controlModelList = new ArrayList<>();
        if (playerInfoCache != null) {
            for (PBMessage.Infrared inf : playerInfoCache.getInfraredListList()) {

                if (inf.getGroupId() == groupId) {
                    ControlModel controlModel = new ControlModel();
                    controlModel.setOnlyCode(inf.getControlId() + "");
                    InfraredBean infraredBean = new InfraredBean();
                    infraredBean.setMac(inf.getMac());
                    infraredBean.setControlId(inf.getControlId());
                    infraredBean.setName(inf.getName());
                    infraredBean.setState(inf.getState());
                    infraredBean.setType(inf.getType());
                    infraredBean.setCode(inf.getCode());
                    infraredBean.setOwner(inf.getOwner());
                    infraredBean.setGroupId(inf.getGroupId());
                    infraredBean.setBrand(inf.getBrand());
                    infraredBean.setNoticeInfo(inf.getNoticeInfo());
                    // The ArcStateBean carries the same control id as the tile. It is handed to
                    // the manager before the icon and tile fields are set, so a failure further
                    // down still leaves the record written.
                    PBMessage.ArcState arcState = inf.getArcState();
                    ArcStateBean arcStateBean = new ArcStateBean();
                    arcStateBean.setControlId(inf.getControlId());
                    arcStateBean.setTemperature(arcState.getTemperature());
                    arcStateBean.setWindCapacity(arcState.getWindCapacity());
                    arcStateBean.setManualWind(arcState.getManualWind());
                    arcStateBean.setAutoWind(arcState.getAutoWind());
                    arcStateBean.setSwitchData(arcState.getSwitchData());
                    arcStateBean.setButton(arcState.getButton());
                    arcStateBean.setModel(arcState.getModel());
                    ManagerFactory.getArcStateManager().addOrUpdate(arcStateBean);

                    if (inf.hasIconSn()) {
                        infraredBean.setIconSn(inf.getIconSn());
                    }
                    if (inf.hasIconName()) {
                        infraredBean.setIconName(inf.getIconName());
                    }
                    if (inf.hasBindTV()) {
                        infraredBean.setBindTV(inf.getBindTV());
                    }

                    controlModel.setBean(infraredBean);
                    controlModel.setBgColor(Utils.getBgColor(2001));
                    controlModel.setName(inf.getName());
                    int icon = 0;
                    // With icon serial 0, type 1 gets one drawable, types 2, 3 and 4 share a
                    // second, and every other type, including 0, gets a third. A non-zero icon
                    // serial overrides all three through Utils.getIcon.
                    if (inf.getIconSn() == 0) {
                        switch (inf.getType()) {
                            case 1:
                                icon = R.mipmap.icon__12;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                icon = R.mipmap.icon__07;
                                break;
                            default:
                                icon = R.mipmap.icon__52;
                                break;
                        }
                    } else {
                        icon = Utils.getIcon(inf.getIconSn());
                    }
                    controlModel.setIconSn(icon);
                    // Online only for state 1; the same state value is also copied into the bean
                    // above.
                    controlModel.setOnline(inf.getState() == 1 ? true : false);
                    // Infrared tiles are always on, whatever the state.
                    controlModel.setOn(true);
                    controlModel.setValue("");
                    controlModel.setUnit("");
                    controlModel.setHasPlan(inf.getPlanListCount() > 0);
                    controlModelList.add(controlModel);
                }
            }
        }
        return controlModelList;
    }

    /**
     * Copies device-level fields and channel fields into a new ChannelBean, which every
     * device-channel tile in this class uses as its bean. Optional channel fields are copied only
     * when the message carries them, so absent ones keep the bean's defaults.
     */
    public static ChannelBean getChannelBean(PBMessage.Device de, PBMessage.Channel ch) {
        ChannelBean channelBean = new ChannelBean();
        // With a null ch the bean comes back empty and de is never read.
        if (ch != null) {
            channelBean.setDeviceMac(de.getDeviceMac());
            channelBean.setGroupId(de.getGroupId());
            channelBean.setDeviceclas(de.getDeviceclas());
            channelBean.setState(de.getState());

            channelBean.setChannelNumber(ch.getChannelNumber());
            channelBean.setChannelNickName(ch.getChannelNickName());
            if (ch.hasManualAlarm()) {
                channelBean.setManualAlarm(ch.getManualAlarm());
            }
            channelBean.setChannelState(ch.getChannelState());
            channelBean.setNoticeInfo(ch.getNoticeInfo());
            channelBean.setTemperature(ch.getTemperature());
            channelBean.setHimudity(ch.getHimudity());
            channelBean.setIconSn(ch.getIconSn());
            channelBean.setIllumination(ch.getIllumination());
            channelBean.setIconName(ch.getIconName());
            // Last Zigbee info is copied only when present. The Bluetooth block below reads the
            // same source for a separate info field.
            if (ch.hasLastZigbeeInfo()) {
                channelBean.setLastZigbeeInfo(ch.getLastZigbeeInfo());
            }
            if (ch.hasAccount()) {
                channelBean.setAccount(ch.getAccount());
            }
            if (ch.hasPassword()) {
                channelBean.setPassword(ch.getPassword());
            }

            if (ch.hasCurtainsPos()) {
                channelBean.setCurtainsPos(ch.getCurtainsPos());
            }
            if (ch.hasCurtainsDir()) {
                channelBean.setCurtainsDir(ch.getCurtainsDir());
            }

            // The message's time stamps go into the bean's state time field.
            if (ch.hasTimeStamps()) {
                channelBean.setStateTime(ch.getTimeStamps());
            }
            // The hope id and account stored here are the same two values getSwitchList puts into
            // the class 211 tile key.
            if (ch.hasBackgroudMusic()) {
                PBMessage.BackgroudMusic backgroudMusic = ch.getBackgroudMusic();
                if (backgroudMusic != null) {
                    channelBean.setMusicHopeId(backgroudMusic.getHopeId());
                    channelBean.setMusicAccount(backgroudMusic.getAccount());
                    channelBean.setMusicUuid(de.getDeviceMac()); // 背景音乐用设备Mac地址作为mUuid
                }
            }
            // For a channel with Bluetooth data, the channel state is written again with the same
            // value. The info field is filled from getLastZigbeeInfo without the presence check
            // used above.
            if(ch.hasBluetooth()){
                channelBean.setChannelState(ch.getChannelState());
                channelBean.setBluetooth(ch.getBluetooth());
                channelBean.setInfo(ch.getLastZigbeeInfo());
            }
        }
        return channelBean;
    }

    /**
     * Scans the snapshot's group list for groupId and returns its name. The result is an empty
     * string when the snapshot is null or no group matches. The scan does not stop at the first
     * hit, so if two groups share an id the later one's name wins. Any exception is printed, and
     * the name found so far, possibly empty, is returned.
     */
    public static String getGroupName(long groupId) {
        String groupName = "";
        try {
            if (RuicherConfig.playerInfoCache != null) {
                List<PBMessage.Group> groupList = RuicherConfig.playerInfoCache.getGroupListList();
                for (PBMessage.Group group : groupList) {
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
     * Returns the nickname of channel channelNum on the device whose MAC equals mac ignoring case,
     * so mac "ab" matches a device MAC "AB". An empty string is returned when the snapshot is null
     * or nothing matches, and the last match wins if several do. Exceptions are printed and
     * swallowed.
     */
    public static String getDeviceName(String mac, int channelNum) {
        String deviceName = "";
        try {
            if (RuicherConfig.playerInfoCache != null) {
                List<PBMessage.Device> deviceList = RuicherConfig.playerInfoCache.getDeviceListList();
                for (PBMessage.Device dev : deviceList) {
                    // equalsIgnoreCase is called on the device's MAC, so a null mac argument never
                    // matches and the result stays empty.
                    if (dev.getDeviceMac().equalsIgnoreCase(mac)) {
                        for (PBMessage.Channel ch : dev.getChannelListList()) {
                            if (ch.getChannelNumber() == channelNum) {
                                deviceName = ch.getChannelNickName();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every call, including when nothing matched, so an empty name appears in the log
        // together with the mac and channel that produced it.
        LogUtils.e(TAG, "deviceName = [" + deviceName + "] mac = [" + mac + "] channelNum = [" + channelNum + "]");
        return deviceName;
    }
}
