/*
 * Sends periodic TCP heartbeats from background threads that are controlled through a
 * ConcurrentHashMap of thread id to run flag. Each startHeart call sets every earlier thread's
 * flag to false and registers a new thread as true. A thread loops while the TCP connection is
 * active and its own flag is true. On each pass it reads the last heartbeat time from the stored
 * heart record, sends when due and writes the new time back. A retired thread sees its flag only
 * at its next check, which can come after a full-period sleep.
 */
package com.pelsatra.ruicher.net;

import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.HeartBean;
import com.pelsatra.ruicher.net.controller.HeartController;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;
import java.util.Map;

public class HeartThread {
    private static String TAG = "HeartThread";
    private static HeartThread heartThread;
    /**
     * Only isRun and setRun read or write this after creation; startHeart never consults it.
     */
    private static boolean isRun = false;
    private Map<Long, Boolean> threadStatus;

    private HeartThread() {
        threadStatus = new ConcurrentHashMap<>();
    }

    public static HeartThread getHeartThread() {
        if (heartThread == null) {
            heartThread = new HeartThread();
            isRun = false;
        }
        return heartThread;
    }

    public void startHeart() {

        // Retires every earlier sender, so a later call takes over the heartbeat.
        if (threadStatus != null) {
            Iterator<Map.Entry<Long, Boolean>> iterator = threadStatus.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Boolean> itEntry = iterator.next();
                itEntry.setValue(false);
            }
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                // getId here is the anonymous thread's own id, which matches the key put before
                // start.
                while (CoreTcpUtil.isActive() && threadStatus != null && threadStatus.containsKey(getId()) && threadStatus.get(this.getId())) {
                    HeartBean heartBean = ManagerFactory.getHeartManager().getCurAppLastHeart();
                    // With TCP_SLEEP_TIME of 30 a beat is due after more than 29000 ms; sitting
                    // one second below the period lets the check right after a 30-second sleep
                    // send at once.
                    if (System.currentTimeMillis() - heartBean.getLastTime() > RuicherConfig.TCP_SLEEP_TIME * 1000 - 1000) {
                        HeartController.sendHeartThreadRequest();
                        heartBean.setLastTime(System.currentTimeMillis());
                        ManagerFactory.getHeartManager().update(heartBean);
                        LogUtils.e("HeartThread[" + Thread.currentThread().getId() + "]", "发送心跳包");

                        try {
                            Thread.sleep(RuicherConfig.TCP_SLEEP_TIME * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashReport.putUserData(RuicherApplication.getInstance(), "HeartThread", "HeartThread 67 Exception");
                            CrashReport.postCatchedException(e);
                        }
                    } else {
                        try {
                            Thread.sleep(1000); // not due yet: wait instead of spinning on the database
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        };
        if (threadStatus != null) {
            // Registering before start makes the first loop check pass; otherwise containsKey
            // would fail and the thread would exit immediately.
            threadStatus.put(thread.getId(), true);
        }
        thread.start();
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

}
