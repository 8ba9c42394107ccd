/*
 * Builds and sends door-lock requests over TCP and decodes their replies. Each request method
 * fills a protobuf message from a ChannelBean or a MAC and channel, packs it under the type's full
 * descriptor name with ProtoUtil and sends it through RcTcpUtil. Each response method has readData
 * decode incoming bytes and calls the listener only when the payload's type name matches the
 * message it expects. Replies reuse the request types, so a response handler recognises its reply
 * by the same name the request was sent under. A remote-unlock reply also records the unlock time
 * per MAC and channel in preferences.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import Operator.PBOperator;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.StringUtil;

public class DoorController extends BaseController {
    public static final String TAG = "DoorController";

    // 接收远程开锁响应
    public static void receiveOpenDoorResponse(Object data, final DecodeListener decodeListener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] buf, int msgLength, String protoName) throws InvalidProtocolBufferException {

                // 获取远程开锁
                if (protoName.equals(PBMessage.RemoteUnlockRequestS.getDescriptor().getFullName())) {
                    PBMessage.RemoteUnlockRequestS.Builder builder = PBMessage.RemoteUnlockRequestS
                            .newBuilder();
                    builder.mergeFrom(buf);

                    // The preference key is the MAC, an underscore and the channel; for example,
                    // MAC AA:BB and channel 2 give key "AA:BB_2", which holds the current time in
                    // milliseconds.
                    PBMessage.RemoteUnlockRequestS responseS = builder.build();

                    // 缓存开门时间
                    PreferenceUtil.putLong(responseS.getMac() + "_" + responseS.getChannel(),
                            System.currentTimeMillis());
                    // decodeListener is called without a null check in all of this class's
                    // response handlers, so callers must pass one.
                    decodeListener.onSuccess(responseS);
                }

            }
        });
    }

    /**
     * Opens without a password, so info stays unset.
     */
    public static void openDoorRequest(final ChannelBean channelBean) {
        openDoorRequest(channelBean, null);
    }

    // 开门请求
    public static void openDoorRequest(final ChannelBean channelBean, String password) {
        PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS
                .newBuilder();
        builder.setDeviceMac(channelBean.getDeviceMac());
        builder.setDeviceChannel(channelBean.getChannelNumber());
        // state and opType are fixed at 1 for every open-door request, and this method offers no
        // way to send other values.
        builder.setState(1);
        builder.setOpType(1);
        // info is set only when StringUtil.isEmpty rejects the password; otherwise the field is
        // left unset.
        if (!StringUtil.isEmpty(password)) {
            builder.setInfo(password);
        }

        PBOperator.ChannelOperationRequestCS requestC = builder.build();

        String key = PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName();

        byte[] sendByte = ProtoUtil.getProtoPackage(key, requestC.toByteArray());

        RcTcpUtil.sendMsg(sendByte);
    }

    // 开门回应
    public static void openDoorResponse(Object data, final DecodeListener decodeListener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] buf, int msgLength, String protoName) throws InvalidProtocolBufferException {

                // 获取开门应答
                if (protoName.equals(PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName())) {
                    PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS
                            .newBuilder();
                    builder.mergeFrom(buf);
                    PBOperator.ChannelOperationRequestCS responseS = builder.build();
                    decodeListener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * Sends the old and the new password together; nothing here checks the old one.
     */
    public static void changePwdDoorRequest(final ChannelBean channelBean, String originalPwd, String newPwd) {
        PBMessage.ModifyLockPwdRequestCS.Builder builder = PBMessage.ModifyLockPwdRequestCS
                .newBuilder();
        builder.setMac(channelBean.getDeviceMac());
        builder.setChannel(channelBean.getChannelNumber());
        builder.setOldPwd(originalPwd);
        builder.setNewPwd(newPwd);

        PBMessage.ModifyLockPwdRequestCS requestC = builder.build();
        String key = PBMessage.ModifyLockPwdRequestCS.getDescriptor().getFullName();
        byte[] sendByte = ProtoUtil.getProtoPackage(key, requestC.toByteArray());
        RcTcpUtil.sendMsg(sendByte);
    }

    public static void changePwdDoorResponse(Object data, final DecodeListener decodeListener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] buf, int msgLength, String protoName) throws InvalidProtocolBufferException {

                // 获取修改门锁密码应答
                if (protoName.equals(PBMessage.ModifyLockPwdRequestCS.getDescriptor().getFullName())) {
                    PBMessage.ModifyLockPwdRequestCS.Builder builder = PBMessage.ModifyLockPwdRequestCS
                            .newBuilder();
                    builder.mergeFrom(buf);
                    PBMessage.ModifyLockPwdRequestCS responseS = builder.build();
                    decodeListener.onSuccess(responseS);
                }

            }
        });
    }

    /**
     * Unlike the other requests, this one takes the MAC and channel directly rather than a
     * ChannelBean.
     */
    public static void setPassword(String mac, int channelNum, String password) {
        PBOperator.SetTempPasswordCS.Builder builder = PBOperator.SetTempPasswordCS.newBuilder();
        builder.setMac(mac);
        builder.setChannel(channelNum);
        builder.setPwd(password);

        PBOperator.SetTempPasswordCS requestC = builder.build();
        String key = PBOperator.SetTempPasswordCS.getDescriptor().getFullName();
        byte[] sendByte = ProtoUtil.getProtoPackage(key, requestC.toByteArray());
        RcTcpUtil.sendMsg(sendByte);
    }

    public static void setPasswordResponse(Object data, final DecodeListener decodeListener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] buf, int msgLength, String protoName) throws InvalidProtocolBufferException {

                // 获取设置临时密码应答
                if (protoName.equals(PBOperator.SetTempPasswordCS.getDescriptor().getFullName())) {
                    PBOperator.SetTempPasswordCS.Builder builder = PBOperator.SetTempPasswordCS
                            .newBuilder();
                    builder.mergeFrom(buf);
                    PBOperator.SetTempPasswordCS responseS = builder.build();
                    decodeListener.onSuccess(responseS);
                }
            }
        });
    }
}
