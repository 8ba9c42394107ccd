/*
 * Runs as an unbound Android Service whose start commands launch InitServer's automatic login. A
 * start counts as automatic unless the intent carries isAuto set to false. It also holds the
 * static timestamps that InitServer reads and writes. A handler reacts to message 1 by
 * reconnecting to the last CoreTcpUtil address when the gateway is not connected and MainActivity
 * is showing, then logs the link state.
 */
package com.pelsatra.ruicher.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.fragment.othermanager.Frag_Menu_About;
import com.pelsatra.ruicher.net.controller.HeartController;

import java.util.Timer;
import java.util.TimerTask;

public class NetServer extends Service {
    private String TAG = "service";

    private final Timer timer = new Timer();
    private TimerTask task;

    /**
     * Written and read by InitServer.autoLogin to drop repeat requests within 8 seconds.
     */
    public static long lastAutoTime = 0;//最后一次自动登录
    /**
     * Set by InitServer.readMsg when the gateway login reply succeeds.
     */
    public static long lastSuccessGetWayTime = 0;//最后一次成功登录GetWay服务器时间

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Cancelling the timer stops scheduled work from running after the service is destroyed.
        timer.cancel();
        super.onDestroy();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Defaults to true, so a null intent or a missing extra both trigger the auto login.
        boolean isAuto = true;
        if (intent != null) {
            isAuto = intent.getBooleanExtra("isAuto", true);
        }
        if (isAuto) {
            LogUtils.e(TAG, "NetServer触发自动登录");
            InitServer.getInitServer().autoLogin();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!InitServer.getInitServer().isConnectGetwayServer() && RuicherManager.currentActivity() != null
                            && RuicherManager.currentActivity() instanceof MainActivity) {
                        LsToast.show("未链接到getway服务器，正在尝试重连");
                        // Reconnects to whatever address CoreTcpUtil last held, and on success
                        // asks for a reconnect through HeartController.
                        CoreTcpUtil.connectAddress(CoreTcpUtil.address, new CoreBaseListener() {
                            @Override
                            public void onError(String err) {
                            }

                            @Override
                            public void onComplete(String context) {
                                HeartController.sendRequestReConnectC();
                            }
                        });
                    }
                    if (Frag_Menu_About.isShowNetStatusToast) {
                        LsToast.show("网络状态检测：" + CoreTcpUtil.isActive() + " 端口：" + CoreTcpUtil.address.getPort()+" isNeedReConnect = "+ !InitServer.getInitServer().isConnectGetwayServer());
                    }
                    // The log line shows whether the link is active, its port, and whether a
                    // gateway reconnect is needed; other message codes do nothing.
                    LogUtils.e(TAG, "网络状态检测：" + CoreTcpUtil.isActive() + " 端口：" + CoreTcpUtil.address.getPort()+" isNeedReConnect = "+ !InitServer.getInitServer().isConnectGetwayServer());
                    break;
                default:
                    break;
            }
        }
    };

}
