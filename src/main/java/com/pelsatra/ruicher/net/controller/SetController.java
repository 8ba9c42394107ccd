/*
 * Static helpers that change device settings on a server over TCP: the icon, the notice flag, the
 * name, the group and the delay power-off time. Other helpers raise a manual alarm, query channel
 * records and handle alarm pushes. Each request method fills a protobuf builder, packs the bytes
 * with the message's full name through ProtoUtil.getProtoPackage, and sends them with
 * RcTcpUtil.sendMsg. Each response method wraps an anonymous DecodeMsg and hands the raw bytes to
 * the inherited readData. Its callback acts only when the packet's proto name matches; it then
 * parses the payload, updates local beans through ManagerFactory managers where needed, and calls
 * the DecodeListener after any such write. Most replies are parsed as the same CS message type the
 * request used, so the proto full name is the only link between a sent request and its decoder.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage.DeviceAlarmResponseS;
import Common.PBMessage.DeviceChannelRecordC;
import Common.PBMessage.DeviceChannelRecordS;
import Common.PBMessage.ManualAlarmRequestCS;
import Common.PBMessage.ModifyDelayPowerOffTimeCS;
import Common.PBMessage.ModifyDeviceChannelRequestCS;
import Common.PBMessage.ModifyDeviceGroupRequestCS;
import Common.PBMessage.ModifyDeviceIconRequestCS;
import Common.PBMessage.Record;
import Common.PBMessage.SetNoticeFlagRequestCS;

import Operator.PBOperator.ModifyInfraredRequestCS;

import com.google.gson.JsonObject;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.StringUtil;

import java.util.List;

/**
 * Holds no fields; every method is static, so requests and responses share no state in this class
 * and can be called in any order.
 */
public class SetController extends BaseController
{

