/*
 * Builds and sends reservation messages for a device channel, and decodes the matching replies for
 * callers. Each request method fills a generated protobuf builder, serializes it, has
 * ProtoUtil.getProtoPackage wrap the bytes with the message's full type name, and hands the packet
 * to RcTcpUtil.sendMsg. Each response method casts the incoming object to a byte array and passes
 * it to the inherited readData. The readData callback gets a payload and a type name, and only a
 * name equal to the expected descriptor's full name is parsed and passed to listener.onSuccess. No
 * state is kept between calls, so requests and replies are tied together only by type name.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage.DeleteReserveRequestCS;
import Common.PBMessage.GetDeviceReserveListC;
import Common.PBMessage.ModifyReserveConfigCS;
import Common.PBMessage.QueryRenewalCS;
import Common.PBMessage.RefreshDeviceReserveList;
import Common.PBMessage.RefreshReserveTimeS;
import Common.PBMessage.RenewalRequestCS;
import Common.PBMessage.ReserveDeviceInfS;
import Common.PBMessage.ReserveRequestCS;
import Common.PBMessage.ReviewReserveCS;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.StringUtil;

/**
 * 预约
 */
public class BespeakController extends BaseController {

    /**
     * Sends a reservation request for one channel of the device identified by mac, with startTime
     * and endTime forwarded unchanged as ints. Any exception is caught and printed, so the caller
     * gets no failure signal and nothing is sent. This includes the NullPointerException a
     * protobuf setter throws for a null string.
     */
    public static void addBespeakRequest(String mac, int channelNum, int startTime,
                                         int endTime, String info, long reserveId, String imgUrl) {
        try {
            ReserveRequestCS.Builder b = ReserveRequestCS.newBuilder();
            b.setMac(mac);
            b.setStartTime(startTime);
            b.setEndTime(endTime);
            b.setInf(info);
            b.setChannel(channelNum);
            // The id is sent only when positive. A value of 0 or less leaves the field unset, so
            // the message carries no reserve id at all.
            if (reserveId > 0)
                b.setReserveId(reserveId);

            // An empty image name is left out rather than sent as an empty field.
            if (!StringUtil.isEmpty(imgUrl))
                b.setImgName(imgUrl);
            LogUtils.e("BespeakController", "imgUrl = " + imgUrl);
            ReserveRequestCS requestC = b.build();
            // The type's full name is packed with the body so the receiver can tell which message
            // the bytes hold.
            byte[] data = ProtoUtil.getProtoPackage(
                    ReserveRequestCS.getDescriptor().getFullName(),
                    requestC.toByteArray());

            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a renewal for a channel. Unlike a new reservation it carries a single lastTime instead
     * of a start and end pair. The reserveId and imgUrl rules match addBespeakRequest, and
     * failures are likewise only printed.
     */
    public static void addRenewRequest(String mac, int channelNum, int lastTime, String info,
                                       long reserveId, String imgUrl) {
        try {
            RenewalRequestCS.Builder b = RenewalRequestCS.newBuilder();
            b.setMac(mac);
            b.setInf(info);
            b.setChannel(channelNum);
            b.setLastTime(lastTime);
            if (reserveId > 0)
                b.setReserveId(reserveId);

            if (!StringUtil.isEmpty(imgUrl))
                b.setImgName(imgUrl);
            RenewalRequestCS requestC = b.build();
            byte[] data = ProtoUtil.getProtoPackage(
                    RenewalRequestCS.getDescriptor().getFullName(),
                    requestC.toByteArray());

            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a renewal reply, which arrives as the same RenewalRequestCS type that was sent. A
     * packet whose name does not match is ignored with no callback. A malformed body makes
     * mergeFrom throw InvalidProtocolBufferException out of the callback into readData.
     */
    public static void addRenewResponse(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(RenewalRequestCS.getDescriptor().getFullName())) {
                    RenewalRequestCS.Builder b = RenewalRequestCS.newBuilder().mergeFrom(bytes);
                    RenewalRequestCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * Follows the same pattern for the reservation reply: only a ReserveRequestCS packet reaches
     * listener.onSuccess, with the parsed message as the result.
     */
    public static void addBespeakResponse(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(ReserveRequestCS.getDescriptor().getFullName())) {
                    ReserveRequestCS.Builder b = ReserveRequestCS.newBuilder().mergeFrom(bytes);
                    ReserveRequestCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * 查看预约
     */
    public static void listBespeakRequest(String mac, int channelNum) {
        // Asks for the reservation list of one channel. listBespeakResponse decodes
        // RefreshDeviceReserveList rather than this request type.
        try {
            GetDeviceReserveListC.Builder b = GetDeviceReserveListC.newBuilder();
            b.setMac(mac);
            b.setChannel(channelNum);
            GetDeviceReserveListC requestC = b.build();
            byte[] data = ProtoUtil.getProtoPackage(
                    GetDeviceReserveListC.getDescriptor().getFullName(),
                    requestC.toByteArray());

            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预约管理，审核
     */

    public static void reviewReserveRequest(long reserveId, String mac, int channelNum, int state, int pos, String msg) {
        // Sends a review decision for one reservation, with state and pos forwarded unchanged as
        // plain ints.
        try {
            ReviewReserveCS.Builder b = ReviewReserveCS.newBuilder();
            b.setMac(mac);
            b.setChannel(channelNum);
            b.setReserveId(reserveId);
            b.setState(state);
            b.setPos(pos);
            // The refusal text is attached only when non-empty, so a caller without a message can
            // pass null or an empty string.
            if (!StringUtil.isEmpty(msg))
                b.setRefuseStr(msg);
            LogUtils.e("BespeakController", "state = " + state + " msg = " + msg);
            ReviewReserveCS requestC = b.build();
            byte[] data = ProtoUtil.getProtoPackage(
                    ReviewReserveCS.getDescriptor().getFullName(),
                    requestC.toByteArray());

            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除预约
     */

    public static void delReviewReserveRequest(long reserveId, String mac, int channelNum) {
        // Sends a delete for the reservation with this id on the given channel. Errors are printed
        // and swallowed.
        try {
            DeleteReserveRequestCS.Builder b = DeleteReserveRequestCS.newBuilder();
            b.setMac(mac);
            b.setChannel(channelNum);
            b.setReserveId(reserveId);
            DeleteReserveRequestCS requestC = b.build();
            byte[] data = ProtoUtil.getProtoPackage(
                    DeleteReserveRequestCS.getDescriptor().getFullName(),
                    requestC.toByteArray());

            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The delete reply uses the same DeleteReserveRequestCS type as the request. Packets with
     * other names are dropped without a callback.
     */
    public static void delReviewReserveResponse(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(DeleteReserveRequestCS.getDescriptor().getFullName())) {
                    DeleteReserveRequestCS.Builder b = DeleteReserveRequestCS.newBuilder().mergeFrom(bytes);
                    DeleteReserveRequestCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * Decodes a ReviewReserveCS packet and hands the whole parsed message to the listener.
     */
    public static void reviewReserveResponse(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(ReviewReserveCS.getDescriptor().getFullName())) {
                    ReviewReserveCS.Builder b = ReviewReserveCS.newBuilder().mergeFrom(bytes);
                    ReviewReserveCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * Accepts only RefreshDeviceReserveList packets, the type listBespeakRequest's results are
     * read as.
     */
    public static void listBespeakResponse(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(RefreshDeviceReserveList.getDescriptor().getFullName())) {
                    RefreshDeviceReserveList.Builder b = RefreshDeviceReserveList.newBuilder().mergeFrom(bytes);
                    RefreshDeviceReserveList responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * 是否允许被预约
     */
    public static void hasReserveDeviceInfS(Object response, final DecodeListener listener) {
        // This decoder has no request counterpart, since no method here sends ReserveDeviceInfS.
        // The parsed message goes to the listener as it is.
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(ReserveDeviceInfS.getDescriptor().getFullName())) {
                    ReserveDeviceInfS.Builder b = ReserveDeviceInfS.newBuilder().mergeFrom(bytes);
                    ReserveDeviceInfS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * 查询预约续期
     * @param mac 设备的mac
     * @param channelNum 频道号
     */
    public static void QueryRenewalRequest(String mac, int channelNum) {
        // Sends only mac and channel. QueryRenewalResponse decodes the answer as the same
        // QueryRenewalCS type.
        try {
            QueryRenewalCS.Builder b = QueryRenewalCS.newBuilder();
            b.setMac(mac);
            b.setChannel(channelNum);
            QueryRenewalCS requestC = b.build();
            byte[] data = ProtoUtil.getProtoPackage(
                    QueryRenewalCS.getDescriptor().getFullName(),
                    requestC.toByteArray());

            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the QueryRenewalCS type name and passes the parsed message on unchanged.
     */
    public static void QueryRenewalResponse(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(QueryRenewalCS.getDescriptor().getFullName())) {
                    QueryRenewalCS.Builder b = QueryRenewalCS.newBuilder().mergeFrom(bytes);
                    QueryRenewalCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * This decoder has no request counterpart. Inside the callback, RefreshReserveTimeS refers to
     * the message class, not to this method, because Java keeps type names and method names apart.
     */
    public static void RefreshReserveTimeS(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(RefreshReserveTimeS.getDescriptor().getFullName())) {
                    RefreshReserveTimeS.Builder b = RefreshReserveTimeS.newBuilder().mergeFrom(bytes);
                    RefreshReserveTimeS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * Copies mac, channel number and reserve config text from the bean into the request. A null
     * bean or a null string field makes this throw, the catch block prints it, and nothing is
     * sent.
     */
    public static void ModifyReserveConfigRequest(ChannelBean channelBean) {
        try {
            ModifyReserveConfigCS.Builder b = ModifyReserveConfigCS.newBuilder();
            b.setMac(channelBean.getDeviceMac());
            b.setChannel(channelBean.getChannelNumber());
            b.setInf(channelBean.getReserveConfigInf());
            ModifyReserveConfigCS requestC = b.build();
            byte[] data = ProtoUtil.getProtoPackage(
                    ModifyReserveConfigCS.getDescriptor().getFullName(),
                    requestC.toByteArray());

            RcTcpUtil.sendMsg(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply uses the same ModifyReserveConfigCS type and is passed to the listener as parsed.
     */
    public static void ModifyReserveConfigResponse(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(ModifyReserveConfigCS.getDescriptor().getFullName())) {
                    ModifyReserveConfigCS.Builder b = ModifyReserveConfigCS.newBuilder().mergeFrom(bytes);
                    ModifyReserveConfigCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }
}
