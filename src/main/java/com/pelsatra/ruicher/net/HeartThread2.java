/*
 * Sends heartbeats from one background thread for as long as RuicherManager's activity stack is
 * not empty. Timing comes from lastHeartTime, an in-memory value shared by the class, and the
 * isRun flag gates startHeart.
 */
package com.pelsatra.ruicher.net;

import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.net.controller.HeartController;

public class HeartThread2 {
    private static String TAG = "HeartThread";
    private static HeartThread2 heartThread;
    /**
     * Starts at 0, so a first thread finds a beat due at once; being static, a later thread
     * continues the earlier schedule.
     */
    private static long lastHeartTime = 0;
    private static boolean isRun = false;

    private HeartThread2(){

    }

    public static HeartThread2 getHeartThread(){
        if(heartThread == null){
            heartThread = new HeartThread2();
            isRun = false;
        }
        return heartThread;
    }

    public synchronized void startHeart(){
        // A call is refused once an earlier call has set isRun. Ending the loop never clears
        // the flag, so only setRun allows a restart.
        if(!isRun){
            isRun = true;
            new Thread(){
                @Override
                public void run() {
                    isRun = true;
                    // The activity stack size is checked on every pass, so the thread ends once no
                    // activities remain.
                    while(RuicherManager.getActivityStack().size() > 0){
                        // With TCP_SLEEP_TIME of 30 the threshold is 29000 ms, so the pass right
                        // after the 30-second sleep sends again.
                        if(System.currentTimeMillis() - lastHeartTime > RuicherConfig.TCP_SLEEP_TIME*1000 - 1000){
                            HeartController.sendHeartThreadRequest();
                            lastHeartTime = System.currentTimeMillis();
                            LogUtils.e("HeartThread["+Thread.currentThread().getId()+"]", "发送心跳包");

                            try {
                                // An interrupted sleep is only logged, and the loop carries on.
                                Thread.sleep(RuicherConfig.TCP_SLEEP_TIME*1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }else{
            LogUtils.e(TAG, "发送心跳失败！");
        }
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

}
