/*
 * Builds protobuf operation requests for switches, open-protocol devices, air conditioners,
 * infrared appliances, touch switches and Bluetooth QR pairing. Each request is packed with
 * ProtoUtil under its message's full descriptor name and sent over TCP through RcTcpUtil. Most
 * request methods first look for a recent UDP heartbeat, or a cached touch switch, for the target
 * device. When one is found they also send a direct UDP command through UdpController and set op
 * type 2 on the TCP request; otherwise they set op type 1. The decode methods pass raw bytes to
 * the inherited readData, act only on a matching descriptor name, and report to a DecodeListener.
 * Shared static state is lastClickTime, which throttles touch switch operations.
 */
package com.pelsatra.ruicher.net.controller;

import Operator.PBOperator;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtil;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilBox;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilIpTv;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilProjector;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备操作
 */
public class OperateController extends BaseController {
    public static final String TAG = "OperateController";
    /**
     * Static map of request builders keyed by string, shared by every caller of this class through
     * the static field.
     */
    public static Map<String, PBOperator.ChannelOperationRequestCS.Builder> operateList = new HashMap<>();
    /**
     * Time in milliseconds of the last accepted touch switch operation; starting at 0 lets the
     * first call pass the 1000 ms check.
     */
    public static long lastClickTime = 0;

