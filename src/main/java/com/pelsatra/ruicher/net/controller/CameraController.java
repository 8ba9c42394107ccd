/*
 * Sends camera-related requests and decodes three kinds of reply. Each request builds a protobuf
 * message, wraps it with its full type name through ProtoUtil.getProtoPackage and sends it with
 * RcTcpUtil.sendMsg. None of the request methods catches exceptions, so a null string argument or
 * a null current group fails in the caller. Response methods pass the raw bytes to the inherited
 * readData and turn the parsed message into a simple value for the listener.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage.BindCamraRequestCS;
import Common.PBMessage.DeleteCameraDirRequestCS;
import Common.PBMessage.ModifyCameraDirRequestCS;
import Common.PBMessage.ModifyCameraPwdRequestCS;
import Common.PBMessage.QueryCamraBindCS;
import Common.PBMessage.QueryPermissionsByMacCS;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

public class CameraController extends BaseController {

    public static final String TAG = "CameraController";

    /**
     * Shorthand for the four-argument form with isBand fixed at 1.
     */
    public static void bindCameraRequest(String uuid, String password, String name) {
        bindCameraRequest(uuid, password, name, 1);
    }

    public static void bindCameraRequest(String uuid, String password, String name, int isBand) {
        BindCamraRequestCS.Builder b = BindCamraRequestCS.newBuilder();
        // The group is read at send time, and if getCurGroup() returns null this throws
        // NullPointerException.
        b.setGroupId(ManagerFactory.getGroupManager().getCurGroup().getGroupId());
        b.setUuid(uuid);
        b.setType(isBand);
        b.setName(name);
        // The account is always the literal "admin"; only the password comes from the caller.
        b.setAccount("admin");
        b.setPassword(password);
        BindCamraRequestCS bindingDeviceCS = b.build();
        byte[] data = ProtoUtil.getProtoPackage(
                BindCamraRequestCS.getDescriptor().getFullName(),
                bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(data);
    }


    /**
     * On a matching type name, the listener receives a String array ordered uuid, password, name,
     * taken from the reply. Other names are logged and get no callback.
     */
    public static void bindCameraResponse(Object response, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(BindCamraRequestCS.getDescriptor().getFullName())) {
                    BindCamraRequestCS.Builder b = BindCamraRequestCS.newBuilder().mergeFrom(bytes);
                    BindCamraRequestCS responseS = b.build();
                    String[] rs = {responseS.getUuid(), responseS.getPassword(), responseS.getName()};
                    listener.onSuccess(rs);
                } else {
                    LogUtils.e(TAG, "protoName = " + name);
                }
            }
        });
    }

    /**
     * The setters throw NullPointerException for a null argument, and nothing here catches it, so
     * the exception reaches the caller.
     */
    public static void changePwdRequest(String uuid, String oldPwd, String newPwd) {
        ModifyCameraPwdRequestCS.Builder b = ModifyCameraPwdRequestCS.newBuilder();
        b.setUid(uuid);
        b.setOldPwd(oldPwd);
        b.setNewPwd(newPwd);
        ModifyCameraPwdRequestCS bindingDeviceCS = b.build();
        byte[] data = ProtoUtil.getProtoPackage(
                ModifyCameraPwdRequestCS.getDescriptor().getFullName(),
                bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Sends an index and name for the camera with this uid. delCameraIndex sends the same uid and
     * index pair without a name.
     */
    public static void addCameraIndex(String uuid, int index, String name) {
        ModifyCameraDirRequestCS.Builder b = ModifyCameraDirRequestCS.newBuilder();
        b.setUid(uuid);
        b.setIndex(index);
        b.setName(name);
        ModifyCameraDirRequestCS bindingDeviceCS = b.build();
        byte[] data = ProtoUtil.getProtoPackage(
                ModifyCameraDirRequestCS.getDescriptor().getFullName(),
                bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    public static void delCameraIndex(String uuid, int index) {
        DeleteCameraDirRequestCS.Builder b = DeleteCameraDirRequestCS.newBuilder();
        b.setUid(uuid);
        b.setIndex(index);
        DeleteCameraDirRequestCS bindingDeviceCS = b.build();
        byte[] data = ProtoUtil.getProtoPackage(
                DeleteCameraDirRequestCS.getDescriptor().getFullName(),
                bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    /**
     * Sends only the uuid. queryBindingResponse decodes the answer as the same QueryCamraBindCS
     * type.
     */
    public static void queryBindingRequest(String uuid) {
        QueryCamraBindCS.Builder b = QueryCamraBindCS.newBuilder();
        b.setUuid(uuid);
        QueryCamraBindCS bindingDeviceCS = b.build();
        byte[] data = ProtoUtil.getProtoPackage(
                QueryCamraBindCS.getDescriptor().getFullName(),
                bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    public static void queryBindingResponse(Object response, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(QueryCamraBindCS.getDescriptor().getFullName())) {
                    QueryCamraBindCS.Builder b = QueryCamraBindCS.newBuilder().mergeFrom(bytes);
                    QueryCamraBindCS responseS = b.build();

                    // The result is one comma-joined string, so the listener must split it. For
                    // example, uuid "ab12" with state 1 gives "ab12,1".
                    listener.onSuccess(responseS.getUuid() + "," + responseS.getState());
                }
            }
        });
    }

    /**
     * The uuid is sent in the mac field, with the channel fixed at 0.
     */
    public static void queryPermissionByMacRequest(String uuid) {
        QueryPermissionsByMacCS.Builder b = QueryPermissionsByMacCS.newBuilder();
        b.setMac(uuid);
        b.setChannel(0);
        QueryPermissionsByMacCS bindingDeviceCS = b.build();
        LogUtils.e(TAG, "权限请求：" + uuid);
        byte[] data = ProtoUtil.getProtoPackage(
                QueryPermissionsByMacCS.getDescriptor().getFullName(),
                bindingDeviceCS.toByteArray());
        RcTcpUtil.sendMsg(data);
    }

    public static void queryPermissionByMacResponse(Object response, final DecodeListener listener) {
        readData((byte[]) response, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                if (name.equals(QueryPermissionsByMacCS.getDescriptor().getFullName())) {
                    QueryPermissionsByMacCS.Builder b = QueryPermissionsByMacCS.newBuilder().mergeFrom(bytes);
                    QueryPermissionsByMacCS responseS = b.build();
                    LogUtils.e(TAG, "权限返回：" + responseS.getCode());
                    // The listener gets a Boolean that is true only when the code is exactly 1 and
                    // false for every other code.
                    listener.onSuccess(responseS.getCode() == 1);
                }
            }
        });
    }

}
