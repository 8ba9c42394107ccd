/*
 * Routes incoming server packets to handlers by their protobuf type name and brings local storage
 * and in-memory state in line with them. sendNetworkRetCode is the broad dispatcher: return codes
 * go to the listener, and Device and Infrared packets rewrite stored plans through the plan
 * manager. ModifyPlanRequestCS edits one stored plan, and RefreshPlayerInfoS is handed to
 * LoginController. QueryTouchSwitchBindCS updates the shared RuicherConfig.touchSwitchMap, and the
 * unreviewed-reserve list is cached as hex in preferences and in MainActivity. CommonMessage is a
 * narrow variant that handles only SendRetCodeS and passes the whole message on.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.PlanBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonController extends BaseController {
    public static String TAG = "CommonController";
    public static final int restartServerCode = 2;
    public static final int loginFailure = 4;                   //登陆失败
    public static final int reConnectFailCode2 = 6;             //重新连接失败6
    public static final int reConnectFailCode = 30;             //重新连接失败30
    public static final int reConnectGo = 131;                  //直接重新连接
    public static final int reConnectSuccessCode = 28;          //连接成功
    public static final int offLineCode = 7;                    //掉线

    /**
     * 接受服务器的返回码
     */
    public static void sendNetworkRetCode(byte[] data, final DecodeListener decodeListener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] buf, int msgLength, String protoName) throws InvalidProtocolBufferException {
                LogUtils.e(TAG, "protoName1 = " + protoName.trim());
                // Each branch compares protoName with one message type's full descriptor name, and
                // at most one branch runs per payload.
                if (protoName.equals(PBMessage.SendRetCodeS.getDescriptor().getFullName())) {
                    PBMessage.SendRetCodeS.Builder builder = PBMessage.SendRetCodeS.newBuilder();
                    builder.mergeFrom(buf);
                    PBMessage.SendRetCodeS responseS = builder.build();
                    LogUtils.e(TAG, "code = " + responseS.getCode());
                    // When the message carries inf, the listener gets that value instead of the
                    // numeric code, so one listener must handle both kinds of onSuccess argument.
                    if (responseS.hasInf()) {
                        if (decodeListener != null) {
                            decodeListener.onSuccess(responseS.getInf());
                        }
                    } else {
                        if (decodeListener != null) {
                            decodeListener.onSuccess(responseS.getCode());
                        }
                    }
                } else if (protoName.equals(PBMessage.Device.getDescriptor().getFullName())) {
                    LogUtils.e(TAG, "protoName2 = " + protoName + "");
                    LogUtils.e(TAG, "protoName2 = " + PBMessage.Device.getDescriptor().getFullName());
                    PBMessage.Device.Builder builder = PBMessage.Device.newBuilder();
                    builder.mergeFrom(buf);
                    PBMessage.Device responseS = builder.build();

                    // delPanlByMac runs once, before any of the packet's plans is written back, so
                    // whatever it removes for this MAC is replaced by the plans in this packet
                    // rather than merged with them.
                    ManagerFactory.getPlanManager().delPanlByMac(responseS.getDeviceMac());
                    for (int i = 0; i < responseS.getChannelListCount(); i++) {
                        PBMessage.Channel channel = responseS.getChannelList(i);
                        // cid stays 0 when the device has no MAC or no stored channel matches the
                        // MAC and channel number; for example, a channel 3 with no local
                        // ChannelBean gives all its plans cid 0.
                        int cid = 0;
                        if (responseS.hasDeviceMac()) {
                            String mac = responseS.getDeviceMac();
                            int channelNum = channel.getChannelNumber();
                            ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
                            if (channelBean != null) {
                                cid = channelBean.getId();
                            }
                        }

                        List<PBMessage.Plan> listP = channel.getPlanListList();
                        for (PBMessage.Plan p : listP) {
                            // Each plan becomes a fresh PlanBean, so no field of an earlier stored
                            // plan carries over.
                            PlanBean planBean = new PlanBean();
                            planBean.setCid(cid);
                            // switchId is copied only when present; otherwise the new bean keeps
                            // its default.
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
                            // Mode, wind capacity and temperature come from the arc state and are
                            // set only when the plan carries one.
                            if (p.hasArcState() && p.getArcState() != null) {
                                planBean.setMode(p.getArcState().getModel());
                                planBean.setWindCapacity(p.getArcState().getWindCapacity());
                                planBean.setTemperature(p.getArcState().getTemperature());
                            }
                            ManagerFactory.getPlanManager().addOrUpdate(planBean);
                        }
                    }
                } else if (protoName.equals(PBMessage.Infrared.getDescriptor().getFullName())) {
                    PBMessage.Infrared.Builder builder = PBMessage.Infrared.newBuilder();
                    builder.mergeFrom(buf);
                    PBMessage.Infrared responseS = builder.build();
                    //如果是电视盒子
                    if (responseS.hasBindTV()) {
                        // The remote is looked up by controlId. If no local remote exists, only a
                        // log line is written, and plan handling below still runs.
                        InfraredBean infraredBean = ManagerFactory.getInfraredManager().getObjectById(responseS.getControlId());
                        if (infraredBean != null) {
                            infraredBean.setBindTV(responseS.getBindTV());
                            ManagerFactory.getInfraredManager().addOrUpdate(infraredBean);
                            LogUtils.e(TAG, "修改遥机顶盒电视绑定遥控器,保存更新成功");
                        } else {
                            LogUtils.e(TAG, "修改遥机顶盒电视绑定遥控器，未找到本地的对应遥控器");
                        }
                    }
                    // Loads all stored plans of this remote once, so each incoming plan can be
                    // matched by remote id and name without another query.
                    Map<String, Object> map = new HashMap<>();
                    map.put("infraredId", responseS.getControlId());
                    List<PlanBean> planBeanList = ManagerFactory.getPlanManager().getListByParams(map);
                    // Nothing is deleted first in this branch, so stored plans of this remote that
                    // are missing from the packet remain.
                    List<PBMessage.Plan> listP = responseS.getPlanListList();

                    for (PBMessage.Plan p : listP) {
                        // Starts as a new bean and is replaced by a stored one only if the loop
                        // finds a match; for example, incoming plan "Night" on remote 12 reuses
                        // the stored 12/"Night" bean, otherwise a new bean goes to addOrUpdate.
                        PlanBean planBean = new PlanBean();
                        // A stored plan of the same remote and name is updated in place.
                        for (PlanBean pb : planBeanList) {
                            if ((pb.getInfraredId() == p.getInfraredId()) && pb.getPlanName().equals(p.getPlanName())) {
                                planBean = pb;
                                break;
                            }
                        }
                        // cid is forced to 0 for every infrared plan, even a matched one that had
                        // another cid, and no channel lookup is done in this branch.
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
                        if (p.hasArcState() && p.getArcState() != null) {
                            planBean.setMode(p.getArcState().getModel());
                            planBean.setWindCapacity(p.getArcState().getWindCapacity());
                            planBean.setTemperature(p.getArcState().getTemperature());
                        }
                        ManagerFactory.getPlanManager().addOrUpdate(planBean);
                    }
                } else if (protoName.equals(PBMessage.ModifyPlanRequestCS.getDescriptor().getFullName())) {
                    PBMessage.ModifyPlanRequestCS.Builder builder = PBMessage.ModifyPlanRequestCS.newBuilder();
                    builder.mergeFrom(buf);
                    PBMessage.ModifyPlanRequestCS responseS = builder.build();
                    // The lookup key depends on which target the request names: infrared id first,
                    // else switch id, else device MAC plus channel, each combined with planName.
                    // Only the first matching row is edited.
                    Map<String, Object> map = new HashMap<>();
                    PlanBean planBean = null;
                    if (responseS.hasInfraredId()) {
                        map.put("infraredId", responseS.getInfraredId());
                        map.put("planName", responseS.getPlanName());
                        List<PlanBean> planBeanList = ManagerFactory.getPlanManager().getListByParams(map);
                        if (planBeanList != null && planBeanList.size() > 0) {
                            planBean = planBeanList.get(0);
                        }
                    } else if (responseS.hasSwitchId()) {
                        map.put("switchId", responseS.getSwitchId());
                        map.put("planName", responseS.getPlanName());
                        List<PlanBean> planBeanList = ManagerFactory.getPlanManager().getListByParams(map);
                        if (planBeanList != null && planBeanList.size() > 0) {
                            planBean = planBeanList.get(0);
                        }
                    } else {
                        map.put("deviceMac", responseS.getDeviceMac());
                        map.put("deviceChannel", responseS.getDeviceChannel());
                        map.put("planName", responseS.getPlanName());
                        List<PlanBean> planBeanList = ManagerFactory.getPlanManager().getListByParams(map);
                        if (planBeanList != null && planBeanList.size() > 0) {
                            planBean = planBeanList.get(0);
                        }
                        // Only the MAC-and-channel path refreshes cid, and only when both the
                        // channel and the plan were found.
                        if (responseS.hasDeviceMac()) {
                            String mac = responseS.getDeviceMac();
                            int channelNum = responseS.getDeviceChannel();
                            ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
                            if (channelBean != null && planBean != null) {
                                int cid = channelBean.getId();
                                planBean.setCid(cid);
                            }
                        }
                    }
                    // A request with no matching stored plan is dropped; unlike the Device and
                    // Infrared branches, this one never inserts.
                    if (planBean != null) {
                        planBean.setDeviceAccount(responseS.getDeviceAccout());
                        planBean.setPlanAccount(responseS.getPlanAccount());
                        planBean.setPlanAcctid(responseS.getPlanAcctid());
                        planBean.setPlanName(responseS.getPlanName());
                        planBean.setType(responseS.getType());
                        // MAC, channel and infrared id are overwritten only when the request
                        // carries them, so a switch-based request keeps the plan's stored MAC.
                        if (responseS.hasDeviceMac()) {
                            planBean.setDeviceMac(responseS.getDeviceMac());
                        }
                        if (responseS.hasDeviceChannel()) {
                            planBean.setDeviceChannel(responseS.getDeviceChannel());
                        }
                        if (responseS.hasInfraredId()) {
                            planBean.setInfraredId(responseS.getInfraredId());
                        }
                        planBean.setPlanType(responseS.getPlanType());

                        planBean.setMonday(responseS.getMonday());
                        planBean.setTuesday(responseS.getTuesday());
                        planBean.setWednesday(responseS.getWednesday());
                        planBean.setThursday(responseS.getThursday());
                        planBean.setFriday(responseS.getFriday());
                        planBean.setSaturday(responseS.getSaturday());
                        planBean.setSunday(responseS.getSunday());

                        planBean.setStartHour(responseS.getStartHour());
                        planBean.setStartMin(responseS.getStartMin());
                        planBean.setLastTime(responseS.getLastTime());
                        if (responseS.hasArcState() && responseS.getArcState() != null) {
                            planBean.setMode(responseS.getArcState().getModel());
                            planBean.setWindCapacity(responseS.getArcState().getWindCapacity());
                            planBean.setTemperature(responseS.getArcState().getTemperature());
                        }
                        // Uses update rather than addOrUpdate, which fits because this bean was
                        // always read from storage.
                        ManagerFactory.getPlanManager().update(planBean);
                    }
                } else if (protoName.equals(PBMessage.RefreshPlayerInfoS.getDescriptor().getFullName())) {
                    PBMessage.RefreshPlayerInfoS.Builder builder = PBMessage.RefreshPlayerInfoS.newBuilder();
                    builder.mergeFrom(buf);
                    PBMessage.RefreshPlayerInfoS responseS = builder.build();
                    // The refreshed player info is processed by LoginController.loginPlayResponse.
                    // Its callbacks are empty, so nothing from it reaches this method's
                    // decodeListener.
                    LoginController.loginPlayResponse(responseS, new DecodeListener() {
                        @Override
                        public void onSuccess(Object o) {

                        }

                        @Override
                        public void onError(Object o) {

                        }
                    });
                } else if (protoName.equals(PBMessage.QueryTouchSwitchBindCS.getDescriptor().getFullName())) {
                    PBMessage.QueryTouchSwitchBindCS responseS = PBMessage.QueryTouchSwitchBindCS.newBuilder().mergeFrom(buf).build();
                    // Scans the shared touch-switch map for the entry with the same address and
                    // channel, sets its binding state from the reply and stops at the first match.
                    // If no entry matches, nothing changes.
                    for (String key : RuicherConfig.touchSwitchMap.keySet()) {
                        TouchSwitchBean touchSwitchBean = RuicherConfig.touchSwitchMap.get(key);
                        if (touchSwitchBean.getAddress() == responseS.getAddr() && touchSwitchBean.getChannel() == responseS.getChannel()) {
                            touchSwitchBean.setIsBing(responseS.getState());
                            RuicherConfig.touchSwitchMap.put(touchSwitchBean.getKey(), touchSwitchBean);
                            LogUtils.e(TAG, "单火绑定状态：" + GsonKit.toJson(touchSwitchBean));
                            break;
                        }
                    }
                } else if (protoName.equals(PBMessage.RefreshUnReviewReserveList.getDescriptor().getFullName())) {
                    // The raw payload is kept as a hex string instead of being parsed. It is
                    // stored in preferences under a key ending in the current user's acctid, and
                    // is also placed in MainActivity.hexInvitation.
                    String mHexStr = StringUtil.bytesToHexString(buf);
                    LogUtils.e(TAG, "未审核数据 = " + mHexStr);
                    PreferenceUtil.putString("PBMessage_RefreshUnReviewReserveList_" + UserManager.user.getAcctid(), mHexStr);
                    MainActivity.hexInvitation = mHexStr;
                    if (decodeListener != null) {
                        // The listener gets -1 rather than the payload; the data itself is only
                        // available from the preference or from MainActivity.
                        decodeListener.onSuccess(-1);
                    }
                } else {
                    // Any other type name is only logged, at debug level.
                    LogUtils.d(TAG, "protoName3 = " + protoName + "");
                }
            }
        });
    }

    /**
     * 公用的data获取
     */
    public static void CommonMessage(Object data, final DecodeListener decodeListener) {
        // data must be a byte[], or the cast throws. Unlike sendNetworkRetCode, the listener
        // receives the whole SendRetCodeS with both code and inf available, and all other types
        // are ignored.
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] buf, int msgLength, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.SendRetCodeS.getDescriptor().getFullName())) {
                    PBMessage.SendRetCodeS.Builder builder = PBMessage.SendRetCodeS.newBuilder();
                    builder.mergeFrom(buf);
                    PBMessage.SendRetCodeS responseS = builder.build();
                    LogUtils.e(TAG, "code = " + responseS.getCode());
                    if (decodeListener != null) {
                        decodeListener.onSuccess(responseS);
                    }
                }
            }
        });
    }
}
