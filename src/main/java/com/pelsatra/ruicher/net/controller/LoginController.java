/*
 * Builds and sends the login, player-login and logout protobuf requests over TCP, and decodes the
 * matching server replies. Login runs in two steps: loginRequest, whose LoginResponseS reply is
 * handled in loginResponse and stored as a UserBean holding the gateway address and connect
 * passport; then loginPlayerRequest, which takes an acctid and connect passport and whose reply
 * loginPlayerResponse hands to LoginControllerBatch. The two request methods each use a throttle
 * timestamp kept on MainActivity. The handlers share UserManager.user: loginResponse sets it, and
 * the unreviewed-list branch and logoutRequest read it. Each reply handler branches on the
 * protobuf full name and reports outcomes through an optional DecodeListener.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import Network.PBNetwork;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsUtil;
import com.ixrelix.core.utils.MD5Encript;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.entitys.UpdateItemBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.UpdateManager;
import com.pelsatra.ruicher.util.Utils;

/**
 * @ClassName LoginController
 * @Description 登录response/request返回收控制器
 *
 */
public class LoginController extends BaseController {
    public static final String TAG = "LoginController";

    /**
     * Base login type, sent unchanged for phone-number logins; loginRequest may subtract one and
     * OR in a flag bit, as traced there.
     */
    public static int LOGIN_TYPE_USER = 00 + 5;
    public static int LOGIN_TYPE_AUTO = 8 + 1;

    /**
     * Sends a logout for the cached account; when UserManager.user is null nothing is built or
     * sent. Unlike the other requests here, it goes out through CoreTcpUtil.sendMsgNow rather than
     * RcTcpUtil.sendMsg.
     */
    public static void logoutRequest() {
        PBNetwork.LogoutRequestCS.Builder b = PBNetwork.LogoutRequestCS.newBuilder();
        if (UserManager.user != null) {
            b.setAcctid(UserManager.user.getAcctid());
            PBNetwork.LogoutRequestCS requestC = b.build();
            String protoName = PBNetwork.LogoutRequestCS.getDescriptor().getFullName();
            byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
            CoreTcpUtil.sendMsgNow(data, 1000); // written before the logout shuts TCP down
        }
    }

    public static void loginRequest(String nation, String userName, String passWord, int loginType, boolean isMd5Pwd) {
        // Returns silently when the previous login request was under 3000 ms ago. A dropped call
        // does not move the timestamp, so the window runs from the last request that passed this
        // check.
        if ((System.currentTimeMillis() - MainActivity.lastConnectLoginServerTime) < 3000) return;
                LogUtils.e(TAG, "loginRequest nation = " + nation);
                // An empty zone falls back to "86", and the phone-number test below then applies
                // its 11-digit rule.
                if (StringUtil.isEmpty(nation))
                    nation = "86";

                String loginTypeStr = SharedPreferencesUtil.getData(RuicherApplication.getInstance(), "LoginType");
                // && binds tighter than ||, so the first branch matches zone "86" with an 11-digit
                // all-numeric name, or any other zone with an all-numeric name; those logins keep
                // loginType. Otherwise an "RCDebug" prefix wins over the stored third-party flag.
                // With LOGIN_TYPE_USER 5, debug gives (5-1)|0x20 = 36 and third-party gives
                // (5-1)|0x10 = 20. With LOGIN_TYPE_AUTO 9 they give 40 and 24.
                if (nation.equals("86") && userName.length() == 11 && StringUtil.isAllNumber(userName)
                        || !nation.equals("86") && StringUtil.isAllNumber(userName)) {
                    // 通过手机号登录注册
                } else if (userName.startsWith("RCDebug")) {
                    // 系统调试登录
                    loginType = (loginType - 1) | 0x20;
                } else if ("1".equals(loginTypeStr)) {
                    // 第三方授权登录
                    loginType = (loginType - 1) | 0x10;
                }

                // 记录最后一次请求登录的时间
                MainActivity.lastConnectLoginServerTime = System.currentTimeMillis();

                PBNetwork.LoginRequestC.Builder b = PBNetwork.LoginRequestC.newBuilder();
                b.setAccountName(userName); // 账号
                b.setZone(nation); // 国家码
                // isMd5Pwd true means the caller already holds the hash, so it is sent as is and
                // not hashed a second time; otherwise the plain text is hashed here.
                if (isMd5Pwd) {
                    b.setPassword(passWord); // 密码
                } else {
                    b.setPassword(MD5Encript.getMD5(passWord)); // 密码
                }
                b.setShardId(1000); // 分区
                // Client type is 1, or 9 when Utils.isEn() is true; loginPlayerRequest sends the
                // same two values.
                int clientType = 0 + 1;
                if (Utils.isEn()) {
                    clientType = clientType + 8;
                }
                // Packs the client type into the top 8 bits and the app version into the low 24,
                // so a version above 0xFFFFFF loses its high bits. Example: client type 9 and
                // version 123 give 0x0900007B = 150995067.
                int v = (clientType << 24) & (~0xFFFFFF) | (LsUtil.getAppVersion()) & (0xFFFFFF);
                b.setVersion(v); // 版本号
                b.setLoginType(loginType);
                PBNetwork.LoginRequestC loginRequestC = b.build();
                String protoName = PBNetwork.LoginRequestC.getDescriptor().getFullName();
                byte[] data = ProtoUtil.getProtoPackage(protoName, loginRequestC.toByteArray());
                RcTcpUtil.sendMsg(data);

    }