    /**
     * Picks one target. A non-empty mac wins and sends mac plus channel. Otherwise switchId of 1
     * or more sends the switch id, and anything below 1 sends infraredId. Example: mac "" with
     * switchId 0 and infraredId 7 sends only infraredId 7 and the icon number.
     */
    public static void changeIconRequest(String deviceMac, int channelNum, long infraredId, int iconSn,
            long switchId)
    {
        ModifyDeviceIconRequestCS.Builder b = ModifyDeviceIconRequestCS.newBuilder();
        if (StringUtil.isEmpty(deviceMac))
        {
            if (switchId < 1)
            {
                b.setInfraredId(infraredId);
            }
            else
            {
                b.setSwitchId(switchId);
            }
        }
        else
        {
            b.setDeviceMac(deviceMac);
            b.setChannel(channelNum);
        }

        b.setIconSn(iconSn);
        ModifyDeviceIconRequestCS requestC = b.build();
        String protoName = ModifyDeviceIconRequestCS.getDescriptor().getFullName();
        // The full name packed here is the same string the response decoders compare against,
        // which is how a reply finds its handler.
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * The reply is parsed as ModifyDeviceIconRequestCS, the request's own type, and updates
     * whichever local record it identifies.
     */
    public static void changeIconResponse(byte[] data, final DecodeListener listener)
    {

        DecodeMsg decodeMsg = new DecodeMsg()
            {

                @Override
                public void decodeProtoData(byte[] bs, int result, String protoName) throws InvalidProtocolBufferException
                {
                    // A packet with any other proto name is ignored, and the listener is not
                    // called at all.
                    if (protoName.equals(ModifyDeviceIconRequestCS.getDescriptor().getFullName()))
                    {

                        ModifyDeviceIconRequestCS.Builder b = ModifyDeviceIconRequestCS.newBuilder().mergeFrom(bs);
                        ModifyDeviceIconRequestCS responseS = b.build();
                        ChannelBean channelBean = null;
                        InfraredBean infraredBean = null;
                        TouchSwitchBean touchSwitchBean = null;

                        BaseManager<TouchSwitchBean> manager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
                        // Checks run in the same order as the request's target choice (mac, then
                        // infrared, then switch), so at most one lookup happens.
                        if (responseS.hasDeviceMac())
                        {
                            channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(responseS.getDeviceMac(), responseS.getChannel());
                        }
                        else if (responseS.hasInfraredId())
                        {
                            infraredBean = ManagerFactory.getInfraredManager().getObjectById(responseS.getInfraredId());
                        }
                        else if (responseS.hasSwitchId())
                        {
                            touchSwitchBean = manager.getObjectById(responseS.getSwitchId());
                        }

                        // A target with no local record is skipped, yet onSuccess still fires
                        // below with an empty string, so success does not prove a local row
                        // changed.
                        if (channelBean != null)
                        {
                            channelBean.setIconSn(responseS.getIconSn());
                            ManagerFactory.getChannelManager().update(channelBean);
                        }
                        if (infraredBean != null)
                        {
                            infraredBean.setIconSn(responseS.getIconSn());
                            ManagerFactory.getInfraredManager().update(infraredBean);
                        }
                        if (touchSwitchBean != null)
                        {
                            touchSwitchBean.setIconSn(responseS.getIconSn());
                            manager.update(touchSwitchBean);
                        }
                        listener.onSuccess("");
                    }
                }
            };
        readData(data, decodeMsg);
    }

    /**
     * A type of 1 addresses a device channel by mac and channel number. Any other type sends only
     * the infrared id. The boolean goes out as the integer 1 or 0.
     */
    public static void setNoticeFlagRequest(int type, String mac, int channelNum, long infraredId,
            boolean isNotice)
    {
        SetNoticeFlagRequestCS.Builder b = SetNoticeFlagRequestCS.newBuilder();
        b.setType(type);
        if (type == 1)
        {
            b.setMac(mac);
            b.setChannel(channelNum);
        }
        else
        {
            b.setInfraredId(infraredId);
        }
        b.setNotice(isNotice ? 1 : 0);
        SetNoticeFlagRequestCS requestC = b.build();
        String protoName = SetNoticeFlagRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Only replies that carry a mac update anything locally; a reply that names an infrared id
     * changes no bean but still reports success.
     */
    public static void setNoticeFlagResponse(byte[] data, final DecodeListener listener)
    {
        DecodeMsg decodeMsg = new DecodeMsg()
            {

                @Override
                public void decodeProtoData(byte[] bs, int result, String protoName) throws InvalidProtocolBufferException
                {
                    if (protoName.equals(SetNoticeFlagRequestCS.getDescriptor().getFullName()))
                    {

                        SetNoticeFlagRequestCS.Builder b = SetNoticeFlagRequestCS.newBuilder().mergeFrom(bs);
                        SetNoticeFlagRequestCS responseS = b.build();
                        ChannelBean channelBean = null;
                        if (responseS.hasMac())
                        {
                            channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(responseS.getMac(), responseS.getChannel());
                        }
                        if (channelBean != null)
                        {
                            // Stores the integer notice value (1 or 0 as sent) rather than a
                            // boolean.
                            channelBean.setNoticeInfo(responseS.getNotice());
                            ManagerFactory.getChannelManager().update(channelBean);
                        }
                        listener.onSuccess("");
                    }
                }
            };
        readData(data, decodeMsg);
    }

    /**
     * A type of 2 with a positive switchId is rewritten to type 3. Example: type 2, switchId 5
     * sends type 3 with switch 5 and drops infraredId, while type 2 with switchId 0 and infraredId
     * 9 stays type 2 with infrared 9. A type other than 1, 2 or 3 sends only the type and time.
     */
    public static void deviceChannelRecordRequest(int type, String mac, int channelNum, long infraredId,
            long switchId)
    {
        DeviceChannelRecordC.Builder b = DeviceChannelRecordC.newBuilder();
        b.setType(type);
        if (type == 1)
        {
            b.setDeviceMac(mac);
            b.setDeviceChannel(channelNum);
        }
        else if (type == 2)
        {
            if (switchId > 0)
            {
                b.setType(3);
                b.setSwitchId(switchId);
            }
            else
            {
                b.setInfraredId(infraredId);
            }
        }
        else if (type == 3)
        {
            b.setSwitchId(switchId);
        }
        b.setTime(0);
        DeviceChannelRecordC requestC = b.build();
        String protoName = DeviceChannelRecordC.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * The record list goes straight to the listener; nothing is written to the local database
     * here.
     */
    public static void deviceChannelRecordResponse(byte[] data, final DecodeListener listener)
    {
        DecodeMsg decodeMsg = new DecodeMsg()
            {

                @Override
                public void decodeProtoData(byte[] bs, int result, String protoName) throws InvalidProtocolBufferException
                {
                    // Unlike the other handlers, this one matches the separate
                    // DeviceChannelRecordS response type, not the request type.
                    if (protoName.equals(DeviceChannelRecordS.getDescriptor().getFullName()))
                    {
                        DeviceChannelRecordS.Builder b = DeviceChannelRecordS.newBuilder().mergeFrom(bs);
                        DeviceChannelRecordS responseS = b.build();
                        List<Record> recordList = responseS.getRecordListList();
                        listener.onSuccess(recordList);
                    }
                }
            };
        readData(data, decodeMsg);
    }

    /**
     * Handles an alarm message. It builds a JSON object with the keys mac, operation and time
     * (time comes from the octime field). It copies operation into the channel state of that
     * device's channel 0 when that row exists.
     */
    public static void DeviceAlarmResponseS(byte[] data, final DecodeListener listener)
    {

        DecodeMsg decodeMsg = new DecodeMsg()
            {
                @Override
                public void decodeProtoData(byte[] bs, int result, String protoName) throws InvalidProtocolBufferException
                {
                    if (protoName.equals(DeviceAlarmResponseS.getDescriptor().getFullName()))
                    {
                        DeviceAlarmResponseS.Builder b = DeviceAlarmResponseS.newBuilder().mergeFrom(bs);
                        DeviceAlarmResponseS responseS = b.build();
                        JsonObject jo = new JsonObject();
                        jo.addProperty("mac", responseS.getMac());
                        jo.addProperty("operation", responseS.getOperation());
                        jo.addProperty("time", responseS.getOctime());
                        // The lookup always uses channel 0, whatever channel the alarm came from.
                        ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(responseS.getMac(), 0);
                        if (channelBean != null)
                        {
                            channelBean.setChannelState(responseS.getOperation());
                            ManagerFactory.getChannelManager().update(channelBean);
                        }
                        // The JSON object is delivered even when no local channel was found or
                        // updated.
                        listener.onSuccess(jo);

                    }
                }
            };
        readData(data, decodeMsg);
    }

    /**
     * Order of precedence: an empty mac with a positive infraredId sends an infrared rename.
     * Otherwise a positive switchId sends a switch rename, and otherwise a non-empty mac sends a
     * channel rename. Example: mac "AA" with switchId 4 takes the switch branch, because it is
     * tested before the mac branch. Empty mac, infraredId 0 and switchId 0 sends nothing.
     */
    public static void modifyDeviceChannelRequest(String mac, int channelNum, long infraredId, String name,
            long switchId)
    {
        GeneratedMessage message = null;
        String protoName = null;
        if (StringUtil.isEmpty(mac) && infraredId > 0)
        {
            ModifyInfraredRequestCS.Builder b = ModifyInfraredRequestCS.newBuilder();
            b.setInfraredId(infraredId);
            b.setName(name);
            message = b.build();
            protoName = ModifyInfraredRequestCS.getDescriptor().getFullName();
        }
        else if (switchId > 0)
        {
            ModifyDeviceChannelRequestCS.Builder b = ModifyDeviceChannelRequestCS.newBuilder();
            // Mac and channel are set even on the switch path. If the reply echoes them,
            // modifyDeviceChannelResponse sees hasDeviceMac true, which it needs before it checks
            // for a switch id.
            b.setDeviceMac("");
            b.setDeviceChannel(0);
            b.setChannelName(name);
            b.setSwitchId(switchId);
            message = b.build();
            protoName = ModifyDeviceChannelRequestCS.getDescriptor().getFullName();
        }
        else if (!StringUtil.isEmpty(mac))
        {
            ModifyDeviceChannelRequestCS.Builder b = ModifyDeviceChannelRequestCS.newBuilder();
            b.setDeviceMac(mac);
            b.setDeviceChannel(channelNum);
            b.setChannelName(name);
            message = b.build();
            protoName = ModifyDeviceChannelRequestCS.getDescriptor().getFullName();
        }

        // protoName stays null only when no branch matched; whenever it is set, message was built
        // in the same branch.
        if (protoName != null)
        {
            byte[] data = ProtoUtil.getProtoPackage(protoName, message.toByteArray());
            RcTcpUtil.sendMsg(data);
        }
    }

    /**
     * Two reply types arrive here: ModifyDeviceChannelRequestCS renames a switch or a channel, and
     * ModifyInfraredRequestCS renames an infrared device. Any other name is ignored.
     */
    public static void modifyDeviceChannelResponse(byte[] data, final DecodeListener listener)
    {
        DecodeMsg decodeMsg = new DecodeMsg()
            {
                @Override
                public void decodeProtoData(byte[] bs, int result, String protoName) throws InvalidProtocolBufferException
                {
                    if (protoName.equals(ModifyDeviceChannelRequestCS.getDescriptor().getFullName()))
                    {
                        ModifyDeviceChannelRequestCS.Builder b = ModifyDeviceChannelRequestCS.newBuilder().mergeFrom(bs);
                        ModifyDeviceChannelRequestCS responseS = b.build();

                        // The switch check is nested inside the mac check, so a switch rename is
                        // applied only if the reply also carries the mac field.
                        if (responseS.hasDeviceMac())
                        {
                            if (responseS.hasSwitchId())
                            {
                                BaseManager<TouchSwitchBean> manager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
                                TouchSwitchBean touchSwitchBean = manager.getObjectById(responseS.getSwitchId());
                                touchSwitchBean.setName(responseS.getChannelName());
                                manager.update(touchSwitchBean);
                            }
                            else
                            {
                                // The channel is found by the mac and channel number echoed in the
                                // reply, not by values kept from the request.
                                String mac = responseS.getDeviceMac();
                                int channelNum = responseS.getDeviceChannel();
                                ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
                                channelBean.setChannelNickName(responseS.getChannelName());
                                ManagerFactory.getChannelManager().update(channelBean);
                            }
                            listener.onSuccess("");
                        }
                        else
                        {
                            // The reply lacked a mac, so the listener gets this fixed error string
                            // and nothing local changes.
                            listener.onError("服务端没有返回设备mac地址");
                        }
                    }
                    else if (protoName.equals(ModifyInfraredRequestCS.getDescriptor().getFullName()))
                    {
                        ModifyInfraredRequestCS.Builder b = ModifyInfraredRequestCS.newBuilder().mergeFrom(bs);
                        ModifyInfraredRequestCS responseS = b.build();
                        // The infrared bean is looked up by the id echoed in the reply and takes
                        // the echoed name.
                        long infraredId = responseS.getInfraredId();
                        InfraredBean infraredBean = ManagerFactory.getInfraredManager().getObjectById(infraredId);
                        infraredBean.setName(responseS.getName());
                        ManagerFactory.getInfraredManager().update(infraredBean);
                        listener.onSuccess("");
                    }
                }

            };
        readData(data, decodeMsg);
    }

    /**
     * Only one kind of id is sent, chosen in this order: macs (with channels), then infrared ids,
     * then switch ids. When both the mac and infrared lists are null or empty, the switch list is
     * used. Old and new group ids are always set.
     */
    public static void modifyDeviceGroupRequest(long newGroupId, long oldGroupId, List<String> mac,
            List<Integer> channelNum, List<Long> infraredId, List<Long> switchId)
    {
        ModifyDeviceGroupRequestCS.Builder b = ModifyDeviceGroupRequestCS.newBuilder();
        b.setNewGroupId(newGroupId);
        b.setOldGroupId(oldGroupId);
        if (mac != null && mac.size() >= 1)
        {
            for (int i = 0; i < mac.size(); i++)
            {
                b.addDeviceMac(mac.get(i));
            }
            // Channels are appended in their own loop. The response pairs macs and channels by
            // index, so both lists need the same length and order.
            for (int i = 0; i < channelNum.size(); i++)
            {
                b.addDeviceChannel(channelNum.get(i).intValue());
            }
        }
        else if (infraredId != null && infraredId.size() >= 1)
        {
            for (int i = 0; i < infraredId.size(); i++)
            {
                b.addInfraredId(infraredId.get(i).longValue());
            }
        }
        else
        {
            for (int i = 0; i < switchId.size(); i++)
            {
                b.addSwitchId(switchId.get(i).longValue());
            }
        }

        // Built as GeneratedMessage only to call toByteArray; the packed name still comes from
        // ModifyDeviceGroupRequestCS.
        GeneratedMessage message = b.build();
        String protoName = ModifyDeviceGroupRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, message.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    public static void modifyDeviceGroupResponse(byte[] data, final DecodeListener listener)
    {
        DecodeMsg decodeMsg = new DecodeMsg()
            {

                @Override
                public void decodeProtoData(byte[] bs, int result, String protoName)
                        throws InvalidProtocolBufferException
                {
                    // Every matching entity gets newGroupId from the reply. The branches are
                    // tested in the same mac, infrared, switch order as the request.
                    if (protoName.equals(ModifyDeviceGroupRequestCS.getDescriptor().getFullName()))
                    {
                        ModifyDeviceGroupRequestCS.Builder b = ModifyDeviceGroupRequestCS.newBuilder().mergeFrom(bs);
                        ModifyDeviceGroupRequestCS responseS = b.build();
                        long newGroupId = responseS.getNewGroupId();
                        if (responseS.getDeviceMacCount() > 0)
                        {
                            List<String> listMac = responseS.getDeviceMacList();
                            List<Integer> listChannel = responseS.getDeviceChannelList();
                            // mac and channel lists are paired by index
                            if (listMac.size() == listChannel.size())
                            {
                                // Runs only when both counts match. Example: 2 macs with 1 channel
                                // updates nothing, but onSuccess at the end of this branch still
                                // fires.
                                for (int i = 0; i < listMac.size(); i++)
                                {
                                    String mac = listMac.get(i);
                                    int channelNum = listChannel.get(i).intValue();
                                    ChannelBean channelBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(mac, channelNum);
                                    // A mac and channel pair with no local channel row is skipped,
                                    // and the loop goes on with the next pair.
                                    if (channelBean != null)
                                    {
                                        channelBean.setGroupId(newGroupId);
                                        ManagerFactory.getChannelManager().update(channelBean);
                                    }
                                }
                            }
                            listener.onSuccess("");
                        }
                        else if (responseS.getInfraredIdCount() > 0)
                        {
                            List<Long> listInfid = responseS.getInfraredIdList();
                            // Each infrared id from the reply is loaded and its group id set to
                            // newGroupId, one update per id.
                            for (int i = 0; i < listInfid.size(); i++)
                            {
                                long infraedId = listInfid.get(i).longValue();
                                InfraredBean infraredBean = ManagerFactory.getInfraredManager().getObjectById(infraedId);
                                infraredBean.setGroupId(newGroupId);
                                ManagerFactory.getInfraredManager().update(infraredBean);
                            }
                            listener.onSuccess("");
                        }
                        else if (responseS.getSwitchIdCount() > 0)
                        {
                            List<Long> listSwtichId = responseS.getSwitchIdList();
                            BaseManager<TouchSwitchBean> manager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
                            // Each switch id from the reply is loaded through the generic
                            // TouchSwitchBean manager and saved with the new group id.
                            for (int i = 0; i < listSwtichId.size(); i++)
                            {
                                long switchId = listSwtichId.get(i).longValue();
                                TouchSwitchBean touchSwitchBean = manager.getObjectById(switchId);
                                touchSwitchBean.setGroupId(newGroupId);
                                manager.update(touchSwitchBean);
                            }
                            listener.onSuccess("");
                        }
                        else
                        {
                            // All three id lists were empty. The error uses the same fixed string
                            // as the rename handler.
                            listener.onError("服务端没有返回设备mac地址");
                        }
                    }
                }
            };
        readData(data, decodeMsg);
    }

    /**
     * Only builds and sends the request: mac, channel and state go out unchanged and nothing local
     * is written.
     */
    public static void ManualAlarmRequestCS(String mac, int channelNum, int state)
    {
        ManualAlarmRequestCS.Builder b = ManualAlarmRequestCS.newBuilder();
        b.setMac(mac);
        b.setChannel(channelNum);
        b.setState(state);
        ManualAlarmRequestCS requestC = b.build();
        String protoName = ManualAlarmRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Sets the delay power-off time for the device with this mac; the value is sent as given, with
     * no range check here.
     */
    public static void modifyDeviceTimeRequest(String mac, int time)
    {
        ModifyDelayPowerOffTimeCS.Builder b = ModifyDelayPowerOffTimeCS.newBuilder();
        b.setMac(mac);
        b.setDelayTime(time);

        GeneratedMessage message = b.build();
        String protoName = ModifyDelayPowerOffTimeCS.getDescriptor().getFullName();
        if (protoName != null)
        {
            byte[] data = ProtoUtil.getProtoPackage(protoName, message.toByteArray());
            RcTcpUtil.sendMsg(data);
        }
    }

    /**
     * Passes the whole parsed message to the listener instead of a string, and writes nothing
     * locally. This is the only handler here that checks the listener for null first.
     */
    public static void modifyDeviceTimeReponse(byte[] data, final DecodeListener listener)
    {
        DecodeMsg decodeMsg = new DecodeMsg()
            {

                @Override
                public void decodeProtoData(byte[] bs, int result, String protoName)
                        throws InvalidProtocolBufferException
                {
                    if (protoName.equals(ModifyDelayPowerOffTimeCS.getDescriptor().getFullName()))
                    {
                        ModifyDelayPowerOffTimeCS.Builder b = ModifyDelayPowerOffTimeCS.newBuilder().mergeFrom(bs);
                        ModifyDelayPowerOffTimeCS responseS = b.build();
                        if (listener != null)
                        {
                            listener.onSuccess(responseS);
                        }
                    }
                }
            };
        readData(data, decodeMsg);
    }

}
