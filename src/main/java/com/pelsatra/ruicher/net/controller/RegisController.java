/*
 * Carries the account flows over TCP: SMS code requests, code checks, account-existence checks,
 * registration and password reset. Each request method fills a PBNetwork builder and packages the
 * serialized message with its full type name through ProtoUtil.getProtoPackage. It then sends the
 * result with RcTcpUtil.sendMsg. Each response method gives the raw reply bytes to readData with
 * an anonymous DecodeMsg. That decoder acts only when the payload's name matches the expected
 * type, then maps retCode to listener.onSuccess or listener.onError with a message string. No
 * state is held between calls, so callers must route each reply to the matching response method
 * themselves.
 */
package com.pelsatra.ruicher.net.controller;

import Network.PBNetwork;

import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.MD5Encript;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

/**
 * 注册过程中的数据控制类
 */

public class RegisController extends BaseController {

    /**
     * 获取验证码
     */
    public static void requestCode(String phone, String nation) {
        // The phone number goes in as the account and nation as the zone, both unchanged.
        PBNetwork.SendSmsRequestCS.Builder builder = PBNetwork.SendSmsRequestCS.newBuilder();
        builder.setAccount(phone);
        builder.setZone(nation);
        // Utils.isEn selects appType 3 when true and 1 otherwise; checkVerificationCodeRequest
        // makes the same choice, so both steps of the SMS flow report the same app type.
        if (Utils.isEn()){
            builder.setAppType(3);
        }else {
            builder.setAppType(1);
        }
        PBNetwork.SendSmsRequestCS requestC = builder.build();
        String protoName = PBNetwork.SendSmsRequestCS.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());