    /**
     * Overload for a manual login with a plain-text password, using LOGIN_TYPE_USER.
     */
    public static void loginRequest(String nation, String userName, String passWord) {
        loginRequest(nation, userName, passWord, LOGIN_TYPE_USER, false);
    }

    /**
     * SendRetCodeS reaches onError with its code, HeartBeatCS triggers a heartbeat send,
     * RefreshUnReviewReserveList is cached as hex, and any unmatched message name is only logged.
     */
    public static void loginResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {

            @Override
            public void decodeProtoData(final byte[] bs, int result, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBNetwork.LoginResponseS.getDescriptor().getFullName())) {
                    PBNetwork.LoginResponseS.Builder builder = PBNetwork.LoginResponseS.newBuilder().mergeFrom(bs);
                    PBNetwork.LoginResponseS responseS = builder.build();
                    final int acctid = responseS.getAcctid();
                    final String acctName = responseS.getAcctName();
                    final String password = responseS.getPassword();
                    final long connectPassport = responseS.getConnectPassport();
                    final int gatewayIp = responseS.getGatewayIp();
                    final int gatewayPort = responseS.getGatewayPort();

                    // Splits the gateway address with the most significant byte first. The
                    // trailing & 0xFF drops the sign bits that >> copies in when the top byte is
                    // 0x80 or more. Example: 0xC0A80001 gives 192, 168, 0, 1.
                    int ip0 = (gatewayIp & 0xff000000) >> 24 & 0X000000FF;
                    int ip1 = (gatewayIp & 0x00ff0000) >> 16 & 0X000000FF;
                    int ip2 = (gatewayIp & 0x0000ff00) >> 8 & 0X000000FF;
                    int ip3 = gatewayIp & 0X000000FF;
                    int[] ip = {ip0, ip1, ip2, ip3};

                    final UserBean userBean = new UserBean();
                    userBean.setAcctid(acctid);
                    userBean.setAcctName(acctName);
                    userBean.setPassword(password);
                    userBean.setConnectPassport(connectPassport);
                    userBean.setGatewayIp(ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3]);
                    userBean.setGatewayPort(gatewayPort);
                    // Persists the session twice, in the user table and as JSON under
                    // userDataJson, before publishing it in UserManager.user.
                    ManagerFactory.getUserManager().addOrUpdate(userBean);
                    // 保存为json
                    PreferenceUtil.putString("userDataJson", GsonKit.toJson(userBean));
                    // Set before listener.onSuccess, so the listener and later handlers find the
                    // new account.
                    UserManager.user = userBean;

