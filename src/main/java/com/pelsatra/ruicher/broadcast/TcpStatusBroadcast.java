/*
 * Handles TCP-disconnect broadcasts. A broadcast within 3 seconds of the last handled one is
 * ignored. Otherwise, if the gateway connect time is set and more than 10 seconds old, it
 * reconnects to the last address unless that address uses the login port. A successful reconnect
 * sends a reconnect request and marks the server up. Every handled broadcast marks the server
 * status down.
 */
package com.pelsatra.ruicher.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.net.controller.HeartController;
import com.pelsatra.ruicher.util.Utils;

public class TcpStatusBroadcast extends BroadcastReceiver {
    private static String TAG = "TcpStatusBroadcast";
    /**
     * This timestamp is public and static, so every instance shares it. It starts at 0, so the
     * first broadcast is always handled.
     */
    public static long networkBreakTime = 0;

    public TcpStatusBroadcast() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long curTime = System.currentTimeMillis();
        //如果3秒内，如果短时间内被广播通知多次，只需要处理一次
        if (curTime - networkBreakTime < 3000) {
            LogUtils.e(TAG, "3秒内网络状态断开广播被重复调用，已经忽略！");
        } else {
            networkBreakTime = curTime;
            LogUtils.e(TAG, "tcp 连接断开" + " 间隔：" + (System.currentTimeMillis() - RuicherConfig.appConnectGetwayTime) + "  " +
                    "RuicherConfig.appConnectGetwayTime = " + RuicherConfig.appConnectGetwayTime);
            // appConnectGetwayTime of 0 means no connect time was recorded, so no reconnect
            // happens. For example, a connect at T and a broadcast at T+8000 gives 8000, which is
            // not over 10000, so this takes the else branch.
            if (RuicherConfig.appConnectGetwayTime > 0 && System.currentTimeMillis() - RuicherConfig.appConnectGetwayTime
                    > 10000) {
                //10秒以内，重复接收到断线的情况不在处理
                if (CoreTcpUtil.address != null) {
                    //如果不是登录地址，启用重连
                    if (CoreTcpUtil.address.getPort() != RuicherConfig.LOGIN_PORT) {
                        CoreTcpUtil.connectAddress(CoreTcpUtil.address, new CoreBaseListener() {
                            @Override
                            public void onComplete(String context) {
                                HeartController.sendRequestReConnectC();
                                Utils.keepServerStatus(true);
                            }

                            @Override
                            public void onError(String err) {
                            }
                        });
                    }
                }
                LogUtils.e(TAG, "tcp 连接断开");
                // The server is marked down whether or not a reconnect was started.
                Utils.keepServerStatus(false);
            } else {
                LogUtils.e(TAG, "不会发送断线重连，因为 System.currentTimeMillis(" + System.currentTimeMillis() + ") - " +
                        "RuicherConfig.appConnectGetwayTime(" + RuicherConfig.appConnectGetwayTime + ") ");
                Utils.keepServerStatus(false);
            }
        }
    }
}
