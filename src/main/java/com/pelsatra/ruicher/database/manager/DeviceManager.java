/*
 * Gives device rows the inherited BaseManager operations typed to DeviceBean;
 * ChannelManager.getAccid queries them by MAC.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.DeviceBean;

/**
 * 设备管理
 * 
 *
 */
public class DeviceManager extends BaseManager<DeviceBean> {

	public DeviceManager(Context context, Class<DeviceBean> beanClass) {
		super(context, beanClass);
	}
    

}