                    LogUtils.d(TAG, "protoName = " + protoName);
                    LogUtils.d(TAG, "acctid = " + acctid + " acctName = " + acctName + " gatewayIp = " + gatewayIp);
                    System.out.println("读取长度:" + result + "  IP:" + ip0 + "." + ip1 + "." + ip2 + "." + ip3 + ":" + gatewayPort);
                    if (listener != null) {
                        listener.onSuccess(userBean);
                    }
                } else if (protoName.equals(PBMessage.SendRetCodeS.getDescriptor().getFullName())) {
                    PBMessage.SendRetCodeS.Builder builder = PBMessage.SendRetCodeS.newBuilder().mergeFrom(bs);
                    PBMessage.SendRetCodeS sendRetCodeS = builder.build();
                    if (listener != null) {
                        // The server's return code reaches the listener as an error; no session
                        // state changes on this path.
                        listener.onError(sendRetCodeS.getCode());
                    }
                } else if (protoName.equals(PBNetwork.HeartBeatCS.getDescriptor().getFullName())) {
                    HeartController.sendHeartThreadRequest();
                } else if (protoName.equals(PBMessage.RefreshUnReviewReserveList.getDescriptor().getFullName())) {
                    String hex = StringUtil.bytesToHexString(bs);
                    LogUtils.e(TAG, "未审核数据 = " + hex);
                    // Stores the raw payload as hex under a key ending in the current acctid, so
                    // UserManager.user must already have been set by an earlier LoginResponseS.
                    PreferenceUtil.putString("PBMessage_RefreshUnReviewReserveList_" + UserManager.user.getAcctid(), hex);
                } else {
                    LogUtils.d(TAG, "protoName = " + protoName);
                }

            }
        });

    }

    /**
     * Uses its own throttle timestamp, separate from loginRequest's, under the same 3000 ms rule:
     * calls inside the window return without sending.
     */
    public static void loginPlayerRequest(int acctid, long connectPassport, String channelId) {
        if ((System.currentTimeMillis() - MainActivity.lastConnectGetWayServerTime) < 3000) return;

                MainActivity.lastConnectGetWayServerTime = System.currentTimeMillis();

                PBNetwork.LoginPlayerRequestC.Builder b = PBNetwork.LoginPlayerRequestC.newBuilder();
                b.setAcctid(acctid);
                b.setConnectPassport(connectPassport);
                if (Utils.isEn()) {
                    b.setClientType(1 + 8);
                } else {
                    b.setClientType(0 + 1);
                }
                // Falls back to the stored BAIDU_CHANNELID, then to an empty string, because
                // protobuf string setters throw on null.
                if (!StringUtil.isEmpty(channelId)) {
                    b.setChannelId(channelId);
                } else {
                    String cid = PreferenceUtil.getString("BAIDU_CHANNELID");
                    if (cid == null) cid = "";
                    b.setChannelId(cid);
                }

                // An empty push token leaves the device token unset, so the field keeps its
                // protobuf default.
                if (!StringUtil.isEmpty(RuicherConfig.pushToken)) {
                    b.setDeviceToken(RuicherConfig.pushToken);
                }
                LogUtils.e(TAG, "xinge token = [" + RuicherConfig.pushToken + "]");

                PBNetwork.LoginPlayerRequestC requestC = b.build();
                String protoName = PBNetwork.LoginPlayerRequestC.getDescriptor().getFullName();
                byte[] data = ProtoUtil.getProtoPackage(protoName, requestC.toByteArray());
                RcTcpUtil.sendMsg(data);

    }

    /**
     * Only a LoginPlayerRequestS reply is handled; any other message name is dropped without
     * logging or a listener call.
     */
    public static void loginPlayerResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {

            @Override
            public void decodeProtoData(byte[] bs, int result, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBMessage.LoginPlayerRequestS.getDescriptor().getFullName())) {
                    PBMessage.LoginPlayerRequestS.Builder b = PBMessage.LoginPlayerRequestS.newBuilder().mergeFrom(bs);

                    PBMessage.LoginPlayerRequestS responseS = b.build();
                    LoginController.loginPlayResponse(responseS, listener);
                }
            }
        });
    }

    /**
     * 登录成功后一些数据存储
     */
    public static void loginPlayResponse(PBMessage.LoginPlayerRequestS responseS, final DecodeListener listener) {
        // Handles the player-login reply; the RefreshPlayerInfoS overload below goes through the
        // same loginDataSave entry point.
        LoginControllerBatch.loginDataSave(responseS, listener);
    }

    /**
     * 大包数据接收，存储
     */
    public static void loginPlayResponse(PBMessage.RefreshPlayerInfoS responseS, final DecodeListener listener) {
        LoginControllerBatch.loginDataSave(responseS, listener);
        LogUtils.e("大包数据", "接收到大包数据，并解密完成");
    }

    /**
     * Stores a VersionResponseS in two forms: each field as a string under its own
     * shared-preference key, and an UpdateItemBean saved through UpdateManager. Any other message
     * name is ignored.
     */
    public static void updateManagerResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException {
        readData(data, new DecodeMsg() {
            @Override
            public void decodeProtoData(byte[] bs, int result, String protoName) throws InvalidProtocolBufferException {
                if (protoName.equals(PBNetwork.VersionResponseS.getDescriptor().getFullName())) {
                    PBNetwork.VersionResponseS vs = PBNetwork.VersionResponseS.newBuilder().mergeFrom(bs).build();
                    SharedPreferencesUtil.saveData(RuicherApplication.appContext, "lastVersion", vs.getLastestVersion() + "");
                    SharedPreferencesUtil.saveData(RuicherApplication.appContext, "minVersion", vs.getMinVersion() + "");
                    SharedPreferencesUtil.saveData(RuicherApplication.appContext, "info", vs.getInfo());
                    SharedPreferencesUtil.saveData(RuicherApplication.appContext, "serverVersion", vs.getServerVersion() + "");
                    UpdateManager updateManager = new UpdateManager();
                    UpdateItemBean itemBean = new UpdateItemBean();
                    itemBean.setInfo(vs.getInfo());
                    itemBean.setLastestVersion(vs.getLastestVersion());
                    itemBean.setMinVersion(vs.getMinVersion());
                    itemBean.setServerVersion(vs.getServerVersion());
                    updateManager.saveUpdateItemBean(itemBean, RuicherApplication.appContext);
                    // The listener receives the raw reply only after both stores are written.
                    if (listener != null)
                        listener.onSuccess(vs);
                }
            }
        });
    }
}
