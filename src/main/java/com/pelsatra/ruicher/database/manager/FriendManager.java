/*
 * Gives friend rows the inherited BaseManager operations typed to FriendBean and adds no methods
 * of its own.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.FriendBean;

/**
 * 好友管理
 * 
 *
 */
public class FriendManager extends BaseManager<FriendBean> {

	public FriendManager(Context context, Class<FriendBean> beanClass) {
		super(context, beanClass);
	}

}
