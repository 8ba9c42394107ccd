/*
 * Gives a typed ORMLite Dao over one table of the bundled remote-code database, which
 * AssetsDBHelper creates and fills from asset files the first time it is opened. All managers
 * share one helper, made lazily under a lock, so every instance works on the same database
 * connection.
 */
package com.pelsatra.ruicher.database.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.pelsatra.ruicher.database.model.RcModelBean;
import com.pelsatra.ruicher.database.model.RcRemoteBean;
import com.pelsatra.ruicher.database.model.Rccode;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 红外码库（品牌 rcremote、型号 rcmodel、电视按键码 rccode）的访问基类，
 * 码库由 assets/data/ 下的文件导入 rc_code.db。
 */
public class AirCondManager<T> {
	private static AssetsDBHelper helper;
	protected Dao<T, Object> dao;

	public AirCondManager(Context context, Class<T> clazz) {
		try {
			dao = getHelper(context).getDao(clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The helper is built from the application context, so the static field never holds on to an
	 * activity.
	 */
	private static synchronized AssetsDBHelper getHelper(Context context) {
		if (helper == null) {
			helper = new AssetsDBHelper(context.getApplicationContext(), "rc_code.db", RcRemoteBean.class, RcModelBean.class, Rccode.class);
		}
		return helper;
	}

	public Dao<T, Object> getDao() {
		return dao;
	}

	/**
	 * 按列名等值查询，出错时返回 null
	 */
	public List<T> getListByParams(Map<String, Object> params) {
		try {
			return dao.queryForFieldValues(params);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
