/*
 * Takes a player-data message from the server, either a login response or a refresh response, and
 * rewrites the local ORMLite tables and shared preferences from it. Each public overload first
 * caches the message in RuicherConfig and redraws the visible screen on the calling thread. It
 * then sets RuicherConfig.refreshPlayerInfoIng and does all database work on one new background
 * thread. That thread clears every table not marked to keep, then saves in a fixed order: user,
 * friends, groups with smart-home rules, infrared remotes, devices with channels, touch switches
 * and finally all collected plans. At the end it posts the new user record to the listener on the
 * current activity's UI thread and clears the flag.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.database.model.ExecParameterBean;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.database.model.ShareBean;
import com.pelsatra.ruicher.database.model.SmartHomeBean;
import com.pelsatra.ruicher.database.model.StartParameterBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.net.tcp.DecodeListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录完成后把服务器数据保存到数据库
 */

public class LoginControllerBatch {
    /**
     * Tag for the elapsed-time line logged when a background save finishes. The field is public
     * and not final, so any code can reassign it.
     */
    public static String TAG = "LoginControllerBatch";

    /**
     * 数据保存
     */
    public static void loginDataSave(final PBMessage.LoginPlayerRequestS responseS, final DecodeListener listener) {
        // The raw login response is cached before any parsing. Readers of
        // RuicherConfig.loginInfoCache therefore see the new data at once, while the database rows
        // are still being rewritten on the thread started below.
        RuicherConfig.loginInfoCache = responseS;
        try {
            // This runs on the caller's thread. The current fragment is asked to redraw only when
            // the current activity is a MainActivity. Any exception raised there is printed, and
            // the save still goes on.
            if (RuicherManager.currentActivity() instanceof MainActivity) {
                ((MainActivity) RuicherManager.currentActivity()).getCurrentFragment().refreshView();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Marks a save in progress. It is set here, before the thread starts, and set back to
        // false only by the thread's own last statements, so it covers the whole rewrite.
        RuicherConfig.refreshPlayerInfoIng = true;
        // All database and preference writes below run on this single new thread, in the order
        // written. The caller returns as soon as the thread is started.
        new Thread(){
            @Override
            public void run() {
                // Start time, used for the duration logged at the end of the thread.
                long time = System.currentTimeMillis();
                //清除不需要保留的表数据
                List<Class<?>> listTable = new ArrayList<Class<?>>();
                // Builds the list of tables to wipe: every class in RuicherConfig.listTable that
                // is not also in RuicherConfig.listTableNotClear. For example, with listTable =
                // {A, B, C} and listTableNotClear = {B}, only A and C are cleared. When listTable
                // is null the list stays empty and nothing is deleted.
                if (RuicherConfig.listTable != null) {
                    for (Class<?> clazz : RuicherConfig.listTable) {
                        boolean isClear = true;
                        for (Class<?> clazzClear : RuicherConfig.listTableNotClear) {
                            // Class.equals compares the Class objects themselves. The inner loop
                            // has no break, so a class listed twice in the keep list gives the
                            // same result as a class listed once.
                            if (clazz.equals(clazzClear)) {
                                isClear = false;
                            }
                        }
                        if (isClear) {
                            listTable.add(clazz);
                        }
                    }
                }
                try {
                    // Clearing comes before anything is written, so rows left from an earlier
                    // session in these tables do not mix with the new ones. A SQLException here is
                    // only printed, and the writes below still run over whatever rows remain.
                    DatabaseHelper.getHelper(RuicherApplication.appContext).deleteData(listTable);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                //用户信息
                final UserInfoBean userInfo = new UserInfoBean();
                // The user record is copied field by field from the response. userInfo is final
                // because the UI-thread Runnable at the end passes this same object to the
                // listener.
                userInfo.setAcctid(responseS.getAcctid());
                userInfo.setAccount(responseS.getAccount());
                userInfo.setBrighday(responseS.getBrithday());
                userInfo.setCity(responseS.getCity());
                userInfo.setIcon(responseS.getIcon());
                userInfo.setSex(responseS.getSex());
                userInfo.setNickname(responseS.getNickname());
                userInfo.setUserid(responseS.getUserid());
                // Reduces the server's bit set to one value by a fixed priority: bit 4 first, then
                // 8, then 16. If none of those bits is set, the raw value is kept. Examples: 12
                // (4|8) gives 4, 24 (8|16) gives 8, 16 gives 16, and 3 stays 3.
                if ((responseS.getUserType() & 4) > 0) {
                    userInfo.setUserType(4);
                } else if ((responseS.getUserType() & 8) > 0) {
                    userInfo.setUserType(8);
                } else if ((responseS.getUserType() & 16) > 0) {
                    userInfo.setUserType(16);
                } else {
                    userInfo.setUserType(responseS.getUserType());
                }
                // The user record is kept in two places: as a Gson JSON string under the
                // preference key userInfoDataJson, and as a row through the user manager.
                PreferenceUtil.putString("userInfoDataJson", GsonKit.toJson(userInfo));
                ManagerFactory.getUserManager().addOrUpdateUserInfo(userInfo);
                // Friends must be written before the group loop, because naming a group owned by
                // someone else looks the owner up in the friend table. Clearing happened earlier,
                // so that lookup sees this response's friends plus any kept rows.
                saveFriendsData(responseS.getFriendListList());

                // These lists collect beans across whole loops and are saved in batches later.
                // planBeanList gathers plans from infrared remotes, device channels and touch
                // switches, and is written once after the touch-switch loop.
                List<GroupBean> listGroupBean = new ArrayList<>();
                List<SmartHomeBean> smartHomeBeanList = new ArrayList<>();
                List<PlanBean> planBeanList = new ArrayList<>();
                // Every group in the response yields exactly one GroupBean, even a group that
                // holds no smart-home entries.
                for (PBMessage.Group gp : responseS.getGroupListList()) {
                    GroupBean groupBean = new GroupBean();
                    groupBean.setGroupId(gp.getGroupId());
                    //别人的分组,获取好友昵称
                    if (userInfo.getAcctid() != gp.getOwnerAcctid()) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("acctid", gp.getOwnerAcctid());  //好友帐号ID  查到好友
                        List<FriendBean> list_friend = ManagerFactory.getFriendManager().getListByParams(params);
                        // If no friend row has the owner's acctid, the fixed prefix string is used
                        // before the dash instead of a nickname.
                        if (list_friend != null && list_friend.size() > 0) {
                            groupBean.setGroupName(list_friend.get(0).getNickName() + "-" + gp.getGroupName());
                        } else {
                            groupBean.setGroupName("睿橙好友" + "-" + gp.getGroupName());
                        }
                    } else {
                        groupBean.setGroupName(gp.getGroupName());
                    }
                    groupBean.setOwnerAcctid(gp.getOwnerAcctid());
                    // Each parameter of each smart home becomes its own SmartHomeBean row, tagged
                    // with that home's id and the enclosing group's id. A smart home with no
                    // parameters adds no row.
                    for (PBMessage.SmartHome smartHome : gp.getSmartHomeList()) {
                        long homeId = smartHome.getHomeId();
                        long groupId = gp.getGroupId();
                        for (PBMessage.SmartHomeParameter parameter : smartHome.getParameterList()) {
                            SmartHomeBean smartHomeBean = new SmartHomeBean();
                            smartHomeBean.setHomeId(homeId);
                            smartHomeBean.setGroupId(groupId);
                            smartHomeBean.setParameterId(parameter.getParameterId());
                            smartHomeBean.setParameterName(parameter.getParameterName());
                            smartHomeBean.setParamAcctid(parameter.getParamAcctid());
                            smartHomeBean.setIsClose(parameter.getIsClose());

                            // Optional message fields are copied only when present. An absent exec
                            // time leaves the bean's own default in place.
                            if (parameter.hasExecTime()) {
                                smartHomeBean.setExecTime(parameter.getExecTime());
                            }
                            // MainActivity.smartHomeTime is updated from the server's countdowns.
                            // A present countdown is put in under the parameter id. A parameter
                            // that arrives without one has its old entry removed. Entries for
                            // parameters missing from the response are not touched.
                            if (parameter.hasCountdownTime()) {
                                smartHomeBean.setCountdownTime(parameter.getCountdownTime());
                                MainActivity.smartHomeTime.put(parameter.getParameterId(), parameter.getCountdownTime());
                            } else {//没有定时
                                if (MainActivity.smartHomeTime.containsKey(parameter.getParameterId())) {
                                    //如果没有这个定时，但是已经存在的，就是删除了
                                    MainActivity.smartHomeTime.remove(Long.valueOf(parameter.getParameterId()));
                                }
                            }
                            // Start conditions are collected as beans. They are stored on the
                            // SmartHomeBean as one JSON string, not as separate rows.
                            List<StartParameterBean> startParameterBeanList = new ArrayList<>();

                            for (PBMessage.StartParameter startParameter : parameter.getStartParameterList()) {
                                StartParameterBean startParameterBean = new StartParameterBean();
                                // Device mac, channel number, param id and switch id are optional
                                // in the message and copied only when set. Start type and start
                                // string are copied for every condition.
                                if (startParameter.hasDeviceMac()) {
                                    startParameterBean.setDeviceMac(startParameter.getDeviceMac());
                                }
                                if (startParameter.hasChannelNumber()) {
                                    startParameterBean.setChannelNumber(startParameter.getChannelNumber());
                                }
                                if (startParameter.hasParamId()) {
                                    startParameterBean.setParamId(startParameter.getParamId());
                                }
                                if (startParameter.hasSwitchId()) {
                                    startParameterBean.setSwitchId(startParameter.getSwitchId());
                                }
                                startParameterBean.setStartType(startParameter.getStartType());
                                startParameterBean.setStartString(startParameter.getStartString());
                                startParameterBeanList.add(startParameterBean);
                            }
                            // Exec actions follow the same pattern as start conditions, with an
                            // extra optional infrared id.
                            List<ExecParameterBean> execParameterBeanList = new ArrayList<>();

                            for (PBMessage.ExecParameter execParameter : parameter.getExecParameterList()) {
                                ExecParameterBean execParameterBean = new ExecParameterBean();
                                if (execParameter.hasDeviceMac()) {
                                    execParameterBean.setDeviceMac(execParameter.getDeviceMac());
                                }
                                if (execParameter.hasChannelNumber()) {
                                    execParameterBean.setChannelNumber(execParameter.getChannelNumber());
                                }
                                if (execParameter.hasInfraredId()) {
                                    execParameterBean.setInfraredId(execParameter.getInfraredId());
                                }
                                if (execParameter.hasParamId()) {
                                    execParameterBean.setParamId(execParameter.getParamId());
                                }
                                if (execParameter.hasSwitchId()) {
                                    execParameterBean.setSwitchId(execParameter.getSwitchId());
                                }
                                execParameterBean.setExecType(execParameter.getExecType());
                                execParameterBean.setExecString(execParameter.getExecString());
                                execParameterBeanList.add(execParameterBean);
                            }

                            // Both lists are serialized with GsonKit even when empty, so a
                            // parameter with no conditions stores the JSON of an empty list rather
                            // than nothing.
                            smartHomeBean.setStartParameter(GsonKit.toJson(
                                    startParameterBeanList)
                            );
                            smartHomeBean.setExecParameter(GsonKit.toJson(
                                    execParameterBeanList)
                            );
                            smartHomeBeanList.add(smartHomeBean);
                        }
                    }
                    // The group is added after its smart homes are processed. Its name does not
                    // depend on them.
                    listGroupBean.add(groupBean);
                }

                // Smart-home rows are saved before groups, and both are single batch calls after
                // the whole group loop.
                ManagerFactory.getSmartHomeManager().addOrUpdate(smartHomeBeanList);
                ManagerFactory.getGroupManager().addOrUpdate(listGroupBean);
                // Each infrared remote yields one InfraredBean and one ArcStateBean, both carrying
                // the remote's control id. The two lists are saved after the loop.
                List<InfraredBean> listInfraredBean = new ArrayList<>();
                List<ArcStateBean> arcStateBeanList = new ArrayList<>();
                for (PBMessage.Infrared inf : responseS.getInfraredListList()) {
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
                    //空调的属性值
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

                    arcStateBeanList.add(arcStateBean);
                    // Icon serial, icon name and the bound TV are optional and copied only when
                    // present.
                    if (inf.hasIconSn()) {
                        infraredBean.setIconSn(inf.getIconSn());
                    }
                    if (inf.hasIconName()) {
                        infraredBean.setIconName(inf.getIconName());
                    }
                    if (inf.hasBindTV()) {
                        infraredBean.setBindTV(inf.getBindTV());
                    }

                    listInfraredBean.add(infraredBean);
                    // Plans attached to an infrared remote get cid 0. Channel plans, by contrast,
                    // carry a value taken from their ChannelBean.
                    for (PBMessage.Plan p : inf.getPlanListList()) {
                        PlanBean planBean = new PlanBean();
                        planBean.setCid(0);
                        if (p.hasSwitchId()) {
                            planBean.setSwitchId(p.getSwitchId());
                        }
                        planBean.setDeviceAccount(p.getDeviceAccount());
                        planBean.setPlanAccount(p.getPlanAccount());
                        planBean.setPlanAcctid(p.getPlanAcctid());
                        planBean.setPlanName(p.getPlanName());
                        planBean.setType(p.getType());
                        planBean.setDeviceMac(p.getDeviceMac());
                        planBean.setDeviceChannel(p.getDeviceChannel());
                        planBean.setInfraredId(p.getInfraredId());
                        planBean.setPlanType(p.getPlanType());

                        planBean.setMonday(p.getMonday());
                        planBean.setTuesday(p.getTuesday());
                        planBean.setWednesday(p.getWednesday());
                        planBean.setThursday(p.getThursday());
                        planBean.setFriday(p.getFriday());
                        planBean.setSaturday(p.getSaturday());
                        planBean.setSunday(p.getSunday());

                        planBean.setStartHour(p.getStartHour());

                        planBean.setStartMin(p.getStartMin());
                        planBean.setLastTime(p.getLastTime());
                        planBean.setPlanPass(p.getPlanPass());

                        // Mode, wind capacity and temperature are copied into the plan only when
                        // the plan carries an arc state.
                        if (p.hasArcState() && p.getArcState() != null) {
                            planBean.setMode(p.getArcState().getModel());
                            planBean.setWindCapacity(p.getArcState().getWindCapacity());
                            planBean.setTemperature(p.getArcState().getTemperature());
                        }

                        planBeanList.add(planBean);
                    }

                    // This remote's stored custom keys are deleted first, then the server's
                    // buttons are added. For every remote in the response, the local keys
                    // therefore end up matching the buttons sent.
                    ManagerFactory.getCustomKeyManager().delByCid(inf.getControlId());//删除此红外所有自定义按键
                    List<CustomKeyBean> customKeyBeanList = new ArrayList<>();
                    //保存红外的自定义按键
                    for (PBMessage.InfraredButton infraredButton : inf.getButtonListList()) {
                        CustomKeyBean customKeyBean = new CustomKeyBean();
                        customKeyBean.setIndex(infraredButton.getIndex());
                        customKeyBean.setName(infraredButton.getName());
                        // The image is set to an empty string for every key rebuilt from the
                        // server.
                        customKeyBean.setImg("");
                        customKeyBean.setCode(infraredButton.getCode());
                        customKeyBean.setCid(inf.getControlId());
                        customKeyBeanList.add(customKeyBean);
                    }
                    // Custom keys are written per remote inside the loop. The infrared and
                    // arc-state lists, by contrast, are batched after it.
                    ManagerFactory.getCustomKeyManager().addOrUpdate(customKeyBeanList);

                }

                // Arc states are written before the infrared rows, once all remotes have been
                // read.
                ManagerFactory.getArcStateManager().addOrUpdate(arcStateBeanList);
                ManagerFactory.getInfraredManager().addOrUpdate(listInfraredBean);
                List<DeviceBean> listDeviceBean = new ArrayList<>();
                List<ChannelBean> listChannelBean = new ArrayList<>();
                // Each device yields one DeviceBean. Each of its channels yields one ChannelBean,
                // which goes into both the device's own list and the flat list saved to the
                // channel table.
                for (PBMessage.Device de : responseS.getDeviceListList()) {
                    DeviceBean deviceBean = new DeviceBean();
                    deviceBean.setDeviceclas(de.getDeviceclas());
                    deviceBean.setDeviceMac(de.getDeviceMac());
                    deviceBean.setState(de.getState());
                    deviceBean.setAcctid(de.getAcctid());
                    List<ChannelBean> deviceChannelList = new ArrayList<>();
                    for (PBMessage.Channel ch : de.getChannelListList()) {
                        ChannelBean channelBean = new ChannelBean();
                        // Each channel row copies the device-level mac, group id, class and state,
                        // so those values sit on the channel itself.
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
                        //传感器
                        channelBean.setTemperature(ch.getTemperature());
                        channelBean.setHimudity(ch.getHimudity());
                        channelBean.setIconSn(ch.getIconSn());
                        channelBean.setIllumination(ch.getIllumination());
                        channelBean.setIconName(ch.getIconName());

                        // Optional channel fields such as the last Zigbee info, account, password,
                        // curtain position and curtain direction are copied only when present.
                        // Unset fields keep the bean's defaults.
                        if (ch.hasLastZigbeeInfo()) {
                            channelBean.setLastZigbeeInfo(ch.getLastZigbeeInfo());
                        }
                        //用户账号
                        if (ch.hasAccount()) {
                            channelBean.setAccount(ch.getAccount());
                        }
                        //用户密码
                        if (ch.hasPassword()) {
                            channelBean.setPassword(ch.getPassword());
                        }

                        //窗帘
                        if (ch.hasCurtainsPos()) {
                            channelBean.setCurtainsPos(ch.getCurtainsPos());
                        }
                        if (ch.hasCurtainsDir()) {
                            channelBean.setCurtainsDir(ch.getCurtainsDir());
                        }

                        // The timestamp is copied for a channel of any class that has one. The
                        // class check further down sets the same value again and adds a preference
                        // write.
                        if (ch.hasTimeStamps()) {
                            channelBean.setStateTime(ch.getTimeStamps());
                        }

                        // Background music data is stored with the device mac as the music uuid.
                        if (ch.hasBackgroudMusic()) {//背景音乐
                            PBMessage.BackgroudMusic backgroudMusic = ch.getBackgroudMusic();
                            if (backgroudMusic != null) {
                                channelBean.setMusicHopeId(backgroudMusic.getHopeId());
                                channelBean.setMusicAccount(backgroudMusic.getAccount());
                                channelBean.setMusicUuid(de.getDeviceMac());
                            }
                        }

                        // For bluetooth channels and for device class 221, info is filled from the
                        // last Zigbee info getter, whether or not that field was set. An unset
                        // field gives the protobuf default.
                        if (ch.hasBluetooth()) {//蓝牙
                            channelBean.setChannelState(ch.getChannelState());
                            channelBean.setBluetooth(ch.getBluetooth());
                            channelBean.setInfo(ch.getLastZigbeeInfo());
                        }
                        if (deviceBean.getDeviceclas() == 221) {
                            channelBean.setInfo(ch.getLastZigbeeInfo());
                        }
                        //监控摄像机方向和名称
                        for (PBMessage.CameraDir cameraDir : ch.getCameraDirList()) {
                            String uuid = de.getDeviceMac();
                            int index = cameraDir.getIndex();
                            String name = cameraDir.getName();
                            ManagerFactory.getCameraDirManager().add(uuid, index, name);
                        }

                        // For device classes 232, 235 and 236 with a timestamp above 0, the
                        // preference key mac_channel is written. For example, channel 2 of mac
                        // AA11 uses key AA11_2. The value stored is the phone's current time, not
                        // the server's timestamp.
                        if ((deviceBean.getDeviceclas() == 232 || deviceBean.getDeviceclas() == 236 || deviceBean.getDeviceclas() == 235)
                                && ch.hasTimeStamps()) {
                            channelBean.setStateTime(ch.getTimeStamps());
                            if (channelBean.getStateTime() > 0) {
                                PreferenceUtil.putLong(channelBean.getDeviceMac() + "_" + channelBean.getChannelNumber(), System.currentTimeMillis());
                            }

                        }

                        // The reserve config is stored on the bean here. saveChannelConfig later
                        // reads a key and data back from the bean and writes them to preferences.
                        channelBean.setReserveConfigInf(ch.getResConfig());
                        listChannelBean.add(channelBean);
                        deviceChannelList.add(channelBean);
                        // Every plan of this channel is tagged with the id value this ChannelBean
                        // holds at this point, before any channel row is written.
                        int cid = channelBean.getId();
                            List<PBMessage.Plan> listP = ch.getPlanListList();
                            for (PBMessage.Plan p : listP) {
                                PlanBean planBean = new PlanBean();
                                planBean.setCid(cid);
                                if (p.hasSwitchId()) {
                                    planBean.setSwitchId(p.getSwitchId());
                                }
                                planBean.setDeviceAccount(p.getDeviceAccount());
                                planBean.setPlanAccount(p.getPlanAccount());
                                planBean.setPlanAcctid(p.getPlanAcctid());
                                planBean.setPlanName(p.getPlanName());
                                planBean.setType(p.getType());
                                planBean.setDeviceMac(p.getDeviceMac());
                                planBean.setDeviceChannel(p.getDeviceChannel());
                                planBean.setInfraredId(p.getInfraredId());
                                planBean.setPlanType(p.getPlanType());

                                planBean.setMonday(p.getMonday());
                                planBean.setTuesday(p.getTuesday());
                                planBean.setWednesday(p.getWednesday());
                                planBean.setThursday(p.getThursday());
                                planBean.setFriday(p.getFriday());
                                planBean.setSaturday(p.getSaturday());
                                planBean.setSunday(p.getSunday());

                                planBean.setStartHour(p.getStartHour());

                                planBean.setStartMin(p.getStartMin());
                                planBean.setLastTime(p.getLastTime());
                                planBean.setPlanPass(p.getPlanPass());
                                p.getArcState();
                                if (p.hasArcState() && p.getArcState() != null) {
                                    planBean.setMode(p.getArcState().getModel());
                                    planBean.setWindCapacity(p.getArcState().getWindCapacity());
                                    planBean.setTemperature(p.getArcState().getTemperature());
                                }
                                planBeanList.add(planBean);
                        }
                    }

                    // The device's channel list and remaining fields are set after the channel
                    // loop. The DeviceBean holds the same ChannelBean objects as the flat list.
                    deviceBean.setChannelList(deviceChannelList);
                    deviceBean.setDevicePD(de.getDevicePD());
                    deviceBean.setGroupId(de.getGroupId());
                    deviceBean.setPri(de.getPri());
                    deviceBean.setPanId(de.getPanId());
                    deviceBean.setUserId(de.getUserId());
                    deviceBean.setProductId(de.getProductId());
                    listDeviceBean.add(deviceBean);
                }
                // Order here: channel rows, then the channels' preference config, then device
                // rows.
                ManagerFactory.getChannelManager().addOrUpdate(listChannelBean);
                //保存通道的配置数据
                saveChannelConfig(listChannelBean);
                ManagerFactory.getDeviceManager().addOrUpdate(listDeviceBean);
                responseS.getFriendListList();

                List<TouchSwitchBean> touchSwitchBeanList = new ArrayList<>();

                // Touch switches are saved through a generic BaseManager obtained for
                // TouchSwitchBean.
                BaseManager TouchSwitchManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);

                // Each touch switch yields one TouchSwitchBean. Its online state goes to state,
                // and its switch state goes to channelState.
                for (PBMessage.TouchSwitch touchSwitch : responseS.getSwitchListList()) {
                    TouchSwitchBean touchSwitchBean = new TouchSwitchBean();
                    touchSwitchBean.setSwitchId(touchSwitch.getSwitchId());
                    touchSwitchBean.setClas(touchSwitch.getClas());
                    touchSwitchBean.setAddress(touchSwitch.getAddr());
                    touchSwitchBean.setChannel(touchSwitch.getChannel());
                    touchSwitchBean.setMac(touchSwitch.getMac());
                    touchSwitchBean.setOwner(touchSwitch.getOwner());
                    touchSwitchBean.setName(touchSwitch.getName());
                    touchSwitchBean.setState(touchSwitch.getOnlineState());
                    if (touchSwitch.hasIconSn()) {
                        touchSwitchBean.setIconSn(touchSwitch.getIconSn());
                    }
                    if (touchSwitch.hasIconName()) {
                        touchSwitchBean.setIconName(touchSwitch.getIconName());
                    }
                    touchSwitchBean.setChannelState(touchSwitch.getState());
                    touchSwitchBean.setGroupId(touchSwitch.getGroupId());
                    // Any stored row with this switch id is deleted right away, matched on the
                    // id's string form; for example, id 15 is matched as "15". The new bean is
                    // only queued here and is written after the plans.
                    TouchSwitchManager.delByParams("switchId", touchSwitch.getSwitchId() + "");
                    touchSwitchBeanList.add(touchSwitchBean);

                    // Touch-switch plans get cid 0. Unlike remote and channel plans, they never
                    // copy an arc state.
                    for (PBMessage.Plan p : touchSwitch.getPlanListList()) {
                        PlanBean planBean = new PlanBean();
                        planBean.setCid(0);
                        if (p.hasSwitchId()) {
                            planBean.setSwitchId(p.getSwitchId());
                        }
                        planBean.setDeviceAccount(p.getDeviceAccount());
                        planBean.setPlanAccount(p.getPlanAccount());
                        planBean.setPlanAcctid(p.getPlanAcctid());
                        planBean.setPlanName(p.getPlanName());
                        planBean.setType(p.getType());
                        planBean.setDeviceMac(p.getDeviceMac());
                        planBean.setDeviceChannel(p.getDeviceChannel());
                        planBean.setInfraredId(p.getInfraredId());
                        planBean.setPlanType(p.getPlanType());

                        planBean.setMonday(p.getMonday());
                        planBean.setTuesday(p.getTuesday());
                        planBean.setWednesday(p.getWednesday());
                        planBean.setThursday(p.getThursday());
                        planBean.setFriday(p.getFriday());
                        planBean.setSaturday(p.getSaturday());
                        planBean.setSunday(p.getSunday());

                        planBean.setStartHour(p.getStartHour());

                        planBean.setStartMin(p.getStartMin());
                        planBean.setLastTime(p.getLastTime());
                        planBean.setPlanPass(p.getPlanPass());
                        if (p.hasSwitchId()) {
                            planBean.setSwitchId(p.getSwitchId());
                        }

                        planBeanList.add(planBean);
                    }
                }

                // All plans gathered from remotes, channels and touch switches are written in one
                // call, followed by the queued touch switches.
                ManagerFactory.getPlanManager().addOrUpdate(planBeanList);
                TouchSwitchManager.addOrUpdate(touchSwitchBeanList);
                //用户消息，保存到数据表
                for (String notice : responseS.getRuicherNoticeList()) {
                    ChatBean chatBean = new ChatBean(0, notice, System.currentTimeMillis(), false);
                    ManagerFactory.getChatManager().add(chatBean);
                }

                // The listener is called on the UI thread of whichever activity is current when
                // saving finishes. If none is current, onSuccess is not called at all. A null
                // listener is allowed and simply skipped.
                if(RuicherManager.currentActivity() != null){
                    RuicherManager.currentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(userInfo);
                            }
                        }
                    });
                }
                // The flag is cleared right after the callback is posted, not after it runs, so it
                // can already be false while onSuccess executes.
                RuicherConfig.refreshPlayerInfoIng = false;
                // The elapsed milliseconds for the whole background save are logged at error
                // level.
                long lastTime = System.currentTimeMillis() - time;
                Log.e(TAG, "数据库time = " + lastTime + "毫秒");
            }

        }.start();
    }


    /**
     * 数据保存（RefreshPlayerInfoS）
     */
    public static void loginDataSave(final PBMessage.RefreshPlayerInfoS responseS, final DecodeListener listener){
        // Same pipeline as the login overload, fed by a RefreshPlayerInfoS. The message is cached
        // in RuicherConfig.playerInfoCache instead of loginInfoCache.
        RuicherConfig.playerInfoCache = responseS;
        // Here the main fragment is refreshed directly through FragMain.getFragMain(), with no
        // activity check and no catch. An exception here leaves the method before the flag is set
        // or the thread starts.
        FragMain.getFragMain().refreshView();
        // Set before the thread starts and reset by the thread's last statements, as in the login
        // overload.
        RuicherConfig.refreshPlayerInfoIng = true;
        new Thread(){
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                //清除不需要保留的表数据
                List<Class<?>> listTable = new ArrayList<Class<?>>();
                // Same table selection: classes in listTable that are not in listTableNotClear. A
                // null listTable deletes nothing.
                if (RuicherConfig.listTable != null) {
                    for (Class<?> clazz : RuicherConfig.listTable) {
                        boolean isClear = true;
                        for (Class<?> clazzClear : RuicherConfig.listTableNotClear) {
                            if (clazz.equals(clazzClear) ) {
                                isClear = false;
                            }
                        }
                        if (isClear) {
                            listTable.add(clazz);
                        }
                    }
                }
                try {
                    // A SQLException while clearing is printed, and the rewrite continues.
                    DatabaseHelper.getHelper(RuicherApplication.appContext).deleteData(listTable);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                //用户信息
                final UserInfoBean userInfo = new UserInfoBean();
                // The user record is built the same way and stays final for the UI-thread
                // callback.
                userInfo.setAcctid(responseS.getAcctid());
                userInfo.setAccount(responseS.getAccount());
                userInfo.setBrighday(responseS.getBrithday());
                userInfo.setCity(responseS.getCity());
                userInfo.setIcon(responseS.getIcon());
                userInfo.setSex(responseS.getSex());
                userInfo.setNickname(responseS.getNickname());
                userInfo.setUserid(responseS.getUserid());
                // Same priority reduction: bit 4 over 8 over 16. For example, 20 (4|16) becomes 4,
                // and 0 stays 0.
                if ((responseS.getUserType() & 4) > 0) {
                    userInfo.setUserType(4);
                } else if ((responseS.getUserType() & 8) > 0) {
                    userInfo.setUserType(8);
                } else if ((responseS.getUserType() & 16) > 0) {
                    userInfo.setUserType(16);
                } else {
                    userInfo.setUserType(responseS.getUserType());
                }
                // Stored both as JSON under userInfoDataJson and as a user row.
                PreferenceUtil.putString("userInfoDataJson", GsonKit.toJson(userInfo));
                ManagerFactory.getUserManager().addOrUpdateUserInfo(userInfo);
                // Friends are saved first so that the group naming below can find group owners.
                saveFriendsData(responseS.getFriendListList());

                List<GroupBean> listGroupBean = new ArrayList<>();
                List<SmartHomeBean> smartHomeBeanList = new ArrayList<>();
                List<PlanBean> planBeanList = new ArrayList<>();
                for (PBMessage.Group gp : responseS.getGroupListList()) {
                    GroupBean groupBean = new GroupBean();
                    groupBean.setGroupId(gp.getGroupId());
                    //别人的分组,获取好友昵称
                    if(userInfo.getAcctid() != gp.getOwnerAcctid()){
                        Map<String, Object> params = new HashMap<>();
                        params.put("acctid", gp.getOwnerAcctid());  //好友帐号ID  查到好友
                        List<FriendBean> list_friend = ManagerFactory.getFriendManager().getListByParams(params);
                        if(list_friend != null && list_friend.size()>0){
                            groupBean.setGroupName(list_friend.get(0).getNickName()+ "-" + gp.getGroupName());
                        }else{
                            groupBean.setGroupName("睿橙好友" + "-" +gp.getGroupName());
                        }
                    }else{
                        groupBean.setGroupName(gp.getGroupName());
                    }
                    groupBean.setOwnerAcctid(gp.getOwnerAcctid());
                    for (PBMessage.SmartHome smartHome : gp.getSmartHomeList()) {
                        long homeId = smartHome.getHomeId();
                        long groupId = gp.getGroupId();
                        for (PBMessage.SmartHomeParameter parameter : smartHome.getParameterList()) {
                            SmartHomeBean smartHomeBean = new SmartHomeBean();
                            smartHomeBean.setHomeId(homeId);
                            smartHomeBean.setGroupId(groupId);
                            smartHomeBean.setParameterId(parameter.getParameterId());
                            smartHomeBean.setParameterName(parameter.getParameterName());
                            smartHomeBean.setParamAcctid(parameter.getParamAcctid());
                            smartHomeBean.setIsClose(parameter.getIsClose());

                            if (parameter.hasExecTime()) {
                                smartHomeBean.setExecTime(parameter.getExecTime());
                            }
                            // MainActivity.smartHomeTime is updated the same way: put when a
                            // countdown is present, removed when the parameter arrives without
                            // one.
                            if (parameter.hasCountdownTime()) {
                                smartHomeBean.setCountdownTime(parameter.getCountdownTime());
                                MainActivity.smartHomeTime.put(parameter.getParameterId(), parameter.getCountdownTime());
                            } else {//没有定时
                                if (MainActivity.smartHomeTime.containsKey(parameter.getParameterId())) {
                                    //如果没有这个定时，但是已经存在的，就是删除了
                                    MainActivity.smartHomeTime.remove(Long.valueOf(parameter.getParameterId()));
                                }
                            }
                            List<StartParameterBean> startParameterBeanList = new ArrayList<>();

                            for (PBMessage.StartParameter startParameter : parameter.getStartParameterList()) {
                                StartParameterBean startParameterBean = new StartParameterBean();
                                if (startParameter.hasDeviceMac()) {
                                    startParameterBean.setDeviceMac(startParameter.getDeviceMac());
                                }
                                if (startParameter.hasChannelNumber()) {
                                    startParameterBean.setChannelNumber(startParameter.getChannelNumber());
                                }
                                if (startParameter.hasParamId()) {
                                    startParameterBean.setParamId(startParameter.getParamId());
                                }
                                if (startParameter.hasSwitchId()) {
                                    startParameterBean.setSwitchId(startParameter.getSwitchId());
                                }
                                startParameterBean.setStartType(startParameter.getStartType());
                                startParameterBean.setStartString(startParameter.getStartString());
                                startParameterBeanList.add(startParameterBean);
                            }
                            List<ExecParameterBean> execParameterBeanList = new ArrayList<>();

                            for (PBMessage.ExecParameter execParameter : parameter.getExecParameterList()) {
                                ExecParameterBean execParameterBean = new ExecParameterBean();
                                if (execParameter.hasDeviceMac()) {
                                    execParameterBean.setDeviceMac(execParameter.getDeviceMac());
                                }
                                if (execParameter.hasChannelNumber()) {
                                    execParameterBean.setChannelNumber(execParameter.getChannelNumber());
                                }
                                if (execParameter.hasInfraredId()) {
                                    execParameterBean.setInfraredId(execParameter.getInfraredId());
                                }
                                if (execParameter.hasParamId()) {
                                    execParameterBean.setParamId(execParameter.getParamId());
                                }
                                if (execParameter.hasSwitchId()) {
                                    execParameterBean.setSwitchId(execParameter.getSwitchId());
                                }
                                execParameterBean.setExecType(execParameter.getExecType());
                                execParameterBean.setExecString(execParameter.getExecString());
                                execParameterBeanList.add(execParameterBean);
                            }

                            // Start and exec lists are stored as JSON strings on the bean, even
                            // when empty.
                            smartHomeBean.setStartParameter(GsonKit.toJson(
                                    startParameterBeanList)
                            );
                            smartHomeBean.setExecParameter(GsonKit.toJson(
                                    execParameterBeanList)
                            );
                            smartHomeBeanList.add(smartHomeBean);
                        }
                    }
                    listGroupBean.add(groupBean);
                }

                // Smart homes, then groups, each in one batch.
                ManagerFactory.getSmartHomeManager().addOrUpdate(smartHomeBeanList);
                ManagerFactory.getGroupManager().addOrUpdate(listGroupBean);
                List<InfraredBean> listInfraredBean = new ArrayList<>();
                List<ArcStateBean> arcStateBeanList = new ArrayList<>();
                // Infrared remotes, arc states, plans and custom keys are rebuilt exactly as in
                // the login overload.
                for (PBMessage.Infrared inf : responseS.getInfraredListList()) {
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
                    //空调的属性值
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

                    arcStateBeanList.add(arcStateBean);
                    if (inf.hasIconSn()) {
                        infraredBean.setIconSn(inf.getIconSn());
                    }
                    if (inf.hasIconName()) {
                        infraredBean.setIconName(inf.getIconName());
                    }
                    if (inf.hasBindTV()) {
                        infraredBean.setBindTV(inf.getBindTV());
                    }

                    listInfraredBean.add(infraredBean);
                    for (PBMessage.Plan p : inf.getPlanListList()) {
                        PlanBean planBean = new PlanBean();
                        planBean.setCid(0);
                        if(p.hasSwitchId()) {
                            planBean.setSwitchId(p.getSwitchId());
                        }
                        planBean.setDeviceAccount(p.getDeviceAccount());
                        planBean.setPlanAccount(p.getPlanAccount());
                        planBean.setPlanAcctid(p.getPlanAcctid());
                        planBean.setPlanName(p.getPlanName());
                        planBean.setType(p.getType());
                        planBean.setDeviceMac(p.getDeviceMac());
                        planBean.setDeviceChannel(p.getDeviceChannel());
                        planBean.setInfraredId(p.getInfraredId());
                        planBean.setPlanType(p.getPlanType());

                        planBean.setMonday(p.getMonday());
                        planBean.setTuesday(p.getTuesday());
                        planBean.setWednesday(p.getWednesday());
                        planBean.setThursday(p.getThursday());
                        planBean.setFriday(p.getFriday());
                        planBean.setSaturday(p.getSaturday());
                        planBean.setSunday(p.getSunday());

                        planBean.setStartHour(p.getStartHour());

                        planBean.setStartMin(p.getStartMin());
                        planBean.setLastTime(p.getLastTime());
                        planBean.setPlanPass(p.getPlanPass());

                        if (p.hasArcState() && p.getArcState() != null) {
                            planBean.setMode(p.getArcState().getModel());
                            planBean.setWindCapacity(p.getArcState().getWindCapacity());
                            planBean.setTemperature(p.getArcState().getTemperature());
                        }

                        planBeanList.add(planBean);
                    }

                    // Keys for this control id are deleted before the server's buttons are added.
                    ManagerFactory.getCustomKeyManager().delByCid(inf.getControlId());//删除此红外所有自定义按键
                    List<CustomKeyBean> customKeyBeanList = new ArrayList<CustomKeyBean>();
                    //保存红外的自定义按键
                    for (PBMessage.InfraredButton infraredButton: inf.getButtonListList()){
                        CustomKeyBean customKeyBean = new CustomKeyBean();
                        customKeyBean.setIndex(infraredButton.getIndex());
                        customKeyBean.setName(infraredButton.getName());
                        customKeyBean.setImg("");
                        customKeyBean.setCode(infraredButton.getCode());
                        customKeyBean.setCid(inf.getControlId());
                        customKeyBeanList.add(customKeyBean);
                    }
                    ManagerFactory.getCustomKeyManager().addOrUpdate(customKeyBeanList);

                }

                ManagerFactory.getArcStateManager().addOrUpdate(arcStateBeanList);
                ManagerFactory.getInfraredManager().addOrUpdate(listInfraredBean);
                List<DeviceBean> listDeviceBean = new ArrayList<>();
                List<ChannelBean> listChannelBean = new ArrayList<>();
                // Devices and channels are built the same way. Camera directions and the timestamp
                // preference are written inside this loop.
                for(PBMessage.Device de : responseS.getDeviceListList()){
                    DeviceBean deviceBean = new DeviceBean();
                    deviceBean.setDeviceclas(de.getDeviceclas());
                    deviceBean.setDeviceMac(de.getDeviceMac());
                    deviceBean.setState(de.getState());
                    deviceBean.setAcctid(de.getAcctid());
                    List<ChannelBean> deviceChannelList = new ArrayList<>();
                    for(PBMessage.Channel ch : de.getChannelListList()){
                        ChannelBean channelBean = new ChannelBean();
                        channelBean.setDeviceMac(de.getDeviceMac());
                        channelBean.setGroupId(de.getGroupId());
                        channelBean.setDeviceclas(de.getDeviceclas());
                        channelBean.setState(de.getState());
                        channelBean.setChannelNumber(ch.getChannelNumber());
                        channelBean.setChannelNickName(ch.getChannelNickName());

                        if(ch.hasManualAlarm()){
                            channelBean.setManualAlarm(ch.getManualAlarm());
                        }
                        channelBean.setChannelState(ch.getChannelState());

                        channelBean.setNoticeInfo(ch.getNoticeInfo());
                        //传感器
                        channelBean.setTemperature(ch.getTemperature());
                        channelBean.setHimudity(ch.getHimudity());
                        channelBean.setIconSn(ch.getIconSn());
                        channelBean.setIllumination(ch.getIllumination());
                        channelBean.setIconName(ch.getIconName());

                        if(ch.hasLastZigbeeInfo()){
                            channelBean.setLastZigbeeInfo(ch.getLastZigbeeInfo());
                        }
                        //用户账号
                        if(ch.hasAccount()){
                            channelBean.setAccount(ch.getAccount());
                        }
                        //用户密码
                        if(ch.hasPassword()){
                            channelBean.setPassword(ch.getPassword());
                        }

                        //窗帘
                        if(ch.hasCurtainsPos()){
                            channelBean.setCurtainsPos(ch.getCurtainsPos());
                        }
                        if(ch.hasCurtainsDir()){
                            channelBean.setCurtainsDir(ch.getCurtainsDir());
                        }

                        if(ch.hasTimeStamps()){
                            channelBean.setStateTime(ch.getTimeStamps());
                        }

                        if(ch.hasBackgroudMusic()){//背景音乐
                            PBMessage.BackgroudMusic backgroudMusic = ch.getBackgroudMusic();
                            if(backgroudMusic !=null) {
                                channelBean.setMusicHopeId(backgroudMusic.getHopeId());
                                channelBean.setMusicAccount(backgroudMusic.getAccount());
                                channelBean.setMusicUuid(de.getDeviceMac());
                            }
                        }

                        if(ch.hasBluetooth()){//蓝牙
                            channelBean.setChannelState(ch.getChannelState());
                            channelBean.setBluetooth(ch.getBluetooth());
                            channelBean.setInfo(ch.getLastZigbeeInfo());
                        }
                        if(deviceBean.getDeviceclas()==221){
                            channelBean.setInfo(ch.getLastZigbeeInfo());
                        }
                        //监控摄像机方向和名称
                        for (PBMessage.CameraDir cameraDir : ch.getCameraDirList()){
                            String uuid = de.getDeviceMac();
                            int index = cameraDir.getIndex();
                            String name = cameraDir.getName();
                            ManagerFactory.getCameraDirManager().add(uuid, index, name);
                        }

                        // Classes 232, 235 and 236 with a positive timestamp record the phone's
                        // current time under mac_channel.
                        if((deviceBean.getDeviceclas() == 232 || deviceBean.getDeviceclas() == 236 || deviceBean.getDeviceclas()==235 )
                                && ch.hasTimeStamps()){
                            channelBean.setStateTime(ch.getTimeStamps());
                            if(channelBean.getStateTime()>0) {
                                PreferenceUtil.putLong(channelBean.getDeviceMac() + "_" + channelBean.getChannelNumber(), System.currentTimeMillis());
                            }

                        }

                        channelBean.setReserveConfigInf(ch.getResConfig());
                        listChannelBean.add(channelBean);
                        deviceChannelList.add(channelBean);
                        // Channel plans get the id this ChannelBean holds here as their cid.
                        int cid = channelBean.getId();
                        List<PBMessage.Plan> listP = ch.getPlanListList();
                        for (PBMessage.Plan p : listP) {
                            PlanBean planBean = new PlanBean();
                            planBean.setCid(cid);
                            if(p.hasSwitchId()) {
                                planBean.setSwitchId(p.getSwitchId());
                            }
                            planBean.setDeviceAccount(p.getDeviceAccount());
                            planBean.setPlanAccount(p.getPlanAccount());
                            planBean.setPlanAcctid(p.getPlanAcctid());
                            planBean.setPlanName(p.getPlanName());
                            planBean.setType(p.getType());
                            planBean.setDeviceMac(p.getDeviceMac());
                            planBean.setDeviceChannel(p.getDeviceChannel());
                            planBean.setInfraredId(p.getInfraredId());
                            planBean.setPlanType(p.getPlanType());

                            planBean.setMonday(p.getMonday());
                            planBean.setTuesday(p.getTuesday());
                            planBean.setWednesday(p.getWednesday());
                            planBean.setThursday(p.getThursday());
                            planBean.setFriday(p.getFriday());
                            planBean.setSaturday(p.getSaturday());
                            planBean.setSunday(p.getSunday());

                            planBean.setStartHour(p.getStartHour());

                            planBean.setStartMin(p.getStartMin());
                            planBean.setLastTime(p.getLastTime());
                            planBean.setPlanPass(p.getPlanPass());
                            p.getArcState();
                            if (p.hasArcState() && p.getArcState() != null) {
                                planBean.setMode(p.getArcState().getModel());
                                planBean.setWindCapacity(p.getArcState().getWindCapacity());
                                planBean.setTemperature(p.getArcState().getTemperature());
                            }
                            planBeanList.add(planBean);
                        }
                    }

                    deviceBean.setChannelList(deviceChannelList);
                    deviceBean.setDevicePD(de.getDevicePD());
                    deviceBean.setGroupId(de.getGroupId());
                    deviceBean.setPri(de.getPri());
                    deviceBean.setPanId(de.getPanId());
                    deviceBean.setUserId(de.getUserId());
                    deviceBean.setProductId(de.getProductId());
                    listDeviceBean.add(deviceBean);
                }
                // Same order: channels, channel config, devices.
                ManagerFactory.getChannelManager().addOrUpdate(listChannelBean);
                //保存通道的配置数据
                saveChannelConfig(listChannelBean);
                ManagerFactory.getDeviceManager().addOrUpdate(listDeviceBean);
                responseS.getFriendListList();

                List<TouchSwitchBean> touchSwitchBeanList = new ArrayList<>();

                BaseManager TouchSwitchManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);

                for(PBMessage.TouchSwitch touchSwitch : responseS.getSwitchListList()){
                    TouchSwitchBean touchSwitchBean = new TouchSwitchBean();
                    touchSwitchBean.setSwitchId(touchSwitch.getSwitchId());
                    touchSwitchBean.setClas(touchSwitch.getClas());
                    touchSwitchBean.setAddress(touchSwitch.getAddr());
                    touchSwitchBean.setChannel(touchSwitch.getChannel());
                    touchSwitchBean.setMac(touchSwitch.getMac());
                    touchSwitchBean.setOwner(touchSwitch.getOwner());
                    touchSwitchBean.setName(touchSwitch.getName());
                    touchSwitchBean.setState(touchSwitch.getOnlineState());
                    if (touchSwitch.hasIconSn()) {
                        touchSwitchBean.setIconSn(touchSwitch.getIconSn());
                    }
                    if (touchSwitch.hasIconName()) {
                        touchSwitchBean.setIconName(touchSwitch.getIconName());
                    }
                    touchSwitchBean.setChannelState(touchSwitch.getState());
                    touchSwitchBean.setGroupId(touchSwitch.getGroupId());
                    // Stored rows with this switch id are removed before the new bean is queued.
                    TouchSwitchManager.delByParams("switchId", touchSwitch.getSwitchId()+"");
                    touchSwitchBeanList.add(touchSwitchBean);

                    for(PBMessage.Plan p : touchSwitch.getPlanListList()){
                        PlanBean planBean = new PlanBean();
                        planBean.setCid(0);
                        if(p.hasSwitchId()) {
                            planBean.setSwitchId(p.getSwitchId());
                        }
                        planBean.setDeviceAccount(p.getDeviceAccount());
                        planBean.setPlanAccount(p.getPlanAccount());
                        planBean.setPlanAcctid(p.getPlanAcctid());
                        planBean.setPlanName(p.getPlanName());
                        planBean.setType(p.getType());
                        planBean.setDeviceMac(p.getDeviceMac());
                        planBean.setDeviceChannel(p.getDeviceChannel());
                        planBean.setInfraredId(p.getInfraredId());
                        planBean.setPlanType(p.getPlanType());

                        planBean.setMonday(p.getMonday());
                        planBean.setTuesday(p.getTuesday());
                        planBean.setWednesday(p.getWednesday());
                        planBean.setThursday(p.getThursday());
                        planBean.setFriday(p.getFriday());
                        planBean.setSaturday(p.getSaturday());
                        planBean.setSunday(p.getSunday());

                        planBean.setStartHour(p.getStartHour());

                        planBean.setStartMin(p.getStartMin());
                        planBean.setLastTime(p.getLastTime());
                        planBean.setPlanPass(p.getPlanPass());
                        if(p.hasSwitchId()) {
                            planBean.setSwitchId(p.getSwitchId());
                        }

                        planBeanList.add(planBean);
                    }
                }

                // Plans and touch switches are written last. This overload saves no notice
                // messages, so the callback follows directly.
                ManagerFactory.getPlanManager().addOrUpdate(planBeanList);
                TouchSwitchManager.addOrUpdate(touchSwitchBeanList);

                // The listener runs on the current activity's UI thread and is skipped when no
                // activity is current.
                if(RuicherManager.currentActivity() != null){
                    RuicherManager.currentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(userInfo);
                            }
                        }
                    });
                }
                // The flag is cleared once the callback is posted, then the elapsed time is
                // logged.
                RuicherConfig.refreshPlayerInfoIng = false;
                long lastTime = System.currentTimeMillis() - time;
                Log.e(TAG, "数据库time = " + lastTime +"毫秒");
            }
        }.start();
    }

    /**
     * 保存好友、离线聊天、朋友的分享、朋友分享给我
     *
     * @param list
     */
    private static void saveFriendsData(List<PBMessage.Friend> list) {
        // The whole loop shares one try block. The first SQLException stops all remaining friends
        // and is only printed.
        try {
            // Works directly on the ORMLite DAOs of the friend, share and chat managers.
            // createOrUpdate inserts a row or updates the row with the same id.
            Dao<FriendBean, Object> fd = ManagerFactory.getFriendManager().getDao();
            Dao<ShareBean, Object> sd = ManagerFactory.getShareManager().getDao();
            Dao<ChatBean,Object> cd = ManagerFactory.getChatManager().getDao();
            for (PBMessage.Friend friend : list) {
                FriendBean fb = new FriendBean(friend);
                // Each offline chat string becomes a ChatBean under the friend's acctid, stamped
                // with the current time rather than a time from the message.
                for (String content : friend.getOfflineChatListList()) {
                    ChatBean cb = new ChatBean(friend.getAcctid(),content, System.currentTimeMillis(),false);
                    cd.createOrUpdate(cb);
                }
                // Shares in both directions, to the friend and from the friend to me, go into the
                // same share table as separate createOrUpdate calls.
                for (PBMessage.Share share : friend.getShareToFriendList()) {
                    ShareBean sb = new ShareBean(share);
                    sd.createOrUpdate(sb);
                }
                for (PBMessage.Share share : friend.getFriendShareToMeList()) {
                    ShareBean sb = new ShareBean(share);
                    sd.createOrUpdate(sb);
                }
                // The friend row is written after its chats and shares. An empty list writes
                // nothing.
                fd.createOrUpdate(fb);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 保存通道里面的配置信息
     * @param channelBeanList
     */
    private static void saveChannelConfig(List<ChannelBean> channelBeanList) {
        // For each channel, the data the bean returns is written to preferences under the key the
        // bean returns. An empty channel list writes nothing, and a repeated key keeps the last
        // channel's data.
        for(ChannelBean channelBean :channelBeanList){
            String data = channelBean.getReserveConfigData();
            PreferenceUtil.putString(channelBean.getReserveConfigKey(), data);
        }
    }

}
