/*
 * Keeps the app's local database in step with device traffic and sends schedule (plan) commands
 * over the TCP link. Incoming frames go to BaseController.readData. Its callback receives a
 * protobuf full type name and a payload, parses the matching message and writes it through
 * ManagerFactory managers into channel, touch-switch, plan, camera-dir and app-version rows, then
 * usually tells the caller's DecodeListener. The request builders fill a protobuf builder from
 * PlanBean and device beans, wrap it with ProtoUtil.getProtoPackage and send it with
 * RcTcpUtil.sendMsg; a matching response decoder applies the echoed message locally. Shared state
 * touched here includes UserManager.userInfo, OperateController.operateList and PreferenceUtil. A
 * separate HTTP path fetches per-device package listings and downloads zip files on background
 * threads.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import Operator.PBOperator;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.CoreHttpUtil;
import com.ixrelix.core.net.CoreRequestParams;
import com.ixrelix.core.utils.FileUtils;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.AppVersionBean;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.http.RJ;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.DownloadUtil;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and the class holds no state of its own beyond the log tag, so callers
 * use the request builders and response decoders directly, without an instance.
 */
public class TabControlController extends BaseController {
    private static final String TAG = "TabControlController";


    /**
     * 刷新设备状态
     *
     * @param data
     * @throws com.google.protobuf.InvalidProtocolBufferException
     */
    public static void refreshDeviceStatus(final byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        // The callback is chosen by comparing fullname with each message descriptor's full name in
        // one if/else chain, and the first equal name wins. A name that matches no branch is
        // dropped without a listener call. Most branches look up a local row first and only write
        // and notify when that row exists.
        BaseController.readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int length, String fullname) throws InvalidProtocolBufferException {
                // Only the logged copy is trimmed; the comparisons below use fullname as received,
                // so a name with surrounding spaces would log normally but match no branch.
                LogUtils.e(TAG, "refreshDeviceStatus protoName = " + fullname.trim());

                // A full touch-switch snapshot replaces the local row, not merges into it. Fields
                // the message does not carry end up at the new bean's defaults, not their old
                // values.
                if (fullname.equals(PBMessage.TouchSwitch.getDescriptor().getFullName())) {
                    PBMessage.TouchSwitch.Builder b = PBMessage.TouchSwitch.newBuilder().mergeFrom(data);
                    final PBMessage.TouchSwitch cs = b.build();
                    // 更新单火信息
                    TouchSwitchBean tsb = new TouchSwitchBean();
                    tsb.setSwitchId(cs.getSwitchId());
                    tsb.setClas(cs.getClas());
                    tsb.setAddress(cs.getAddr());
                    tsb.setChannel(cs.getChannel());
                    tsb.setMac(cs.getMac());
                    tsb.setOwner(cs.getOwner());
                    tsb.setName(cs.getName());
                    tsb.setState(cs.getOnlineState());
                    // iconSn and iconName are copied only when the message has them; otherwise the
                    // fresh bean keeps its default rather than the previously stored icon.
                    if (cs.hasIconSn())
                        tsb.setIconSn(cs.getIconSn());
                    if (cs.hasIconName())
                        tsb.setIconName(cs.getIconName());
                    tsb.setChannelState(cs.getState());
                    tsb.setGroupId(cs.getGroupId());
                    BaseManager<TouchSwitchBean> touchSwitchBeanBaseManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
                    // The delete key is the switch id as a string, for example switchId 7 becomes
                    // "7". Deleting before adding keeps a single row per switch, so replayed
                    // snapshots do not pile up duplicates.
                    touchSwitchBeanBaseManager.delByParams("switchId", "" + cs.getSwitchId());
                    touchSwitchBeanBaseManager.add(tsb);

                    // 更新单火中的定时信息
                    for (PBMessage.Plan p : cs.getPlanListList()) {
                        PlanBean bean = new PlanBean();
                        bean.setCid(0);
                        if (p.hasSwitchId()) {
                            bean.setSwitchId(p.getSwitchId());
                        }
                        bean.setDeviceAccount(p.getDeviceAccount());
                        bean.setPlanAccount(p.getPlanAccount());
                        bean.setPlanAcctid(p.getPlanAcctid());
                        bean.setPlanName(p.getPlanName());
                        bean.setType(p.getType());
                        bean.setDeviceMac(p.getDeviceMac());
                        bean.setDeviceChannel(p.getDeviceChannel());
                        bean.setInfraredId(p.getInfraredId());
                        bean.setPlanType(p.getPlanType());
                        bean.setMonday(p.getMonday());
                        bean.setTuesday(p.getTuesday());
                        bean.setWednesday(p.getWednesday());
                        bean.setThursday(p.getThursday());
                        bean.setFriday(p.getFriday());
                        bean.setSaturday(p.getSaturday());
                        bean.setSunday(p.getSunday());
                        bean.setStartHour(p.getStartHour());
                        bean.setStartMin(p.getStartMin());
                        bean.setLastTime(p.getLastTime());
                        bean.setPlanPass(p.getPlanPass());
                        if (p.hasSwitchId()) {
                            bean.setSwitchId(p.getSwitchId());
                        }
                        ManagerFactory.getPlanManager().addOrUpdate(bean);
                    }
                }  else if (fullname.equals(PBMessage.RemoteUnlockRequestS.getDescriptor().getFullName())) {
                    PBMessage.RemoteUnlockRequestS.Builder b = PBMessage.RemoteUnlockRequestS.newBuilder().mergeFrom(data);
                    PBMessage.RemoteUnlockRequestS responseS = b.build();

                    // The channel row is found by device mac plus channel number; an unknown pair
                    // skips the whole update, including the preference write.
                    String mac = responseS.getMac();
                    int channelNum = responseS.getChannel();
                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
                    if (channelBean != null) {
                        // stateTime takes the message timestamp, then is reset to 0 when the
                        // stored channelState is 1 and the device class is not 202. For example,
                        // class 61 with state 1 and timestamp 1700 stores 0, while class 202 in
                        // the same state keeps 1700.
                        channelBean.setStateTime(responseS.getTimestamp());
                        if (channelBean.getChannelState() == 1 && channelBean.getDeviceclas() != 202) {
                            channelBean.setStateTime(0);
                        }

                        ManagerFactory.getChannelManager().update(channelBean);

                        // The preference key joins mac and channel with an underscore, so mac
                        // "AB12" channel 3 gives "AB12_3". The stored value is this phone's
                        // wall-clock time at receipt, not the timestamp carried in the message.
                        PreferenceUtil.putLong(mac + "_" + channelNum, System.currentTimeMillis());
                    }
                } else if (fullname.equals(PBOperator.InfraredRefreshInfS.getDescriptor().getFullName())) {
                    PBOperator.InfraredRefreshInfS.Builder b = PBOperator.InfraredRefreshInfS.newBuilder().mergeFrom(data);
                    PBOperator.InfraredRefreshInfS responseS = b.build();
                    String mac = responseS.getMac();
                    // data, channel and optional priority are passed straight to updateValue; pri
                    // falls back to 0 when the message omits it.
                    int dataCode = responseS.getData();
                    int channelNum = responseS.getChannel();

                    int pri = 0;
                    if (responseS.hasPri()) {
                        pri = responseS.getPri();
                    }
                    // The boolean returned by updateValue is forwarded unchanged, so listeners can
                    // tell whether any stored row changed; 31 is passed through as the manager
                    // expects.
                    boolean isUpdate = ManagerFactory.getChannelManager().updateValue(31, mac, channelNum, dataCode, pri);
                    if (listener != null)
                        listener.onSuccess(isUpdate);
                } else if (fullname.equals(PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName())) {
                    PBOperator.ChannelOperationRequestCS.Builder b = PBOperator.ChannelOperationRequestCS.newBuilder().mergeFrom(data);
                    PBOperator.ChannelOperationRequestCS responseS = b.build();

                    // The operator message reports a new state for one mac/channel. The stored
                    // channel row may be missing, so every step below checks channelBean for null
                    // before touching it.
                    String mac = responseS.getDeviceMac();
                    int dataCode = responseS.getState();
                    int channelNum = responseS.getDeviceChannel();

                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
                    if (channelBean != null) {
                        LogUtils.e(TAG, "开关刷新消息 channelBeanMac = " + channelBean.getDeviceMac() + " channelNum = " + channelBean.getChannelNumber());
                    }

                    if (channelBean != null) {
                        // These edits only change the in-memory bean. They reach the database
                        // through one of the update calls further down; the final else branch
                        // writes through updateValue instead and does not save this bean.
                        channelBean.setState(1);
                    }
                    if (channelBean != null && channelBean.getDeviceclas() == 221) {
                        channelBean.setInfo(responseS.getInfo());
                    }
                    // The test reads the channelState already stored on the row, not the state
                    // carried in this message. For the listed classes with stored state 1,
                    // stateTime is cleared (class 202 excepted) and the row is saved, including
                    // the marks set above.
                    if (channelBean != null && (channelBean.getDeviceclas() == 232
                            || channelBean.getDeviceclas() == 236
                            || channelBean.getDeviceclas() == 235
                            || channelBean.getDeviceclas() == 231
                            || channelBean.getDeviceclas() == 234
                            || channelBean.getDeviceclas() == 233
                            || channelBean.getDeviceclas() == 241
                            || channelBean.getDeviceclas() == 242
                            || channelBean.getDeviceclas() == 242
                            || channelBean.getDeviceclas() == 202
                    ) && channelBean.getChannelState() == 1) {
                        if (channelBean.getDeviceclas() != 202) {
                            channelBean.setStateTime(0);
                        }
                        ManagerFactory.getChannelManager().update(channelBean);
                    }

                    // Example of the split: dataCode 0x0132 (306) gives pos 0x32 = 50 and dir 0x01
                    // = 1. The shift is arithmetic, so a negative dataCode yields a negative
                    // direction.
                    if (channelBean != null && channelBean.getDeviceclas() == 181) {
                        // 高 8 位为方向，低 8 位为位置
                        int pos = dataCode & 0xff;
                        int dir = dataCode >> 8;

                        channelBean.setCurtainsDir(dir);
                        channelBean.setCurtainsPos(pos);
                        ManagerFactory.getChannelManager().update(channelBean);

                        LogUtils.e(TAG, "电动窗帘更新 pos = " + pos + " dir = " + dir);
                        if (listener != null)
                            listener.onSuccess(true);
                    } else if (responseS.hasSwitchId() && responseS.getSwitchId() != 0) {
                        TouchSwitchBean touchSwitchBean = (TouchSwitchBean) ManagerFactory.getTouchSwitchManager().getObjectById(responseS.getSwitchId());
                        if (touchSwitchBean != null) {
                            touchSwitchBean.setChannelState(responseS.getState());
                            // Receiving a state change for the switch also marks it as online
                            // (state 1) in the stored row.
                            touchSwitchBean.setState(1);
                            ManagerFactory.getTouchSwitchManager().update(touchSwitchBean);
                            LogUtils.e(TAG, "单火更新 state = " + touchSwitchBean.getChannelState());
                            if (listener != null)
                                listener.onSuccess(true);
                        }
                    } else if (responseS.hasBluetooth()) {
                        if (channelBean != null) {
                            channelBean.setChannelState(responseS.getState());
                            channelBean.setBluetooth(responseS.getBluetooth());
                            channelBean.setInfo(responseS.getInfo());

                            ManagerFactory.getChannelManager().update(channelBean);

                            if (listener != null)
                                listener.onSuccess(true);
                        }
                    } else {
                        // Default path for an ordinary channel update; priority falls back to 0 as
                        // in the infrared branch.
                        int pri = 0;
                        if (responseS.hasPri()) {
                            pri = responseS.getPri();
                        }
                        // A state report for this mac clears its entry in the shared
                        // OperateController.operateList, whatever channel the report concerns.
                        if (OperateController.operateList.containsKey(mac)) {
                            OperateController.operateList.remove(mac);
                        }

                        boolean isUpdate = false;
                        // When the message carries info, the variant that also stores info is
                        // used; otherwise only the state value and priority go to the row. The
                        // listener receives whether anything was updated.
                        if (responseS.hasInfo()) {
                            isUpdate = ManagerFactory.getChannelManager().updateValue2(22, mac, channelNum, dataCode, pri, responseS.getInfo());
                        } else {
                            isUpdate = ManagerFactory.getChannelManager().updateValue(22, mac, channelNum, dataCode, pri);
                        }
                        if (listener != null)
                            listener.onSuccess(isUpdate);
                    }
                } else if (fullname.equals(PBMessage.Device.getDescriptor().getFullName())) {
                    // A full device snapshot. The device-level online flag is true only for state
                    // 1; every other value, including 0, counts as offline.
                    PBMessage.Device.Builder b = PBMessage.Device.newBuilder().mergeFrom(data);
                    PBMessage.Device responseS = b.build();
                    String mac = responseS.getDeviceMac();
                    boolean online;
                    if (responseS.getState() == 1) {
                        online = true;
                    } else {
                        online = false;
                    }
                    ManagerFactory.getChannelManager().updateStatu(mac, online);

                    List<ChannelBean> listChannelBean = new ArrayList<ChannelBean>();
                    // Camera-dir entries for this mac are deleted only when the snapshot has at
                    // least one channel, then rebuilt from each channel's CameraDir list. A
                    // snapshot with no channels leaves the existing entries untouched.
                    if (responseS.getChannelListCount() > 0) {
                        ManagerFactory.getCameraDirManager().delCameraDir(responseS.getDeviceMac());
                    }
                    for (PBMessage.Channel ch : responseS.getChannelListList()) {
                        // Each channel inherits mac, group, device class and state from the
                        // enclosing device, so the per-channel rows repeat the device-level
                        // values.
                        ChannelBean bean = new ChannelBean();
                        bean.setDeviceMac(responseS.getDeviceMac());
                        bean.setGroupId(responseS.getGroupId());
                        bean.setDeviceclas(responseS.getDeviceclas());
                        bean.setState(responseS.getState());
                        bean.setChannelNumber(ch.getChannelNumber());
                        bean.setChannelNickName(ch.getChannelNickName());

                        // Classes 61, 62, 63, 261 and 171 also take the manual-alarm value; every
                        // class takes channelState.
                        if (bean.getDeviceclas() == 61 || bean.getDeviceclas() == 62 || bean.getDeviceclas() == 63) {
                            bean.setManualAlarm(ch.getManualAlarm());
                            bean.setChannelState(ch.getChannelState());
                        } else if (bean.getDeviceclas() == 261) {
                            bean.setManualAlarm(ch.getManualAlarm());
                            bean.setChannelState(ch.getChannelState());
                        } else if (bean.getDeviceclas() == 171) {
                            bean.setManualAlarm(ch.getManualAlarm());
                            bean.setChannelState(ch.getChannelState());
                        } else {
                            bean.setChannelState(ch.getChannelState());
                        }
                        bean.setNoticeInfo(ch.getNoticeInfo());
                        bean.setTemperature(ch.getTemperature());
                        bean.setHimudity(ch.getHimudity());
                        bean.setIconSn(ch.getIconSn());

                        bean.setIllumination(ch.getIllumination());
                        bean.setIconName(ch.getIconName());
                        // Optional fields are copied only when present, so a snapshot without them
                        // leaves the fresh bean's defaults, which addOrUpdate then stores.
                        if (ch.hasLastZigbeeInfo())
                            bean.setLastZigbeeInfo(ch.getLastZigbeeInfo());
                        if (ch.hasAccount())
                            bean.setAccount(ch.getAccount());
                        if (ch.hasPassword())
                            bean.setPassword(ch.getPassword());
                        if (ch.hasCurtainsPos())
                            bean.setCurtainsPos(ch.getCurtainsPos());
                        if (ch.hasCurtainsDir())
                            bean.setCurtainsDir(ch.getCurtainsDir());
                        // Same rule as for unlock reports: the timestamp is kept only when the
                        // channel is not in state 1, or when the class is 202.
                        if (ch.hasTimeStamps()) {
                            bean.setStateTime(ch.getTimeStamps());
                            if (bean.getChannelState() == 1 && bean.getDeviceclas() != 202) {
                                bean.setStateTime(0);
                            }
                        }

                        // Background-music data is stored on the channel with the device mac as
                        // its uuid.
                        if (ch.hasBackgroudMusic()) {
                            PBMessage.BackgroudMusic backgroudMusic = ch.getBackgroudMusic();
                            if (backgroudMusic != null) {
                                bean.setMusicHopeId(backgroudMusic.getHopeId());
                                bean.setMusicAccount(backgroudMusic.getAccount());
                                bean.setMusicUuid(responseS.getDeviceMac());
                            }
                        }

                        // For bluetooth channels the info field is filled from lastZigbeeInfo, not
                        // from a separate info field.
                        if (ch.hasBluetooth()) {
                            bean.setChannelState(ch.getChannelState());
                            bean.setBluetooth(ch.getBluetooth());
                            bean.setInfo(ch.getLastZigbeeInfo());
                        }
                        for (PBMessage.CameraDir cameraDir : ch.getCameraDirList()) {
                            String uuid = responseS.getDeviceMac();
                            int index = cameraDir.getIndex();
                            String name = cameraDir.getName();
                            ManagerFactory.getCameraDirManager().add(uuid, index, name);
                        }

                        listChannelBean.add(bean);
                        // cid is read from the bean after addOrUpdate, so the plans below are
                        // linked to whatever id that call leaves on the bean.
                        ManagerFactory.getChannelManager().addOrUpdate(bean);

                        // 更新每个通道中的定时信息
                        int cid = bean.getId();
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
                            // Air-conditioner settings (mode, wind capacity, temperature) are
                            // copied to the plan only when the plan carries an arc state.
                            if (p.hasArcState() && p.getArcState() != null) {
                                // 更新空调信息
                                planBean.setMode(p.getArcState().getModel());
                                planBean.setWindCapacity(p.getArcState().getWindCapacity());
                                planBean.setTemperature(p.getArcState().getTemperature());
                            }
                            ManagerFactory.getPlanManager().addOrUpdate(planBean);
                        }
                    }

                    // Called once after every channel of the snapshot has been written, not once
                    // per channel.
                    if (listener != null)
                        listener.onSuccess(true);
                } else if (fullname.equals(PBMessage.RefreshPlayerInfoS.getDescriptor().getFullName())) {
                    // Player-info refreshes are handed to LoginController.loginPlayResponse
                    // together with this listener, which reports the result itself.
                    PBMessage.RefreshPlayerInfoS.Builder b = PBMessage.RefreshPlayerInfoS.newBuilder().mergeFrom(data);
                    PBMessage.RefreshPlayerInfoS responseS = b.build();
                    LoginController.loginPlayResponse(responseS, listener);
                } else if (fullname.equals(PBMessage.Infrared.getDescriptor().getFullName())) {
                    PBMessage.Infrared.Builder b = PBMessage.Infrared.newBuilder().mergeFrom(data);
                    PBMessage.Infrared responseS = b.build();

                    // Reconciles stored plans for this control id against the plan list in the
                    // message by plan name. A stored plan whose name is absent is deleted; a
                    // matched one is overwritten. Names present only in the message are not added
                    // here. For example, stored {A, B} and incoming {B, C} deletes A, updates B
                    // and ignores C.
                    Map<String, Object> map = new HashMap<>();
                    map.put("infraredId", responseS.getControlId());
                    List<PlanBean> planBeanList = ManagerFactory.getPlanManager().getListByParams(map);
                    for (PlanBean planBean : planBeanList) {
                        boolean canFind = false;
                        PBMessage.Plan pMatch = null;
                        // The first incoming plan with an equal name wins if names repeat in the
                        // message.
                        for (PBMessage.Plan plan : responseS.getPlanListList()) {
                            if (plan.getPlanName().equals(planBean.getPlanName())) {
                                pMatch = plan;
                                canFind = true;
                                break;
                            }
                        }

                        if (!canFind) {
                            ManagerFactory.getPlanManager().del(planBean);
                        } else {
                            planBean.setDeviceAccount(pMatch.getDeviceAccount());
                            planBean.setPlanAccount(pMatch.getPlanAccount());
                            planBean.setPlanAcctid(pMatch.getPlanAcctid());
                            planBean.setPlanName(pMatch.getPlanName());
                            planBean.setType(pMatch.getType());
                            // Target fields (mac, channel, infrared id, switch id) are replaced
                            // only when the matched plan carries them, so an absent field keeps
                            // the stored value.
                            if (pMatch.hasDeviceMac())
                                planBean.setDeviceMac(pMatch.getDeviceMac());
                            if (pMatch.hasDeviceChannel())
                                planBean.setDeviceChannel(pMatch.getDeviceChannel());
                            if (pMatch.hasInfraredId())
                                planBean.setInfraredId(pMatch.getInfraredId());
                            if (pMatch.hasSwitchId()) {
                                planBean.setSwitchId(pMatch.getSwitchId());
                            }

                            planBean.setPlanType(pMatch.getPlanType());
                            planBean.setMonday(pMatch.getMonday());
                            planBean.setTuesday(pMatch.getTuesday());
                            planBean.setWednesday(pMatch.getWednesday());
                            planBean.setThursday(pMatch.getThursday());
                            planBean.setFriday(pMatch.getFriday());
                            planBean.setSaturday(pMatch.getSaturday());
                            planBean.setSunday(pMatch.getSunday());
                            planBean.setStartHour(pMatch.getStartHour());
                            planBean.setStartMin(pMatch.getStartMin());
                            planBean.setLastTime(pMatch.getLastTime());
                            planBean.setPlanPass(pMatch.getPlanPass());

                            // Arc-state values overwrite the stored mode, wind and temperature
                            // only when the incoming plan has them.
                            if (pMatch.hasArcState() && pMatch.getArcState() != null) {
                                planBean.setMode(pMatch.getArcState().getModel());
                                planBean.setWindCapacity(pMatch.getArcState().getWindCapacity());
                                planBean.setTemperature(pMatch.getArcState().getTemperature());
                            }
                            ManagerFactory.getPlanManager().addOrUpdate(planBean);
                        }
                    }
                } else if (fullname.equals(PBMessage.DeviceAlarmResponseS.getDescriptor().getFullName())) {
                    PBMessage.DeviceAlarmResponseS.Builder b = PBMessage.DeviceAlarmResponseS.newBuilder().mergeFrom(data);
                    PBMessage.DeviceAlarmResponseS responseS = b.build();

                    // Alarm reports address the device as a whole, so channel 0 of the mac is
                    // updated; the listener is called even when no row was found.
                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(responseS.getMac(), 0);
                    if (channelBean != null) {
                        channelBean.setChannelState(responseS.getOperation());
                        ManagerFactory.getChannelManager().update(channelBean);
                    }
                    if (listener != null)
                        listener.onSuccess(true);
                } else if (fullname.equals(PBMessage.ManualAlarmRequestCS.getDescriptor().getFullName())) {
                    PBMessage.ManualAlarmRequestCS.Builder b = PBMessage.ManualAlarmRequestCS.newBuilder().mergeFrom(data);
                    PBMessage.ManualAlarmRequestCS responseS = b.build();

                    // The manual-alarm flag is updated on the exact mac/channel row; the listener
                    // is again called whether or not that row exists.
                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(responseS.getMac(), responseS.getChannel());
                    if (channelBean != null) {
                        channelBean.setManualAlarm(responseS.getState());
                        ManagerFactory.getChannelManager().update(channelBean);
                        LogUtils.e(TAG, "收到手动接触报警通知 ManualAlarm = " + channelBean.getManualAlarm());
                    }
                    if (listener != null)
                        listener.onSuccess(true);
                } else if (fullname.equals(PBOperator.OperatorOpenZigbeeCS.getDescriptor().getFullName())) {      // 获取透传数据
                    PBOperator.OperatorOpenZigbeeCS.Builder b = PBOperator.OperatorOpenZigbeeCS.newBuilder().mergeFrom(data);
                    PBOperator.OperatorOpenZigbeeCS responseS = b.build();
                    // Pass-through data is applied only for a class 181 channel whose protoInf is
                    // a non-empty 14-character string starting with "55". Two exact values map to
                    // channelState 1 and 2, and any other value that passes the filter maps to 0.
                    // Other messages are dropped without a callback.
                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(responseS.getDeviceMac(), responseS.getChannel());

                    if (channelBean != null && channelBean.getDeviceclas() == 181 && !StringUtil.isEmpty(responseS.getProtoInf()) && responseS.getProtoInf().length() == 14 && responseS.getProtoInf().startsWith("55")) {
                        LogUtils.e(TAG, responseS.getProtoInf());

                        // The raw string is stored before the state is decided, so lastZigbeeInfo
                        // always holds the latest accepted frame.
                        channelBean.setLastZigbeeInfo(responseS.getProtoInf());
                        if (responseS.getProtoInf().equals("55FEFE0301B924")) {
                            channelBean.setChannelState(1);
                        } else if (responseS.getProtoInf().equals("55FEFE0302F925")) {
                            channelBean.setChannelState(2);
                        } else {
                            channelBean.setChannelState(0);
                        }

                        ManagerFactory.getChannelManager().update(channelBean);

                        if (listener != null)
                            listener.onSuccess(true);
                    }

                } else if (fullname.equals(PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName())) {
                    PBOperator.ChannelOperationRequestCS.Builder b = PBOperator.ChannelOperationRequestCS.newBuilder().mergeFrom(data);
                    PBOperator.ChannelOperationRequestCS responseS = b.build();

                    BaseManager<TouchSwitchBean> touchSwitchBeanBaseManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
                    TouchSwitchBean touchSwitchBean = touchSwitchBeanBaseManager.getObjectById(responseS.getSwitchId());
                    if (touchSwitchBean != null) {
                        touchSwitchBean.setMac(responseS.getDeviceMac());
                        touchSwitchBean.setChannel(responseS.getDeviceChannel());
                        touchSwitchBean.setChannelState(responseS.getState());
                        touchSwitchBean.setData(responseS.getInfo());
                        touchSwitchBean.setState(1);
                        touchSwitchBeanBaseManager.update(touchSwitchBean);
                        if (listener != null) {
                            listener.onSuccess(true);
                        }
                    }

                } else if (fullname.equals(PBMessage.TouchSwitchOnlineS.getDescriptor().getFullName())) {
                    // Online/offline notice for a touch switch. Only the online state of an
                    // existing row changes, and the listener is called only when the row is found.
                    PBMessage.TouchSwitchOnlineS.Builder b = PBMessage.TouchSwitchOnlineS.newBuilder().mergeFrom(data);
                    PBMessage.TouchSwitchOnlineS responseS = b.build();

                    BaseManager<TouchSwitchBean> touchSwitchBeanBaseManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
                    TouchSwitchBean touchSwitchBean = touchSwitchBeanBaseManager.getObjectById(responseS.getSwitchid());
                    if (touchSwitchBean != null) {
                        touchSwitchBean.setState(responseS.getOnlineState());
                        touchSwitchBeanBaseManager.update(touchSwitchBean);
                        if (listener != null)
                            listener.onSuccess(true);
                    }
                } else if (fullname.equals(PBMessage.RemoteUnlockRequestS.getDescriptor().getFullName())) {
                    PBMessage.RemoteUnlockRequestS.Builder b = PBMessage.RemoteUnlockRequestS.newBuilder().mergeFrom(data);
                    PBMessage.RemoteUnlockRequestS responseS = b.build();

                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(responseS.getMac(), responseS.getChannel());
                    if (channelBean != null) {
                        channelBean.setState(responseS.getTimestamp());
                        ManagerFactory.getChannelManager().update(channelBean);
                        if (listener != null)
                            listener.onSuccess(true);
                    }
                }
            }
        });
    }

    /**
     * 控制开关
     *
     * @param mac
     * @param channleNum
     * @param operation
     */
    public static void channelOperationRequestCS(String mac, int channleNum, int operation) {
        // Thin wrapper; building and sending the switch command is left to
        // OperateController.operateSwitch.
        OperateController.operateSwitch(mac, channleNum, operation);
    }

    // 三路开关控制
    public static void channelOperationThreeWayRequestCS(String mac, int channleNum, int operation) {
        // Same as the plain switch call but routed to OperateController.operateThreeWaySwitch.
        OperateController.operateThreeWaySwitch(mac, channleNum, operation);
    }

    /**
     * 添加定时任务
     */
    public static void addPlanRequest(PlanBean bean, ChannelBean clickChannelBean, InfraredBean infraredBean, TouchSwitchBean switchBean) {
        // The device account is chosen by target priority: infrared, then channel, then touch
        // switch. With none of them the account stays unset. For an infrared target the stored
        // infrared row supplies a mac, and the channel manager maps that mac to an account id.
        PBMessage.ModifyPlanRequestCS.Builder b = PBMessage.ModifyPlanRequestCS.newBuilder();
        if (infraredBean != null) {
            b.setInfraredId(infraredBean.getControlId());
            b.setDeviceAccout("" + ManagerFactory.getChannelManager().getAccid(ManagerFactory.getInfraredManager().getObjectById(infraredBean.getControlId()).getMac()));
        } else if (clickChannelBean != null) {
            b.setDeviceAccout("" + ManagerFactory.getChannelManager().getAccid(clickChannelBean.getDeviceMac()));
        } else if (switchBean != null) {
            // A touch-switch plan carries the switch id and uses the switch owner as device
            // account; the "" prefix only turns the numeric owner into a string.
            b.setSwitchId(switchBean.getSwitchId());
            b.setDeviceAccout("" + switchBean.getOwner());
        }
        // With no logged-in user the plan is sent with an empty account and account id 0 rather
        // than failing.
        b.setPlanAccount(UserManager.userInfo != null ? UserManager.userInfo.getAccount() : "");
        b.setPlanAcctid(UserManager.userInfo != null ? UserManager.userInfo.getAcctid() : 0);
        b.setPlanName(bean.getPlanName());
        // Channels of the listed classes are always sent with type 1, whatever type the bean
        // holds. For example, class 22 with bean type 5 sends 1, while a class missing from the
        // list keeps 5.
        int type = bean.getType();
        if (clickChannelBean != null) {
            switch (clickChannelBean.getDeviceclas()) {
                case 11:
                case 22:
                case 91:
                case 161:
                case 81:
                case 221:
                case 141:
                    type = 1;
                    break;
                case 181:
                    type = 1;
                    break;
                default:
                    break;
            }
        }
        b.setType(type);

        // The target is the infrared id, or mac plus channel for a channel plan; the switch case
        // already set its id above and sends no mac.
        if (infraredBean != null) {
            b.setInfraredId(infraredBean.getControlId());
        } else if (clickChannelBean != null) {
            b.setDeviceMac(clickChannelBean.getDeviceMac());
            b.setDeviceChannel(clickChannelBean.getChannelNumber());
        }
        b.setPlanType(bean.getPlanType());
        b.setMonday(bean.isMonday());
        b.setTuesday(bean.isTuesday());
        b.setWednesday(bean.isWednesday());
        b.setThursday(bean.isThursday());
        b.setFriday(bean.isFriday());
        b.setSaturday(bean.isSaturday());
        b.setSunday(bean.isSunday());
        b.setStartHour(bean.getStartHour());
        b.setStartMin(bean.getStartMin());
        b.setLastTime(bean.getLastTime());

        ArcStateBean arcStateBean = bean.getArcState();

        // Only temperature, model and wind capacity come from the bean. The other four arc-state
        // fields are fixed values sent with every plan that has an arc state.
        if (arcStateBean != null) {
            PBMessage.ArcState.Builder arcState = PBMessage.ArcState.newBuilder();
            arcState.setTemperature(arcStateBean.getTemperature());
            arcState.setModel(arcStateBean.getModel());
            arcState.setWindCapacity(arcStateBean.getWindCapacity());
            arcState.setManualWind(2);
            arcState.setAutoWind(1);
            arcState.setSwitchData(1);
            arcState.setButton(1);
            b.setArcState(arcState);

        }
        // The builder is logged as JSON before build(), so the log shows exactly what is about to
        // be serialized.
        LogUtils.e(TAG, GsonKit.toJson(b));
        PBMessage.ModifyPlanRequestCS requestC = b.build();
        String protoName = PBMessage.ModifyPlanRequestCS.getDescriptor().getFullName();
        // The payload is framed with its full type name, the same name the decoders match on.
        // Sending is fire-and-forget; addPlanResponse decodes the same message type when it comes
        // back.
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 添加定时任务响应
     */
    public static void addPlanResponse(final byte[] data, final DecodeListener listener) {
        BaseController.readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int length, String fullname) throws InvalidProtocolBufferException {
                // Only a ModifyPlanRequestCS frame is handled; any other type is ignored and the
                // listener is never called.
                if (fullname.equals(PBMessage.ModifyPlanRequestCS.getDescriptor().getFullName())) {
                    try {
                        PBMessage.ModifyPlanRequestCS.Builder b = PBMessage.ModifyPlanRequestCS.newBuilder().mergeFrom(data);
                        PBMessage.ModifyPlanRequestCS responseS = b.build();

                        PlanBean bean = new PlanBean();

                        // The plan is tied to a local channel row (cid) only when the message has
                        // a mac and that mac/channel is stored; otherwise cid keeps the new bean's
                        // default.
                        if (responseS.hasDeviceMac()) {
                            String deviceMac = responseS.getDeviceMac();
                            int deviceChannel = responseS.getDeviceChannel();
                            ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(deviceMac, deviceChannel);
                            if (channelBean != null) {
                                bean.setCid(channelBean.getId());
                            }
                        }
                        bean.setDeviceAccount(responseS.getDeviceAccout());
                        bean.setPlanAccount(responseS.getPlanAccount());
                        bean.setPlanAcctid(responseS.getPlanAcctid());
                        bean.setPlanName(responseS.getPlanName());
                        bean.setType(responseS.getType());
                        if (responseS.hasDeviceMac())
                            bean.setDeviceMac(responseS.getDeviceMac());
                        if (responseS.hasDeviceChannel())
                            bean.setDeviceChannel(responseS.getDeviceChannel());
                        if (responseS.hasInfraredId())
                            bean.setInfraredId(responseS.getInfraredId());
                        if (responseS.hasSwitchId()) {
                            bean.setSwitchId(responseS.getSwitchId());
                        }
                        bean.setPlanType(responseS.getPlanType());
                        bean.setMonday(responseS.getMonday());
                        bean.setTuesday(responseS.getTuesday());
                        bean.setWednesday(responseS.getWednesday());
                        bean.setThursday(responseS.getThursday());
                        bean.setFriday(responseS.getFriday());
                        bean.setSaturday(responseS.getSaturday());
                        bean.setSunday(responseS.getSunday());
                        bean.setStartHour(responseS.getStartHour());
                        bean.setStartMin(responseS.getStartMin());
                        bean.setLastTime(responseS.getLastTime());

                        if (responseS.hasArcState() && responseS.getArcState() != null) {
                            // 更新空调信息
                            bean.setMode(responseS.getArcState().getModel());
                            bean.setWindCapacity(responseS.getArcState().getWindCapacity());
                            bean.setTemperature(responseS.getArcState().getTemperature());
                        }

                        // Looks for an existing plan with the same switch id, mac, channel,
                        // infrared id and name. Reusing its id makes addOrUpdate overwrite that
                        // row instead of inserting a duplicate. The listener must not be null and
                        // receives the stored bean.
                        PlanBean pb = ManagerFactory.getPlanManager().getPlanBean(bean.getSwitchId(), bean.getDeviceMac(), bean.getDeviceChannel(), bean.getInfraredId(), bean.getPlanName());
                        if (pb != null) {
                            bean.setId(pb.getId());
                        }
                        ManagerFactory.getPlanManager().addOrUpdate(bean);
                        listener.onSuccess(bean);
                    } catch (InvalidProtocolBufferException e) {
                        // A payload that fails to parse is reported through onError with the
                        // exception's message instead of being thrown out of the callback.
                        e.printStackTrace();
                        listener.onError(e.getLocalizedMessage());
                    }

                }
            }
        });
    }


    /**
     * 删除定时任务
     */
    public static void delPlanRequest(PlanBean bean) {
        PBMessage.DeletePlanRequestCS.Builder b = PBMessage.DeletePlanRequestCS.newBuilder();
        // Type 1 plans are addressed by mac and channel, type 128 by touch-switch id, and any
        // other type by infrared id; the device account is derived the same way as in
        // addPlanRequest.
        b.setType(bean.getType());
        if (bean.getType() == 1) {
            b.setDeviceMac(bean.getDeviceMac());
            b.setDeviceChannel(bean.getDeviceChannel());
            b.setDeviceAccout("" + ManagerFactory.getChannelManager().getAccid(bean.getDeviceMac()));
        } else if (bean.getType() == 128) {
            b.setSwitchId(bean.getSwitchId());
            BaseManager<TouchSwitchBean> touchSwitchBeanBaseManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
            TouchSwitchBean touchSwitchBean = touchSwitchBeanBaseManager.getObjectById(bean.getSwitchId());
            // When the switch row is missing the request is still sent, only without a device
            // account.
            if (touchSwitchBean != null) {
                b.setDeviceAccout("" + touchSwitchBean.getOwner());
            }
        } else {
            b.setInfraredId(bean.getInfraredId());
            b.setDeviceAccout("" + ManagerFactory.getChannelManager().getAccid(ManagerFactory.getInfraredManager().getObjectById(bean.getInfraredId()).getMac()));
        }
        b.setPlanName(bean.getPlanName());
        PBMessage.DeletePlanRequestCS requestC = b.build();
        String protoName = PBMessage.DeletePlanRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 删除定时任务响应
     */
    public static void delPlanResponse(final byte[] data, final DecodeListener listener) {
        BaseController.readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int length, String fullname) throws InvalidProtocolBufferException {
                // Only a DeletePlanRequestCS frame is handled. With an infrared id the plan is
                // removed by id and name; otherwise it is removed by mac, channel and name. The
                // listener must not be null and always receives null.
                if (fullname.equals(PBMessage.DeletePlanRequestCS.getDescriptor().getFullName())) {
                    PBMessage.DeletePlanRequestCS.Builder b = PBMessage.DeletePlanRequestCS.newBuilder().mergeFrom(data);
                    PBMessage.DeletePlanRequestCS responseS = b.build();

                    if (responseS.hasInfraredId()) {
                        ManagerFactory.getPlanManager().delPlan(responseS.getInfraredId(), responseS.getPlanName());
                    } else {
                        ManagerFactory.getPlanManager().delPlan(responseS.getDeviceMac(), responseS.getDeviceChannel(), responseS.getPlanName());
                    }
                    listener.onSuccess(null);
                }
            }
        });
    }

    /**
     * 禁启用某个定时任务
     *
     * @param bean
     * @param isPass 是否启用定时
     */
    public static void passPlanRequest(PlanBean bean, boolean isPass) {
        PBMessage.PassPlanRequestCS.Builder b = PBMessage.PassPlanRequestCS.newBuilder();
        // The device account is taken from the stored plan here, unlike add and delete, which look
        // it up again.
        b.setDeviceAccout(bean.getDeviceAccount());
        b.setType(bean.getType());
        // With no mac, a positive switch id selects the touch-switch target and anything else
        // selects the infrared id; with a mac, the device mac is sent.
        if (StringUtil.isEmpty(bean.getDeviceMac())) {
            if (bean.getSwitchId() > 0) {
                b.setSwitchid(bean.getSwitchId());
            } else {
                b.setInfraredId(bean.getInfraredId());
            }
        } else {
            b.setDeviceMac(bean.getDeviceMac());
        }
        b.setDeviceChannel(bean.getDeviceChannel());
        b.setInfraredId(bean.getInfraredId());
        b.setPlanName(bean.getPlanName());
        // The flag is inverted: enabling sends planPass 0 and disabling sends 1, so the stored
        // value uses 0 for enabled.
        b.setPlanPass(isPass ? 0 : 1);
        PBMessage.PassPlanRequestCS requestC = b.build();
        String protoName = PBMessage.PassPlanRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 禁启用某个定时任务响应
     */
    public static void passPlanResponse(final byte[] data, final DecodeListener listener) {
        BaseController.readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int length, String fullname) throws InvalidProtocolBufferException {
                if (fullname.equals(PBMessage.PassPlanRequestCS.getDescriptor().getFullName())) {
                    PBMessage.PassPlanRequestCS.Builder b = PBMessage.PassPlanRequestCS.newBuilder().mergeFrom(data);
                    PBMessage.PassPlanRequestCS responseS = b.build();
                    int c;
                    // c is the number of stored plans the manager changed; 0 rows is reported as
                    // the failure message, any positive count as success. The listener must not be
                    // null.
                    if (responseS.hasInfraredId()) {
                        c = ManagerFactory.getPlanManager().passPlan(responseS.getInfraredId(), responseS.getPlanName(), responseS.getPlanPass());
                    } else {
                        c = ManagerFactory.getPlanManager().passPlan(responseS.getDeviceMac(), responseS.getDeviceChannel(), responseS.getPlanName(), responseS.getPlanPass());
                    }
                    if (c > 0) {
                        listener.onSuccess(null);
                    } else {
                        listener.onError("修改失败");
                    }
                } else if (fullname.equals(PBMessage.Infrared.getDescriptor().getFullName())) {
                    // An Infrared frame arriving here is also treated as success, with no local
                    // change.
                    listener.onSuccess(null);
                }
            }
        });
    }

    public static void requestOpenDeviceWebView(Map<String, String> openDeviceMap) {
        // Each map value must hold a uid and an app id separated by a comma. For example, "12,34"
        // sends uid 12 and pid 34, while a value with no comma is skipped. One HTTP GET is issued
        // per mac.
        Set<String> set = openDeviceMap.keySet();
        for (final String mac : set) {
            String[] value = openDeviceMap.get(mac).split(",");
            if (value != null && value.length > 1) {
                CoreRequestParams params = new CoreRequestParams();
                params.put("uid", value[0]);
                params.put("pid", value[1]);
                CoreHttpUtil.get(params, RuicherConfig.openDeviceZipURL, new CoreBaseListener() {
                    @Override
                    public void onComplete(final String context) {
                        try {
                            LogUtils.e("网络访问", "context = " + context);
                            Gson gson = new Gson();
                            RJ rs = gson.fromJson(context, RJ.class);
                            if (rs.isOk()) {
                                // data is re-serialized and parsed again as a JSON array, so each
                                // element must be an object with the fields read below.
                                JsonArray ja = gson.fromJson(gson.toJson(rs.getData()), JsonArray.class);

                                for (JsonElement je : ja) {
                                    final JsonObject jo = je.getAsJsonObject();
                                    final AppVersionBean appVersionBean = new AppVersionBean();
                                    // Every field is read without a presence check. A missing
                                    // field throws, the catch below swallows it, and the remaining
                                    // elements of that response are not processed.
                                    appVersionBean.setId(jo.get("id").getAsLong());
                                    appVersionBean.setNum(jo.get("vnum").getAsInt());
                                    appVersionBean.setUid(jo.get("uid").getAsLong());
                                    appVersionBean.setPid(jo.get("appid").getAsLong());
                                    appVersionBean.setCid(jo.get("cid").getAsLong());
                                    appVersionBean.setName(jo.get("vname").getAsString());
                                    appVersionBean.setDsc(jo.get("vdsc").getAsString());
                                    appVersionBean.setCreateTime(jo.get("create_time").getAsLong());
                                    appVersionBean.setUpdateTime(jo.get("update_time").getAsLong());
                                    appVersionBean.setDownloadurl(jo.get("downloadurl").getAsString());
                                    appVersionBean.setMac(mac);

                                    AppVersionBean curAppVersion = (AppVersionBean) ManagerFactory.getAppVersionManager().getObjectById(appVersionBean.getId());

                                    // Names come from id and version number. For example, id 5
                                    // with vnum 3 downloads to "open5_3.zip", and the directory
                                    // "open5" is removed first.
                                    final String url = RuicherConfig.openHost + appVersionBean.getDownloadurl();
                                    final String name = "open" + appVersionBean.getId() + "_" + appVersionBean.getNum() + ".zip";
                                    final String dir = "open" + appVersionBean.getId();

                                    // Download when no row is stored (insert it), when the stored
                                    // version number is lower (update the row), or when the
                                    // versions match but the expected zip file is absent.
                                    boolean isDownloadZip = false;
                                    if (curAppVersion == null) {
                                        ManagerFactory.getAppVersionManager().add(appVersionBean);
                                        isDownloadZip = true;
                                        LogUtils.e("", "当前版本信息不存在" + appVersionBean.getId());
                                    } else {
                                        if (curAppVersion.getNum() < appVersionBean.getNum()) {
                                            // 版本更新。下载最新的版本
                                            ManagerFactory.getAppVersionManager().update(appVersionBean);
                                            isDownloadZip = true;
                                        } else {
                                            boolean isZipExit = FileUtils.isFileExist(RuicherConfig.FILE_OPEN_ZIP + File.separator + name);
                                            if (!isZipExit)
                                                isDownloadZip = true;
                                        }
                                    }
                                    if (isDownloadZip) {
                                        // The directory is removed before the background download
                                        // starts, so the old contents are gone even if the
                                        // download later fails.
                                        FileUtils.deleteDirectory(RuicherConfig.FILE_OPEN_ZIP + File.separator + dir);
                                        // Each package downloads on its own new thread. A status
                                        // other than 1 deletes the partly written zip, so the next
                                        // check sees it as missing and downloads again.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DownloadUtil l = new DownloadUtil(url);
                                                int status = l.down2sd(RuicherConfig.FILE_OPEN_ZIP, name, null);
                                                Log.e("log", "下载完毕：" + Integer.toString(status));
                                                if (status != 1) {
                                                    FileUtils.deleteFile(RuicherConfig.FILE_OPEN_ZIP + File.separator + name);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            } else {
                                // A non-ok reply only shows its message as a toast; nothing is
                                // stored.
                                LsToast.show(rs.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String err) {
                        // Network errors are shown to the user as a toast and nothing is retried.
                        LsToast.show(err);
                    }
                });
            }
        }
    }

    public static void refreshChannelState(final byte[] data, final DecodeListener listener) {
        BaseController.readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int length, String fullname) throws InvalidProtocolBufferException {
                // Only decodes ChannelOperationRequestCS and hands the parsed message to the
                // listener, without touching the database. Other types are ignored, and the
                // listener must not be null.
                if (fullname.equals(PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName())) {
                    PBOperator.ChannelOperationRequestCS.Builder b = PBOperator.ChannelOperationRequestCS.newBuilder().mergeFrom(data);
                    PBOperator.ChannelOperationRequestCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

}
