/*
 * Static helpers that talk to a server about infrared remotes and their custom buttons. Each
 * request method fills a PBOperator protobuf builder, wraps the serialized bytes with
 * ProtoUtil.getProtoPackage under the message's full descriptor name, and sends them through
 * RcTcpUtil.sendMsg without waiting for a reply. Each response method casts incoming data to
 * byte[] and passes it to the inherited readData. readData calls back with a payload and a message
 * name. Only when that name matches the expected message type is the payload parsed and a result
 * handed to the listener. Replies reuse the request message types, so the name check is what ties
 * a reply to its request.
 */
package com.pelsatra.ruicher.net.controller;

import Operator.PBOperator;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

import java.util.List;

/**
 * Holds no state: every member is static, so request and response calls can be made from anywhere
 * and share nothing but the TCP channel behind RcTcpUtil.
 */
public class RemoteController extends BaseController {
    public static final String TAG = "RemoteController";

    /**
     * Sends all seven caller-supplied fields as given, with no checks. Any reply comes back
     * separately through addRemoteResponse.
     */
    public static void addRemoteRequest(String mac, String name, long groupId, int infraredType, int brandSn, int CodeSn, long infraredId) {
        PBOperator.AddInfraredRequestCS.Builder b = PBOperator.AddInfraredRequestCS.newBuilder();
        b.setMac(mac);
        b.setName(name);
        b.setGroupId(groupId);
        b.setInfraredType(infraredType);
        b.setBrandSn(brandSn);
        b.setCodeSn(CodeSn);
        b.setInfraredId(infraredId);
        PBOperator.AddInfraredRequestCS requestC = b.build();
        // This full descriptor name is the same string the response methods compare against, so
        // sender and decoder agree on the message identity.
        String protoName = PBOperator.AddInfraredRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * A data object that is not a byte[] fails the cast with ClassCastException before readData
     * runs.
     */
    public static void addRemoteResponse(Object data, final DecodeListener listener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] b1, int iType, String responseNmae) throws InvalidProtocolBufferException {
                // Payloads under any other message name are ignored, and the listener is not
                // called for them.
                if (responseNmae.equals(PBOperator.AddInfraredRequestCS.getDescriptor().getFullName())) {
                    PBOperator.AddInfraredRequestCS.Builder b = PBOperator.AddInfraredRequestCS.newBuilder();
                    b.mergeFrom(b1);
                    // The parsed message is discarded; the listener gets an empty string, so
                    // callers learn only that a matching reply arrived.
                    b.build();
                    listener.onSuccess("");
                }
            }
        });
    }

    /**
     * Places IPTVRemoteId in the infraredId field and tvRemoteId in bindTV, linking one remote to
     * the other.
     */
    public static void modifyInfrareBindTvRequest(long IPTVRemoteId, long tvRemoteId) {
        PBOperator.ModifyInfraredBindTVCS.Builder b = PBOperator.ModifyInfraredBindTVCS.newBuilder();
        b.setInfraredId(IPTVRemoteId);
        b.setBindTV(tvRemoteId);
        PBOperator.ModifyInfraredBindTVCS requestC = b.build();
        String protoName = PBOperator.ModifyInfraredBindTVCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    public static void modifyInfrareBindTvReponse(Object data, final DecodeListener listener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] b1, int iType, String responseNmae) throws InvalidProtocolBufferException {
                if (responseNmae.equals(PBOperator.ModifyInfraredBindTVCS.getDescriptor().getFullName())) {
                    PBOperator.ModifyInfraredBindTVCS.Builder b = PBOperator.ModifyInfraredBindTVCS.newBuilder();
                    b.mergeFrom(b1);
                    PBOperator.ModifyInfraredBindTVCS responseS = b.build();
                    // Reports just the bindTV value from the reply, as a boxed long, rather than
                    // the whole message.
                    listener.onSuccess(responseS.getBindTV());
                }
            }
        });
    }

    /**
     * Reuses the add-remote message to upload learned keys. Unlike addRemoteRequest, it fixes
     * brandSn and codeSn at 0 and infraredType at 5 instead of taking them from the caller.
     */
    public static void addLearnKeyRequest(long infraredId, List<CustomKeyBean> customKeyBeanList, String mac, String name, long groupId) {
        PBOperator.AddInfraredRequestCS.Builder b = PBOperator.AddInfraredRequestCS.newBuilder();
        b.setInfraredId(infraredId);
        b.setMac(mac);
        b.setName(name);
        b.setGroupId(groupId);
        b.setBrandSn(0);
        b.setCodeSn(0);
        b.setInfraredType(5);
        // Each CustomKeyBean becomes one button entry, appended in list order. An empty list sends
        // the remote with no buttons, and a null list throws NullPointerException here.
        for (CustomKeyBean customKeyBean : customKeyBeanList) {
            PBOperator.DefineInfraredButton.Builder defineInfraredButton = PBOperator.DefineInfraredButton.newBuilder();
            defineInfraredButton.setName(customKeyBean.getName());
            defineInfraredButton.setCode(customKeyBean.getCode());
            defineInfraredButton.setIndex(customKeyBean.getIndex());
            b.addButtonList(defineInfraredButton);
        }
        PBOperator.AddInfraredRequestCS requestC = b.build();
        String protoName = PBOperator.AddInfraredRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Matches the same message name as addRemoteResponse, so either handler accepts a reply of
     * this type. This one passes the full parsed message to the listener.
     */
    public static void addLearnKeyResponse(Object data, final DecodeListener listener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] b1, int iType, String responseNmae) throws InvalidProtocolBufferException {
                if (responseNmae.equals(PBOperator.AddInfraredRequestCS.getDescriptor().getFullName())) {
                    PBOperator.AddInfraredRequestCS.Builder b = PBOperator.AddInfraredRequestCS.newBuilder();
                    b.mergeFrom(b1);
                    PBOperator.AddInfraredRequestCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * Identifies the button to delete by its remote's infraredId together with its index within
     * that remote.
     */
    public static void delCustomKeyRequest(long infraredId, int index) {
        PBOperator.DeleteDefButtonRequestCS.Builder b = PBOperator.DeleteDefButtonRequestCS.newBuilder();
        b.setInfraredId(infraredId);
        b.setIndex(index);
        PBOperator.DeleteDefButtonRequestCS requestC = b.build();
        String protoName = PBOperator.DeleteDefButtonRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Delivers the parsed reply message itself, so the listener can read its infraredId and index.
     */
    public static void delCustomKeyResponse(Object data, final DecodeListener listener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] b1, int iType, String responseNmae) throws InvalidProtocolBufferException {
                if (responseNmae.equals(PBOperator.DeleteDefButtonRequestCS.getDescriptor().getFullName())) {
                    PBOperator.DeleteDefButtonRequestCS.Builder b = PBOperator.DeleteDefButtonRequestCS.newBuilder();
                    b.mergeFrom(b1);
                    PBOperator.DeleteDefButtonRequestCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

    /**
     * Sends the new name and code for the button at the given index on the given remote.
     */
    public static void modifyCustomKeyRequest(long infraredId, int index, String name, String code) {
        PBOperator.ModifyDefButtonRequestCS.Builder b = PBOperator.ModifyDefButtonRequestCS.newBuilder();
        b.setInfraredId(infraredId);
        b.setIndex(index);
        b.setName(name);
        b.setCode(code);
        PBOperator.ModifyDefButtonRequestCS requestC = b.build();
        String protoName = PBOperator.ModifyDefButtonRequestCS.getDescriptor().getFullName();
        byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Like the other handlers, parses only a payload whose name matches ModifyDefButtonRequestCS
     * and passes the whole parsed message to the listener.
     */
    public static void modifyCustomKeyResponse(Object data, final DecodeListener listener) {
        readData((byte[]) data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] b1, int iType, String responseNmae) throws InvalidProtocolBufferException {
                if (responseNmae.equals(PBOperator.ModifyDefButtonRequestCS.getDescriptor().getFullName())) {
                    PBOperator.ModifyDefButtonRequestCS.Builder b = PBOperator.ModifyDefButtonRequestCS.newBuilder();
                    b.mergeFrom(b1);
                    PBOperator.ModifyDefButtonRequestCS responseS = b.build();
                    listener.onSuccess(responseS);
                }
            }
        });
    }

}
