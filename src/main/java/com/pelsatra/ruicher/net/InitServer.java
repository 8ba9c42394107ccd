/*
 * Drives the automatic reconnect sequence through one shared InitServer. It connects to the login
 * host and sends a login request. When the login reply is read, it switches the TCP connection to
 * the gateway address of the stored user, starts heartbeats and sends the gateway login. The
 * object registers itself as a CoreTcpUtil read listener, so readMsg receives incoming packets and
 * hands each one to both reply decoders. The static isAutoConnecting flag marks a reconnect in
 * progress, and every step returns early while LoginActivity is the current activity.
 */
package com.pelsatra.ruicher.net;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.activity.LoginActivity;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.net.controller.HeartController;
import com.pelsatra.ruicher.net.controller.LoginController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.RcTcpReadListener;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.Utils;

/**
 * 本类负责重新链接时，链接服务器，链接顺序为
 * 1--链接login服务器
 * 2--send login request
 * 3--登录login服务器成功
 * 4--链接getway服务器
 * 5--发送心跳
 * 6--发送Login getway 请求
 * 7--getway服务器登录成功
 */
public class InitServer implements RcTcpReadListener {
    /**
     * Holds the instance that getInitServer creates on its first call and returns afterwards.
     */
    public static InitServer initServer;
    public static String TAG = "InitServer";
    /**
     * Set by addReadListenerSelf and cleared by removeReadListenerSelf, or by the timer thread of
     * the latest start ten seconds after it began.
     */
    public static boolean isAutoConnecting = false;
    /**
     * Numbers each call to addReadListenerSelf so that an older timer thread cannot clear the flag
     * for a newer attempt; volatile so the timer thread reads the current value.
     */
    private static volatile int autoConnectSeq = 0;

    public static boolean isIsAutoConnecting() {
        return isAutoConnecting;
    }

    public void addReadListenerSelf() {
        isAutoConnecting = true;
        // Captures this start's number: with starts 1 and 2 within ten seconds, the first timer
        // sees 1 != 2 and leaves the flag set, and only the second timer clears it.
        final int seq = ++autoConnectSeq;
        CoreTcpUtil.addReadListener(this);

        new Thread() {
            @Override
            public void run() {
                try {
                    // If interrupted, the sleep ends early and the sequence check below still
                    // runs.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (seq == autoConnectSeq) {
                    isAutoConnecting = false;
                }
            }
        }.start();
    }

    /**
     * Ends an attempt by clearing the flag and unregistering from packet delivery; readMsg calls
     * it after a successful gateway login.
     */
    public void removeReadListenerSelf() {
        isAutoConnecting = false;
        CoreTcpUtil.removeReadListener(this);

    }

    /**
     * Private, so instances come only from getInitServer.
     */
    private InitServer() {
    }

    public static InitServer getInitServer() {
        if (initServer == null) {
            initServer = new InitServer();
        }
        return initServer;
    }

