/*
 * Builds the account requests (profile edit, password change and phone binding by SMS code) as
 * protobuf messages and sends them over TCP. Each request is packed by ProtoUtil.getProtoPackage
 * together with the message's full descriptor name, then handed to RcTcpUtil.sendMsg. The response
 * methods are separate static calls: they pass the raw reply bytes to the inherited readData with
 * a DecodeMsg callback. That callback decodes the payload only when the reported message name
 * matches the expected type, and logs it otherwise. Nothing here pairs a reply with its request,
 * so callers must route each incoming reply to the matching response method.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage.ModifyPasswordRequestC;
import Common.PBMessage.ModifyPasswordResponseS;
import Common.PBMessage.ModifyPlayerInfoRequestC;
import Common.PBMessage.SendRetCodeS;

import Network.PBNetwork.VerifySmsMessageRequestC;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.StringUtil;

/**
 * 处理与账号相关请求，修改密码等
 */
public class AccountManagerController extends BaseController {


    /**
     * 修改用户信息请求
     *
     * @param icon     头像地址
     * @param nickname 用户昵称
     * @param sex      用户性别
     * @param birthday 用户生日
     * @param city     用户城市
     */
    public static void modifyAccountInfo(long acctId, String icon, String nickname, int sex, String birthday, String city) {
        final ModifyPlayerInfoRequestC.Builder builder = ModifyPlayerInfoRequestC.newBuilder();
        builder.setAcctid((int) acctId);
        builder.setIcon(icon);
        builder.setNickname(nickname);
        builder.setSex(sex);
        builder.setBrithday(birthday);
        // A null or empty city, as judged by StringUtil.isEmpty, is replaced with the fixed text
        // "未知", so the request always carries a city. Icon, nickname and birthday are set as
        // given; protobuf setters throw NullPointerException on a null string.
        if(!StringUtil.isEmpty(city)) {
            builder.setCity(city);
        }else {
            builder.setCity("未知");
        }
        final ModifyPlayerInfoRequestC modifyPlayerInfoRequestC = builder.build();
        // The full descriptor name travels with the serialized bytes so the receiver can tell
        // message types apart; the response handlers compare against the same kind of name.
        final String protoType = ModifyPlayerInfoRequestC.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, modifyPlayerInfoRequestC.toByteArray());
        RcTcpUtil.sendMsg(head);
    }

    /**
     * 修改用户信息返回
     */
    public static void modifyAccountInfoResponse(byte[] bs, final DecodeListener listener) throws InvalidProtocolBufferException {
        // readData invokes decodeProtoData with the payload, a msgType and the message name; only
        // the name is checked. mergeFrom can throw InvalidProtocolBufferException, which this
        // method also declares.
        readData(bs, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int msgType,String protoType) throws InvalidProtocolBufferException {
                // Profile edits are answered with a generic SendRetCodeS. Its return code is not
                // inspected here: whatever code it holds, the message goes to onSuccess, and the
                // listener has to read the code itself.
                if(protoType.equals(SendRetCodeS.getDescriptor().getFullName())){
                    SendRetCodeS.Builder builder = SendRetCodeS.newBuilder();
                    SendRetCodeS sendRetCodeS = builder.mergeFrom(bs).build();
                    if (listener != null) {
                        listener.onSuccess(sendRetCodeS);
                    }
                }else{
                    // Any other message type is only logged, and the listener gets no callback at
                    // all.
                    LogUtils.e("AccountManagerController", "protoName = "+protoType);
                }
            }
        });
    }

    /**
     * 修改账户密码
     *
     * @param acctId
     * @param oldPassword
     */
    public static void modifyAccountPwd(long acctId, String oldPassword, String newPassword) {
        final ModifyPasswordRequestC.Builder builder = ModifyPasswordRequestC.newBuilder();
        builder.setAcctid((int) acctId);
        builder.setOldPassword(oldPassword);
        builder.setNewPassword(newPassword);
        final ModifyPasswordRequestC modifyPasswordRequestC = builder.build();
        final String protoType = ModifyPasswordRequestC.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, modifyPasswordRequestC.toByteArray());
        RcTcpUtil.sendMsg(head);
    }

    /**
     * 修改账户密码返回
     *
     * @param bs
     * @param listener
     * @throws InvalidProtocolBufferException
     */
    public static void modifyAccountPwdResponse(byte[] bs, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(bs, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int msgType,String protoType) throws InvalidProtocolBufferException {
                if(protoType.equals(ModifyPasswordResponseS.getDescriptor().getFullName())){
                    ModifyPasswordResponseS.Builder builder = ModifyPasswordResponseS.newBuilder();
                    ModifyPasswordResponseS modifyPasswordResponseS = builder.mergeFrom(bs).build();
                    // Only codes 1 and 2 are mapped. Code 1 goes to onSuccess and code 2 goes to
                    // onError; any other code, for example 0, is dropped without a callback.
                    int retCode = modifyPasswordResponseS.getRetcode();
                    // The else-if below has no braces, so its body is just the nested null check;
                    // both branches skip the call when listener is null.
                    if (retCode == 1) {
                        if (listener != null) {
                            listener.onSuccess(modifyPasswordResponseS);
                        }
                    } else if (retCode == 2)
                        if (listener != null) {
                            listener.onError(modifyPasswordResponseS);
                        }
                }else{
                    LogUtils.e("AccountManagerController", "protoName = "+protoType);
                }
            }
        });
    }


    /**
     * 绑定手机号码
     *
     * @param acctId
     * @param accountName
     * @param zone
     * @param smsCode
     */
    public static void modifyAccountBindPhone(long acctId, String accountName, String zone, String smsCode) {
        // Phone binding is sent as an SMS verification request carrying the account name, zone and
        // SMS code. The acctId argument is not placed in the message.
        final VerifySmsMessageRequestC.Builder builder = VerifySmsMessageRequestC.newBuilder();
        builder.setAccountName(accountName);
        builder.setZone(zone);
        builder.setSmsCode(smsCode);
        builder.setAppType(1);
        builder.setVersion(1);
        final VerifySmsMessageRequestC verifySmsMessageRequestC = builder.build();
        final String protoType = VerifySmsMessageRequestC.getDescriptor().getFullName();
        byte[] head = ProtoUtil.getProtoPackage(protoType, verifySmsMessageRequestC.toByteArray());
        RcTcpUtil.sendMsg(head);
    }

    /**
     * 绑定手机号码返回
     *
     * @param bs
     * @param listener
     * @throws InvalidProtocolBufferException
     */
    public static void modifyAccountBindPhoneResponse(byte[] bs, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(bs, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int msgType,String protoType) throws InvalidProtocolBufferException {
                // This follows the same path as the profile edit: a SendRetCodeS reaches onSuccess
                // with its code unexamined, and any other type is only logged.
                if(protoType.equals(SendRetCodeS.getDescriptor().getFullName())){
                    SendRetCodeS.Builder builder = SendRetCodeS.newBuilder();
                    SendRetCodeS sendRetCodeS = builder.mergeFrom(bs).build();
                    if (listener != null) {
                        listener.onSuccess(sendRetCodeS);
                    }
                }else{
                    LogUtils.e("AccountManagerController", "protoName = "+protoType);
                }
            }
        });
    }

}
