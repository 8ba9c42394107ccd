/*
 * Sends device and touch-switch requests to the server and handles their replies, keeping local
 * state in step with the replies. Request methods build a protobuf message, often stamped with the
 * current group's id from ManagerFactory. They pack it with its descriptor name and send it
 * through RcTcpUtil. Replies come back as the same message types, and the response methods decode
 * them through the inherited readData. Two pieces of shared state are touched: the channel store,
 * when renames are confirmed, and the static RuicherConfig.touchSwitchMap, which drives which
 * touch switches get bind-state queries and gets updated from their replies.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage.AddTouchSwitchCS;
import Common.PBMessage.BindDeviceByMacRequestCS;
import Common.PBMessage.BindDeviceRequestCS;
import Common.PBMessage.DeleteBindDeviceRequestCS;
import Common.PBMessage.ModifyDeviceChannelRequestCS;
import Common.PBMessage.ModifyMultiDeviceRequestCS;
import Common.PBMessage.QueryTouchSwitchBindCS;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设备相关操作
 */
public class AddDeviceController extends BaseController {

    public final static String TAG = "AddDeviceController";

    /**
     * 添加设备
     */
    public static void sendBindingRequest(String deviceMac, String password, int panId, String name) {
        final BindDeviceRequestCS.Builder b = BindDeviceRequestCS.newBuilder();
        // A current group must exist in the group manager, because its id is dereferenced
        // directly. The bind is filed under that group.
        b.setGroupId(ManagerFactory.getGroupManager().getCurGroup().getGroupId());
        // The MAC is upper-cased here and in sendDeleteBindeviceCS, so both requests use the same
        // form; for example "ab12" is sent as "AB12".
        b.setDeviceMac(deviceMac.toUpperCase());
        b.setPassword(password);
        b.setPanId(panId);
        // A null or empty name is simply left unset, so the message carries the protobuf default
        // for that field.
        if (!StringUtil.isEmpty(name)) {
            b.setName(name);
        }
        final BindDeviceRequestCS bindingDeviceCS = b.build();
        final String protoType = BindDeviceRequestCS.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(head);
    }

    /**
     * 用于绑定触屏开关
     *
     * @param address
     * @param channel
     */
    public static void sendBingTouchSwitchRequest(int address, int channel) {
        final AddTouchSwitchCS.Builder b = AddTouchSwitchCS.newBuilder();
        b.setGroupId(ManagerFactory.getGroupManager().getCurGroup().getGroupId());
        // The class field is the fixed value 191, the same value queryDeviceBingRequest(int, int)
        // sends. Address and channel come from the caller.
        b.setClas(191);
        b.setAddr(address);
        b.setChannel(channel);
        final AddTouchSwitchCS bindingDeviceCS = b.build();
        final String protoType = AddTouchSwitchCS.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(head);
    }

