/*
 * Database manager for UdpDeviceBean rows that adds nothing to BaseManager beyond passing the
 * context and entity class to its constructor.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.UdpDeviceBean;

public class UdpDeviceManager extends BaseManager<UdpDeviceBean> {

    public UdpDeviceManager(Context context, Class<UdpDeviceBean> entityClass) {
        super(context, entityClass);
    }

}