    /**
     * Returns true only when the current activity is a LoginActivity; a null activity or an
     * exception gives false.
     */
    private boolean isLoginActivity() {

        boolean isLoginAc = false;
        try {
            if (RuicherManager.currentActivity() != null) {
                isLoginAc = RuicherManager.currentActivity() instanceof LoginActivity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLoginAc;
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        if (isLoginActivity()) {
            return;
        }
        // A request within 8000 ms of the last accepted one is dropped; for example, a call at
        // last+5000 is ignored and one at last+8000 proceeds, while 0 means no earlier attempt.
        if (NetServer.lastAutoTime > 0 && (System.currentTimeMillis() - NetServer.lastAutoTime) < 1000 * 8) {//小于8秒重复的自动登录请求忽略
            LogUtils.e(TAG, "--#:重复的自动登录请求，已忽略");
        } else {
            // Removing before adding keeps the listener from being registered twice and restarts
            // the ten-second window with a new sequence number.
            removeReadListenerSelf();
            addReadListenerSelf();
            // The timestamp is taken before connecting, so repeats within 8 s are dropped even
            // while this connect is pending or after it fails.
            NetServer.lastAutoTime = System.currentTimeMillis();
            LogUtils.e(TAG, "--0:准备建立链接login服务器");
            connectLogin(new CoreBaseListener() {
                @Override
                public void onComplete(String context) {
                    login();
                }

                // A failed login connect is not reported further, so isAutoConnecting stays set
                // until the timer clears it.
                @Override
                public void onError(String err) {
                }
            });
        }
    }

    /**
     * 连接login服务器
     */
    public void connectLogin(final CoreBaseListener coreBaseListener) {
        // Reports the result of connecting to the fixed login host to the caller's listener, which
        // may be null.
        if (isLoginActivity()) {
            return;
        }
        CoreTcpUtil.connect(RuicherConfig.LOGIN_HOST,
                RuicherConfig.LOGIN_PORT, new CoreBaseListener() {

                    @Override
                    public void onError(String err) {
                        if (coreBaseListener != null) {
                            coreBaseListener.onError(err);
                        }
                    }

                    @Override
                    public void onComplete(String context) {
                        LogUtils.e(TAG, "--1:成功链接到login服务器");
                        if (coreBaseListener != null) {
                            coreBaseListener.onComplete(context);
                        }
                    }
                });
    }

    /**
     * 连接getway服务器
     */
    public void connectGetway(final CoreBaseListener coreBaseListener) {
        // Needs UserManager.user for the gateway IP and port. Unlike connectLogin, it calls the
        // listener without a null check, so callers must pass one.
        if (isLoginActivity()) {
            return;
        }
        if (UserManager.user != null) {
            LogUtils.e(TAG, "--4:准备切换服务器地址到getway服务器");
            RcTcpUtil.switchAddress(
                    UserManager.user.getGatewayIp(),
                    UserManager.user.getGatewayPort(), new CoreBaseListener() {
                        @Override
                        public void onError(String err) {
                            LogUtils.e("LoginController", "登录getway服务器失败");
                            coreBaseListener.onError(err);
                        }

                        @Override
                        public void onComplete(String context) {
                            LogUtils.e(TAG, "--5:getway服务器链接成功，并发送心跳");
                            // The connect time is stamped and heartbeats are started before the
                            // caller's onComplete runs, so loginPlay is sent only after heartbeats
                            // have begun.
                            RuicherConfig.appConnectGetwayTime = System.currentTimeMillis();
                            LogUtils.e(TAG, "RuicherConfig.appConnectGetwayTime = " + RuicherConfig.appConnectGetwayTime);
                            HeartThread.getHeartThread().startHeart();//发送心跳

                            coreBaseListener.onComplete(context);
                        }
                    });
        } else {
            // With no user, the caller gets the error text "user == null" and no connection is
            // attempted.
            coreBaseListener.onError("user == null");
            LogUtils.e(TAG, "at InitServer connectGetway user信息为空，不能链接业务服务器");
        }
    }

    public void reConnect() {
        if (isLoginActivity()) {
            return;
        }
        // Sends the reconnect request through HeartController; nothing is sent while on the login
        // screen.
        HeartController.sendRequestReConnectC();

    }

    /**
     * 发送登录请求
     */
    public void login() {
        if (isLoginActivity()) {
            return;
        }
        if (UserManager.user == null) {
            LogUtils.e(TAG, "at InitServer login user信息为空，不能进行登录操作");
            return;
        }
        LogUtils.e(TAG, "--2:发送login请求");
        // An empty LoginType, or any value other than "2", sends the user's nation with
        // LOGIN_TYPE_AUTO; "2" sends the fixed values shown instead.
        String type = SharedPreferencesUtil.getData(RuicherApplication.getInstance(), "LoginType");
        if (TextUtils.isEmpty(type)) {
            LoginController.loginRequest(UserManager.user.getNation(),
                    UserManager.user.getAcctName(), UserManager.user
                            .getPassword(), LoginController.LOGIN_TYPE_AUTO, true);
        } else if ("2".equals(type)) {
            LoginController.loginRequest("86",
                    UserManager.user.getAcctName(), UserManager.user
                            .getPassword(), 10, true);
        } else {
            LoginController.loginRequest(UserManager.user.getNation(),
                    UserManager.user.getAcctName(), UserManager.user
                            .getPassword(), LoginController.LOGIN_TYPE_AUTO, true);
        }
    }

    /**
     * 发送登录getway服务器
     */
    public void loginPlay() {
        if (isLoginActivity()) {
            return;
        }
        if (UserManager.user != null) {
            LogUtils.e(TAG, "--6:发起登录getway服务器请求");
            // Reset to 0 while the gateway login is pending; readMsg stamps it again when the
            // login succeeds.
            RuicherConfig.appConnectGetwayTime = 0;
            LogUtils.e(TAG, "RuicherConfig.appConnectGetwayTime = " + RuicherConfig.appConnectGetwayTime);

            LoginController.loginPlayerRequest(
                    UserManager.user.getAcctid(),
                    UserManager.user.getConnectPassport(),
                    RuicherConfig.BAIDU_CHANNELID);
        } else {
            LogUtils.e(TAG, "at InitServer loginPlay user信息为空，不能进行登录操作");
        }

    }

    public void exit() {
        // Like removeListener, only unregisters and leaves isAutoConnecting unchanged, unlike
        // removeReadListenerSelf.
        CoreTcpUtil.removeReadListener(this);
    }

    public void removeListener() {
        CoreTcpUtil.removeReadListener(this);
    }

    public boolean isConnectLoginServer() {
        // Tells servers apart by port alone: an active connection on LOGIN_PORT counts as the
        // login server, and isConnectGetwayServer treats any other port as the gateway.
        return CoreTcpUtil.isActive() && CoreTcpUtil.address != null
                && CoreTcpUtil.address.getPort() == RuicherConfig.LOGIN_PORT;
    }

    public boolean isConnectGetwayServer() {
        return CoreTcpUtil.isActive()
                && CoreTcpUtil.address != null
                && CoreTcpUtil.address.getPort() != RuicherConfig.LOGIN_PORT;
    }

    @Override
    public void readMsg(Object msg) {
        try {
            if (isLoginActivity()) {
                return;
            }
            // Each packet goes first to the login-reply decoder and then to the gateway-reply
            // decoder; which DecodeListener fires is decided inside LoginController.
            LoginController.loginResponse((byte[]) msg, new DecodeListener() {//登录login服务器回复
                @Override
                public void onSuccess(Object o) {
                    LogUtils.e(TAG, "--3:登录login服务器成功");
                    // Login success leads straight into the gateway connect; errors from that
                    // connect are dropped here.
                    connectGetway(new CoreBaseListener() {
                        @Override
                        public void onComplete(String context) {
                            loginPlay();
                        }

                        @Override
                        public void onError(String err) {
                        }
                    });
                }

                @Override
                public void onError(Object o) {
                    // The error object must be an Integer; codes 54, 56, 4 and 7 each show their
                    // own toast, and other codes are silent.
                    int code = (int) o;
                    if (code == 54) {
                        LsToast.show("帐号未注册！");
                    } else if (code == 56) {
                        LsToast.show("未知的登录平台信息！");
                    } else if (code == 4) {
                        LsToast.show("帐号或密码错误！");
                    } else if (code == 7) {
                        LsToast.show("自动登录失败！");
                    }
                }
            });
            // 登录getway服务器回复
            LoginController.loginPlayerResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    LogUtils.e(TAG, "--7:getway服务器登录成功");
                    RuicherConfig.appConnectGetwayTime = System.currentTimeMillis();
                    LogUtils.e(TAG, "RuicherConfig.appConnectGetwayTime = " + RuicherConfig.appConnectGetwayTime);

                    // NetServer keeps this success time as shared state next to lastAutoTime.
                    NetServer.lastSuccessGetWayTime = System.currentTimeMillis();

                    // Ends the sequence: the flag is cleared and no further packets reach this
                    // listener until the next autoLogin.
                    removeReadListenerSelf();
                    Utils.keepServerStatus(true);
                }

                @Override
                public void onError(Object o) {
                    //登录getway服务器失败
                }
            });
        } catch (InvalidProtocolBufferException e) {
            // A packet that fails protobuf parsing is logged and dropped.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
