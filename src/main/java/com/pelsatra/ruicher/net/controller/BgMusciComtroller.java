/*
 * Sends a request binding a background-music device to the current group, and turns the matching
 * reply into a fixed success text for the listener. The request reads the group from
 * ManagerFactory and the account from the static UserManager.user. It is sent only when that user
 * is set.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage.BindMusicDeviceCS;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

/**
 * 背景音乐
 */
public class BgMusciComtroller extends BaseController {

    private static final String TAG = "BgMusciComtroller";

    public static void sendBindingRequest(long deviceId, String uuid,String name) {
        BindMusicDeviceCS.Builder b = BindMusicDeviceCS.newBuilder();
        // getCurGroup() is dereferenced directly, so if it returns null this throws
        // NullPointerException before anything is built. Nothing in this method catches it.
        b.setGroupId(ManagerFactory.getGroupManager().getCurGroup().getGroupId());
        b.setUuid(uuid);
        b.setType(1);
        b.setName(name);
        // With no user set, the request is dropped and only logged, and the caller is not told.
        if(UserManager.user != null){
            b.setAccount(""+UserManager.user.getAcctid());
            // deviceId is narrowed to int for the hopeid field.
            b.setHopeid((int) deviceId);
            LogUtils.e(TAG,"绑定背景音乐 uuid = " + uuid + " hopeid = " + deviceId);
            BindMusicDeviceCS bindingDeviceCS = b.build();
            byte[] data = ProtoUtil.getProtoPackage(
                    BindMusicDeviceCS.getDescriptor().getFullName(),
                    bindingDeviceCS. toByteArray());
            RcTcpUtil.sendMsg(data);
        }else{
            LogUtils.e(TAG,"UserManager.user 为 null了");
        }

    }

    /**
     * The parsed message is built and then discarded. When the type name matches, the listener
     * receives the same fixed string every time. Any other name is only logged.
     */
    public static void sendBindingResponse(Object response, final DecodeListener listener) throws InvalidProtocolBufferException {
		    readData((byte[]) response, new DecodeMsg() {
                @Override
                public void decodeProtoData(byte[] bytes, int tag, String name) throws InvalidProtocolBufferException {
                    if (name.equals(BindMusicDeviceCS.getDescriptor().getFullName())) {
                        BindMusicDeviceCS.Builder b = BindMusicDeviceCS.newBuilder().mergeFrom(bytes);
                        b.build();
                        listener.onSuccess("设备已经绑定成功！");
                    } else {
                        LogUtils.e(TAG,"protoName = " + name);
                    }
                }
            });
    }

}
