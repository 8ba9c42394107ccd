package com.ixrelix.core.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ORMLite access to one bean's table. Writes return the number of rows changed, -1 on failure;
 * query values are always bound as parameters.
 */
public class BaseManager<T> {
	public Dao<T, Object> dao;
	protected Context mContext;
	protected Class<T> clazz;

	public BaseManager(Context context, Class<T> clazz) {
		this.mContext = context;
		this.clazz = clazz;
		try {
			DatabaseHelper helper = DatabaseHelper.getHelper(context);
			helper.createTable(clazz);
			dao = helper.getDao(clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Dao<T, Object> getDao() {
		return dao;
	}

	public int add(T t) {
		try {
			return dao.create(t);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int addOrUpdate(T t) {
		try {
			return dao.createOrUpdate(t).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Row by row, with no transaction around them: one would hold the database connection while
	 * another thread holding this DAO waits for it (the app saves from worker threads too).
	 */
	public int addOrUpdate(final List<T> list) {
		try {
			int n = 0;
			for (T t : list) {
				n += dao.createOrUpdate(t).getNumLinesChanged();
			}
			return n;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int update(T t) {
		try {
			return dao.update(t);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int del(T t) {
		try {
			return dao.delete(t);
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int delByParams(String column, String value) {
		try {
			DeleteBuilder<T, Object> builder = dao.deleteBuilder();
			builder.where().eq(column, new SelectArg(value));
			return builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public T getObjectById(Object id) {
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public T getFirst() {
		try {
			return dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Rows whose columns equal all the given values; null or empty params give every row. */
	public List<T> getListByParams(Map<String, Object> params) {
		return getListByParams(params, null, true);
	}

	public List<T> getListByParams(Map<String, Object> params, String orderColumn, boolean asc) {
		try {
			QueryBuilder<T, Object> builder = dao.queryBuilder();
			if (params != null && !params.isEmpty()) {
				Where<T, Object> where = builder.where();
				for (Map.Entry<String, Object> e : params.entrySet()) {
					where.eq(e.getKey(), new SelectArg(e.getValue()));
				}
				if (params.size() > 1) {
					where.and(params.size());
				}
			}
			if (orderColumn != null) {
				builder.orderBy(orderColumn, asc);
			}
			return builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}
}
