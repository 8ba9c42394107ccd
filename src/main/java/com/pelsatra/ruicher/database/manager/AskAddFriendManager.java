/*
 * Reads and deletes friend-request rows keyed by the asking account id, using the generic
 * parameter query and parameter delete of BaseManager.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.AskAddFriendBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加好友
 */
public class AskAddFriendManager extends BaseManager<AskAddFriendBean> {

	public AskAddFriendManager(Context context, Class<AskAddFriendBean> beanClass) {
		super(context, beanClass);
	}

	/**
	 * 根据用户id得到验证信息
	 * 
	 * @param askAcctid
	 * @return
	 */
	public AskAddFriendBean getAskAddFriendBeanByAcctid(int askAcctid) {
		// Filters on the askAcctid column. If several rows match, only the first one returned is
		// used; null means the list was null or nothing matched.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("askAcctid", askAcctid);
		List<AskAddFriendBean> list = getListByParams(map);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 根据用户id删除验证信息
	 * 
	 * @param askAcctid
	 * @return
	 */
	public int delAskAddFriendBeanByAcctid(int askAcctid) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The id is passed as its decimal string, so 42 becomes "42". The result of delByParams is
		// returned unchanged.
		int state = delByParams("askAcctid", askAcctid + "");
		return state;
	}

}