        RcTcpUtil.sendMsg(items);
    }

    /**
     * 获取验证码回调
     */
    public static void requestCodeResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {

        // This decoder expects a SendSmsRequestCS, the same type the request sent, and reads its
        // retCode as the result.
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {


                if (name.equals(PBNetwork.SendSmsRequestCS.getDescriptor().getFullName())) {
                    PBNetwork.SendSmsRequestCS.Builder builder = PBNetwork.SendSmsRequestCS.newBuilder().mergeFrom(proto);
                    PBNetwork.SendSmsRequestCS responseS = builder.build();
                    // Every matched reply produces exactly one callback. A code of 0 gives
                    // onSuccess with a fixed string, and any other code gives onError with the
                    // text Utils.getError returns for that code.
                    switch (responseS.getRetCode()) {
                        case 0:
                            listener.onSuccess("成功");
                            break;
                        default:
                            listener.onError(Utils.getError(responseS.getRetCode()));
                            break;
                    }
                }

            }
        });
    }

    /**
     * 验证用户是否存在请求
     */
    public static void regisCheckHasAccountRequest(String phone, String nation) {
        // The account type is fixed at 1 here, which gives the same message as calling the
        // (String, int) overload with 1.
        PBNetwork.HaveRegisteredRequestC.Builder builder = PBNetwork.HaveRegisteredRequestC.newBuilder();
        builder.setAccountName(phone);
        builder.setAcctType(1);
        PBNetwork.HaveRegisteredRequestC requestC = builder.build();

        String protoName = PBNetwork.HaveRegisteredRequestC.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(items);
    }

    /**
     * 查询账户是否已注册
     *
     * @param account 手机或者邮箱
     * @param acctType 账户类型
     */
    public static void regisCheckHasAccountRequest(String account, int acctType) {
        // acctType is passed through unchanged; the javadoc lists phone or email as the account
        // kinds.
        PBNetwork.HaveRegisteredRequestC.Builder builder = PBNetwork.HaveRegisteredRequestC.newBuilder();
        builder.setAccountName(account);
        builder.setAcctType(acctType);
        PBNetwork.HaveRegisteredRequestC requestC = builder.build();

        String protoName = PBNetwork.HaveRegisteredRequestC.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(items);
    }

    /**
     * 验证用户是否存在回调
     */
    public static void regisCheckHasAccountResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {

        // The reply type is HaveRegisteredResponseS, a different type from the
        // HaveRegisteredRequestC that was sent.
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {
                if (name.equals(PBNetwork.HaveRegisteredResponseS.getDescriptor().getFullName())) {
                    PBNetwork.HaveRegisteredResponseS.Builder builder = PBNetwork.HaveRegisteredResponseS.newBuilder().mergeFrom(proto);
                    PBNetwork.HaveRegisteredResponseS responseS = builder.build();
                    // For registration, an account that already exists is an error. Code 1 goes to
                    // onError, code 2 to onSuccess and code 0 to onError. Any other code matches
                    // no case, so no callback fires.
                    switch (responseS.getRetCode()) {

                        case 0:
                            listener.onError("查询失败");
                            break;
                        case 1:
                            listener.onError("手机号已经注册过");
                            break;
                        case 2:
                            listener.onSuccess("没有注册过");
                            break;

                    }
                }
            }
        });
    }

    /**
     * 找回密码页面查询账号回调
     */
    public static void findCheckHasAccountResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {

        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {
                if (name.equals(PBNetwork.HaveRegisteredResponseS.getDescriptor().getFullName())) {
                    PBNetwork.HaveRegisteredResponseS.Builder builder = PBNetwork.HaveRegisteredResponseS.newBuilder().mergeFrom(proto);
                    PBNetwork.HaveRegisteredResponseS responseS = builder.build();
                    // The codes are the same as in regisCheckHasAccountResponse, but codes 1 and 2
                    // give the opposite result. Password recovery needs an existing account, so 1
                    // succeeds and 2 fails. Unlisted codes again fire no callback.
                    switch (responseS.getRetCode()) {

                        case 0:
                            listener.onError("查询失败");
                            break;
                        case 1:
                            listener.onSuccess("手机号已经注册过");
                            break;
                        case 2:
                            listener.onError("没有注册过");
                            break;

                    }
                }
            }
        });
    }

    /**
     * 请求注册用户
     */
    public static void regisUserRequest(String nation, String account, String password, UserInfoBean userInfoBean) {

        // The whole userInfoBean is serialized to JSON by GsonKit and written at error level
        // before the message is built.
        LogUtils.e("ResisController", "注册用户信息：" + GsonKit.toJson(userInfoBean));

        PBNetwork.RegisterRequestC.Builder builder = PBNetwork.RegisterRequestC.newBuilder();
        builder.setAccountName(account);
        // A null or empty password, as judged by TextUtils.isEmpty, is sent as an empty string.
        // Any other password is sent as the result of MD5Encript.getMD5, never as the value typed.
        if (TextUtils.isEmpty(password)) {
            builder.setPassword("");
        } else {
            builder.setPassword(MD5Encript.getMD5(password));
        }
        // Zone and icon are set only when StringUtil.isEmpty says they are non-empty, otherwise
        // those fields keep their protobuf defaults. Nickname, sex, birthday and city are always
        // copied from the bean.
        if (!StringUtil.isEmpty(nation)) {
            builder.setZone(nation);
        }
        builder.setRegisterType(userInfoBean.getUserType());
        if (!StringUtil.isEmpty(userInfoBean.getIcon())) {
            builder.setIcon(userInfoBean.getIcon());
        }
        builder.setNickName(userInfoBean.getNickname());
        builder.setSex(userInfoBean.getSex());
        builder.setBrithday(userInfoBean.getBrighday());
        builder.setCity(userInfoBean.getCity());

        PBNetwork.RegisterRequestC requestC = builder.build();

        String protoName = PBNetwork.RegisterRequestC.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(items);
    }

    /**
     * 注册用户回调
     */
    public static void regisUserResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {

        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {


                if (name.equals(PBNetwork.RegisterResponseS.getDescriptor().getFullName())) {
                    PBNetwork.RegisterResponseS.Builder builder = PBNetwork.RegisterResponseS.newBuilder().mergeFrom(proto);
                    PBNetwork.RegisterResponseS responseS = builder.build();
                    // Code 0 fails, while both 1 and 2 call onSuccess, so an already-registered
                    // account is reported as success. Callers can tell the two cases apart only by
                    // the message string. Other codes produce no callback.
                    switch (responseS.getRetCode()) {
                        case 0:
                            listener.onError("注册失败");
                            break;
                        case 1:
                            listener.onSuccess("注册成功");
                            break;
                        case 2:
                            listener.onSuccess("帐号已注册");
                            break;
                    }

                }

            }
        });
    }

    /**
     * 校验验证码的请求
     */
    public static void checkVerificationCodeRequest(String nation, String account, String verificationcode) {
        // The version field is always 1, and appType follows the same Utils.isEn rule as
        // requestCode.
        PBNetwork.VerifySmsMessageRequestC.Builder builder = PBNetwork.VerifySmsMessageRequestC.newBuilder();
        builder.setAccountName(account);
        builder.setZone(nation);
        builder.setSmsCode(verificationcode);
        if (Utils.isEn()){
            builder.setAppType(3);//英文
        }else {
            builder.setAppType(1);//中文
        }
        builder.setVersion(1);
        PBNetwork.VerifySmsMessageRequestC requestC = builder.build();
        String protoName = PBNetwork.VerifySmsMessageRequestC.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(items);
    }

    /**
     * 验证验证码回调
     */
    public static void checkVerificationCodeResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {

        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {


                if (name.equals(PBNetwork.VerifySmsMessageResponseS.getDescriptor().getFullName())) {
                    PBNetwork.VerifySmsMessageResponseS.Builder builder = PBNetwork.VerifySmsMessageResponseS.newBuilder().mergeFrom(proto);
                    PBNetwork.VerifySmsMessageResponseS responseS = builder.build();
                    // Both 200 and 0 count as a valid code and give the localized success string
                    // from the app's resources.
                    if (responseS.getRetCode() == 200 || responseS.getRetCode() == 0) {
                        listener.onSuccess(RuicherApplication.getInstance().getString(R.string.duanxinyanzhengchenggong));
                    } else if (responseS.getRetCode() == 520) {

                        // Code 520 and the pair 468/2003 both produce the same localized string,
                        // so the listener cannot tell which code the server sent.
                        listener.onError(RuicherApplication.getInstance().getString(R.string.yanzhengmacuowu));

                    } else if (responseS.getRetCode() == 468 || responseS.getRetCode() == 2003) {

                        listener.onError(RuicherApplication.getInstance().getString(R.string.yanzhengmacuowu));

                    } else {
                        // Any code not handled above has its number appended to the localized
                        // text. For example, retCode 9 calls onError with that text followed by
                        // "：code = [9]".
                        String msg = RuicherApplication.getInstance().getString(R.string.weizhicuowu);
                        listener.onError(msg+"："+"code = ["+responseS.getRetCode()+"]");
                    }

                }
            }
        });
    }

    /**
     * 找回密码请求
     */
    public static void findPasswordRequest(String account, String password) {
        PBNetwork.ForgetPasswordRequestC.Builder builder = PBNetwork.ForgetPasswordRequestC.newBuilder();
        builder.setAccountName(account);
        // The password is hashed the same way as in regisUserRequest, but without the empty check,
        // so an empty string is passed to getMD5 rather than sent as empty.
        builder.setPassword(MD5Encript.getMD5(password));
        PBNetwork.ForgetPasswordRequestC requestC = builder.build();

        String protoName = PBNetwork.ForgetPasswordRequestC.getDescriptor().getFullName();
        byte[] items = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
        RcTcpUtil.sendMsg(items);
    }

    /**
     * 找回密码回调
     */
    public static void findPasswordResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {

        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] proto, int len, String name) throws InvalidProtocolBufferException {

                if (name.equals(PBNetwork.ForgetPasswordResponseS.getDescriptor().getFullName())) {
                    PBNetwork.ForgetPasswordResponseS.Builder builder = PBNetwork.ForgetPasswordResponseS.newBuilder().mergeFrom(proto);
                    PBNetwork.ForgetPasswordResponseS responseS = builder.build();
                    // Codes 0 to 4 each have their own message and the default case catches every
                    // other code, so every matched reply calls exactly one listener method. Only
                    // code 1 counts as success.
                    switch (responseS.getRetCode()) {
                        case 0:
                            listener.onError("查询失败");
                            break;
                        case 1:
                            listener.onSuccess("修改成功");
                            break;
                        case 2:
                            listener.onError("修改失败");
                            break;
                        case 3:
                            listener.onError("未验证手机");
                            break;
                        case 4:
                            listener.onError("未注册手机");
                            break;
                        default:
                            listener.onError("未知验证错误："+"code = ["+responseS.getRetCode()+"]");
                            break;
                    }
                }

            }
        });
    }
}