    /**
     * 操作三路开关
     *
     * @param deviceMac     设备mac
     * @param deviceChannel 操作通道
     * @param state         操作状态
     */
    public static void operateThreeWaySwitch(String deviceMac, int deviceChannel, int state) {
        try {
            PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder();
            builder.setDeviceMac(deviceMac);
            builder.setDeviceChannel(deviceChannel);
            builder.setState(state);
            // A non-null heartbeat selects the UDP path as well; null means only the TCP request
            // goes out.
            UdpHeartBean udpHeartBean = ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(deviceMac);
            if (udpHeartBean != null) {
                // Op type 2 tells the TCP receiver that a UDP command was also sent for this
                // operation.
                builder.setOpType(2);
                LogUtils.e(TAG, "UDP控制三路开关");
                // The UDP command goes straight to the IP taken from the heartbeat, carrying both
                // channel and state.
                UdpController.sendThreeWaySwitch(deviceMac, udpHeartBean.getIp(), deviceChannel, state);
            } else {
                builder.setOpType(1);
                LogUtils.e(TAG, "TCP控制三路开关");
            }
            // Reached on both branches, so the TCP request is sent whether or not the UDP command
            // went out.
            PBOperator.ChannelOperationRequestCS requestC = builder.build();
            // The full descriptor name is packed with the payload; the decode methods below
            // compare incoming names against these same full names.
            String descriptorForType = PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName();
            byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 操作开关
     *
     * @param deviceMac     设备mac
     * @param deviceChannel 操作通道
     * @param state         操作状态
     */
    public static void operateSwitch(String deviceMac, int deviceChannel, int state) {
        try {
            PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder();
            builder.setDeviceMac(deviceMac);
            builder.setDeviceChannel(deviceChannel);
            builder.setState(state);
            UdpHeartBean udpHeartBean = ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(deviceMac);
            if (udpHeartBean != null) {
                builder.setOpType(2);
                LogUtils.e(TAG, "UDP控制单路开关");
                // The single-switch UDP command carries only the state, while the TCP request
                // below still carries the channel.
                UdpController.sendSingleSwitch(deviceMac, udpHeartBean.getIp(), state);
            } else {
                builder.setOpType(1);
                LogUtils.e(TAG, "TCP控制单路开关");
            }
            PBOperator.ChannelOperationRequestCS requestC = builder.build();
            String descriptorForType = PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName();
            byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 操作开关，只通过TCP发送，opType固定为2
     */
    public static void operateSwitchRecord(String deviceMac, int deviceChannel, int state) {
        try {
            PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder();
            builder.setDeviceMac(deviceMac);
            builder.setDeviceChannel(deviceChannel);
            builder.setState(state);
            // No heartbeat lookup or UDP send happens here, yet op type 2 is set in every case.
            builder.setOpType(2);
            PBOperator.ChannelOperationRequestCS requestC = builder.build();
            String descriptorForType = PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName();
            byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开放协议透传 指令发送
     */
    public static void operateOpen(String deviceMac, String operateData) {
        // Unlike the switch methods, there is no try/catch, so exceptions from building, the UDP
        // send or the TCP send reach the caller.
        PBOperator.OperatorOpenZigbeeCS.Builder builder = PBOperator.OperatorOpenZigbeeCS.newBuilder();
        builder.setDeviceMac(deviceMac);
        builder.setProtoInf(operateData);
        // The channel is fixed at 0 for open-protocol pass-through.
        builder.setChannel(0);
        UdpHeartBean udpHeartBean = ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(deviceMac);
        if (udpHeartBean != null) {
            builder.setOpType(2);
            LogUtils.e(TAG, "UDP控制开放设备");
            // The same operateData string is sent unchanged over UDP and in the protoInf field
            // over TCP.
            UdpController.sendCustom2Open(deviceMac, udpHeartBean.getIp(), operateData);
        } else {
            builder.setOpType(1);
            LogUtils.e(TAG, "TCP控制开放设备");
        }
        PBOperator.OperatorOpenZigbeeCS requestC = builder.build();
        String descriptorForType = PBOperator.OperatorOpenZigbeeCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 解析开放协议透传
     */

    public static void decodeOpenZiggber(Object data, DecodeListener decodeListener) throws InvalidProtocolBufferException {
        // The data must be a byte array, or the cast throws ClassCastException; readData calls
        // decodeProtoData with each decoded payload and its message name.
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] des, int xid, String name) throws InvalidProtocolBufferException {
                // Messages with any other name are ignored, and the listener is not called for
                // them.
                if (name.equals(PBOperator.OperatorOpenZigbeeCS.getDescriptor().getFullName())) {
                    PBOperator.OperatorOpenZigbeeCS.Builder builder = PBOperator.OperatorOpenZigbeeCS.newBuilder().mergeFrom(des);
                    PBOperator.OperatorOpenZigbeeCS responseS = builder.build();
                    String proto = responseS.getProtoInf();
                    int pri = responseS.getPri();
                    // The listener receives a map with keys "mac", "pri" and "order", where
                    // "order" holds the protoInf string.
                    Map<String, Object> objectMap = new HashMap<>();
                    objectMap.put("mac", responseS.getDeviceMac());
                    objectMap.put("pri", pri);
                    objectMap.put("order", proto);
                    decodeListener.onSuccess(objectMap);
                }
            }
        });
    }

    /**
     * 操作空调
     *
     * @param infraredBean
     * @param opType       操作类型 模式 温度 风速 开关
     */
    public static void operateAircondRequest(InfraredBean infraredBean, int opType, int opData) {
        // A null bean or missing air conditioner state only shows a toast; nothing is sent.
        if (infraredBean == null || infraredBean.getArcStateBean() == null) {
            LsToast.show("空调参数为空");
            return;
        }
        ArcStateBean arcStateBean = infraredBean.getArcStateBean();
        // The opType is stored as the button value and later sent as buttonData.
        arcStateBean.setButton(opType);
        // Only the field named by opType is changed. For example, opType 6 or 7 with opData 24
        // sets the temperature to 24, while any other unlisted opType changes only the button. The
        // ArcStateBean is changed in place, so the caller's InfraredBean holds the new state after
        // the call.
        switch (opType) {
            case 1:
                arcStateBean.setSwitchData(opData);
                break;
            case 2:
                arcStateBean.setModel(opData);
                break;
            case 3:
                arcStateBean.setWindCapacity(opData);
                break;
            case 6:
                arcStateBean.setTemperature(opData);
                break;
            case 7:
                arcStateBean.setTemperature(opData);
                break;
        }
        // Every field is copied from the full stored state, so each request carries the whole air
        // conditioner state and not just the changed field.
        PBOperator.OperationAirconditonRequestCS.Builder builder = PBOperator.OperationAirconditonRequestCS.newBuilder();
        builder.setInfraredId(infraredBean.getControlId());
        builder.setTemperature(arcStateBean.getTemperature());
        builder.setWindCapacity(arcStateBean.getWindCapacity());
        builder.setManualWind(arcStateBean.getManualWind());
        builder.setAutoWind(arcStateBean.getAutoWind());
        builder.setSwitchData(arcStateBean.getSwitchData());
        builder.setButtonData(arcStateBean.getButton());
        builder.setModel(arcStateBean.getModel());
        // The heartbeat is looked up by the infrared device's mac.
        UdpHeartBean udpHeartBean = ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(infraredBean.getMac());
        if (udpHeartBean != null) {
            builder.setType(2);
            LogUtils.e(TAG, "UDP控制开放设备");
            // The UDP command gets both the updated state and the raw opType and opData.
            UdpController.sendAirCond(infraredBean, udpHeartBean.getIp(), arcStateBean, opType, opData);
        } else {
            builder.setType(1);
            LogUtils.e(TAG, "TCP控制开放设备");
        }

        PBOperator.OperationAirconditonRequestCS requestC = builder.build();
        String descriptorForType = PBOperator.OperationAirconditonRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 解析操作空调的反馈
     */
    public static void operateAircondResponse(Object data, DecodeListener decodeListener) {
        // The reply is parsed as the same air conditioner message type that the request uses.
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] des, int xid, String name) throws InvalidProtocolBufferException {
                if (name.equals(PBOperator.OperationAirconditonRequestCS.getDescriptor().getFullName())) {
                    PBOperator.OperationAirconditonRequestCS.Builder builder = PBOperator.OperationAirconditonRequestCS.newBuilder().mergeFrom(des);
                    PBOperator.OperationAirconditonRequestCS responseS = builder.build();
                    long id = responseS.getInfraredId();
                    // The stored state is looked up by infrared id; when none exists, a new bean
                    // is created with that id as its control id.
                    ArcStateBean arcStateBean = (ArcStateBean) ManagerFactory.getArcStateManager().getObjectById(id);
                    if (arcStateBean == null) {
                        arcStateBean = new ArcStateBean();
                        arcStateBean.setControlId(id);
                    }
                    arcStateBean.setTemperature(responseS.getTemperature());
                    arcStateBean.setWindCapacity(responseS.getWindCapacity());
                    arcStateBean.setManualWind(responseS.getManualWind());
                    arcStateBean.setAutoWind(responseS.getAutoWind());
                    arcStateBean.setSwitchData(responseS.getSwitchData());
                    arcStateBean.setButton(responseS.getButtonData());
                    arcStateBean.setModel(responseS.getModel());

                    // The state is persisted before the listener is told, and the listener
                    // receives an empty string rather than the parsed data.
                    ManagerFactory.getArcStateManager().addOrUpdate(arcStateBean);
                    decodeListener.onSuccess("");
                }
            }
        });
    }

