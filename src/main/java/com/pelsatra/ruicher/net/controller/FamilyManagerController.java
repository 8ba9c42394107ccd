/*
 * Sends family-group requests to the server over TCP and turns the matching replies into listener
 * callbacks. Each send method builds a protobuf message and takes its descriptor's full name. It
 * wraps the name and the bytes with ProtoUtil.getProtoPackage and passes the result to
 * RcTcpUtil.sendMsg. Each response method gives readData a DecodeMsg whose decodeProtoData
 * compares the incoming proto name with one expected descriptor name. It parses the payload only
 * on a match and logs any other name.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.model.ShareBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

public class FamilyManagerController extends BaseController {

    /**
     * The account id arrives as a long but is cast to int before being set, so only its low 32
     * bits go into the message; for example, 4294967297 is sent as 1.
     */
    public static void addFamilyMember(long shardAcctid, long groupId) {
        PBMessage.ShardGroupRequestCS ss = PBMessage.ShardGroupRequestCS.newBuilder()
                .setShardAcctid((int) shardAcctid)
                .setGroupId(groupId)
                .build();
        // The full descriptor name travels with the serialized bytes, and the response methods
        // below compare incoming names against names taken the same way.
        String protoName = PBMessage.ShardGroupRequestCS.getDescriptor().getFullName();
        byte src[] = ss.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Expects the reply to carry the same ShardGroupRequestCS type that addFamilyMember sends, and
     * copies its group id and account id into a ShareBean for onSuccess. With a null listener the
     * parsed reply is simply dropped. The flag argument is not consulted.
     */
    public static void addFamilyMemberResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.ShardGroupRequestCS.getDescriptor().getFullName())) {
                    PBMessage.ShardGroupRequestCS ss = PBMessage.ShardGroupRequestCS.newBuilder()
                            .mergeFrom(data)
                            .build();

                    ShareBean shareBean = new ShareBean();
                    shareBean.setGroupId(ss.getGroupId());
                    shareBean.setShareAcctId(ss.getShardAcctid());

                    if (listener != null) {
                        listener.onSuccess(shareBean);
                    }
                } else {
                    // A message of any other type reaching this handler is only logged, and the
                    // listener receives neither onSuccess nor onError.
                    LogUtils.e("FamilyManagerController", "protoName = " + protoName);
                }
            }
        });
    }

    public static void deleteFamilyMember(long shardAcctid, long groupId) {
        PBMessage.DeleteShareGroupRequestCS ds = PBMessage.DeleteShareGroupRequestCS.newBuilder()
                .setShardAcctid((int) shardAcctid)
                .setGroupId(groupId)
                .build();
        String protoName = PBMessage.DeleteShareGroupRequestCS.getDescriptor().getFullName();
        byte src[] = ds.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Matches on DeleteShareGroupRequestCS, the same type deleteFamilyMember sends. Only the
     * account id, as an int, is handed to onSuccess.
     */
    public static void deleteFamilyMemberResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.DeleteShareGroupRequestCS.getDescriptor().getFullName())) {
                    PBMessage.DeleteShareGroupRequestCS ds = PBMessage.DeleteShareGroupRequestCS.newBuilder()
                            .mergeFrom(data)
                            .build();
                    long groupId = ds.getGroupId();
                    int shareAcctid = ds.getShardAcctid();

                    if (listener != null) {
                        listener.onSuccess(shareAcctid);
                    }
                } else {
                    LogUtils.e("FamilyManagerController", "protoName = " + protoName);
                }
            }
        });
    }

    /**
     * Asks for the players of one group; getFamilyMemberResponse decodes replies of type
     * GetGroupPlayerResponseS.
     */
    public static void getFamilyMember(long groupId) {
        PBMessage.GetGroupPlayerRequestC gc = PBMessage.GetGroupPlayerRequestC.newBuilder()
                .setGroupId(groupId)
                .build();
        String protoName = PBMessage.GetGroupPlayerRequestC.getDescriptor().getFullName();
        byte src[] = gc.toByteArray();
        byte[] data = ProtoUtil.getProtoPackage(protoName, src);
        RcTcpUtil.sendMsg(data);
    }

    public static void getFamilyMemberResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] data, int flag, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.GetGroupPlayerResponseS.getDescriptor().getFullName())) {
                    PBMessage.GetGroupPlayerResponseS gs = PBMessage.GetGroupPlayerResponseS.newBuilder()
                            .mergeFrom(data)
                            .build();

                    if (listener != null) {
                        // A reply whose player list is empty goes to onError with the whole
                        // message, so listeners see an empty group as an error. With one or more
                        // players, the raw GetGroupPlayerResponseS is passed to onSuccess without
                        // being copied into beans.
                        if (gs.getPlayerListList() != null && gs.getPlayerListList().size() > 0) {
                            listener.onSuccess(gs);
                        } else {
                            listener.onError(gs);
                        }
                    }
                } else {
                    LogUtils.e("FamilyManagerController", "protoName = " + protoName);
                }
            }
        });
    }


}
