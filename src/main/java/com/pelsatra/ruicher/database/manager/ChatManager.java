/*
 * Stores chat records through the inherited BaseManager operations typed to ChatBean, and adds
 * nothing of its own.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.ChatBean;

/**
 * 聊天记录
 */
public class ChatManager extends BaseManager<ChatBean> {

	public ChatManager(Context context, Class<ChatBean> beanClass) {
		super(context, beanClass);
	}

}
