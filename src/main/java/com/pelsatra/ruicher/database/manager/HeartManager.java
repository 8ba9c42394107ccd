/*
 * Keeps one heart row per running process, keyed by the Android process id. A static accessor
 * returns the current process's row and creates it when it is missing.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.HeartBean;

public class HeartManager extends BaseManager<HeartBean> {

    public HeartManager(Context context, Class<HeartBean> beanClass) {
        super(context, beanClass);
    }


    /**
     * Uses android.os.Process.myPid() as the row id. On the first call in a process it inserts a
     * row with lastTime 0, so callers always get a non-null bean.
     */
    public static HeartBean getCurAppLastHeart() {
        int pid = android.os.Process.myPid();
        HeartBean heartBean = ManagerFactory.getHeartManager().getObjectById(pid);
        if (heartBean == null) {
            heartBean = new HeartBean();
            heartBean.setId(pid);
            heartBean.setLastTime(0L);
            ManagerFactory.getHeartManager().add(heartBean);
        }
        return heartBean;
    }
}
