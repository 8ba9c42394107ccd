/*
 * Sends device-control and device-report messages to the server over TCP, and decodes the server's
 * replies about channel control. Each request method fills a protobuf builder and serializes the
 * message. It then wraps the bytes with the message's full type name through
 * ProtoUtil.getProtoPackage and sends them with RcTcpUtil.sendMsg. Each response method casts the
 * incoming object to byte[] and hands it to readData with an anonymous DecodeMsg. That decoder
 * parses the payload only when its name matches the expected type, then passes the built message
 * to listener.onSuccess. No state is kept between calls.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import Operator.PBOperator;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

/**
 * 对电器数据进行控制
 */

public class PowerController extends BaseController {

    /**
     * 请求开关控制，但是不是用于插座
     */
    public static void requestPowerDevice(String mac, int channel, int type) {

        // The mac, channel and type values are copied into DedicateDeviceRequestCS as given;
        // nothing here checks their ranges.
        PBMessage.DedicateDeviceRequestCS.Builder builder = PBMessage.DedicateDeviceRequestCS.newBuilder();
        builder.setMac(mac);
        builder.setChannel(channel);
        builder.setType(type);
        PBMessage.DedicateDeviceRequestCS requestC = builder.build();
        // The full type name is packaged alongside the bytes, and it is the same name that
        // responsePowerDevice compares against when a reply comes back.
        String protoName = PBMessage.DedicateDeviceRequestCS.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(items);

    }

    /**
     * 请求开关控制，但是不是用于插座
     */
    public static void requestOperationDevice(String mac, int channel, int state) {

        // Apart from opType, this builds the same ChannelOperationRequestCS as the four-argument
        // overload and requestSwitchHouse, so a field added to one must be added to all three.
        PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder();
        builder.setDeviceMac(mac);
        builder.setDeviceChannel(channel);
        builder.setState(state);
        builder.setOpType(1);//正常控制
        PBOperator.ChannelOperationRequestCS requestC = builder.build();
        String protoName = PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());

        RcTcpUtil.sendMsg(items);
    }

    /**
     * 请求开关控制，但是不是用于插座
     */
    public static void requestOperationDevice(String mac, int channel, int state, int opType) {

        PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder();
        builder.setDeviceMac(mac);
        builder.setDeviceChannel(channel);
        builder.setState(state);
        // opType is forwarded unchanged, so passing 1 produces the same bytes as the
        // three-argument overload.
        builder.setOpType(opType);
        PBOperator.ChannelOperationRequestCS requestC = builder.build();
        String protoName = PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());

        RcTcpUtil.sendMsg(items);
    }

    /**
     * 请求开关控制情况回调，但是不是用于插座
     */
    public static void responsePowerDevice(Object object, final DecodeListener listener) {
        // A non-byte[] argument fails here with ClassCastException before any decoding starts.
        byte[] bytes = (byte[]) object;

        readData(bytes, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {


                // Payloads with any other type name are ignored and the listener is not called at
                // all, neither onSuccess nor onError.
                if (name.equals(PBMessage.DedicateDeviceRequestCS.getDescriptor().getFullName())) {
                    PBMessage.DedicateDeviceRequestCS.Builder builder = PBMessage.DedicateDeviceRequestCS.newBuilder().mergeFrom(proto);
                    PBMessage.DedicateDeviceRequestCS responseS = builder.build();
                    // The listener receives the protobuf object itself, not a string, so the
                    // caller must cast it to DedicateDeviceRequestCS to read fields.
                    listener.onSuccess(responseS);
                }

            }
        });
    }


    /**
     * 请求开关控制情况回调，但是不是用于插座
     */
    public static void responseOperateDevice(Object object, final DecodeListener listener) {
        byte[] bytes = (byte[]) object;

        readData(bytes, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {


                // This name is the same one both requestOperationDevice overloads send, so the
                // reply is delivered as a ChannelOperationRequestCS whichever overload produced
                // the request.
                if (name.equals(PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName())) {
                    PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder().mergeFrom(proto);
                    PBOperator.ChannelOperationRequestCS responseS = builder.build();
                    listener.onSuccess(responseS);
                }

            }
        });
    }

    /**
     * 请求插座开关
     */
    public static void requestSwitchHouse(String mac, int channel, int state) {
        // Builds the same message as the three-argument requestOperationDevice, with opType 1. Any
        // exception thrown while building or sending is caught and printed, so the caller never
        // sees a failure.
        try {
            PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder();
            builder.setDeviceMac(mac);
            builder.setDeviceChannel(channel);
            builder.setState(state);
            builder.setOpType(1);//正常控制
            PBOperator.ChannelOperationRequestCS requestC = builder.build();
            String protoName = PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName();
            byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
            RcTcpUtil.sendMsg(items);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求插座开关回调
     */
    public static void responsePowerHouse(Object object, final DecodeListener listener) {
        byte[] bytes = (byte[]) object;
        readData(bytes, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {


                // Matching and delivery are identical to responseOperateDevice.
                if (name.equals(PBOperator.ChannelOperationRequestCS.getDescriptor().getFullName())) {
                    PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder().mergeFrom(proto);
                    PBOperator.ChannelOperationRequestCS responseS = builder.build();
                    listener.onSuccess(responseS);
                }

            }
        });
    }


    /**
     * 请求插座开关回调
     */
    public static void responsePowerHouseSwitch(Object object, final DecodeListener listener) {
        byte[] bytes = (byte[]) object;

        readData(bytes, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {

                // In generated protobuf code the Builder's static getDescriptor returns the
                // message descriptor, so this compares against the same full name as the other
                // ChannelOperationRequestCS handlers.
                if (name.equals(PBOperator.ChannelOperationRequestCS.Builder.getDescriptor().getFullName())) {
                    PBOperator.ChannelOperationRequestCS.Builder builder = PBOperator.ChannelOperationRequestCS.newBuilder().mergeFrom(proto);
                    PBOperator.ChannelOperationRequestCS responseS = builder.build();
                    listener.onSuccess(responseS);
                }

            }
        });
    }


    /**
     * 将实时的电参数上传给服务端
     *
     * @param mac     设备的mac
     * @param channel 识别对应的通道号
     * @param str     实时的数据
     */
    public static void uploadBleInfo(String mac, int channel, String str) {
        // Failures are only printed; the method returns normally, and the caller cannot tell
        // whether the parameters were sent.
        try {
            PBOperator.DeviceElectricalParamC.Builder builder = PBOperator.DeviceElectricalParamC.newBuilder();
            builder.setDeviceMac(mac);
            builder.setChannel(channel);
            // The real-time data goes out as one opaque string; its format is not parsed or
            // checked here.
            builder.setParamStr(str);
            PBOperator.DeviceElectricalParamC requestC = builder.build();
            String protoName = PBOperator.DeviceElectricalParamC.getDescriptor().getFullName();
            byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());

            RcTcpUtil.sendMsg(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务器上报蓝牙状态
     * @param mac 设备的mac
     * @param channel 通道号
     * @param state 蓝牙的状态
     */
    public static void requestBleStatus(String mac, int channel, int state) {
        // Unlike uploadBleInfo, there is no try/catch here, so an exception from building or
        // sending reaches the caller.
        PBOperator.DeviceBluetoothStateC.Builder builder = PBOperator.DeviceBluetoothStateC.newBuilder();
        builder.setDeviceMac(mac);
        builder.setChannel(channel);
        builder.setState(state);
        PBOperator.DeviceBluetoothStateC requestC = builder.build();
        String protoName = PBOperator.DeviceBluetoothStateC.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(items);
    }
}