    /**
     * 操作电视等电器
     */
    public static void operateTvRequest(InfraredBean infraredBean, int key) {
        // The TV code library is consulted first. Types 3, 4 and 6 then overwrite the code using
        // the box, IPTV and projector libraries; for example, type 4 uses CodeLibiraryUtilIpTv,
        // and any other type keeps the TV code.
        int code = CodeLibiraryUtil.getOperateTVCode(key, infraredBean.getCode());
        if (infraredBean.getType() == 3) {
            code = CodeLibiraryUtilBox.getOperateIPTVCode(key, infraredBean.getCode());
        } else if (infraredBean.getType() == 4) {
            code = CodeLibiraryUtilIpTv.getOperateIPTVCode(key, infraredBean.getCode());
        } else if (infraredBean.getType() == 6) {
            code = CodeLibiraryUtilProjector.getOperateIPTVCode(key, infraredBean.getCode());
        }
        PBOperator.OperatorInfraredCS.Builder builder = PBOperator.OperatorInfraredCS.newBuilder();
        builder.setInfraredId(infraredBean.getControlId());
        builder.setCode(code);
        UdpHeartBean udpHeartBean = ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(infraredBean.getMac());
        if (udpHeartBean != null) {
            builder.setType(2);
            LogUtils.e(TAG, "UDP控制开放设备");
            // The UDP path reuses sendAirCond with no state, passing the key as both opType and
            // opData.
            UdpController.sendAirCond(infraredBean, udpHeartBean.getIp(), null, key, key);
        } else {
            builder.setType(1);
            LogUtils.e(TAG, "TCP控制开放设备");
        }
        // A control id of 0 stops here before the TCP send, but after any UDP command has already
        // gone out.
        if (infraredBean.getControlId() == 0) {
            return;
        }
        PBOperator.OperatorInfraredCS requestC = builder.build();
        String descriptorForType = PBOperator.OperatorInfraredCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 解析操作电视
     */
    public static void operateTvResponse(Object data, DecodeListener decodeListener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] des, int xid, String name) throws InvalidProtocolBufferException {
                // Matches and stores the air conditioner message in the same way as
                // operateAircondResponse, updating the ArcStateBean for the infrared id.
                if (name.equals(PBOperator.OperationAirconditonRequestCS.getDescriptor().getFullName())) {
                    PBOperator.OperationAirconditonRequestCS.Builder builder = PBOperator.OperationAirconditonRequestCS.newBuilder().mergeFrom(des);
                    PBOperator.OperationAirconditonRequestCS responseS = builder.build();
                    long id = responseS.getInfraredId();
                    ArcStateBean arcStateBean = (ArcStateBean) ManagerFactory.getArcStateManager().getObjectById(id);
                    if (arcStateBean == null) {
                        arcStateBean = new ArcStateBean();
                        arcStateBean.setControlId(id);
                    }
                    arcStateBean.setTemperature(responseS.getTemperature());
                    arcStateBean.setWindCapacity(responseS.getWindCapacity());
                    arcStateBean.setManualWind(responseS.getManualWind());
                    arcStateBean.setAutoWind(responseS.getAutoWind());
                    arcStateBean.setSwitchData(responseS.getSwitchData());
                    arcStateBean.setButton(responseS.getButtonData());
                    arcStateBean.setModel(responseS.getModel());

                    ManagerFactory.getArcStateManager().addOrUpdate(arcStateBean);
                    decodeListener.onSuccess("");
                }
            }
        });
    }

    /**
     * 操作自定义红外
     */
    public static void operateCustomKeyRequest(InfraredBean infraredBean, byte[] code, int key) {
        PBOperator.OperatorDefInfraredCS.Builder builder = PBOperator.OperatorDefInfraredCS.newBuilder();
        builder.setInfraredId(infraredBean.getControlId());
        // The key is sent as the index; the raw code bytes go only over UDP, and the TCP request
        // carries just the id and index.
        builder.setIndex(key);
        UdpHeartBean udpHeartBean = ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(infraredBean.getMac());
        if (udpHeartBean != null) {
            builder.setType(2);
            LogUtils.e(TAG, "UDP控制开放设备");
            UdpController.sendInfraredCode(infraredBean, udpHeartBean.getIp(), code);
        } else {
            builder.setType(1);
            LogUtils.e(TAG, "TCP控制开放设备");
        }
        // As with TV keys, a control id of 0 skips the TCP send after any UDP send has already
        // happened.
        if (infraredBean.getControlId() == 0) {
            return;
        }
        PBOperator.OperatorDefInfraredCS requestC = builder.build();
        String descriptorForType = PBOperator.OperatorDefInfraredCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * 触控开关操作
     */
    public static void operateTouchSwitchRequest(TouchSwitchBean touchSwitchBean) {
        // Calls within 1000 ms of the last accepted one show a toast and send nothing. For
        // example, after acceptance at 5000, a call at 5800 gives 800 and is rejected, while a
        // call at 6000 gives 1000 and passes. Rejected calls do not move lastClickTime, so the
        // window is always measured from the last accepted call.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            LsToast.show("您操作的太快了，请稍后再试……");
        } else {
            lastClickTime = System.currentTimeMillis();
            PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder();
            // The mac is empty and the channel is 0; the switch is identified by its switch id
            // instead.
            builder.setDeviceMac("");
            builder.setDeviceChannel(0);
            // The stored state is toggled: a channel state of 1 sends 0, and any other value sends
            // 1.
            builder.setState(touchSwitchBean.getChannelState()==1?0:1);
            builder.setSwitchId(touchSwitchBean.getSwitchId());
            // A non-null cached touch switch selects the UDP path; the cached bean, not the one
            // passed in, is what the UDP command sends.
            TouchSwitchBean cancehBean = ManagerFactory.getUdpHeartManager().getUdpTouchSwitch(touchSwitchBean);
            if (cancehBean != null) {
                builder.setOpType(2);
                LogUtils.e(TAG, "UDP控制开放设备");
                UdpController.sendTouchSwitch(cancehBean);
            } else {
                builder.setOpType(1);
                LogUtils.e(TAG, "TCP控制开放设备");
            }
            PBOperator.ChannelOperationRequestCS requestC = builder.build();
            String descriptorForType = PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName();
            byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
            RcTcpUtil.sendMsg(data);
        }

    }

    /**
     * 蓝牙二维码配网指令
     */
    public static void ScanQRCodeOptRequest(String bluetoothMac, int channel ) {
        // Pairing uses only TCP; there is no heartbeat lookup and no op type.
        LogUtils.e(TAG,"bluetoothMac = "+bluetoothMac);
        PBOperator.ScanQRCodeOptRequestCS.Builder builder = PBOperator.ScanQRCodeOptRequestCS.newBuilder();
        builder.setMac(bluetoothMac);
        builder.setChannel(channel);
        PBOperator.ScanQRCodeOptRequestCS requestC = builder.build();
        String descriptorForType = PBOperator.ScanQRCodeOptRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(descriptorForType, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }
    public static void ScanQRCodeOptResponse(Object data, DecodeListener decodeListener) {
        // The reply uses the same message type as the request, and the parsed message itself is
        // passed to the listener.
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] des, int xid, String name) throws InvalidProtocolBufferException {
                if (name.equals(PBOperator.ScanQRCodeOptRequestCS.getDescriptor().getFullName())) {
                    PBOperator.ScanQRCodeOptRequestCS.Builder builder = PBOperator.ScanQRCodeOptRequestCS.newBuilder().mergeFrom(des);
                    PBOperator.ScanQRCodeOptRequestCS responseS = builder.build();
                    decodeListener.onSuccess(responseS);
                }
            }
        });
    }
}