    /**
     * 用于绑定触屏开关返回
     *
     * @param bs
     * @param listener
     */
    public static void bingTouchSwitchResponse(Object bs, final DecodeListener listener) {
        // The Object argument is cast to byte[], so any other type throws ClassCastException
        // before decoding starts. The listener is called without a null check, so callers must
        // pass one.
        readData((byte[]) bs, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int msgType,String protoType) throws InvalidProtocolBufferException {
                if(protoType.equals(AddTouchSwitchCS.getDescriptor().getFullName())){
                    AddTouchSwitchCS.Builder b = AddTouchSwitchCS.newBuilder();
                    AddTouchSwitchCS responseS = b.mergeFrom(bs).build();
                    listener.onSuccess(responseS);
                }else{
                    LogUtils.e(TAG, "protoName = "+protoType);
                }
            }
        });

    }


    /**
     * 解除绑定请求
     *
     * @param deviceMac
     */
    public static void sendDeleteBindeviceCS(String deviceMac) {
        final DeleteBindDeviceRequestCS.Builder b = DeleteBindDeviceRequestCS.newBuilder();
        b.setDeviceMac(deviceMac.toUpperCase());
        final DeleteBindDeviceRequestCS bindingDeviceCS = b.build();
        final String protoType = DeleteBindDeviceRequestCS.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(head);
    }


    /**
     * 添加设备返回
     *
     * @param bs
     * @throws InvalidProtocolBufferException
     */
    public static void sendBindingDeCode(Object bs, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData((byte[]) bs, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int msgType,String protoType) throws InvalidProtocolBufferException {
                // The reply is decoded with the request's own type, BindDeviceRequestCS, because
                // that is the type this handler expects back. Only a matching name reaches the
                // listener.
                if(protoType.equals(BindDeviceRequestCS.getDescriptor().getFullName())){
                    BindDeviceRequestCS.Builder b = BindDeviceRequestCS.newBuilder();
                    BindDeviceRequestCS responseS = b.mergeFrom(bs).build();
                    listener.onSuccess(responseS);
                    return;
                }else{
                    LogUtils.e(TAG, "protoName = "+protoType);
                }
            }
        });

    }


    /**
     * Batches every rename into one ModifyMultiDeviceRequestCS; an empty list still sends a
     * message with no entries.
     */
    public static void changeDeviceNameRequest(List<Map<String, Object>> list) {
        final ModifyMultiDeviceRequestCS.Builder b = ModifyMultiDeviceRequestCS.newBuilder();
        for (Map<String, Object> map : list) {
            final ModifyDeviceChannelRequestCS.Builder channel = ModifyDeviceChannelRequestCS.newBuilder();
            // Each map must hold the keys "mac", "num" and "name". A missing key makes toString
            // throw NullPointerException, and a non-numeric "num" makes parseInt throw
            // NumberFormatException. For example, {mac: "AB12", num: "2", name: "Lamp"} becomes
            // one entry for channel 2 named Lamp.
            channel.setDeviceMac(map.get("mac").toString());
            channel.setDeviceChannel(Integer.parseInt(map.get("num").toString()));
            channel.setChannelName(map.get("name").toString());
            b.addModifyList(channel);
        }
        final ModifyMultiDeviceRequestCS bindingDeviceCS = b.build();
        final String protoType = ModifyMultiDeviceRequestCS.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(head);
    }

    /**
     * 修改名称返回
     *
     * @param bs
     * @throws InvalidProtocolBufferException
     */
    public static void changeDeviceNameResponse(Object bs, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData((byte[]) bs, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int msgType,String protoType) throws InvalidProtocolBufferException {
                // The reply repeats the rename list. Each listed channel is looked up locally by
                // MAC and channel number, and its nickname is overwritten and saved, so the local
                // store follows the names in the reply.
                if(protoType.equals(ModifyMultiDeviceRequestCS.getDescriptor().getFullName())){
                    ModifyMultiDeviceRequestCS.Builder b = ModifyMultiDeviceRequestCS.newBuilder();
                    ModifyMultiDeviceRequestCS responseS = b.mergeFrom(bs).build();
                    for (int i = 0; i < responseS.getModifyListCount(); i++) {
                        ModifyDeviceChannelRequestCS c = responseS.getModifyList(i);
                        ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(c.getDeviceMac(), c.getDeviceChannel());
                        channelBean.setChannelNickName(c.getChannelName());
                        ManagerFactory.getChannelManager().update(channelBean);
                    }
                    // The listener gets a fixed success message only after every entry has been
                    // stored. A failure partway through leaves the earlier entries already saved.
                    listener.onSuccess("设备已经改名成功！");
                }else{
                    LogUtils.e(TAG, "protoName = "+protoType);
                }
            }
        });
    }

    /**
     * 查询绑定状态未知的触摸开关
     */
    public static void queryDeviceBingRequest() {
        // Sends one query for each cached touch switch whose isBing is negative, which marks its
        // bind state as still unknown. With three such entries, three separate messages go out;
        // with none, nothing is sent.
        Iterator<String> iter = RuicherConfig.touchSwitchMap.keySet().iterator();
        while (iter.hasNext()) {
            TouchSwitchBean touchSwitchBean = RuicherConfig.touchSwitchMap.get(iter.next());
            if (touchSwitchBean.getIsBing() < 0) {
                LogUtils.e(TAG, "发起查询绑定请求！");
                final QueryTouchSwitchBindCS.Builder b = QueryTouchSwitchBindCS.newBuilder();
                // Class, address and channel come from the cached entry, rather than the fixed
                // class 191 used by the overload below.
                b.setClas(touchSwitchBean.getClas());
                b.setAddr(touchSwitchBean.getAddress());
                b.setChannel(touchSwitchBean.getChannel());
                final QueryTouchSwitchBindCS bindingDeviceCS = b.build();
                final String protoType = QueryTouchSwitchBindCS.getDescriptor().getFullName();
                byte[] head = ProtoUtil.getProtoPackage(protoType, bindingDeviceCS.toByteArray());
                RcTcpUtil.sendMsg(head);
            }
        }
    }


    /**
     * 查询某个通道是否被绑定
     */
    public static void queryDeviceBingRequest(int address, int channel) {
        final QueryTouchSwitchBindCS.Builder b = QueryTouchSwitchBindCS.newBuilder();
        b.setClas(191);
        b.setAddr(address);
        b.setChannel(channel);
        final QueryTouchSwitchBindCS bindingDeviceCS = b.build();
        final String protoType = QueryTouchSwitchBindCS.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(head);
    }

    /**
     * 查询某个通道是否被绑定返回
     *
     * @param bs
     * @param listener
     * @throws InvalidProtocolBufferException
     */
    public static void queryTouchSwitchBindResponse(Object bs, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData((byte[]) bs, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int msgType,String protoType) throws InvalidProtocolBufferException {
                if(protoType.equals(QueryTouchSwitchBindCS.getDescriptor().getFullName())){
                    QueryTouchSwitchBindCS.Builder b = QueryTouchSwitchBindCS.newBuilder();
                    QueryTouchSwitchBindCS responseS = b.mergeFrom(bs).build();
                    // Walks the shared touchSwitchMap looking for the entry whose address and
                    // channel match the reply.
                    Iterator<String> iter = RuicherConfig.touchSwitchMap.keySet().iterator();
                    while (iter.hasNext()) {
                        TouchSwitchBean touchSwitchBean = RuicherConfig.touchSwitchMap.get(iter.next());
                        if (touchSwitchBean.getAddress() == responseS.getAddr() && touchSwitchBean.getChannel() == responseS.getChannel()) {
                            // only the first entry whose state changed is updated
                            if (touchSwitchBean.getIsBing() != responseS.getState()) {
                                touchSwitchBean.setIsBing(responseS.getState());
                                // The entry is written back under its own key, so other readers of
                                // the shared map see the new state.
                                RuicherConfig.touchSwitchMap.put(touchSwitchBean.getKey(), touchSwitchBean);
                                listener.onSuccess(touchSwitchBean);
                                return;
                            }
                        }
                    }
                }else{
                    LogUtils.e(TAG, "protoName = "+protoType);
                }
            }
        });
    }


    /**
     * 按MAC绑定设备
     */
    public static void addDeviceBleBingRequest(String deviceMac) {
        // Defaults type to 0.
        addDeviceBleBingRequest(deviceMac, 0);
    }

    /**
     * @param deviceMac
     * @param type
     */
    public static void addDeviceBleBingRequest(String deviceMac, int type) {
        // Unlike sendBindingRequest, the MAC is sent as given, without upper-casing. The group id
        // again comes from the current group, which must exist.
        final BindDeviceByMacRequestCS.Builder b = BindDeviceByMacRequestCS.newBuilder();
        b.setType(type);
        b.setDeviceMac(deviceMac);
        b.setGroupId(ManagerFactory.getGroupManager().getCurGroup().getGroupId());
        final BindDeviceByMacRequestCS bindingDeviceCS = b.build();
        final String protoType = BindDeviceByMacRequestCS.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(head);
    }

    /**
     * 按MAC绑定设备返回
     *
     * @param bs
     * @param listener
     * @throws InvalidProtocolBufferException
     */
    public static void addDeviceBleBingResponse(Object bs, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData((byte[]) bs, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int msgType,String protoType) throws InvalidProtocolBufferException {
                 // The reply is decoded as the request's own type. Here the listener is
                 // null-checked, unlike the other handlers in this class, so a null listener is
                 // allowed.
                 if(protoType.equals(BindDeviceByMacRequestCS.getDescriptor().getFullName())){
                    BindDeviceByMacRequestCS.Builder b = BindDeviceByMacRequestCS.newBuilder();
                    BindDeviceByMacRequestCS responseS = b.mergeFrom(bs).build();
                    if (listener != null) {
                        listener.onSuccess(responseS);
                    }
                }else{
                    LogUtils.e(TAG, "protoName = "+protoType);
                }
            }
        });
    }

}
